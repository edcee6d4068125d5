/*
 * The base of the response beans. message carries a code and text, and Result.isSuccess is true
 * only for code 200 (COMMON_SUCCESS), so a code of 500, for example, gives false.
 */
package com.briretix.global.mimic.network.http.bean;

import java.io.Serializable;

public class ResponseBean implements Serializable, Response {

    public Result message;

    public static class Result {

        public String messageInfo;
        public int code;

        public boolean isSuccess() {
            return COMMON_SUCCESS == code;
        }
    }
}
