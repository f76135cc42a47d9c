/*
 * Times a task from the moment the screen is created, with a Chronometer based on elapsedRealtime.
 * The finish button works out whole seconds and sends them with the task id as request 1030. Only
 * a successful reply stops the clock and moves on to UiFinishTask with the name and the seconds.
 * After a failed request the clock keeps running and the button can be pressed again.
 */
package com.brasanex.byetuo.main;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import com.brasanex.byetuo.R;
import com.brasanex.byetuo.base.BaseMessage;
import com.brasanex.byetuo.base.BaseUi;
import com.brasanex.byetuo.ui.UiFinishTask;

import java.util.HashMap;

/**
 * 任务进行界面：任务名称与计时，完成时 request 1030 sends the seconds used.
 */
public class TaskProceedActivity extends BaseUi {

	private String taskId;
	private String taskName;
	private Chronometer clock;
	/** Seconds from the start to the finish press. */
	private long usetime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_taskproceed);
		taskId = getIntent().getStringExtra("taskId");
		taskName = getIntent().getStringExtra("taskName");
		setTopBarTitle("进行中");
		((TextView) findViewById(R.id.proceed_task_name)).setText(taskName);

		clock = (Chronometer) findViewById(R.id.proceed_clock);
		clock.setBase(SystemClock.elapsedRealtime());
		clock.start();

		findViewById(R.id.proceed_finish_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The division truncates to whole seconds: 90 500 ms since the base gives 90.
				usetime = (SystemClock.elapsedRealtime() - clock.getBase()) / 1000;
				HashMap<String, String> urlParams = new HashMap<String, String>();
				urlParams.put("taskId", taskId);
				urlParams.put("usetime", Long.toString(usetime));
				doTaskAsync(1030, "/task/taskFinish", urlParams);
			}
		});
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		// The parent toasts the server's message on failure, so only success is handled here.
		super.onTaskComplete(taskId, message);
		if (taskId == 1030 && message.isSuccess()) {
			clock.stop();
			Bundle params = new Bundle();
			params.putString("taskName", taskName);
			params.putString("taskusagetime", Long.toString(usetime));
			forward(UiFinishTask.class, params);
			doFinish();
		}
	}
}
