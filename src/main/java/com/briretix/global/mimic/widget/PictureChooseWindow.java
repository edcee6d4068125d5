/*
 * Bottom popup for picking a profile picture from the album or taking one with the camera.
 * getInstance keeps one static window and builds a new one whenever the context changes, carrying
 * the last camera file path across to it. Each window registers application-wide lifecycle
 * callbacks; when its own activity is destroyed, it unregisters them, saves its path in a static
 * field and clears the static instance. The buttons close the popup before they launch the picker
 * or camera, and a tap above the button panel also closes it.
 */
package com.briretix.global.mimic.widget;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briretix.global.mimic.R;
import com.briretix.global.mimic.logger.Console;
import com.briretix.global.mimic.utils.FileUtil;
import com.briretix.global.mimic.view.activity.ProfileActivity;

/**
 * One popup per activity, released when that activity is destroyed, for picking a photo from
 * the album or the camera.
 * Results go to ProfileActivity.onActivityResult with request code 2025 for the album and 2024 for
 * the camera.
 */
public class PictureChooseWindow extends PopupWindow {

    private static final String TAG = "PictureChooseWindow";
    /**
     * Read and replaced by both getInstance and the destroy callback, each while holding the class
     * lock.
     */
    private static PictureChooseWindow mInstance;
    private View mRootView;
    private Context mContext;
    private LayoutInflater mInflater;
    private TextView mClose;
    private TextView mAlbum;
    private TextView mCamera;
    private View mPictureLayout;
    /**
     * Camera output URI as a string, set by openCamera. getPicturePath returns it so the result
     * handler can find the captured file.
     */
    private String mPicturePath;
    /**
     * Outlives a destroyed activity, so a window built for the recreated activity can still report
     * a photo taken before.
     */
    private static String sPicturePath;

    private final Application.ActivityLifecycleCallbacks mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // The callbacks fire for every activity in the application, so events from other
            // activities are ignored.
            if (activity != mContext) {
                return;
            }
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            synchronized (PictureChooseWindow.class) {
                // A newer window may already have replaced this one for another context. Only the
                // current instance hands over its path and clears the static field.
                if (mInstance == PictureChooseWindow.this) {
                    sPicturePath = mPicturePath;
                    mInstance = null;
                }
            }
        }
    };

    private PictureChooseWindow() {

    }

    /**
     * Each new context inflates its own window, which keeps the last picture path. The window is
     * released when its activity is destroyed.
     */
    public static PictureChooseWindow getInstance(Context context) {
        if (mInstance == null || mInstance.mContext != context) {
            synchronized (PictureChooseWindow.class) {
                // Checked again under the lock, so two threads switching context at once build
                // only one window.
                if (mInstance == null || mInstance.mContext != context) {
                    // Takes the path from the window being replaced, or from sPicturePath if the
                    // previous window was already released on destroy.
                    String picturePath = mInstance != null ? mInstance.mPicturePath : sPicturePath;
                    mInstance = new PictureChooseWindow(context);
                    mInstance.mPicturePath = picturePath;
                }
            }
        }
        mInstance.mContext = context;
        return mInstance;
    }

    private PictureChooseWindow(Context context) {
        this(context, null);
    }

    private PictureChooseWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private PictureChooseWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    private PictureChooseWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        // Only an Activity context gets the lifecycle hook. With any other context, the window
        // stays in the static field until getInstance is called with a different context.
        if (context instanceof Activity) {
            ((Activity) context).getApplication().registerActivityLifecycleCallbacks(mLifecycleCallbacks);
        }
        // The views must exist before initializeListener, which attaches listeners to them.
        initializeView();
        initializeListener();
        initializeData();
    }

    private void initializeData() {

    }

    private void initializeListener() {
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopWindow();
            }
        });

        mAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing before starting the picker means the popup is gone when the user
                // returns.
                dismissPopWindow();
                openAlbum();
            }
        });

        mCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopWindow();
                openCamera();
            }
        });

        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getTop is the panel's offset inside the root view, and the event's y is in the
                // same coordinates, so a release above the panel counts as a tap outside it.
                int height = mPictureLayout.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismissPopWindow();
                    }
                }
                // Returning true consumes every touch on the root, including the down event, so
                // the matching up event is delivered here.
                return true;
            }
        });
    }

    private void initializeView() {
        mInflater = LayoutInflater.from(mContext);
        mRootView = mInflater.inflate(R.layout.widget_picture_choose_window, null);
        mClose = mRootView.findViewById(R.id.widget_picture_choose_window_cancel);
        mAlbum = mRootView.findViewById(R.id.widget_picture_choose_window_album);
        mCamera = mRootView.findViewById(R.id.widget_picture_choose_window_camera);
        mPictureLayout = mRootView.findViewById(R.id.widget_picture_choose_window_layout);

        setContentView(mRootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup takes key events, so the back key can close it.
        setFocusable(true);

        // animation
        setAnimationStyle(R.style.PopAnimationBottom);

        // translucent background
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        // The colour has alpha 0xB0, about 69 percent opaque black, behind the panel.
        setBackgroundDrawable(dw);

    }

    private void dismissPopWindow() {
        if (isShowing()) {
            dismiss();
        }
    }

    private void openAlbum() {
        // ACTION_PICK with an image MIME type lets a gallery app return the chosen image.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("image/*");
        ((ProfileActivity) mContext).startActivityForResult(intent, 2025);
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri fileUri = FileUtil.getOutputMediaFileUri(FileUtil.getUserHeaderImagePage());
        // If no file URI is made, the camera starts without EXTRA_OUTPUT and mPicturePath keeps
        // its earlier value.
        if (fileUri != null) {
            // With EXTRA_OUTPUT set, the camera writes the full-size image to that file.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            Console.e(TAG, "fileUri:" + fileUri.toString());
            mPicturePath = fileUri.toString();
        }
        ((ProfileActivity) mContext).startActivityForResult(intent, 2024);
    }

    public String getPicturePath() {
        return mPicturePath;
    }
}
