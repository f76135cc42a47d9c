package com.brasanex.byetuo.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanex.byetuo.R;
import com.brasanex.byetuo.util.AppClient;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base of every screen: navigation, toasts, the top bar's title, and server requests that run on a
 * background thread and come back through the handler to onTaskComplete or onNetworkError.
 */
public class BaseUi extends Activity {

	protected BaseApp app;

	protected BaseHandler handler;

	/** Set by the first back press of exitBy2Click, cleared again 2 s later. */
	private boolean isExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (BaseApp) getApplication();
		handler = new BaseHandler(this);
	}

	public Context getContext() {
		return this;
	}

	public void forward(Class<?> classObj) {
		forward(classObj, null);
	}

	public void forward(Class<?> classObj, Bundle params) {
		Intent intent = new Intent(this, classObj);
		if (params != null) {
			intent.putExtras(params);
		}
		startActivity(intent);
	}

	public void doFinish() {
		finish();
	}

	public void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void setTopBarTitle(String title) {
		((TextView) findViewById(R.id.topbar_edit_text)).setText(title);
	}

	public void setHandler(BaseHandler handler) {
		this.handler = handler;
	}

	public void doTaskAsync(int taskId, String url) {
		doTaskAsync(taskId, url, null);
	}

	/**
	 * Posts params to url on the server from a background thread. The reply reaches onTaskComplete
	 * under taskId; a failed request or an unreadable reply reaches onNetworkError.
	 */
	public void doTaskAsync(final int taskId, final String url, final HashMap<String, String> params) {
		new Thread() {
			@Override
			public void run() {
				Message msg;
				try {
					BaseMessage message = new BaseMessage(AppClient.post(url, params));
					msg = handler.obtainMessage(BaseHandler.TASK_COMPLETE, taskId, 0, message);
				} catch (Exception e) {
					e.printStackTrace();
					msg = handler.obtainMessage(BaseHandler.NETWORK_ERROR, taskId, 0);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	public void onTaskComplete(int taskId, BaseMessage message) {
		if (!message.isSuccess()) {
			toast(message.getMessage());
		}
	}

	public void onNetworkError(int taskId) {
		toast("网络错误，请稍后重试");
	}

	/**
	 * The first back press asks for a second one; a second within 2 s closes the app's screens.
	 */
	public void exitBy2Click() {
		if (!isExit) {
			isExit = true;
			toast("再按一次退出程序");
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			finishAffinity();
		}
	}
}
