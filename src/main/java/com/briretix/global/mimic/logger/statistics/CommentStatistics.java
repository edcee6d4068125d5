/*
 * Reports a comment on a post to MimicStatistics under the default page and the comment module,
 * with no extra value.
 */
package com.briretix.global.mimic.logger.statistics;

public class CommentStatistics {
    public static final String PAGE_VALUE_DEFAULT = "default";
    public static final String MODID_VALUE_COMMENT = "comment";
    public static final String TAG = "CommentStatistics";

    public static void reportComment(String postId) {
        MimicStatistics.reportStatistics(PAGE_VALUE_DEFAULT, MODID_VALUE_COMMENT, postId, null, "reportComment() ");
    }
}
