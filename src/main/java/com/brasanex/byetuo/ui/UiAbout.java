/*
 * Shows the app's version name, read from the package manager, and opens UiFile for the privacy
 * text. As a drawer screen, it calls setDrawerLayoutView after setContentView so the menu's views
 * exist.
 */
package com.brasanex.byetuo.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.brasanex.byetuo.R;
import com.brasanex.byetuo.base.BaseDrawerUi;

/**
 * 关于界面：应用名称、版本与隐私协议
 */
public class UiAbout extends BaseDrawerUi {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_about);
		setTopBarTitle("关于");
		setDrawerLayoutView(R.id.drawer_layout_about, R.id.left_drawer_about);

		// If the package lookup fails, the version view keeps the text its layout gives it.
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.about_version)).setText("版本 " + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		findViewById(R.id.about_privacy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle params = new Bundle();
				params.putString("titlename", "隐私协议");
				// The extras titlename and activity 1 are what this screen hands to UiFile.
				params.putInt("activity", 1);
				forward(UiFile.class, params);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through exitBy2Click, which closes the app's screens on a second press within
		// 2 s; every key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}
}
