/*
 * A response wrapping one UserInformation under result.uInfo.
 */
package com.briretix.global.mimic.network.http.bean;

public class UserBean extends ResponseBean {

    public UserResult result;

    public static class UserResult {
        public UserInformation uInfo;
    }
}
