/*
 * Shows the device's last known GPS fix once, when the screen is created. If location permission
 * is already granted it reads the fix at once; otherwise it asks, and onRequestPermissionsResult
 * reads it. Both the back key and the top bar's back image go through goBack, which may reopen the
 * edit screen before closing this one.
 */
package com.brasanex.byetuo.main;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasanex.byetuo.R;
import com.brasanex.byetuo.base.BaseUi;
import com.brasanex.byetuo.ui.UiEditTask;

/**
 * 我的位置：the device's last known position. Extras "backflag", "taskId" and "taskName": with
 * backflag "EditTask", back reopens that task's UiEditTask.
 */
public class MyLocationActivity extends BaseUi {

	private TextView locationText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_location);
		setTopBarTitle("我的位置");
		locationText = (TextView) findViewById(R.id.location_text);

		ImageView backkey = (ImageView) findViewById(R.id.topbar_cancel_image);
		backkey.setImageResource(R.drawable.back_left);
		backkey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			showLocation();
		} else {
			// The callback ignores the request code, since this is the only request the screen
			// makes.
			requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 1);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty grantResults, as when the request is interrupted, counts as denied.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			showLocation();
		} else {
			locationText.setText("没有定位权限");
		}
	}

	private void showLocation() {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider's cached fix is read and no updates are requested, so the text
		// does not change while the screen is open. Null means no fix is cached.
		Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			locationText.setText("暂时无法获取位置");
		} else {
			locationText.setText("纬度：" + location.getLatitude() + "\n经度：" + location.getLongitude());
		}
	}

	private void goBack() {
		// taskId and taskName pass through unchanged, so UiEditTask reopens the same task. Any
		// other backflag, or none, just closes this screen.
		if ("EditTask".equals(getIntent().getStringExtra("backflag"))) {
			Bundle params = new Bundle();
			params.putString("taskId", getIntent().getStringExtra("taskId"));
			params.putString("taskName", getIntent().getStringExtra("taskName"));
			forward(UiEditTask.class, params);
		}
		doFinish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so goBack alone decides what back does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
