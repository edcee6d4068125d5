/*
 * Base class holding the result Handler and its two message codes.
 */
package com.media.recorder;

import android.os.Handler;

public class MediaRecorder 
{
	protected static final int MSG_RECORDFINISH = 5;
	protected static final int MSG_DECODEFINISHED = 6;
	protected Handler mHandler = null;
}
