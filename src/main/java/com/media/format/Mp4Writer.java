/*
 * Muxes encoded audio and video from codec objects into an mp4 file, with all file and track work
 * done by native methods. The expected order is: construct, open a path, add a video and/or audio
 * source (only accepted while open, and each registers this writer as the codec's sink), then
 * start, which starts the codecs so they push data through write. stop halts the codecs and closes
 * the file. Closing clears the open flag and both track references, so sources must be added again
 * after each open.
 */
package com.media.format;

import android.util.Log;

import com.media.codec.AudioCodec;
import com.media.codec.MediaSink;
import com.media.codec.VideoCodec;

public class Mp4Writer implements MediaSink
{
    private static final String TAG = "Mp4Writer" ;
    
    // video rotate degree
    public static final int VIDEO_ROTATION_CLOCKWISE_DEGREE_0   = 0 ;
    public static final int VIDEO_ROTATION_CLOCKWISE_DEGREE_90  = 1 ;
    public static final int VIDEO_ROTATION_CLOCKWISE_DEGREE_180 = 2 ;
    public static final int VIDEO_ROTATION_CLOCKWISE_DEGREE_270 = 3 ;
    
    /*============= native  attribute ================*/
    
    private long mNativeHandle ;
    
    /**
     * Set only when nativeOpen returns 0 and cleared by close; the add*Source methods refuse to
     * run while it is false.
     */
    private boolean mIsOpen ;
    
    private VideoCodec mTrackVideo ;
    
    private AudioCodec mTrackAudio ;
    
    public Mp4Writer()
    {
        getNativeHandler() ;
        Log.d(TAG , "on create native handler = " + mNativeHandle) ;
        
        mIsOpen = false ;
        mTrackVideo = null ;
        mTrackAudio = null ;
    }
    
    /**
     * start mp4 writer source streaming
     * 
     * @return error code , 0 = success , otherwise failed
     */
    public int start()
    {
        int err = -1 ;
        
        // These stay 0 for a track that was never added, so a writer with a single track still
        // passes the final check at the end of start.
        int videoSourceStart = 0 ;
        int audioSourceStart = 0 ;
        
        if (mTrackAudio == null && mTrackVideo == null)
        {
            Log.e(TAG , "there is no stream source ,please add video|audio stream") ;
            return err ;
        }
        
        if (mTrackVideo != null)
        {
            videoSourceStart = mTrackVideo.start() ;
            if (videoSourceStart != 0)
            {
                Log.e(TAG , " video source start failed") ;
                return err ;
            }
            else
            {
                Log.i(TAG , "video source start success") ;
            }
        }
        
        // Audio starts after video, so if audio fails, the already started video codec is stopped
        // before returning -1, leaving no source running.
        if (mTrackAudio != null)
        {
            audioSourceStart = mTrackAudio.start() ;
            if (audioSourceStart != 0)
            {
                Log.e(TAG , " video source start failed") ;
                if (mTrackVideo != null)
                {
                    mTrackVideo.stop() ;
                }
                return err ;
            }
            else
            {
                Log.i(TAG , "audio source start success") ;
            }
        }
        
        if (videoSourceStart >= 0 && audioSourceStart >= 0)
        {
            Log.i(TAG , "Mp4Writer start success") ;
            err = 0 ;
        }
        else
        {
            Log.i(TAG , "Mp4Writer start failed") ;
        }
        
        return err ;
    }
    
    public boolean reachedEOF()
    {
        // Starting at true means a writer with no tracks reports EOF. Video is checked only when
        // audio has reached EOF, so the result is true only when every added track reports EOF.
        boolean reachedEOF = true ;
        if (mTrackAudio != null && reachedEOF == true)
        {
            reachedEOF = mTrackAudio.reachedEOF() ;
        }
        
        if (mTrackVideo != null && reachedEOF == true)
        {
            reachedEOF = mTrackVideo.reachedEOF() ;
        }
        
        return reachedEOF ;
    }
    
    /**
     * open mp4 file
     * 
     * @param outFile mp4 file path
     * @return error code , 0 = success otherwise failed
     */
    public int open(String outFile)
    {
        // Reopening closes the current file first, which also drops both tracks.
        if (mIsOpen) 
        {
            close();
        }
        
        int err = nativeOpen(outFile) ;
        if (err == 0) 
        {
            mIsOpen = true ;
            Log.d(TAG , "open mp4 file success : " + outFile) ;
        }
        
        return err ;
    }
    
    /**
     * add video source to mp4muxer
     * 
     * @param vs VideoCodec , must be video encoder
     * @param rotation video rotation , must be VIDEO_ROTATION_CLOCKWISE_DEGREE_0 | VIDEO_ROTATION_CLOCKWISE_DEGREE_90 | VIDEO_ROTATION_CLOCKWISE_DEGREE_180 | VIDEO_ROTATION_CLOCKWISE_DEGREE_270
     * @return 0 success , otherwise failed
     */
    public int addVideoSource(VideoCodec vs , int rotation)
    {
        int ret = -1 ;
        if (!mIsOpen)
        {
            Log.e(TAG , "not open yet, please open") ;
            return ret ;
        }

        // vs is dereferenced here, so it must not be null. The track is stored and the sink is set
        // only when the native call returns 0.
        ret = nativeAddVideoSource(vs.getWidth() , vs.getHeight() , vs.getFrameRate() , rotation) ;
        if (ret == 0)
        {
            mTrackVideo = vs ;
            vs.setSink(this) ;
            Log.d(TAG , "addVideoSource success") ;
        }

        return ret ;
    }
    
    /**
     * add audio source to mp4muxer
     * 
     * @param as AudioCodec , must be audio encoder
     * @return 0 success , otherwise failed
     */
    public int addAudioSource(AudioCodec as)
    {
        int ret = -1 ;
        if (!mIsOpen)
        {
            Log.e(TAG , "not open yet, please open") ;
            return ret ;
        }

        // As with video, as must not be null, and the codec is wired to this writer only on native
        // success.
        ret = nativeAddAudioSource(as.getSampleRate() , as.getChannelCount() , as.getFrameSize()) ;
        
        if (ret == 0)
        {
            mTrackAudio = as ;
            as.setSink(this) ;
            Log.d(TAG , "addAudioSource success") ;
        }
        
        return ret ;
    }
    
    /**
     * write audio and video data
     * 
     * @param buf data content , can`t be null
     * @param type data type :AUDIO_TYPE = 0 or VIDEO_TYPE = 1
     */
    @Override
    public int write(byte[] buf , int type , int flag)
    {
        // Writing to a track that was never added returns -1.
        if (type == MEDIA_TYPE_VIDEO && mTrackVideo == null)
        {
            Log.e(TAG , "not have video  stream") ;
            return -1 ;
        }
        
        if (type == MEDIA_TYPE_AUDIO && mTrackAudio == null)
        {
            Log.e(TAG , "not have audio stream") ;
            return -1 ;
        }
        
        // Reached only after the track checks; an unknown type passes both of those checks and is
        // rejected here.
        if (type != MEDIA_TYPE_AUDIO && type != MEDIA_TYPE_VIDEO)
        {
            Log.e(TAG , "error media type") ;
            return -1 ;
        }
        
        int err ;
        // Writes from the audio and video codecs are serialized on this writer. The whole array is
        // written because its length is passed, and a null buf throws NullPointerException.
        synchronized (this)
        {
            err = nativeWrite(buf , buf.length , type , flag) ;
        }

        return err ;
    }
    
    @Override
    public int stop() 
    {
        // Audio is stopped before video and the file is then closed. The result is 0 whatever the
        // codecs or nativeClose do.
        if (mTrackAudio != null)
        {
            mTrackAudio.stop() ;
        }
        if (mTrackVideo  != null)
        {
            mTrackVideo.stop() ;
        }
        close() ;
        return 0 ;
    }
    
    /**
     * Only closes the file; the native handle itself is freed in finalize.
     */
    public void release()
    {
        close() ;
    }

    @Override
    protected void finalize()
    {
        // Runs at garbage collection and frees the native handle without calling close, so an open
        // file should be stopped or released before that.
        releaseNativeHandler() ;
        Log.d(TAG , "after release native handler = " + mNativeHandle) ;
    }
    
    /**
     * nativeClose is called even if the file is not open, and its return value is ignored.
     */
    private void close() 
    {
        Log.d(TAG , "closing mp4") ;
        nativeClose() ;
        
        mIsOpen = false ;
        mTrackVideo = null ;
        mTrackAudio = null ;
    }
    
    /*============= native method ========================================*/
    private native void getNativeHandler() ;
    private native void releaseNativeHandler() ;
    private native int nativeOpen(String szPath);
    
    private native int nativeAddVideoSource(int width, int height , int frame_rate , int rotation);
    
    private native int nativeAddAudioSource(int sample_rate , int channel_count , int frame_size) ;
    
    private native int nativeWrite(byte[] buf , int bufLen , int type , int flags) ;
    
    private native int nativeClose() ;
}
