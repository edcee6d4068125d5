/*
 * An image upload reply whose nested result string and picUrl are separate from the inherited
 * message code; SUCCESS is a String, so compare it with equals.
 */
package com.briretix.global.mimic.network.http.bean;

/**
 * 图片上传成功后返回的json数据
 */

public class UploadImageBean extends ResponseBean{

    /**
     *成功
     */
    public static final String SUCCESS = "1";

    public UploadImageResult result;

    public static class UploadImageResult {
        public String result;
        // 返回图片在文件服务器上链接地址
        public String picUrl;
    }
}
