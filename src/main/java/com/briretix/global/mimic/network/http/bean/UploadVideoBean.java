/*
 * An upload reply describing the stored video: id, title, description, date, category, user, video
 * address, cover address and sound id, all as strings.
 */
package com.briretix.global.mimic.network.http.bean;

public class UploadVideoBean extends ResponseBean {

    public UploadResult result;

    public static class UploadResult {

        /**
         *视频id
         */
        public String id;

        public String title;

        public String describe;

        public String upload_date;

        public String cate_id;

        public String userId;

        public String video_addr;

        public String cover_addr;

        public String sound_id;


    }
}
