/*
 * Reports follow and unfollow actions on a user through MimicStatistics; both use the default page
 * and the follow module with the user id, and differ only in the value, follow or unfollow.
 */
package com.briretix.global.mimic.logger.statistics;

public class FollowStatistics {
    public static final String PAGE_VALUE_DEFAULT = "default";
    public static final String MODID_VALUE_FOLLOW = "follow";
    public static final String VALUE_VALUE_FOLLOW = "follow";
    public static final String VALUE_VALUE_UNFOLLOW = "unfollow";
    public static final String TAG = "FollowStatistics";

    public static void reportFollow(String userId) {
        MimicStatistics.reportStatistics(PAGE_VALUE_DEFAULT, MODID_VALUE_FOLLOW, userId, VALUE_VALUE_FOLLOW, "reportFollow() ");
    }

    public static void reportUnfollow(String userId) {
        MimicStatistics.reportStatistics(PAGE_VALUE_DEFAULT, MODID_VALUE_FOLLOW, userId, VALUE_VALUE_UNFOLLOW, "reportUnfollow() ");
    }
}
