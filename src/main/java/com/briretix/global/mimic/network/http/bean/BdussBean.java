/*
 * A response whose result carries a bduss string and a UserInformation. Both toString methods
 * build their text by concatenating fields and print null for any unset one.
 */
package com.briretix.global.mimic.network.http.bean;

public class BdussBean extends ResponseBean {

    public BdussResult result;

    public static class BdussResult {
        @Override
        public String toString() {
            return "BdussResult{" +
                    "bduss='" + bduss + '\'' +
                    ", uInfo=" + uInfo +
                    '}';
        }

        public String bduss;
        public UserInformation uInfo;
    }

    @Override
    public String toString() {
        return "BdussBean{" +
                "result=" + result +
                '}';
    }
}
