/*
 * Settings screen with two checkboxes, one for ring and one for vibrate. Each toggle writes a
 * boolean to this activity's preferences and sets a public static int (1 on, 0 off) that other
 * code can read.
 */
package com.brasanex.byetuo.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.brasanex.byetuo.R;
import com.brasanex.byetuo.base.BaseDrawerUi;

/**
 * 设置界面：铃声与振动开关
 */
public class UiSetting extends BaseDrawerUi {

	private CheckBox ringCheck;
	private CheckBox vibrateCheck;

	/**
	 * 1 means on, 0 off; only the checkbox listeners below change these values.
	 */
	public static int ring = 0;
	public static int vibrate = 0;

	/**
	 * A new Editor is taken from settings on every toggle.
	 */
	Editor editor;

	private SharedPreferences settings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ui_setting);

		setTopBarTitle("设置");

		setDrawerLayoutView(R.id.drawer_layout_setting,
				R.id.left_drawer_setting);

		// getPreferences with MODE_PRIVATE gives a preference file belonging to this activity, so
		// the "ringremember" and "vibrateremember" keys live only there.
		settings = this.getPreferences(Activity.MODE_PRIVATE);

		ringCheck = (CheckBox) findViewById(R.id.setting_ring_check);

		vibrateCheck = (CheckBox) findViewById(R.id.setting_vaber_check);

		// The boxes are restored before the listeners are attached, so these setChecked calls
		// write nothing back and leave ring and vibrate as they are.
		if (settings.getBoolean("ringremember", false)) {
			ringCheck.setChecked(true);
		}

		if (settings.getBoolean("vibrateremember", false)) {
			vibrateCheck.setChecked(true);
		}

		ringCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				editor = settings.edit();
				// ringCheck.isChecked() gives the same value as the isChecked argument here.
				if (ringCheck.isChecked()) {
					ring = 1;
					editor.putBoolean("ringremember", true);

				} else {
					ring = 0;
					editor.putBoolean("ringremember", false);
				}
				// commit writes synchronously, so the choice is stored before the listener
				// returns.
				editor.commit();

			}
		});

		vibrateCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				editor = settings.edit();
				if (vibrateCheck.isChecked()) {
					vibrate = 1;
					editor.putBoolean("vibrateremember", true);

				} else {
					vibrate = 0;
					editor.putBoolean("vibrateremember", false);
				}
				editor.commit();

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}
}
