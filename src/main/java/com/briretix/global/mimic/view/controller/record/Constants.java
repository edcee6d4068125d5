package com.briretix.global.mimic.view.controller.record;

import com.briretix.global.mimic.utils.FileUtil;

public class Constants {

    //录制视频的存储目录，其下按用户id分目录
    public static final String RECORD_FOLDER_PATH = FileUtil.getSDPath() + "/" + Config.CACHE_PATH;
}
