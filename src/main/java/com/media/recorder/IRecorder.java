/*
 * Contract a recorder offers its caller: setting audio, video, camera and description parameters,
 * pushing frames and audio buffers, and starting, pausing, stopping, previewing and processing a
 * recording. A decoder side opens an input file, hands out PCM and reports sample rate, channels,
 * duration, bitrate and frame count. HwRecorder in this package implements it and reports results
 * to the Handler given to setHandler.
 */
package com.media.recorder;

import android.os.Handler;

public interface IRecorder {
	public abstract boolean recorderInit();
	public abstract void recorderRelease();
	public abstract int  recorderStart(String path,String fortherusename);

	public abstract int setAudioParam(int samplerate, int samplebits, int channel);
	public abstract int setVideoParam(int width, int height, int fps);
	public abstract int  pushAudioData(byte[] inbyte, long timestamps);
	public abstract int  pushVideoData(byte[] inbyte, long timestamps,int camtype,int orientation);
	public abstract void setVideoSize(int widht,int height);
	public abstract void setCameraInfo(int camtype, int orientation);
	public abstract void setMP4Description(String mp4Desc); 
	
	public abstract void setWatermark(byte[] rgb565, int length, int width, int offsetx, int offsety);
	public abstract void setTimer();
	public abstract void killTimer();
	
	public abstract void recorderStop();
	public abstract void recorderPause(boolean pause);
	public abstract void recorderUndo();
	public abstract int  recorderPreview(String path);
	public abstract void recorderProcess();
	
	public abstract boolean decoderInit(String path, String temppath);
	public abstract void 	decoderRelease();
	public abstract int  	decoderSampleRate();
	public abstract int  	decoderChannels();
	public abstract int  	decoderDuration();
	public abstract int  	decoderBitrate();
	public abstract byte[] 	decoderGetPCM(int size, int devicetype); 
	public abstract int 		decoderSeek(int frmno);
	public abstract long		decoderFrameCounts();
	
	public abstract void setHandler(Handler handler);
}
