/*
 * Shows a completed task's name and duration, taken from intent extras, then fetches the current
 * customer's points. The fetch is sent asynchronously with task id 1011, and onTaskComplete writes
 * the points into finish_point when the reply arrives. The finish button forwards to UiTasks, and
 * the back key goes to the double-press exit helper.
 */
package com.brasanex.byetuo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brasanex.byetuo.R;
import com.brasanex.byetuo.base.BaseMessage;
import com.brasanex.byetuo.base.BaseUi;
import com.brasanex.byetuo.model.Customer;

import java.math.BigDecimal;
import java.util.HashMap;

public class UiFinishTask extends BaseUi {
	private String taskName;
	private String taskusagetime;
	private String taskId;
	TextView finish_point;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ui_finish_task);

		TextView finish_name = (TextView) findViewById(R.id.finish_task_name);
		TextView finish_time = (TextView) findViewById(R.id.finish_task_time);
		finish_point = (TextView) findViewById(R.id.finish_task_point);
		ImageButton finish_button = (ImageButton) findViewById(R.id.finish_button);

		Intent intent = getIntent();
		taskName = intent.getStringExtra("taskName");
		taskusagetime = intent.getStringExtra("taskusagetime");

		finish_name.setText(taskName);
		// The "taskusagetime" extra must be a whole number of seconds in text form; parseInt
		// throws NumberFormatException if it is null or not numeric.
		int tasktime = Integer.parseInt(taskusagetime);

		// task time is in seconds; convert to hours with one decimal place
		BigDecimal bigDecimal = new BigDecimal(tasktime);
		// Rounds half-up to one decimal place, so 5400 seconds gives 1.5 and 3660 seconds gives
		// 1.0.
		float timefloat = bigDecimal.divide(new BigDecimal(3600), 1, BigDecimal.ROUND_HALF_UP)
				.floatValue();

		// Integer division sends any duration of 3600 seconds or more to the hours display.
		// Shorter times show minutes plus one, so 150 seconds shows 3 and 0 seconds shows 1.
		if (tasktime / 3600 > 0) {
			finish_time.setText(String.valueOf(timefloat) + "小时");
		} else {
			finish_time.setText(String.valueOf((tasktime / 60) + 1) + "分钟");
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("customerId", Customer.getInstance().getId());
		// The id 1011 must match the case in onTaskComplete, or the points are never filled in.
		doTaskAsync(1011, "/customer/customerView", params);

		finish_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forward(UiTasks.class);
			}
		});
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1011:
			// If the result is missing or of the wrong type, the exception is printed and the
			// points text is left unchanged.
			try {
				Customer customer = (Customer) message.getResult("Customer");
				finish_point.setText(customer.getUserpoint());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitBy2Click(); // 调用双击退出函数
			break;
		}
		return false;
	}
}
