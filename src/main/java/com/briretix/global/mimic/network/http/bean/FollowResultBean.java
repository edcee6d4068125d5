/*
 * A response whose result carries a single option_status boolean.
 */
package com.briretix.global.mimic.network.http.bean;

public class FollowResultBean extends ResponseBean {

    public FollowResult result;

    public static class FollowResult {

        public boolean option_status;

    }


}
