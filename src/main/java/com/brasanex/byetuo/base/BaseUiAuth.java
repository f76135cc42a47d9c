package com.brasanex.byetuo.base;

import android.os.Bundle;

import com.brasanex.byetuo.ui.UiLogin;

/**
 * A screen for logged-in customers only: opened while logged out, it goes to UiLogin instead.
 */
public class BaseUiAuth extends BaseUi {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!BaseAuth.isLogin()) {
			forward(UiLogin.class);
			doFinish();
		}
	}
}
