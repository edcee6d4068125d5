/*
 * Reports page visits: reportPageVisit sends the given page with modId "page_visit" through
 * MimicStatistics.reportStatistics, leaving sort and value null so they are omitted.
 */
package com.briretix.global.mimic.logger.statistics;

public class PageVisitStatistics {
    public static final String TAG = "PageVisitStatistics";
    //modId
    public static final String MODID_VALUE_PAGE_VISIT = "page_visit";//页面访问量
    //page
    public static final String PAGE_VALUE_POPULAR = "popular";//popular首页
    public static final String PAGE_VALUE_MYPROFILE = "myprofile";//myprofile我的profile
    public static final String PAGE_VALUE_OTHERPROFILE = "otherprofile";//otherprofile 他人profile
    public static final String PAGE_VALUE_UPLOADVOICE = "uploadvoice";//uploadvoice 上传视频页面

    public static void reportPageVisit(String page){
        MimicStatistics.reportStatistics(page,MODID_VALUE_PAGE_VISIT,null,null,"reportPageVisit() ");
    }
}
