/*
 * A response holding a video list and a tag description; both nested classes are non-static inner
 * classes of this bean.
 */
package com.briretix.global.mimic.network.http.bean;

import java.util.ArrayList;

public class CombinationVideoBean extends ResponseBean {
    public CombinationVideoResult result;

    public class CombinationVideoResult
    {
        public ArrayList<VideoBean> list;

        public TagInfo tagInfo;
    }

    public class TagInfo
    {
        public String tag_desc;
    }
}
