package com.briretix.global.mimic.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays a file or URL with MediaPlayer on a TextureView. The frame fills the view and is cropped by
 * the scale type. start() may come before the player is prepared; playback then begins once it
 * is prepared and the surface is there.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public enum ScaleType {
        /** Centred, cropped on both sides as needed. */
        CENTER_CROP,
        /** Anchored to the top, cropped at the bottom and the sides. */
        TOP
    }

    public interface MediaPlayerListener {
        void onVideoPrepared();

        void onVideoEnd();

        void onVideoSeekComplete();
    }

    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    private ScaleType mScaleType = ScaleType.CENTER_CROP;
    private MediaPlayerListener mListener;
    private float mVideoWidth;
    private float mVideoHeight;
    private boolean mIsPrepared;
    private boolean mIsPlayCalled;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    public void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
        updateTextureViewSize();
    }

    public void setListener(MediaPlayerListener listener) {
        mListener = listener;
    }

    public void setDataSource(String path) throws IOException {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        } else {
            mMediaPlayer.reset();
        }
        mIsPrepared = false;
        if (mSurface != null) {
            mMediaPlayer.setSurface(mSurface);
        }
        mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                mVideoWidth = width;
                mVideoHeight = height;
                updateTextureViewSize();
            }
        });
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mIsPrepared = true;
                if (mIsPlayCalled && mSurface != null) {
                    mp.start();
                }
                if (mListener != null) {
                    mListener.onVideoPrepared();
                }
            }
        });
        mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (mListener != null) {
                    mListener.onVideoSeekComplete();
                }
            }
        });
        // An error with no error listener ends in onCompletion too.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mListener != null) {
                    mListener.onVideoEnd();
                }
            }
        });
        mMediaPlayer.setDataSource(path);
        mMediaPlayer.prepareAsync();
    }

    public void setLooping(boolean looping) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(looping);
        }
    }

    public void start() {
        mIsPlayCalled = true;
        if (mMediaPlayer != null && mIsPrepared && mSurface != null) {
            mMediaPlayer.start();
        }
    }

    public void pause() {
        mIsPlayCalled = false;
        if (mMediaPlayer != null && mIsPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public void seekTo(int milliseconds) {
        if (mMediaPlayer != null && mIsPrepared) {
            mMediaPlayer.seekTo(milliseconds);
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mIsPrepared && mMediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return mMediaPlayer != null && mIsPrepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return mMediaPlayer != null && mIsPrepared ? mMediaPlayer.getDuration() : 0;
    }

    /**
     * Stops and resets the player so the view can take another source.
     */
    public void release() {
        mIsPlayCalled = false;
        mIsPrepared = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
        }
    }

    /**
     * Frees the player for good.
     */
    public void recycle() {
        mIsPlayCalled = false;
        mIsPrepared = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void updateTextureViewSize() {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        if (mVideoWidth == 0 || mVideoHeight == 0 || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        // The texture stretches the frame over the view; scaling back by the larger ratio keeps
        // the video's aspect and crops what overflows.
        float scale = Math.max(viewWidth / mVideoWidth, viewHeight / mVideoHeight);
        float scaleX = mVideoWidth * scale / viewWidth;
        float scaleY = mVideoHeight * scale / viewHeight;
        float pivotY = mScaleType == ScaleType.TOP ? 0 : viewHeight / 2;
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, viewWidth / 2, pivotY);
        setTransform(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateTextureViewSize();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
            if (mIsPrepared && mIsPlayCalled) {
                mMediaPlayer.start();
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(null);
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
