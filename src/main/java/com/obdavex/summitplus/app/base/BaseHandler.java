/*
 * Handler bound to the main looper that passes each message to its BaseActivity's handleMessage,
 * so messages sent from worker threads run on the UI thread; with a null activity they are
 * dropped.
 */
package com.obdavex.summitplus.app.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 界面Handler：运行在主线程，把消息交给所属的BaseActivity处理
 */
public class BaseHandler extends Handler {

	private BaseActivity activity = null;

	public BaseHandler(BaseActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity != null) {
			activity.handleMessage(msg);
		}
	}
}
