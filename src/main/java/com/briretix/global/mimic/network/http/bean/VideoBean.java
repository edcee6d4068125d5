/*
 * Video record that can be passed between Android components as a Parcel and can also be
 * Java-serialized. The parcel constructor and writeToParcel are a matched pair. writeToParcel
 * first lets VideoTagBean write its six strings, then writes this class's fields in a fixed order.
 * The constructor calls super(in) and then reads them back in exactly that order. User entries
 * travel inside usermap as their own Parcelables. Deletion state is held as strings that are
 * compared against the two constants.
 */
package com.briretix.global.mimic.network.http.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoBean extends VideoTagBean implements Parcelable, Serializable {
    public String user_id;
    public String user_name;
    public String nick_name;
    public String icon;
    public String cate_id;
    public String sound_id;
    public String title;
    public String describe;
    public String video_addr;
    public String cover_addr;
    public String play_count;
    public String rmd_count;
    public String unrmd_count;
    public String like_num;
    public String comment_num;
    public String upload_date;
    public String sound_title;
    public String sound_addr;
    public String feed_id;
    public int width;
    public int height;
    public String is_delete; //is_delete == 0 为当前视频已删除
    public String sound_delete_status; //sound_delete_status == 1 为当前视频的音乐已删除

    public ArrayList<String> tagMap;

    public boolean user_like_status;

    /**
     * These are String constants, so tests of is_delete and sound_delete_status must use equals
     * rather than ==.
     */
    public static final String IS_DELETE_VALUE_DELETED = "0";
    public static final String SOUND_DELETE_STATUS_VALUE_DELETED = "1";

    public int recommend_weights;

    public String video_md5;
    public String waterVideoAddress;
    public ArrayList<User> usermap;

    /**
     * Minimal user entry held in usermap. When usermap is rebuilt, readArrayList finds this
     * CREATOR through User's class loader, and the constructor reads the three strings in the
     * order writeToParcel writes them.
     */
    public static class User implements Parcelable {
        public String newnickname;
        public String userid;
        public String nickname;

        protected User(Parcel in) {
            newnickname = in.readString();
            userid = in.readString();
            nickname = in.readString();
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(newnickname);
            dest.writeString(userid);
            dest.writeString(nickname);
        }

        public static final Creator<User> CREATOR = new Creator<User>() {
            public User createFromParcel(Parcel in) {
                return new User(in);
            }

            public User[] newArray(int size) {
                return new User[size];
            }
        };
    }

    /**
     * Every read must match writeToParcel one for one, because adding, removing or reordering a
     * single read shifts every later value. The parcel order differs from the declaration order:
     * video_md5 follows feed_id, and is_delete and sound_delete_status come last.
     */
    protected VideoBean(Parcel in) {
        super(in);
        user_id = in.readString();
        user_name = in.readString();
        nick_name = in.readString();
        icon = in.readString();
        cate_id = in.readString();
        sound_id = in.readString();
        title = in.readString();
        describe = in.readString();
        video_addr = in.readString();
        cover_addr = in.readString();
        play_count = in.readString();
        rmd_count = in.readString();
        unrmd_count = in.readString();
        like_num = in.readString();
        comment_num = in.readString();
        upload_date = in.readString();
        sound_title = in.readString();
        sound_addr = in.readString();
        feed_id = in.readString();
        video_md5 = in.readString();
        width = in.readInt();
        height = in.readInt();
        // The boolean is stored as a byte, and the 1 or 0 written by writeToParcel reads back as
        // true or false.
        user_like_status = in.readByte() != 0;
        recommend_weights = in.readInt();
        tagMap = in.readArrayList(String.class.getClassLoader());
        waterVideoAddress = in.readString();
        // writeList stores each User with its class name, so the loader passed here must be able
        // to load User. A list written as null reads back as null.
        usermap = in.readArrayList(User.class.getClassLoader());
        is_delete = in.readString();
        sound_delete_status = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass fields must be written first, because the parcel constructor calls
        // super(in) before it reads anything of its own.
        super.writeToParcel(dest, flags);
        dest.writeString(user_id);
        dest.writeString(user_name);
        dest.writeString(nick_name);
        dest.writeString(icon);
        dest.writeString(cate_id);
        dest.writeString(sound_id);
        dest.writeString(title);
        dest.writeString(describe);
        dest.writeString(video_addr);
        dest.writeString(cover_addr);
        dest.writeString(play_count);
        dest.writeString(rmd_count);
        dest.writeString(unrmd_count);
        dest.writeString(like_num);
        dest.writeString(comment_num);
        dest.writeString(upload_date);
        dest.writeString(sound_title);
        dest.writeString(sound_addr);
        dest.writeString(feed_id);
        dest.writeString(video_md5);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeByte((byte) (user_like_status ? 1 : 0));
        dest.writeInt(recommend_weights);
        dest.writeList(tagMap);
        dest.writeString(waterVideoAddress);
        dest.writeList(usermap);
        dest.writeString(is_delete);
        dest.writeString(sound_delete_status);
    }

    public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {
        @Override
        public VideoBean createFromParcel(Parcel in) {
            return new VideoBean(in);
        }

        @Override
        public VideoBean[] newArray(int size) {
            return new VideoBean[size];
        }
    };

}
