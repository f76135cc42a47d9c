/*
 * Exercises tasks from creation to finishing, plus the location screen, the reminder service and
 * the statistics views, against the server set up in AppTest. Task data is made directly through
 * the server (createTask, finish), and the screens are then checked for what they load, refuse,
 * save or start. pick and list hide the two waits the screens need: the deadline date dialog and
 * an adapter that fills asynchronously.
 */
package com.brasanex.byetuo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;

import com.brasanex.byetuo.Adapter.TaskBarAdapter;
import com.brasanex.byetuo.Adapter.TaskBarItem;
import com.brasanex.byetuo.main.MyLocationActivity;
import com.brasanex.byetuo.main.TaskProceedActivity;
import com.brasanex.byetuo.service.NoticeService;
import com.brasanex.byetuo.ui.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

/** The task list, creating, editing, working on and finishing tasks, the location, reminders, statistics. */
public class TaskTest extends AppTest {

	static String finish(String taskId, long seconds) throws Exception {
		// usetime is in seconds, and the id is returned so the call can wrap createTask.
		post("/task/taskFinish", "taskId", taskId, "usetime", "" + seconds);
		return taskId;
	}

	/** Opens the screen's deadline dialog and picks 1 January of year. */
	static void pick(android.app.Activity ui, int field, int year) {
		// Sends a down event before the click, then sets the date picker (month 0 is January) and
		// confirms. Idling the looper afterwards lets the screen act on the chosen date before the
		// caller checks it.
		touch(ui, field);
		ui.findViewById(field).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(year, 0, 1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ListView list(android.app.Activity ui, int id, int rows) throws Exception {
		ListView list = ui.findViewById(id);
		// Waits until the adapter exists and holds exactly rows items, since the list is filled
		// after a server reply.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list;
	}

	@Test
	public void taskListShowsUnfinishedTasksAndOpensThem() throws Exception {
		login();
		long deadline = now() + 3600;
		createTask("写报告", deadline, 1);
		String second = createTask("读书", deadline, 3);
		finish(createTask("跑步", deadline, 2), 60);
		NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		// Posts a notification beforehand; the assert after start expects opening the task list to
		// clear it.
		manager.notify(1, new Notification.Builder(RuntimeEnvironment.getApplication(), "c").build());

		UiTasks ui = start(UiTasks.class, null);
		assertEquals(0, shadowOf(manager).size());
		ListView list = list(ui, R.id.task_list, 2);
		View first = list.getAdapter().getView(0, null, list);
		// Stars are shown up to the task's degree: degree 1 shows star1 and hides star2, and
		// degree 3 below shows star3 and hides star4.
		assertEquals(View.VISIBLE, first.findViewById(R.id.task_list_item_star1).getVisibility());
		assertEquals(View.INVISIBLE, first.findViewById(R.id.task_list_item_star2).getVisibility());
		View row = list.getAdapter().getView(1, first, list);
		// Row numbers start at 1, and the finished task is left out, so "读书" is second.
		assertEquals("2", text(row, R.id.task_number));
		assertEquals("读书", text(row, R.id.task_list_item_name));
		// The deadline is in seconds, so it is multiplied by 1000 before being formatted in the
		// same pattern the app uses.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(deadline * 1000)),
				text(row, R.id.task_item_deadline));
		assertEquals(View.VISIBLE, row.findViewById(R.id.task_list_item_star3).getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.task_list_item_star4).getVisibility());

		shadowOf(list).performItemClick(1);
		Intent edit = shadowOf(ui).getNextStartedActivity();
		assertEquals(UiEditTask.class, intentClass(edit));
		assertEquals(second, edit.getStringExtra("taskId"));
		tap(ui, R.id.topbar_edit_button);
		assertEquals(UiCreateTask.class, next(ui));
		assertNull(next(ui));
	}

	@Test
	public void createTaskRefusesThenSaves() throws Exception {
		login();
		UiCreateTask ui = start(UiCreateTask.class, null);
		ui.findViewById(R.id.create_task_save_button).performClick();
		// The three refusals come in this order: missing name, missing deadline, then a deadline
		// in the past (year 2000).
		assertEquals("任务名称不能为空", toast());
		type(ui, R.id.create_tname_text, "写报告");
		ui.findViewById(R.id.create_task_save_button).performClick();
		assertEquals("请选取任务结束时间", toast());
		pick(ui, R.id.create_ttime_text, 2000);
		assertEquals("截止时间不能小于当前时间", toast());
		pick(ui, R.id.create_ttime_text, 2100);
		assertTrue(text(ui, R.id.create_ttime_text).startsWith("2100-01-01"));
		// Pressing grade3 sets degree 3, which the saved task shows as idegree "3".
		ui.findViewById(R.id.task_grade3).performClick();
		ui.findViewById(R.id.create_task_save_button).performClick();
		waitFor(() -> ui.isFinishing());
		assertEquals(UiTasks.class, next(ui));
		String tasks = post("/task/taskList").toString();
		assertTrue(tasks.contains("\"taskname\":\"写报告\"") && tasks.contains("\"idegree\":\"3\""));
	}

	/** Opens the task "写报告" for editing and waits until it is loaded. */
	static UiEditTask openEdit(String id) throws Exception {
		UiEditTask ui = start(UiEditTask.class, extras("taskId", id, "taskName", "写报告"));
		// Waits until the name loaded from the server is in the field, so later edits are not
		// overwritten by that load.
		waitFor(() -> text(ui, R.id.edit_tname_text).equals("写报告"));
		return ui;
	}

	@Test
	public void editTaskLoadsSavesStartsAndDeletes() throws Exception {
		login();
		long deadline = now() + 3600;
		String id = createTask("写报告", deadline, 2);
		UiEditTask ui = openEdit(id);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(deadline * 1000)),
				text(ui, R.id.edit_ttime_text));
		// With degree 2, grade2 shows the pressed star and grade3 the normal one.
		assertEquals(R.drawable.star_pressed, image(ui.getWindow().getDecorView(), R.id.task_grade2));
		assertEquals(R.drawable.star_normal, image(ui.getWindow().getDecorView(), R.id.task_grade3));

		type(ui, R.id.edit_tname_text, "改报告");
		ui.findViewById(R.id.task_grade4).performClick();
		ui.findViewById(R.id.edit_task_save_button).performClick();
		waitFor(() -> "任务更新完毕".equals(toast()));
		String task = post("/task/taskView", "taskId", id).toString();
		assertTrue(task.contains("\"taskname\":\"改报告\"") && task.contains("\"idegree\":\"4\""));

		// Each tap starts exactly one screen: the following asserts check its intent, then that
		// nothing else was started.
		tap(ui, R.id.edit_task_start_button);
		Intent proceed = shadowOf(ui).getNextStartedActivity();
		assertEquals(TaskProceedActivity.class, intentClass(proceed));
		assertEquals(id, proceed.getStringExtra("taskId"));
		assertNull(next(ui));
		tap(ui, R.id.edit_location_text);
		// The location screen gets the backflag "EditTask", which it uses to return here, as the
		// location test checks.
		assertEquals("EditTask", shadowOf(ui).getNextStartedActivity().getStringExtra("backflag"));
		assertNull(next(ui));
		tap(ui, R.id.topbar_cancel_image);
		assertEquals(UiTasks.class, next(ui));
		assertNull(next(ui));

		ui.findViewById(R.id.topbar_edit_button).performClick();
		// Item 0 of the top bar's dialog deletes the task, after which the server no longer
		// returns it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> "任务删除完毕".equals(toast()));
		assertEquals(UiTasks.class, next(ui));
		assertFalse(post("/task/taskView", "taskId", id).isSuccess());
	}

	@Test
	public void editRefusesPastDeadlineAndKeepsStoredValues() throws Exception {
		login();
		long deadline = now() + 3600;
		String id = createTask("写报告", deadline, 2);
		UiEditTask ui = openEdit(id);
		// The past date is refused, so the save that follows has to keep the stored deadline and
		// degree unchanged.
		pick(ui, R.id.edit_ttime_text, 2000);
		assertEquals("截止时间不能小于当前时间", toast());
		ui.findViewById(R.id.edit_task_save_button).performClick();
		waitFor(() -> "任务更新完毕".equals(toast()));
		String task = post("/task/taskView", "taskId", id).toString();
		assertTrue(task.contains("\"deadline\":\"" + deadline + "\"") && task.contains("\"idegree\":\"2\""));
	}

	@Test
	public void proceedTimesTaskAndFinishesIt() throws Exception {
		String customer = login().getId();
		String id = createTask("写报告", now() + 3600, 1);
		TaskProceedActivity ui = start(TaskProceedActivity.class, extras("taskId", id, "taskName", "写报告"));
		assertEquals("写报告", text(ui, R.id.proceed_task_name));
		// Moves the looper's clock forward 90 s, and the finish screen then receives "90" as the
		// time used.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
		ui.findViewById(R.id.proceed_finish_button).performClick();
		waitFor(() -> ui.isFinishing());
		Intent done = shadowOf(ui).getNextStartedActivity();
		assertEquals(UiFinishTask.class, intentClass(done));
		assertEquals("写报告", done.getStringExtra("taskName"));
		// One finished task earns 10 points, checked on the server.
		assertEquals("90", done.getStringExtra("taskusagetime"));
		assertTrue(post("/customer/customerView", "customerId", customer).toString().contains("\"userpoint\":\"10\""));
	}

	@Test
	public void finishSummaryShowsHoursOrMinutesAndPoints() throws Exception {
		login();
		finish(createTask("写报告", now() + 3600, 1), 60);
		UiFinishTask ui = start(UiFinishTask.class, extras("taskName", "写报告", "taskusagetime", "5580"));
		assertEquals("写报告", text(ui, R.id.finish_task_name));
		// 5580 s is 1.55 h, shown as "1.6小时". Below, 90 s is 1.5 min, shown as "2分钟".
		assertEquals("1.6小时", text(ui, R.id.finish_task_time));
		waitFor(() -> "10".equals(text(ui, R.id.finish_task_point)));
		ui.findViewById(R.id.finish_button).performClick();
		assertEquals(UiTasks.class, next(ui));
		UiFinishTask minutes = start(UiFinishTask.class, extras("taskName", "读书", "taskusagetime", "90"));
		assertEquals("2分钟", text(minutes, R.id.finish_task_time));
	}

	@Test
	public void locationAsksPermissionShowsPositionAndGoesBack() {
		android.os.Bundle extras = extras("backflag", "EditTask", "taskId", "7", "taskName", "写报告");
		MyLocationActivity ui = start(MyLocationActivity.class, extras);
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
				shadowOf(ui).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Request code 1 with grant result 0 (PERMISSION_GRANTED). With no last known location the
		// screen shows its fallback text.
		ui.onRequestPermissionsResult(1, new String[0], new int[] { 0 });
		assertEquals("暂时无法获取位置", text(ui, R.id.location_text));

		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(31.25);
		location.setLongitude(121.5);
		// A freshly started screen reads the stored GPS location and shows latitude and longitude
		// on two lines.
		shadowOf(ui.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		MyLocationActivity shown = start(MyLocationActivity.class, extras);
		assertEquals("纬度：31.25\n经度：121.5", text(shown, R.id.location_text));
		shown.findViewById(R.id.topbar_cancel_image).performClick();
		Intent back = shadowOf(shown).getNextStartedActivity();
		assertEquals(UiEditTask.class, intentClass(back));
		assertEquals("7", back.getStringExtra("taskId"));
		assertTrue(shown.isFinishing());
	}

	@Test
	public void remindersNotifyOverdueTasksOnceWithTheSettings() throws Exception {
		login();
		String overdue = createTask("过期", now() - 60, 1);
		createTask("未到", now() + 3600, 1);
		finish(createTask("已完成", now() - 60, 1), 60);
		UiSetting.ring = 1;
		NoticeService service = Robolectric.buildService(NoticeService.class).create().get();
		NotificationManager manager = service.getSystemService(NotificationManager.class);
		waitFor(() -> shadowOf(manager).size() == 1);
		// The notification id is the task id. Only the overdue unfinished task is notified, not
		// the one still due or the finished one.
		Notification notification = shadowOf(manager).getNotification(Integer.parseInt(overdue));
		NotificationChannel channel = manager.getNotificationChannel(notification.getChannelId());
		// ring = 1 with vibrate = 0 gives a channel with a sound and no vibration.
		assertNotNull(channel.getSound());
		assertFalse(channel.shouldVibrate());
		assertEquals(UiTasks.class, intentClass(shadowOf(notification.contentIntent).getSavedIntent()));

		manager.cancelAll();
		UiSetting.ring = 0;
		UiSetting.vibrate = 1;
		String later = createTask("也过期", now() - 60, 1);
		// The service's private checkTasks method is called through reflection to run one more
		// round at once.
		Method check = NoticeService.class.getDeclaredMethod("checkTasks");
		check.setAccessible(true);
		check.invoke(service);
		// After cancelAll, only the new overdue task comes back, so the earlier task is not
		// notified a second time.
		assertEquals(1, shadowOf(manager).size());
		channel = manager.getNotificationChannel(shadowOf(manager).getNotification(Integer.parseInt(later)).getChannelId());
		// The vibrate-only setting gives a channel with no sound that vibrates, a different
		// channel from the first one.
		assertNull(channel.getSound());
		assertTrue(channel.shouldVibrate());
		service.onDestroy();
	}

	@Test
	public void statisticsShowFinishedTasksAsBarsAndRing() throws Exception {
		login();
		finish(createTask("写报告", now(), 1), 7200);
		finish(createTask("读书", now(), 1), 1800);
		createTask("未完成", now(), 1);
		UiData ui = start(UiData.class, null);
		ListView list = list(ui, R.id.data_list, 2);
		assertEquals("2.0小时", text(list.getAdapter().getView(0, null, list), R.id.task_item_time));
		assertEquals("31分钟", text(list.getAdapter().getView(1, null, list), R.id.task_item_time));

		ArrayList<float[]> arcs = new ArrayList<float[]>();
		// A Canvas that records each arc's start, sweep and colour instead of drawing it.
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawArc(RectF oval, float start, float sweep, boolean useCenter, Paint paint) {
				arcs.add(new float[] { start, sweep, paint.getColor() });
			}
		};
		ui.findViewById(R.id.data_ring).draw(canvas);
		assertEquals(2, arcs.size());
		// The arcs start at -90 and split 360 degrees by time used: 7200 of 9000 s gives 288.
		assertArrayEquals(new float[] { -90, 288, 0xff4caf50 }, arcs.get(0), 0);
		// The second arc starts where the first ends, -90 + 288 = 198, and 1800 of 9000 s gives
		// 72.
		assertArrayEquals(new float[] { 198, 72, 0xffffc107 }, arcs.get(1), 0);
	}

	@Test
	public void taskBarsCountHoursAndCycleColours() {
		Context context = RuntimeEnvironment.getApplication();
		ArrayList<TaskBarItem> items = new ArrayList<TaskBarItem>();
		double[] hours = { 4.5, 3.5, 2.5, 1.5, 0.5, 0.5, 0.5, 0.5 };
		for (double h : hours) {
			// Each item's seconds are its hours × 3600, so 0.5 h is 1800 s.
			items.add(new TaskBarItem("任务", h, (int) (h * 3600)));
		}
		TaskBarAdapter adapter = new TaskBarAdapter(context, R.layout.taskbar_item, items);
		int[] lines = { R.id.taskbarline1, R.id.taskbarline2, R.id.taskbarline3, R.id.taskbarline4, R.id.taskbarline5 };
		int[] colours = { R.mipmap.green_line, R.mipmap.yellow_line, R.mipmap.pink_line, R.mipmap.blue_line,
				R.mipmap.purple_line };
		View row = null;
		for (int position = 0; position < hours.length; position++) {
			row = adapter.getView(position, row, null);
			// The first four rows show hours, and the 0.5 h rows are expected as "31分钟".
			assertEquals(position < 4 ? hours[position] + "小时" : "31分钟", text(row, R.id.task_item_time));
			for (int bar = 0; bar < 5; bar++) {
				// Bars shown are 5 − position, but never fewer than one: position 0 shows 5 bars,
				// position 3 shows 2, and position 4 onward shows 1.
				boolean shown = bar < Math.max(1, 5 - position);
				assertEquals(shown ? View.VISIBLE : View.GONE, row.findViewById(lines[bar]).getVisibility());
			}
			// Line colours repeat every five rows, so position 5 is back to green.
			assertEquals(colours[position % 5], image(row, R.id.taskbarline1));
		}
	}
}
