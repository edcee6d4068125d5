/*
 * Posts an action code and its payload as one Message to this handler's own queue, for
 * handleMessage to receive later.
 */
package com.briretix.global.mimic.view;

import android.os.Handler;
import android.os.Message;

public class BaseHandler extends Handler {
    public void handle(int action, Object object) {
        Message msg = this.obtainMessage();
        msg.obj = object;
        msg.what = action;
        this.sendMessage(msg);
    }
}
