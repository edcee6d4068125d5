/*
 * Reports visits to the follow, fans and like lists under modId "sns_list_visit", with the list as
 * page and a caller-supplied sort.
 */
package com.briretix.global.mimic.logger.statistics;

public class SNSListVisitStatistics {
    public static final String TAG = "SNSListVisitStatistics";
    //modId
    public static final String MODID_VALUE_SNS_LIST_VISIT = "sns_list_visit";
    //page
    public static final String PAGE_VALUE_FOLLOW_LIST = "follow_list";//follow页面列表
    public static final String PAGE_VALUE_FANS_LIST = "fans_list";//fans页面列表
    public static final String PAGE_VALUE_LIKE_LIST = "like_list";//喜欢页面列表


    /**
     * The parameters come in the order sort, page, the reverse of reportStatistics, so swapping
     * them at a call site would send the list name as sort.
     */
    public static void reportListVisit(String sort,String page){
        MimicStatistics.reportStatistics(page,MODID_VALUE_SNS_LIST_VISIT,sort,null,"reportListVisit() ");
    }
}
