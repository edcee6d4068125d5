/*
 * Turns video events (download, playback, stay time, upload, save, preview, delete) into static
 * calls to MimicStatistics.reportStatistics. Each call carries a page value, an action id, two
 * free-form values and a label naming the reporting method. Nothing here holds state; the
 * constants only choose what each call sends. Every event uses the default page except stay time,
 * which uses main_play_page. For upload, save and preview the boolean argument picks
 * original_video or filter_video, and for deletion it picks local_video or online_video.
 */
package com.briretix.global.mimic.logger.statistics;

public class VideoStatistics {


    public static final String TAG = "LikeStatistics";



    // action id=default
    public static final String PAGE_VALUE_DEFAULT = "default";

    //action id for video download
    public static final String MODID_VALUE_DOWNLOAD = "video_download";

    //action id for video download failed
    public static final String MODID_VALUE_DOWNLOAD_FAILED = "down_failed";

    /**
     * Sends the user id in the first value slot and the video uuid in the second, the reverse of
     * the playback reports below.
     */
    public static void reportVideoDownloadTime(String uid, String uuid) {
        MimicStatistics.reportStatistics(PAGE_VALUE_DEFAULT, MODID_VALUE_DOWNLOAD, uid, uuid, "reportVideoDownloadTime() ");
    }

    /**
     * Same slot order as the download report, uid first and uuid second; only the action id
     * changes to down_failed.
     */
    public static void reportVideoDownloadFailed(String uid, String uuid) {
        MimicStatistics.reportStatistics(PAGE_VALUE_DEFAULT, MODID_VALUE_DOWNLOAD_FAILED, uid, uuid, "reportVideoDownloadFailed() ");
    }


    //action id for video loops on play
    public static final String MODID_VALUE_LOOPS = "loops";
    //action id for video loops on play failed
    public static final String MODID_VALUE_PLAYBACK_FAILED = "playback_failed";

    /**
     * Parameters arrive as (uuid, uid) and are forwarded in that order, so here the video uuid
     * lands in the first value slot.
     */
    public static void reportVideoPlayback(String uuid, String uid) {
        //uuid is video uuid
        MimicStatistics.reportStatistics(PAGE_VALUE_DEFAULT, MODID_VALUE_LOOPS, uuid, uid, "reportVideoPlayback() ");
    }

    public static void reportVideoPlaybackFailed(String uuid, String uid) {
        //uuid is video uuid
        MimicStatistics.reportStatistics(PAGE_VALUE_DEFAULT, MODID_VALUE_PLAYBACK_FAILED, uuid, uid, "reportVideoPlaybackFailed() ");
    }

    // action id=main_play_page
    public static final String PAGE_VALUE_MAIN_PLAY_PAGE = "main_play_page";

    //action id for stay time
    public static final String MODID_VALUE_STAY_TIME = "stay_time";

    /**
     * The stay time travels as a string in the second value slot, e.g. a video uuid and "12" are
     * sent as those two values.
     */
    public static void reportVideoStayTime(String uuid, String time) {
        //uuid is video uuid
        MimicStatistics.reportStatistics(PAGE_VALUE_MAIN_PLAY_PAGE, MODID_VALUE_STAY_TIME, uuid, time, "reportVideoStayTime() ");
    }



    //action id for valid playback
    public static final String MODID_VALUE_VALID_LOOPS = "valid_loops";


    /**
     * Passes null as the second value, so only the video uuid goes with the valid_loops action.
     */
    public static void reportValidVideoPlayback(String uuid) {
        //uuid is video uuid
        MimicStatistics.reportStatistics(PAGE_VALUE_DEFAULT, MODID_VALUE_VALID_LOOPS, uuid, null, "reportValidVideoPlayback() ");
    }




    /**
     * Action ids for the upload, save, preview and delete reports below; each is paired with one
     * of the sort or value strings that follow.
     */
    public static final String MODID_VALUE_VIDEO_UPLOAD = "video_upload";
    public static final String MODID_VALUE_VIDEO_UPLOAD_FAILED = "video_upload_failed";
    public static final String MODID_VALUE_VIDEO_SAVE_LOCAL = "video_save_local";
    public static final String MODID_VALUE_VIDEO_PREVIEW = "video_preview";
    public static final String MODID_VALUE_VIDEO_PREVIEW_FAILED = "video_preview_failed";
    public static final String MODID_VALUE_VIDEO_DELETE = "video_delete";



    /**
     * Exactly one of these two goes in the first value slot of the upload, save and preview
     * reports, with null in the second.
     */
    public static final String SORT_VALUE_ORIGINAL_VIDEO = "original_video";
    public static final String SORT_VALUE_FILTER_VIDEO = "filter_video";
    /**
     * Used only by reportDeleteVideo, in the second value slot after the video id.
     */
    public static final String VALUE_VALUE_LOCAL_VIDEO = "local_video";
    public static final String VALUE_VALUE_ONLINE_VIDEO = "online_video";


    //report if video is original or filtered for upload
    public static void reportVideoUpload(boolean isOriginal) {
        // Here true means the original video, so true sends original_video and false sends
        // filter_video.
        if(isOriginal) {
            MimicStatistics.reportStatistics(PAGE_VALUE_DEFAULT, MODID_VALUE_VIDEO_UPLOAD,SORT_VALUE_ORIGINAL_VIDEO , null, "reportVideoUpload() ");
        } else {
            MimicStatistics.reportStatistics(PAGE_VALUE_DEFAULT, MODID_VALUE_VIDEO_UPLOAD,SORT_VALUE_FILTER_VIDEO , null, "reportVideoUpload() ");
        }
    }

    //report if video upload failed
    public static void reportVideoUploadFailed(boolean isUsedFilter) {

        // This flag means a filter was used, the opposite sense of reportVideoUpload: true sends
        // filter_video and false sends original_video.
        if(isUsedFilter) {
            MimicStatistics.reportStatistics(PAGE_VALUE_DEFAULT, MODID_VALUE_VIDEO_UPLOAD_FAILED,SORT_VALUE_FILTER_VIDEO , null, "reportVideoUploadFailed() ");
        } else {
            MimicStatistics.reportStatistics(PAGE_VALUE_DEFAULT, MODID_VALUE_VIDEO_UPLOAD_FAILED,SORT_VALUE_ORIGINAL_VIDEO , null, "reportVideoUploadFailed() ");
        }
    }


    //report if video is filtered when save to local
    public static void reportSaveVideo(boolean isUsedFilter) {

        if(isUsedFilter) {
            MimicStatistics.reportStatistics(PAGE_VALUE_DEFAULT, MODID_VALUE_VIDEO_SAVE_LOCAL,SORT_VALUE_FILTER_VIDEO , null, "reportSaveVideo() ");
        } else {
            MimicStatistics.reportStatistics(PAGE_VALUE_DEFAULT, MODID_VALUE_VIDEO_SAVE_LOCAL,SORT_VALUE_ORIGINAL_VIDEO , null, "reportSaveVideo() ");
        }
    }


    //report if video is filtered when preview
    public static void reportVideoPreview(boolean isUsedFilter) {
        // Uses the same flag sense as the save and failed-upload reports; the failed-preview
        // report below does too, changing only the action id.
        if(isUsedFilter) {
            MimicStatistics.reportStatistics(PAGE_VALUE_DEFAULT, MODID_VALUE_VIDEO_PREVIEW,SORT_VALUE_FILTER_VIDEO , null, "reportVideoPreview() ");
        } else {
            MimicStatistics.reportStatistics(PAGE_VALUE_DEFAULT, MODID_VALUE_VIDEO_PREVIEW,SORT_VALUE_ORIGINAL_VIDEO , null, "reportVideoPreview() ");
        }
    }

    //report if video is filtered when preview failed
    public static void reportVideoPreviewFailed(boolean isUsedFilter) {
        if(isUsedFilter) {
            MimicStatistics.reportStatistics(PAGE_VALUE_DEFAULT, MODID_VALUE_VIDEO_PREVIEW_FAILED,SORT_VALUE_FILTER_VIDEO , null, "reportVideoPreviewFailed() ");
        } else {
            MimicStatistics.reportStatistics(PAGE_VALUE_DEFAULT, MODID_VALUE_VIDEO_PREVIEW_FAILED,SORT_VALUE_ORIGINAL_VIDEO , null, "reportVideoPreviewFailed() ");
        }
    }

    //report if video is delete in my video page
    public static void reportDeleteVideo(String id, boolean isLocal) {
        // The id goes first and the location string second, e.g. a local deletion of id 42 sends
        // 42 and local_video.
        if(isLocal) {
            MimicStatistics.reportStatistics(PAGE_VALUE_DEFAULT, MODID_VALUE_VIDEO_DELETE, id, VALUE_VALUE_LOCAL_VIDEO, "reportDeleteVideo() ");
        } else {
            MimicStatistics.reportStatistics(PAGE_VALUE_DEFAULT, MODID_VALUE_VIDEO_DELETE, id, VALUE_VALUE_ONLINE_VIDEO, "reportDeleteVideo() ");
        }
    }

}
