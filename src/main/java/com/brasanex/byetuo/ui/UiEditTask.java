/*
 * Shows one task for editing. onCreate reads taskId and taskName from the launching intent, asks
 * the server for the task, and wires every control. Replies come back through onTaskComplete under
 * request code 1020 (load), 1021 (save) or 1022 (delete). The star buttons and the date-time
 * dialog write taskGrade and deadline, and the save button sends those fields with the edited
 * name. The back, location and start controls leave through forward, and the last two pass taskId
 * and taskName on to the next screen.
 */
package com.brasanex.byetuo.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.brasanex.byetuo.R;
import com.brasanex.byetuo.base.BaseMessage;
import com.brasanex.byetuo.base.BaseUiAuth;
import com.brasanex.byetuo.main.MyLocationActivity;
import com.brasanex.byetuo.main.TaskProceedActivity;
import com.brasanex.byetuo.model.Task;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class UiEditTask extends BaseUiAuth {

	private EditText tNameText;
	private EditText tTimeText;
	/**
	 * The four star buttons act as one rating: tapping star N draws stars 1 to N pressed and the
	 * rest normal.
	 */
	private ImageButton grade1;
	private ImageButton grade2;
	private ImageButton grade3;
	private ImageButton grade4;
	
	/**
	 * Milliseconds of the last deadline accepted in the picker dialog; save sends it to the server
	 * divided down to seconds.
	 */
	private long deadline;
	/**
	 * Kept as the string from the intent and sent as-is in every request, but parsed to int before
	 * the load request.
	 */
	private String taskId;
	private String taskName;
	/**
	 * Rating from 1 to 4, set only by the star click handlers.
	 */
	private int taskGrade;
	
	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_edittask);
		final Context ct = getContext();
		
		Intent intent = getIntent();
		taskId = intent.getStringExtra("taskId");
		taskName = intent.getStringExtra("taskName");
		
		// Integer.parseInt throws NumberFormatException here if the extra is missing or not
		// numeric, so the views below are never wired.
		getTaskInfo(Integer.parseInt(taskId));
		
		tNameText = (EditText)findViewById(R.id.edit_tname_text);
		tTimeText = (EditText)findViewById(R.id.edit_ttime_text);
		
		TextView location = (TextView)findViewById(R.id.edit_location_text);
		grade1 = (ImageButton)findViewById(R.id.task_grade1);
		grade2 = (ImageButton)findViewById(R.id.task_grade2);
		grade3 = (ImageButton)findViewById(R.id.task_grade3);
		grade4 = (ImageButton)findViewById(R.id.task_grade4);
			
		ImageView backkey = (ImageView)findViewById(R.id.topbar_cancel_image);
		backkey.setImageResource(R.drawable.back_left);
		backkey.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// onTouch fires for every event of a gesture: only the down event goes back.
				if (event.getAction()!=MotionEvent.ACTION_DOWN) {
					return false;
				}
				forward(UiTasks.class);
				// Returning false leaves even the down event unconsumed, so the view's own
				// handling still sees it.
				return false;
			}
		});
		
		((TextView)findViewById(R.id.topbar_edit_text)).setText("编辑任务");
		ImageView taskdelete = (ImageView)findViewById(R.id.topbar_edit_button);
		taskdelete.setImageResource(R.drawable.cancle);
		taskdelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(UiEditTask.this);
				builder.setTitle("是否删除任务");
				String[] deleteChoices={"删除","取消"};
				builder.setItems(deleteChoices, new DialogInterface.OnClickListener() {			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index into deleteChoices, so 0 is the delete entry and 1
						// the cancel entry.
						switch(which){
						case 0:
							HashMap<String,String> taskParams = new HashMap<String,String>();
							taskParams.put("taskId",taskId);
							// The reply lands in onTaskComplete case 1022, which shows a toast and
							// returns to the task list.
							doTaskAsync(1022, "/task/taskDelete", taskParams);
							break;
						case 1:
							dialog.cancel();
							break;
							
						}						
					}
				});
				builder.show();
			}
		});

		location.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()!=MotionEvent.ACTION_DOWN) {
					return false;
				}
				Bundle params = new Bundle();
				// The location screen gets the same taskId and taskName keys that onCreate read,
				// plus a backflag entry.
				params.putString("backflag", "EditTask");
				params.putString("taskId", taskId);
				params.putString("taskName", taskName);
				forward(MyLocationActivity.class, params);
				return false;
			}
		});
		
		ImageButton startbutton = (ImageButton)findViewById(R.id.edit_task_start_button);
		startbutton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// An ImageButton gets the whole gesture: only the down event starts the task.
				if (event.getAction()!=MotionEvent.ACTION_DOWN) {
					return false;
				}
				Bundle params = new Bundle();
				params.putString("taskId", taskId);
				params.putString("taskName", taskName);
				forward(TaskProceedActivity.class, params);
				return false;
			}
		});
		
		// 切换Android输入法窗口的显示状态
		InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		
		tTimeText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the down event builds and shows the dialog; the method still returns true
				// for every event.
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					// The pickers start at the current time, not at the task's saved deadline.
					final AlertDialog.Builder builder = new AlertDialog.Builder(ct);
					View view = View.inflate(ct, R.layout.date_time_dialog, null);
					final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
					final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
					builder.setView(view);
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(System.currentTimeMillis());
					datePicker.init(cal.get(Calendar.YEAR),
								cal.get(Calendar.MONTH),
								cal.get(Calendar.DAY_OF_MONTH), null);
					timePicker.setIs24HourView(true);
					timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
					timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
					// The input type is set to TYPE_NULL while the event is passed on, so the
					// field takes focus and a cursor without raising the soft keyboard; the
					// original type is then restored.
					int inType =  tTimeText.getInputType();
					tTimeText.setInputType(InputType.TYPE_NULL);   
					tTimeText.onTouchEvent(event);
					tTimeText.setInputType(inType);     
					tTimeText.setSelection(tTimeText.getText().length());  
					builder.setTitle("选取任务结束时间");

					builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {
							StringBuffer sb = new StringBuffer();
							// DatePicker months count from 0, so the + 1 is needed: March comes
							// back as 2 and is written as 03.
							sb.append(String.format("%d-%02d-%02d",
									datePicker.getYear(),
									datePicker.getMonth() + 1,
									datePicker.getDayOfMonth()));
							sb.append("  ");
							// The minute is appended as a plain integer, so 9:05 shows as "9:5" in
							// the field.
							sb.append(timePicker.getCurrentHour())
									.append(":").append(timePicker.getCurrentMinute());
							SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm");
							String timestring = sb.toString();
							Log.d("BT", timestring);
							Date date = null;
							try {
							    date = format.parse(timestring);
							} catch (ParseException e) {
							    e.printStackTrace();
							}
							//比较设置的截止时间
							if(date.getTime() <=  System.currentTimeMillis()){
								toast("截止时间不能小于当前时间");
								// A rejected time leaves the field and the deadline as they were.
								Log.d("BT", Long.toString(deadline/1000));
								//Dialog弹出框不消失的设置
								 try {
								      // mShowing lives in the dialog's superclass. With it false,
								      // the dismiss() below and the automatic one after the button
								      // click both find the dialog not showing, so it stays open
								      // for another pick.
								      Field field = dialog.getClass()
								            .getSuperclass().getDeclaredField(
								            "mShowing");
								      field.setAccessible(true);
								      
								      field.set(dialog, false);
								    } catch (NoSuchFieldException e) {
								      e.printStackTrace();
								    } catch (IllegalAccessException e) {
								      e.printStackTrace();
								    }
							}else{
								// Only an accepted time updates deadline and the field text.
								deadline  = date.getTime();
								tTimeText.setText(sb);
								// 将mShowing变量设为true，使对话框可以关闭
								try {
									Field field = dialog.getClass()
									.getSuperclass().getDeclaredField(
											"mShowing");
									field.setAccessible(true);
									// mShowing goes back to true so the dismiss() below really
									// closes the dialog, including after an earlier rejected pick.
									field.set(dialog, true);
								} catch (NoSuchFieldException e) {
									e.printStackTrace();
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								}
							}
							dialog.dismiss();
						}
					});

					Dialog dialog = builder.create();
					dialog.show();	
				}
				// Returning true consumes every event of the gesture, so the EditText's own touch
				// handling runs only through the forwarded down event above.
				return true;
			}
		});
		
		grade1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					grade1.setImageResource(R.drawable.star_pressed);
					grade2.setImageResource(R.drawable.star_normal);
					grade3.setImageResource(R.drawable.star_normal);
					grade4.setImageResource(R.drawable.star_normal);
					taskGrade = 1;
			}
		});
		
		grade2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					grade1.setImageResource(R.drawable.star_pressed);
					grade2.setImageResource(R.drawable.star_pressed);
					grade3.setImageResource(R.drawable.star_normal);
					grade4.setImageResource(R.drawable.star_normal);
					taskGrade = 2;
			}
		});
		
		grade3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					grade1.setImageResource(R.drawable.star_pressed);
					grade2.setImageResource(R.drawable.star_pressed);
					grade3.setImageResource(R.drawable.star_pressed);
					grade4.setImageResource(R.drawable.star_normal);
					taskGrade = 3;
			}
		});
		
		grade4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					grade1.setImageResource(R.drawable.star_pressed);
					grade2.setImageResource(R.drawable.star_pressed);
					grade3.setImageResource(R.drawable.star_pressed);
					grade4.setImageResource(R.drawable.star_pressed);
					taskGrade = 4;
			}
		});
		
		findViewById(R.id.edit_task_save_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String,String> urlParams = new HashMap<String,String>();
				urlParams.put("taskid", taskId);
				urlParams.put("taskname", tNameText.getText().toString());
				// starttime is always sent as "0".
				urlParams.put("starttime", "0");
				// deadline is in milliseconds, so 90500 becomes "90", and the remainder is
				// dropped.
				urlParams.put("deadline", Long.toString(deadline/1000));
				// Sends 0 unless a star has been tapped on this screen, since loading the task
				// only repaints the stars.
				urlParams.put("idegree", taskGrade+"");
				doTaskAsync(1021, "/task/taskEdit", urlParams);
			}
		});
	}
	
	/**
	 * Takes the id as int and turns it back into a string for the "taskId" parameter; the reply is
	 * handled under request code 1020.
	 */
	public void getTaskInfo(int taskId) {
		HashMap<String,String> urlParams = new HashMap<String,String>();
		urlParams.put("taskId", String.valueOf(taskId));
		doTaskAsync(1020, "/task/taskView", urlParams);
	}
	
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		
		// This taskId parameter is the request code passed to doTaskAsync and hides the field of
		// the same name.
		switch (taskId) {
		
			case 1020:
				try {
					// A reply without a Task, a wrong type or a bad number goes to the catch
					// below, which leaves whatever was already filled in.
					Task task = (Task) message.getResult("Task");
					tNameText.setText(task.getTaskname());
					tTimeText.setText(getStrTime(task.getDeadline()));
					// Values other than 1 to 4 match no case and leave the stars as drawn in the
					// layout.
					int iDegree = Integer.parseInt(task.getIdegree());
					switch (iDegree){
					case 1:
						grade1.setImageResource(R.drawable.star_pressed);
						grade2.setImageResource(R.drawable.star_normal);
						grade3.setImageResource(R.drawable.star_normal);
						grade4.setImageResource(R.drawable.star_normal);
						break;
					case 2:
						grade1.setImageResource(R.drawable.star_pressed);
						grade2.setImageResource(R.drawable.star_pressed);
						grade3.setImageResource(R.drawable.star_normal);
						grade4.setImageResource(R.drawable.star_normal);
						break;
					case 3:
						grade1.setImageResource(R.drawable.star_pressed);
						grade2.setImageResource(R.drawable.star_pressed);
						grade3.setImageResource(R.drawable.star_pressed);
						grade4.setImageResource(R.drawable.star_normal);
						break;
					case 4:
						grade1.setImageResource(R.drawable.star_pressed);
						grade2.setImageResource(R.drawable.star_pressed);
						grade3.setImageResource(R.drawable.star_pressed);
						grade4.setImageResource(R.drawable.star_pressed);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			break;
		
			case 1021:
				toast("任务更新完毕");
			break;
			case 1022:
				toast("任务删除完毕");
				forward(UiTasks.class);
				break;
			default:
				break;
			}		
	}
	
	public String getStrTime(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // time is epoch seconds as a string, so "60" becomes 60000 ms, formatted in the device's
        // time zone; a non-numeric value throws NumberFormatException, which the load handler
        // catches.
        long timedigit = Long.valueOf(time);
        return sdf.format(new Date(timedigit*1000));
	}
	
	@Override
	public void onNetworkError(int taskId) {
		super.onNetworkError(taskId);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat count of 0 limits this to the first event of a held Back key, so the list
		// screen is opened once.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			forward(UiTasks.class);
			doFinish();
		}
		
		// The key event still goes to the superclass after the forward and finish.
		return super.onKeyDown(keyCode, event);
	}
}
