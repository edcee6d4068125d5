/*
 * Parcelable tag record of six strings, which are written and read in the same order: pos, des,
 * pic, type, id, tag.
 */
package com.briretix.global.mimic.network.http.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoTagBean implements Parcelable {

    public String pos;
    public String des;
    public String pic;
    public String type;
    public String id;
    public String tag;

    /**
     * This constructor is protected so that VideoBean can chain to it. Reading exactly these six
     * strings leaves the parcel positioned at the start of the subclass's data.
     */
    protected VideoTagBean(Parcel in) {
        pos = in.readString();
        des = in.readString();
        pic = in.readString();
        type = in.readString();
        id = in.readString();
        tag = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pos);
        dest.writeString(des);
        dest.writeString(pic);
        dest.writeString(type);
        dest.writeString(id);
        dest.writeString(tag);
    }

    public static final Creator<VideoTagBean> CREATOR = new Creator<VideoTagBean>() {
        @Override
        public VideoTagBean createFromParcel(Parcel in) {
            return new VideoTagBean(in);
        }

        @Override
        public VideoTagBean[] newArray(int size) {
            return new VideoTagBean[size];
        }
    };
}
