package com.media.format;

import android.util.Log;

public class Mp4Concat
{
    private static final String TAG = "Mp4Concat" ;
    
    /*============= native  attribute ================*/
    
    private long mNativeHandle ;
    
    public Mp4Concat()
    {
        // The handle is logged after the native call, so the log shows whatever value that call
        // left in mNativeHandle.
        getNativeHandler() ;
        Log.d(TAG , "on create native handler = " + mNativeHandle) ;
    }
    
    /**
     * Init input stream and output stream
     * 
     * @param inFile input stream path
     * @param outFile output stream path
     */
    public int Init(String inFile , String outFile , int rotation)
    {
        // Null paths return -1 without reaching native code.
        if(inFile == null || outFile == null)
        {
            return -1 ;
        }
        return nativeInit(inFile , outFile) ;
    }
    
    /**
     * Call mp4concat destroy ,destroy all resource when end of task
     */
    public void Destroy()
    {
        nativeDestroy() ;
        // The handle is zeroed only after the native destroy has run.
        mNativeHandle = 0 ;
    }
    
    /**
     * description string for current mp4 file
     * 
     * @param desc description string
     */
    public void SetMp4Desc(String desc)
    {
        nativeSetMp4Description(desc) ;
    }

    /**
     * concatenate next mp4 file to pre-inited mp4 file
     * 
     * @param inFile input stream path
     */
    public int Concat(String inFile)
    {
        return nativeConcat(inFile) ;
    }
    
    /*============= native method ========================================*/
    private native void getNativeHandler() ;
    private native int nativeInit(String inFile , String outFile);
    private native void nativeDestroy();
    private native void nativeSetMp4Description(String desc) ;
    private native int nativeConcat(String inFile) ;
}
