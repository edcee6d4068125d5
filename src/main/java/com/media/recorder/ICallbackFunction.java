/*
 * Three result hooks, each with an int code; one also takes a file name.
 */
package com.media.recorder;

public interface ICallbackFunction {
	public abstract void recorderFinishedCallback(int param,String filename);
	public abstract void decoderFinishedCallback(int param);
	public abstract void recorderExceptionCallback(int param);
}
