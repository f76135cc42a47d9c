package com.brasanex.byetuo.base;

import android.app.Application;

/**
 * The application. It keeps one long for the screens (UiRegister times its request with it) and
 * gives code without a Context the app's files.
 */
public class BaseApp extends Application {

	private static BaseApp instance;

	private long value;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static BaseApp getInstance() {
		return instance;
	}

	public void setLong(long value) {
		this.value = value;
	}

	public long getLong() {
		return value;
	}
}
