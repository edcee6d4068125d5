/*
 * error_no can be checked against FEEDBACK_SUCCESS, which is 0, apart from the inherited message
 * code.
 */
package com.briretix.global.mimic.network.http.bean;

public class FeedbackResult extends ResponseBean {

    public static final int FEEDBACK_SUCCESS = 0;

    public int error_no;


    public static class ResultData {

        public String msg;

        public long last_insert_id;

    }
}
