/*
 * Small string helpers for compact number display, lenient long parsing and display-width length.
 */
package com.briretix.global.mimic.utils;

import android.text.TextUtils;

public class StringUtil {

    /**
     * Values below 1000 are returned unchanged; larger ones are scaled to k, m or b and rounded to
     * one decimal, e.g. "1530" gives 1.5k and "2000000" gives 2.0m. Unparseable input returns "0".
     */
    public static String formatNumberUnit(String number) {
        try {
            float numBillion = 1000000000;
            float numMillion = 1000000;
            float numThousand = 1000;
            float num = Float.parseFloat(number);
            if (num < 1000) {
                return number;
            }

            String nuit = "";
            if (num >= numBillion) {
                num = num / numBillion;
                nuit = "b";
            } else if (num >= numMillion) {
                num = num / numMillion;
                nuit = "m";
            } else if (num >= numThousand) {
                num = num / numThousand;
                nuit = "k";
            }
            num = Math.round(num * 10) / (float)10;
            number = String.valueOf(num) + nuit;
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
        return number;
    }

    /**
     * Null or malformed input returns 0.
     */
    public static long parseStringToLong(String str) {
        long result = 0;
        try {
            result = Long.parseLong(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            result = 0;
        }
        return result;
    }

    /**
     * Each character outside 0x00–0xff counts as two, e.g. "a中" becomes "a**" with length 3.
     */
    public static int calculateStringLength(String string) {
        int length = 0;
        if(!TextUtils.isEmpty(string)) {
            String chinese = "[^\\x00-\\xff]";
            String temp = string.replaceAll(chinese, "**");
            length = temp.length();
        }
        return length;
    }
}
