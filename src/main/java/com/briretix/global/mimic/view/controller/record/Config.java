package com.briretix.global.mimic.view.controller.record;

/**
 * This path has no leading or trailing slash, so callers must add separators when they join it.
 */
public class Config {

    //视频录制-临时存储目录名称
    public static final String CACHE_PATH = "mimic/cache/record";


}
