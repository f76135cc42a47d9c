package com.brasanex.byetuo.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands the result of a doTaskAsync request to its screen on the UI thread: TASK_COMPLETE goes to
 * onTaskComplete, NETWORK_ERROR to onNetworkError, with the request id in arg1. Other message
 * numbers (the screens use 5) are left to subclasses.
 */
public class BaseHandler extends Handler {

	public static final int TASK_COMPLETE = 1;
	public static final int NETWORK_ERROR = 2;

	protected BaseUi ui;

	public BaseHandler(BaseUi ui) {
		super(Looper.getMainLooper());
		this.ui = ui;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case TASK_COMPLETE:
			ui.onTaskComplete(msg.arg1, (BaseMessage) msg.obj);
			break;
		case NETWORK_ERROR:
			ui.onNetworkError(msg.arg1);
			break;
		}
	}
}
