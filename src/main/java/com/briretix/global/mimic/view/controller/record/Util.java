package com.briretix.global.mimic.view.controller.record;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Handler;

import com.briretix.global.mimic.MimicApplication;
import com.briretix.global.mimic.R;
import com.briretix.global.mimic.cache.UserInfo;
import com.briretix.global.mimic.utils.FileUtil;
import com.briretix.global.mimic.widget.CommonConfirmDialog;

import java.io.File;
import java.util.Comparator;
import java.util.List;

/**
 * Camera sizes, recording file paths and the confirm dialog of the record screen.
 */
public class Util {

    private static String sRecordingFilePath;

    public static List<Camera.Size> getResolutionList(Camera camera) {
        return camera.getParameters().getSupportedPreviewSizes();
    }

    public static class ResolutionComparator implements Comparator<Camera.Size> {
        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            return lhs.width != rhs.width ? lhs.width - rhs.width : lhs.height - rhs.height;
        }
    }

    /**
     * A new <record folder>/<user id>/<millis>.mp4; the folder is created.
     */
    public static String createRcordingFilePath() {
        String dir = Constants.RECORD_FOLDER_PATH + "/" + new UserInfo(MimicApplication.getContext()).getUserId();
        new File(dir).mkdirs();
        sRecordingFilePath = dir + "/" + System.currentTimeMillis() + ".mp4";
        return sRecordingFilePath;
    }

    /**
     * The cover beside the last recording path: the same name ending in .jpg.
     */
    public static String createImagePath(Context context) {
        if (sRecordingFilePath == null) {
            createRcordingFilePath();
        }
        return sRecordingFilePath.substring(0, sRecordingFilePath.length() - 4) + ".jpg";
    }

    public static void deleteUserVideo(String videoPath, String imagePath) {
        FileUtil.deleteFile(videoPath);
        FileUtil.deleteFile(imagePath);
    }

    public static int determineDisplayOrientation(Activity activity, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * Confirm sends what=1 to handler; type 2 adds a cancel button that sends what=2.
     */
    public static void showDialog(Context context, String title, String message, int type, final Handler handler) {
        CommonConfirmDialog.Builder builder = new CommonConfirmDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setConfirmButton(R.string.common_dialog_confirm_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                handler.sendEmptyMessage(1);
            }
        });
        if (type == 2) {
            builder.setBackButton(R.string.common_dialog_confirm_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    handler.sendEmptyMessage(2);
                }
            });
        }
        builder.create().show();
    }
}
