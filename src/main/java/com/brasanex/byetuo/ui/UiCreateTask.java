/*
 * Collects a task's name, deadline and star grade and sends them as request 1023. The deadline
 * comes from a date-and-time dialog and is kept only if it is later than now. Save checks the name
 * first, then the deadline, before sending. Back, from the key or the top bar, and a successful
 * create all start UiTasks and finish this screen.
 */
package com.brasanex.byetuo.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TimePicker;

import com.brasanex.byetuo.R;
import com.brasanex.byetuo.base.BaseMessage;
import com.brasanex.byetuo.base.BaseUi;
import com.brasanex.byetuo.util.AppUtil;

import java.util.Calendar;
import java.util.HashMap;

/**
 * 新建任务界面：名称、截止时间与星级，request id 1023 creates the task.
 */
public class UiCreateTask extends BaseUi {

	private EditText tNameText;
	private EditText tTimeText;
	/**
	 * The four star buttons; index i stands for grade i + 1.
	 */
	private ImageButton[] grades;

	/** Milliseconds; 0 until a time after now is picked. */
	private long deadline;
	/**
	 * 0 until a star is pressed, and sent as it is, so an unrated task goes to the server with
	 * grade 0.
	 */
	private int taskGrade;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_createtask);
		setTopBarTitle("新建任务");

		tNameText = (EditText) findViewById(R.id.create_tname_text);
		tTimeText = (EditText) findViewById(R.id.create_ttime_text);
		grades = new ImageButton[] { (ImageButton) findViewById(R.id.task_grade1),
				(ImageButton) findViewById(R.id.task_grade2), (ImageButton) findViewById(R.id.task_grade3),
				(ImageButton) findViewById(R.id.task_grade4) };
		for (int i = 0; i < grades.length; i++) {
			// Copied into a final local because the listener must capture a fixed value, not the
			// changing loop index.
			final int grade = i + 1;
			grades[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					taskGrade = grade;
					for (int j = 0; j < grades.length; j++) {
						// Stars up to the chosen one light and the rest go dark: grade 3 lights
						// indices 0, 1 and 2.
						grades[j].setImageResource(j < grade ? R.drawable.star_pressed : R.drawable.star_normal);
					}
				}
			});
		}

		ImageView backkey = (ImageView) findViewById(R.id.topbar_cancel_image);
		backkey.setImageResource(R.drawable.back_left);
		backkey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forward(UiTasks.class);
				doFinish();
			}
		});

		tTimeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View view = View.inflate(UiCreateTask.this, R.layout.date_time_dialog, null);
				final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
				final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
				timePicker.setIs24HourView(true);
				new AlertDialog.Builder(UiCreateTask.this).setTitle("选取任务结束时间").setView(view)
						.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Calendar cal = Calendar.getInstance();
								// Seconds are set to 0, but the milliseconds keep the current
								// value from getInstance. Both DatePicker and Calendar count
								// months from zero, so the month passes straight through.
								cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
										timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
								// A time at or before now clears both the field and any earlier
								// deadline, so save stays blocked until a later time is picked.
								if (cal.getTimeInMillis() <= System.currentTimeMillis()) {
									toast("截止时间不能小于当前时间");
									deadline = 0;
									tTimeText.setText("");
								} else {
									deadline = cal.getTimeInMillis();
									tTimeText.setText(AppUtil.getDateToString(deadline));
								}
							}
						}).show();
			}
		});

		findViewById(R.id.create_task_save_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// length counts characters, so a name made only of spaces passes.
				if (tNameText.length() == 0) {
					toast("任务名称不能为空");
				} else if (deadline == 0) {
					toast("请选取任务结束时间");
				} else {
					HashMap<String, String> urlParams = new HashMap<String, String>();
					urlParams.put("taskname", tNameText.getText().toString());
					// The server takes seconds, and the division truncates: 90 500 ms sends 90.
					urlParams.put("deadline", Long.toString(deadline / 1000));
					urlParams.put("idegree", taskGrade + "");
					doTaskAsync(1023, "/task/taskCreate", urlParams);
				}
			}
		});
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		// The parent toasts the server's message on failure, so only success is handled here.
		super.onTaskComplete(taskId, message);
		if (taskId == 1023 && message.isSuccess()) {
			toast("任务创建完毕");
			forward(UiTasks.class);
			doFinish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming back replaces the default finish with a return to UiTasks.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			forward(UiTasks.class);
			doFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
