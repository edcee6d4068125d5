/*
 * Reports taps on a video thumbnail: the feed (popular or recent) goes in page, modId is
 * "video_thumbnail", and the video id is carried in sort.
 */
package com.briretix.global.mimic.logger.statistics;

public class PinterestStatistics {
    public static final String TAG = "VoiceStatistics";
    //modId
    public static final String MODID_VALUE_VIDEO_THUMBNAIL = "video_thumbnail";//视频缩略图
    //page
    public static final String PAGE_VALUE_POPULAR = "popular";  //home-popular
    public static final String PAGE_VALUE_RECENT = "recent";   //home-recent

    public static void reportVideoClick(String page,String videoId){
        //sort video_id
        MimicStatistics.reportStatistics(page,MODID_VALUE_VIDEO_THUMBNAIL,videoId,null,"reportVideoClick() ");
    }

}
