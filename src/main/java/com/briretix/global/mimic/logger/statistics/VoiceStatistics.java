/*
 * Sends three voice events (favorite, playback icon, upload) to MimicStatistics.reportStatistics
 * under the default page, each with the source id and title as its two values and a label naming
 * the method.
 */
package com.briretix.global.mimic.logger.statistics;

public class VoiceStatistics {

    public static final String TAG = "VoiceStatistics";

     // action id=default
    public static final String PAGE_VALUE_DEFAULT = "default";

     // action id for voice collection
    public static final String MODID_VALUE_VOICE_FAVORITE = "voice_favorite";

     // action id for voice playback
    public static final String MODID_VALUE_VOICE_ICON = "voice_icon";

    /**
     * Favorites use the voice_favorite action id and playback uses voice_icon, both with the same
     * argument order.
     */
    public static void  reportVoiceCollection(String sources_id, String title) {
        MimicStatistics.reportStatistics(PAGE_VALUE_DEFAULT, MODID_VALUE_VOICE_FAVORITE, sources_id, title , "reportVoiceCollection() ");
    }

    public static void  reportVoicePlayback(String sources_id, String title) {
        MimicStatistics.reportStatistics(PAGE_VALUE_DEFAULT, MODID_VALUE_VOICE_ICON, sources_id, title , "reportVoicePlayback() ");
    }


     // action id for voice upload
    public static final String MODID_VALUE_SOUND_UPLOAD = "sound_upload";

    public static void reportVoiceUpload(String sources_id, String title) {
        MimicStatistics.reportStatistics(PAGE_VALUE_DEFAULT, MODID_VALUE_SOUND_UPLOAD, sources_id, title, "reportVoiceUpload() ");
    }

}
