/*
 * Reports a filter click under the default page and the filterclicks module, passing the filter id
 * and no extra value.
 */
package com.briretix.global.mimic.logger.statistics;

public class FilterStatistics {
    public static final String PAGE_VALUE_DEFAULT = "default";
    public static final String MODID_VALUE_FILTERCLICKS = "filterclicks";
    public static final String TAG = "FilterStatistics";

    public static void reportFilterClick(String id) {
        MimicStatistics.reportStatistics(PAGE_VALUE_DEFAULT, MODID_VALUE_FILTERCLICKS, id, null, "reportFilterClick() ");
    }
}
