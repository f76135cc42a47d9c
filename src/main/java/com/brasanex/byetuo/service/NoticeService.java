/*
 * Runs a Timer thread from onCreate until onDestroy that polls the task list every 60 s, the first
 * time at once. checkTasks requests the same list UiData uses. It calls notice once per task id,
 * for the service's lifetime, for each task whose finishtime is 0 and whose deadline in seconds is
 * before now. notice builds a channel from UiSetting's current ring and vibrate values and posts a
 * notification that opens UiTasks.
 */
package com.brasanex.byetuo.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.brasanex.byetuo.R;
import com.brasanex.byetuo.base.BaseMessage;
import com.brasanex.byetuo.base.BaseService;
import com.brasanex.byetuo.model.Task;
import com.brasanex.byetuo.ui.UiSetting;
import com.brasanex.byetuo.ui.UiTasks;
import com.brasanex.byetuo.util.AppClient;
import com.brasanex.byetuo.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 任务提醒：checks the customer's tasks now and every minute, and posts one notification for each
 * unfinished task past its deadline, with sound and vibration as UiSetting's ring and vibrate say.
 */
public class NoticeService extends BaseService {

	private Timer timer;

	/** Ids of the tasks already notified, so each is notified once. */
	private HashSet<String> notified = new HashSet<String>();

	@Override
	public void onCreate() {
		super.onCreate();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				checkTasks();
			}
		}, 0, 60 * 1000);
	}

	@Override
	public void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	private void checkTasks() {
		// Any failure, in the network or in parsing, is printed and that round is skipped; the
		// next minute tries again.
		try {
			HashMap<String, String> urlParams = new HashMap<String, String>();
			urlParams.put("typeId", "1");
			urlParams.put("pageId", "0");
			BaseMessage message = new BaseMessage(AppClient.post("/task/taskList", urlParams));
			ArrayList<Task> tasks = (ArrayList<Task>) message.getResultList("Task");
			String[] from = { "id", "taskname", "deadline", "finishtime" };
			for (Map<String, ?> task : AppUtil.dataToList(tasks, from)) {
				// The && order matters: notified.add runs only for unfinished, overdue tasks, and
				// it returns false for an id already added. Deadline seconds are multiplied by
				// 1000 to compare with currentTimeMillis; a deadline of 100 becomes 100 000 ms.
				if (task.get("finishtime").equals("0")
						&& Long.parseLong(task.get("deadline").toString()) * 1000 < System.currentTimeMillis()
						&& notified.add(task.get("id").toString())) {
					// The task id doubles as the notification id, so ids must parse as int, and a
					// later notification with the same id would replace this one.
					notice(Integer.parseInt(task.get("id").toString()), task.get("taskname").toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void notice(int id, String taskname) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// A channel's sound and vibration are fixed once made, so each setting has its own channel.
		String channelId = "notice" + UiSetting.ring + UiSetting.vibrate;
		NotificationChannel channel = new NotificationChannel(channelId, "任务提醒", NotificationManager.IMPORTANCE_DEFAULT);
		// Any ring value but 1 silences the channel; vibration is on only when vibrate is 1.
		if (UiSetting.ring != 1) {
			channel.setSound(null, null);
		}
		channel.enableVibration(UiSetting.vibrate == 1);
		manager.createNotificationChannel(channel);
		// All notifications use request code 0 and the same Intent, so they share one
		// PendingIntent that opens UiTasks.
		PendingIntent intent = PendingIntent.getActivity(this, 0, new Intent(this, UiTasks.class),
				PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(this, channelId).setSmallIcon(R.mipmap.dot)
				.setContentTitle("任务已过截止时间").setContentText(taskname).setContentIntent(intent)
				.setAutoCancel(true).build();
		manager.notify(id, notification);
	}
}
