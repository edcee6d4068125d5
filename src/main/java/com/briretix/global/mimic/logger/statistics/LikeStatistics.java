/*
 * Reports likes and unlikes of a post through MimicStatistics; both share the default page and the
 * like module with the post id, and only the value, like or unlike, tells them apart.
 */
package com.briretix.global.mimic.logger.statistics;

public class LikeStatistics {
    public static final String PAGE_VALUE_DEFAULT = "default";
    public static final String MODID_VALUE_LIKE = "like";
    public static final String VALUE_VALUE_LIKE = "like";
    public static final String VALUE_VALUE_UNLIKE = "unlike";
    public static final String TAG = "LikeStatistics";

    public static void reportLike(String postId) {
        MimicStatistics.reportStatistics(PAGE_VALUE_DEFAULT, MODID_VALUE_LIKE, postId, VALUE_VALUE_LIKE, "reportLike() ");
    }

    public static void reportUnlike(String postId) {
        MimicStatistics.reportStatistics(PAGE_VALUE_DEFAULT, MODID_VALUE_LIKE, postId, VALUE_VALUE_UNLIKE, "reportUnlike() ");
    }
}
