/*
 * A reply to posting a comment, holding an option_status boolean and a lastInsertId string.
 */
package com.briretix.global.mimic.network.http.bean;

public class PostComment extends ResponseBean {

    public CommentResult result;

    public static class CommentResult {

        public boolean option_status;

        public String lastInsertId;

    }


}
