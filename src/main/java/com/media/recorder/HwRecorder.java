/*
 * Records camera frames and audio taken from mMp3Decoder into a series of MP4 segments in a tmp
 * folder beside the target file, then joins them into the target file. recorderInit builds the
 * frame source and three worker threads, and recorderStart clears the tmp folder and starts the
 * writer thread. The writer writes one segment each time recorderPause(false) queues a token in
 * obj, and a segment ends once recorderPause(true) calls setNoMoreData on the frame source.
 * mFilesCount counts started segments and mNotifyFinished gains one entry per finished one;
 * preview, process and the decoder-finished callback wait until the two match. Results reach the
 * Handler as messages.
 */
package com.media.recorder;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.media.codec.AudioCodec;
import com.media.codec.Mp3Decoder;
import com.media.codec.VideoCodec;
import com.media.codec.YuvSource;
import com.media.format.Mp4Concat;
import com.media.format.Mp4Writer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class HwRecorder extends  MediaRecorder implements IRecorder,ICallbackFunction{

	private static final String TAG = "HardwareRecorder";
	private static final int TEMPORTAY = 0;
	/**
	 * Codes sent as arg1 of MSG_RECORDFINISH: PREVIEW after a preview join, PROCESS after the
	 * final join, UNKNOWN when a join fails.
	 */
	private static final int PREVIEW = 1;
	private static final int PROCESS = 2;
	private static final int UNKNOWN  = 3;
	
	/**
	 * Directory part of mFileName, with its trailing slash; mTmpPath is that plus tmp/, where the
	 * segments are written.
	 */
	private String mFilePath;
	private String mTmpPath;
	private String mFileName;
	private String mMp4Description;
	private int	mWidth,mHeight;
	private int	mVideoWidth,mVideoHeight;
	private int	mFrameSize;
	private byte[]	mVideoData;
	private int	mVideoSize;
	private int	mFps;
	private final int IFRAME_INTERNAL = 1;
	/**
	 * Each segment reads these when it builds its codecs, so setAudioParam takes effect from the
	 * next segment on.
	 */
	private int	mBitrate = 800000;
	private int mSamplerate = 44100;
	private int mSamplebits = 163840;
	private int mChannel    = 2;
	private boolean	mPause = false;
	/**
	 * Codecs of the segment being written; the writer thread creates them per segment and releases
	 * them when that segment ends or fails.
	 */
	private VideoCodec mVideoCodec = null;
	private AudioCodec mAudioCodec = null;
	private YuvSource mVideoSource = null;
	/**
	 * Acts as the audio input of every segment's AudioCodec and as the source behind the decoder
	 * methods; it is paused by recorderPause(true) and resumed when a segment's writer starts.
	 */
	private Mp3Decoder mMp3Decoder = new Mp3Decoder();
	
	private boolean mThreadFlag;
	private Thread mThreadPreview;
	private Thread mThreadProcess;
	private Thread mThreadWrite;
	
	boolean finished = false;
	/**
	 * Set by onStop under the obj lock and cleared when the writer thread starts; once set, the
	 * writer leaves its loop at its next wait.
	 */
	private volatile boolean mEndOfStream;
	/**
	 * Token queue and monitor for the writer thread: a token asks for one new segment, and the
	 * writer clears all tokens at once, so several queued tokens start just one segment.
	 */
	private Vector obj = new Vector();
	/**
	 * True from when the writer takes a token until its segment finishes or fails;
	 * recorderPause(false) queues no token while it is set.
	 */
	private boolean mIsRecording = false;
	/**
	 * Paths of finished segments in the order they were written, which is the order mp4Concat
	 * joins them.
	 */
	List mFiles= new ArrayList();
	/**
	 * One entry per finished segment; its size compared to mFilesCount tells waiters whether every
	 * started segment is done, and it is the monitor they wait on.
	 */
	private Vector mNotifyFinished = new Vector();
	private int mPushVideoData = 0;
	private volatile boolean mReRecord = false;	
	private String mReRecordLock = new String("mReRecordLock");
	private String mPauseLock = new String("dsa");
		
	/**
	 * Holds one segment path stored in mFiles.
	 */
	private class  Files
	{
		String mName;
	}
	
	 /**
	  * Camera state from setCameraInfo: mOritation keeps the first non-zero orientation received
	  * and mCurOritation the latest, and the writer compares them for each segment.
	  */
	 int mCameraType = 0;
	 int mOritation = 0;
	 int mCurOritation = 0;
	 boolean mRotate180 = false;
	/**
	 * Number of segments whose writer started; reset to 0 only in the decoder-finished callback.
	 */
	private int mFilesCount  = 0;
	
	
	public HwRecorder() 
	{
	}
	
	@Override
	public boolean recorderInit() 
	{
		// A 4:2:0 YUV frame takes 1.5 bytes per pixel, so 640x480 gives 460800 bytes;
		// setVideoParam must run first or width and height are 0.
		mVideoSize = mWidth * mHeight  * 3 / 2;
		mVideoData = new byte[mVideoSize];
		mVideoSource = new YuvSource(mWidth,mHeight,mFps);
		
		// The threads are only built here; recorderStart starts the writer and recorderProcess the
		// process thread, and a Thread can be started once, so another run needs this init again.
		writeThreadCreate();
		previewThreadCreate();
		processThreadCreate();
		mFileName = "/sdcard/test.mp4";
		
		Log.i(TAG, "HwRecorder::Init(),initialize succeed.");
		return true;
	}
	
	@Override
	public void recorderRelease() 
	{
		// Deletes every finished segment file; the tmp folder itself is left in place.
		for(int i=0;i<mFiles.size();++i)
		{
			String filepath = ((Files)mFiles.get(i)).mName;
			deleteFile(filepath);
		}
		
		mFiles.clear();
		
		Log.w(TAG, "recorderRelease");
		System.gc();
	}
	
	/**
	 * Removes a folder and everything in it depth-first, stopping with false at the first child
	 * that can't be deleted.
	 */
	private boolean deleteDir(File dir) 
	{  
	    if (dir.isDirectory()) 
	    {  
	        String[] children = dir.list();  
	        //递归删除目录中的子目录下  
	        for (int i=0; i<children.length; i++) {  
	            boolean success = deleteDir(new File(dir, children[i]));  
	            if (!success) {  
	                return false;  
	            }  
	        }  
	    }  
	    // 目录此时为空，可以删除  
	    return dir.delete();  
	}  

	
	@Override
	public int recorderStart(String filename,String fortherusename) {
		
		int ret = 0;
		mFileName = filename;
		// For "/a/b/out.mp4" the last slash is at index 4, so mFilePath is "/a/b/" and mTmpPath
		// "/a/b/tmp/"; a name with no slash gives index -1, an empty path and a relative tmp/.
		int lastindex = mFileName.lastIndexOf('/');
		mFilePath = mFileName.substring(0, lastindex+1);
		mTmpPath=mFilePath + "tmp/";
		
	    // An existing tmp entry is removed whole, so old segments can't be joined into this
	    // recording; mkdir then recreates it empty.
	    File file = new File(mTmpPath);  
	    if (file.exists()) {  
	        if (file.isDirectory()) 
	        {  
	           deleteDir(file);  
	        }  
	        else 
	        {  
	        	file.delete();  
	        }  
	    }  

		// If the folder can't be created, -1 is returned and the writer thread is not started.
		if(!file.mkdir())
		{
			ret = -1;
		}
		else
		{
			// The writer only waits at first; the first segment begins when recorderPause(false)
			// queues a token.
			mThreadWrite.start();	
		}
		
		return ret;
	}

	@Override
	public void recorderStop()
	{

		onStop();
	}
	@Override
	public int pushVideoData(byte[] yuv, long pts, int camtype, int orientation) 
	{
		// Frames go straight to the shared YuvSource; pts, camera type and orientation are ignored
		// here, as camera state comes from setCameraInfo.
		mVideoSource.putNV12Data(yuv);
		
		return 0;
	}
	
	public void writeThreadCreate()
	{
		mThreadWrite = new Thread(new Runnable()
		{   
			@Override
			public void run() 
			{	
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
				// Cleared when the thread starts, so only an onStop after this point ends the
				// loop.
				mEndOfStream = false;
			
				while(true)
				{
					synchronized(obj)
					{
						// Re-checks after every wake, so a spurious wakeup or an interrupt just
						// waits again.
						while(obj.size()==0 && mEndOfStream==false)
						{
							try {
								obj.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						
						// mIsRecording is set before the lock is released, so recorderPause(false)
						// can't queue another token while this segment is being built.
						obj.clear();
						mIsRecording = true;
						if(mEndOfStream)
							break;
					}

					long lct = System.currentTimeMillis();   
					String filepath = mTmpPath + String.format("%d.mp4",lct);

					mVideoCodec = new VideoCodec();
					// A video init failure leaves the loop, so no later token starts another
					// segment.
					int ret = mVideoCodec.init(mWidth,mHeight,"video/avc",mBitrate,mFps,IFRAME_INTERNAL,mVideoSource, true);
					if (ret != 0) {
						Log.e(TAG, "mVideoCodec.init failed");
						break;
					}

					// The source must produce frames in the color format the encoder chose, which
					// is known only after init.
					mVideoSource.setColorFormat(mVideoCodec.getColorFormat());

					mAudioCodec = new AudioCodec();
					// An audio init failure releases the video codec and ends the thread through
					// return.
					ret = mAudioCodec.init(mSamplerate, mChannel, "audio/mp4a-latm", mSamplebits, mMp3Decoder, true);
					if (ret != 0) {
						Log.e(TAG, "mAudioCodec.init failed");
						mVideoCodec.release();
						synchronized(obj)
						{
							mIsRecording = false;
						}
						return;
					}
					
					
					boolean ifmirror = false;
					boolean ifrotated = false;
					
					// camera type 1 is the front camera
					if(mCameraType == 1)
					{
						ifmirror = true;
					}
					
					if(mOritation!= mCurOritation)
					{
						ifrotated = true;
					}
					
					mVideoSource.SetMirror(ifmirror);
					mVideoSource.SetRotate180(ifrotated);
					
					Mp4Writer mp4writer = new Mp4Writer();
					boolean isWorkWell = false;
					// Each step runs only if the one before returned 0; isWorkWell is true only
					// when all four succeed.
					if (mp4writer.open(filepath) == 0)
					{
						// The MP4 rotation tag depends only on the first orientation: 90 gives the
						// 90 degree tag, any other value 270.
						boolean vcw_useie = (mOritation == 90) ? true : false;
						if (mp4writer.addVideoSource(mVideoCodec, vcw_useie?Mp4Writer.VIDEO_ROTATION_CLOCKWISE_DEGREE_90:Mp4Writer.VIDEO_ROTATION_CLOCKWISE_DEGREE_270) == 0)
						{
							if (mp4writer.addAudioSource(mAudioCodec) == 0)
							{
								if (mp4writer.start() == 0)
								{
									mMp3Decoder.resume();
									isWorkWell = true;
								}
							}
						}
					}
					
					// On failure everything built for this segment is released and mFilesCount is
					// left unchanged, so waiters don't wait for it; the loop then waits for the
					// next token.
					if(!isWorkWell)
					{
						mp4writer.release();
						mVideoCodec.release();
						mAudioCodec.release();
						synchronized(obj)
						{
							mIsRecording = false;
						}
					}
					
					if(isWorkWell)
					{
						// Counted before writing, so preview, process and the decoder callback
						// also wait for this segment.
						mFilesCount++;

						// Polls every 100 ms until the writer reports end of file;
						// recorderPause(true) and the decoder-finished callback both call
						// setNoMoreData on the source.
						while (!mp4writer.reachedEOF()) 
						{
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						
						
						
						mVideoSource.stop();
						
						Log.i(TAG,"mp4writer.stop() invoked 1");
						mp4writer.stop();
						
						mp4writer.release();

						mVideoCodec.release();
						mAudioCodec.release();
						synchronized(obj)
						{
							mIsRecording = false;	
						}
						
						Log.i(TAG,"mp4writer.stop() invoked 2");
						// The path is added before the finished entry, so a waiter woken by the
						// notify already finds it in mFiles.
						Files finishfile = new Files();
						finishfile.mName = filepath;
						mFiles.add(finishfile);
						synchronized(mNotifyFinished)
						{
							// Only the list's size is read; the entry's value never is.
							mNotifyFinished.add("123");
							mNotifyFinished.notify();
						}
					}
				}

				System.gc();
			}
		});
	}
	
	public void processThreadCreate()
	{	
		
		mThreadProcess = new Thread(new Runnable()
		{   
			
			@Override
			public void run() 
			{	
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
				synchronized(mNotifyFinished)
				{
					// Goes on once finished entries reach mFilesCount; with no segment started
					// both are 0 and it goes on at once.
					while(mNotifyFinished.size()<mFilesCount)
					{
						try {
							mNotifyFinished.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// On success the segments are deleted and both lists cleared, so a later join
				// starts from nothing.
				int ret = mp4Concat();
					
				if(ret != 0)
				{
					Log.e(TAG, "process mp4 file failed");
					recorderFinishedCallback(UNKNOWN, mFileName);
				}
				else
				{
					Log.i(TAG, "process mp4 file succeed");
					for(int i=0;i<mFiles.size();++i)
					{
						String filepath = ((Files)mFiles.get(i)).mName;
						deleteFile(filepath);
					}
					
					mFiles.clear();
					mNotifyFinished.clear();
					
					recorderFinishedCallback(PROCESS, mFileName);
				}
				
			}
		});
		
		mThreadProcess.setName("concat");
	}
	
	
	
	@Override
	public void recorderProcess() {
		
		// Starts the thread built in recorderInit; starting it again without a new init throws
		// IllegalThreadStateException.
		mThreadProcess.start();
	}
	
	public void previewThreadCreate()
	{
		mThreadPreview = new Thread(new Runnable()
		{   
			
			@Override
			public void run() 
			{	
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
				
				synchronized(mNotifyFinished)
				{
					// Same wait as the process thread, but preview keeps the segments afterwards,
					// so recording can go on and be joined again.
					while(mNotifyFinished.size()<mFilesCount)
					{
						try {
							mNotifyFinished.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Log.e(TAG, "mNotifyFinished.size() = "+mNotifyFinished.size()+"mFilesCount = "+mFilesCount);
					}
				}
				
				int ret = mp4Concat();
					
				if(ret != 0)
				{
					Log.e(TAG, "preview mp4 file failed");
					recorderFinishedCallback(UNKNOWN, mFileName);
				}
				else
				{
					Log.i(TAG, "preview mp4 file succeed");
					recorderFinishedCallback(PREVIEW, mFileName);
				}
				
			}
		});
		
		mThreadPreview.setName("preview");
	}
	
	@Override
	public int recorderPreview(String filepath) 
	{
		// A new thread is built on each call, so preview can run more than once; the joined file
		// is written to mFileName.
		previewThreadCreate();
		mThreadPreview.start();
		return 0;
	}


	@Override
	public void recorderUndo() 
	{
	}
	
	@Override
	public void recorderPause(boolean pause) 
	{
		synchronized(mPauseLock)
		{
			mPause = pause;
		}
		
		synchronized(mReRecordLock)
		{
			mReRecord = mPause ? false : true;
		}
		
		finished = pause;

		// Pausing stops the decoder and calls setNoMoreData on the frame source that the current
		// segment reads from.
		if (pause) 
		{
			mMp3Decoder.pause();
			mVideoSource.setNoMoreData();
		} 
		else 
		{
			synchronized(obj)
			{
				// A token is queued only when none is pending, the stream hasn't ended and no
				// segment is in progress; notify is sent either way.
				if(obj.size()==0 && mEndOfStream == false && mIsRecording == false)
					obj.add(new String("apples"));
				obj.notify();
			}
		}
	}


	@Override
	public int pushAudioData(byte[] buffer, long ltime) 
	{
		return 0;
	}


	@Override
	public int setAudioParam(int samplerate, int samplebits, int channel) 
	{
		mSamplerate = samplerate;
		mSamplebits = samplebits;
		mChannel    = channel;
		return 0;
	}
	
	
	@Override
	public int setVideoParam(int width, int height, int fps) {
		mWidth=width;
		mHeight=height;
		mFps=fps;
		
		return 0;
	}


	@Override
	public void setVideoSize(int width, int height) 
	{
		mVideoWidth = width;
		mVideoHeight = height;
	}
	
	@Override
	public void setCameraInfo(int camtype, int orientation) {
		
		Log.d(TAG, "Before setCameaInfo,mCameraType = " + mCameraType + "mOritation = " +mOritation);
		
		mCameraType = camtype;
		if(mOritation == 0)
			mOritation = orientation;
		mCurOritation = orientation;
		Log.d(TAG, "After setCameaInfo,mCameraType = " + mCameraType + "mOritation = " +mOritation);
	}
	
	@Override
	public void setMP4Description(String filepath) {
		mMp4Description = filepath;
	}
	
	@Override
	public void setWatermark(byte[] rgb565, int length, int width, int offsetx, int offsety) {}

	@Override
	public void setTimer() {}

	@Override
	public void killTimer() {}
	
	/**
	 * Returns 0 when every segment in mFiles is passed to Concat without error, else 1, and
	 * Destroy runs on every path. Init is tried with each segment in turn and the first that
	 * returns 0 is kept; the append loop then restarts at index 0, so that segment goes through
	 * Concat as well.
	 */
	private int mp4Concat()
	{
		Mp4Concat mp4concat = new Mp4Concat();
		Log.e(TAG, mMp4Description);
		mp4concat.SetMp4Desc(mMp4Description);
		int ret = 0;
		
		if(mFiles.size()>0)
		{
			boolean find = false;
			for(int i=0;i<mFiles.size();++i)
			{
				String filepath = ((Files)mFiles.get(i)).mName;
				ret = mp4concat.Init(filepath, mFileName, 1);
				
				if(ret == 0)
				{
					find = true;
					Log.i(TAG, "mp4concat Init succees");
					break;
				}
			}	
			
			if(find == false)
			{
				mp4concat.Destroy();
				return 1;
			}
			
			for(int i=0;i<mFiles.size();++i)
			{
				String filepath = ((Files)mFiles.get(i)).mName;
				ret = mp4concat.Concat(filepath);
				
				if( ret != 0)
				{
					Log.e(TAG, "concat mp4 file return 1 - 3");
					mp4concat.Destroy();
					return 1;
				}
				else
				{
					Log.i(TAG, "concat mp4 file " + filepath);
				}
			}
			
			mp4concat.Destroy();
		}	
		else
		{
			Log.e(TAG, "concat mp4 file return 1 - 1");
			mp4concat.Destroy();
			return 1;
		}
		
		return 0;
	}
	
	@Override
	public void setHandler(Handler handler)
	{
		mHandler = handler;
		Log.e(TAG, "SetHandler mHandler="+mHandler);
	}

	@Override
	public boolean decoderInit(String filepath, String temppath)
	{
		boolean result = false;
		
		// Returns true only when the file opens, and only then is the finish callback registered.
		if(mMp3Decoder.open(filepath) == 0)
		{
			mMp3Decoder.SetCallbackFunction( new Mp3Decoder.CallbackFunction() {
				
				@Override
				public void DecoderFinished() {
					onStop();
					mVideoSource.setNoMoreData();

					synchronized(mNotifyFinished)
					{
						while(mNotifyFinished.size()<mFilesCount)
						{
							try {
								mNotifyFinished.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							Log.e(TAG, "mNotifyFinished.size() = "+mNotifyFinished.size()+"mFilesCount = "+mFilesCount);
						}
						
						// Reset under the lock so the next run's waiters count from zero; mFiles
						// is kept, so the segments can still be joined.
						mNotifyFinished.clear();
						mFilesCount = 0;
					}

					
					decoderFinishedCallback(0);
					Log.e(TAG, "HwRecoreder DecoderFinishedCallback was invoked");
				}
			});

			result=true;	
		}
		
		
		return result;
	}

	/**
	 * notifyAll wakes the writer if it is waiting; a segment being written is not cut short, and
	 * the loop exits when it next reaches its wait.
	 */
	private void onStop()
	{
		synchronized(obj)
		{
			mEndOfStream = true;
			obj.clear();
			obj.notifyAll();
		}
	}
	


	@Override
	public void decoderRelease() {
				
		mMp3Decoder.stop();
		mMp3Decoder.close();
	}
	
	public void deleteFile(String filepath)
	{
		File tmp = new File(filepath);
		// Only an existing regular file is deleted; folders and missing paths are left as they
		// are.
		if(tmp!=null && tmp.exists()== true && tmp.isFile() == true)
			tmp.delete();
	}
	

	@Override
	public int decoderSampleRate() 
	{
	
		return  mMp3Decoder.getSampleRate();
	}

	@Override
	public int decoderChannels() 
	{
		return  mMp3Decoder.getChannelCount() ;
	}

	@Override
	public int decoderDuration() 
	{
		// Integer division truncates: 5999 becomes 5.
		int duration =  (int)(mMp3Decoder.getDuration()/1000);
		return duration;
	}

	@Override
	public int decoderBitrate() 
	{
		
		return  mMp3Decoder.getBitrate();
	}

	@Override
	public byte[] decoderGetPCM(int size,int deviceflag) 
	{
		// size and deviceflag are not used; the decoder decides how much PCM is returned.
		return mMp3Decoder.getPcmData();
	
	}
	

	@Override
	public int decoderSeek(int frmno) 
	{
		return 0;
	}

	@Override
	public long decoderFrameCounts() 
	{
		return mMp3Decoder.getFrameCount();
	}
	@Override
	public void recorderFinishedCallback(int param, String filename) {
		Log.e(TAG, "RecordFinishedCallback preview file = " + filename);
		// Without a handler the result is only logged; arg1 carries PREVIEW, PROCESS or UNKNOWN
		// and obj the output path.
		if(mHandler != null)
		{
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_RECORDFINISH;
			msg.arg1 = param;
			msg.obj = filename;
			mHandler.sendMessage(msg);
		}
	}
	
	@Override
	public void decoderFinishedCallback(int param) {
		Log.e(TAG, "DecodeFinishedCallback mHandler="+mHandler);
		if(mHandler != null)
		{
			Log.e(TAG, "DecodeFinishedCallback mHandler 0000");
			// Only the message code is sent; param is not put in the message.
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_DECODEFINISHED;
			mHandler.sendMessage(msg);
		}
	}
	
	@Override
	public void recorderExceptionCallback(int param) {
		Log.e(TAG, "flag-------------" + param);
	}

	/**
	 * Probes the AVC encoder at 640x480 and 30 fps with its own frame source, returning 0 when
	 * init, check and release all return 0, else 1; do/while(false) serves as a block that break
	 * leaves at the first failure.
	 */
	public int checkMediaCodecs()
	{
		int RetCode = 0;
		
		YuvSource	InternalVideoSource = null;
	    InternalVideoSource = new YuvSource(640, 480, 30);
	    
	    VideoCodec InternalVideoCodec = null;
    	InternalVideoCodec = new VideoCodec();
		
    	do
    	{
			int ret =InternalVideoCodec.init(640, 480,"video/avc",800000,30,30,InternalVideoSource, true);
			
			if(ret!=0)
			{
				RetCode = 1;
	        	Log.e(TAG, "checkMediaCodecs init failed");
	        	break;
			}
			InternalVideoSource.setColorFormat(InternalVideoCodec.getColorFormat());
			
			ret =InternalVideoCodec.check();	
	        if( ret!= 0)
	        {
	        	RetCode = 1;
	        	Log.e(TAG, "checkMediaCodecs check failed");
	        	// Released here because the release below is skipped by break.
	        	InternalVideoCodec.release();
	        	break;
	        }
	        
	        ret = InternalVideoCodec.release()	;
	        if(ret != 0)
	        {
	        	RetCode = 1;
	        	Log.e(TAG, "checkMediaCodecs release failed");
	        	break;
	        }else{
	        	Log.e(TAG, "checkMediaCodecs successfully OK");
	        	
	        }
    	}
    	while(false);
    	System.gc();  
    	
    	return RetCode;
	}
}
