/*
 * Handler bound to the main looper that passes each message to its BaseFragment's handleMessage,
 * so messages sent from worker threads are handled on the UI thread; with a null fragment messages
 * are dropped.
 */
package com.obdavex.summitplus.app.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 碎片Handler：运行在主线程，把消息交给所属的BaseFragment处理
 */
public class BaseFragmentHandler extends Handler {

	private BaseFragment fragment = null;

	public BaseFragmentHandler(BaseFragment fragment) {
		super(Looper.getMainLooper());
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		if (fragment != null) {
			fragment.handleMessage(msg);
		}
	}
}
