/*
 * Shows a server-hosted web page in a WebView and lets the user leave it through a back image in
 * the top bar. The "activity" intent extra picks both the page and the back target: 0 loads
 * file.html and returns to UiRegister, while any other value loads PrivacyAgreement.html and
 * returns to UiAbout. The "titlename" extra sets the top bar title. The hardware back key goes to
 * the double-press exit helper instead of closing the screen.
 */
package com.brasanex.byetuo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.brasanex.byetuo.R;
import com.brasanex.byetuo.base.BaseUi;
import com.brasanex.byetuo.util.AppClient;

public class UiFile extends BaseUi {

	private DrawerLayout mDrawerLayout;

	private ListView mDrawerList;

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_file);
		Intent intent = getIntent();
		final String titlename = intent.getStringExtra("titlename");
		// A missing "activity" extra defaults to 0, which selects file.html and the UiRegister
		// back target.
		final int flag = intent.getIntExtra("activity", 0);

		WebView web_file = (WebView) findViewById(R.id.web_file);
		if (flag == 0) {
			web_file.loadUrl(AppClient.getServer() + "/file/file.html");
		} else {
			web_file.loadUrl(AppClient.getServer() + "/file/PrivacyAgreement.html");
		}
		setTopBarTitle(titlename);

		ImageView backkey = (ImageView) findViewById(R.id.topbar_cancel_image);
		backkey.setImageResource(R.drawable.back_left);
		backkey.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Navigation fires only on ACTION_DOWN, so the later events of the same touch are
				// ignored.
				if (event.getAction()!=MotionEvent.ACTION_DOWN) {
					return false;
				}
				if (flag == 0) {
					forward(UiRegister.class);
				} else {
					forward(UiAbout.class);
				}
				return false;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitBy2Click(); // 调用双击退出函数
			break;
		}
		// Every key returns false here, the back key included, after exitBy2Click has run.
		return false;
	}

}
