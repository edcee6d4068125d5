package com.briretix.global.mimic.view.controller.thirdplatform;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.briretix.global.mimic.view.controller.record.Util;

import java.io.File;

/**
 * Shares a local video file by sending an explicit intent to the Instagram app.
 */
public class InstagramManager {

    private static InstagramManager mInstagramManager;
    private static final String VIDEO_TYPE = "video/*";
    private static final String TAG = "InstagramManager";
    private static String VIDEO_DIR;

    public static Boolean canShareToInstagram = false;

    private InstagramManager() {
    }

    private String getDir() {
        String[] tempDirs = Util.createRcordingFilePath().split("/");
        StringBuilder stringBuilder = new StringBuilder();
        int len = tempDirs.length;
        for (int i = 0; i < len - 1; i++) {
            if (tempDirs[i].equals("record")) {
                stringBuilder.append("video").append("/");
                break;
            }
            stringBuilder.append(tempDirs[i]).append("/");
        }
        return stringBuilder.toString();
    }

    public static InstagramManager getInstance() {
        if (mInstagramManager == null) {
            mInstagramManager = new InstagramManager();
        }
        return mInstagramManager;
    }

    /**
     * A null or finishing activity throws ACTIVITY_FINISH at once. A missing app (NOT_INSTALL_APP)
     * and an empty video path (SHARE_ENTITY_INVALIDATE) go to the listener. Any exception from
     * building or starting the intent is rethrown as SHARE_ENTITY_INVALIDATE.
     */
    public void shareInstagram(Activity activity, ThirdPlatformManager.ShareEntity entity, ThirdPlatformManager.ThirdPlatformListener listener) throws ThirdPlatformException {
        if (!checkActivity(activity))
            throw new ThirdPlatformException(ThirdPlatformException.ACTIVITY_FINISH, "activity is null or has beenfinished");
        if (!appInstalledOrNot(activity)) {
            if (listener != null) {
                listener.onFailed(new ThirdPlatformException(ThirdPlatformException.NOT_INSTALL_APP, "You haven't installed Instagram"));
            }
        } else if (TextUtils.isEmpty(entity.mVideoPath)) {
            if (listener != null) {
                listener.onFailed(new ThirdPlatformException(ThirdPlatformException.SHARE_ENTITY_INVALIDATE, "Video path can not ben null."));
            }
        } else {
            try {

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType(VIDEO_TYPE);
                //要分享的视频文件
                File media = new File(entity.mVideoPath);
                Uri uri = Uri.fromFile(media);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                //分享到Instagram
                shareIntent.setPackage("com.instagram.android");
                activity.startActivity(shareIntent);
            } catch (Exception e) {
                throw new ThirdPlatformException(ThirdPlatformException.SHARE_ENTITY_INVALIDATE, e.getMessage());
            }
        }
    }

    private String getViedoPath(String videoPath) {
        String[] tempStrs = videoPath.split("/");
        return VIDEO_DIR + tempStrs[tempStrs.length - 1];
    }

    private boolean appInstalledOrNot(Activity activity) {
        try {
            activity.getPackageManager().getApplicationInfo("com.instagram.android", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    private boolean checkActivity(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

}
