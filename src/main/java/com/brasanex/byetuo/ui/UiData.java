/*
 * Requests the task list as request 1006 each time the screen starts. On the reply it builds one
 * bar per finished task and one ring arc per bar. The arcs follow the bars' order and split 360
 * degrees by each task's share of the summed seconds, starting at the top.
 */
package com.brasanex.byetuo.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;

import com.brasanex.byetuo.Adapter.DrawItem;
import com.brasanex.byetuo.Adapter.TaskBarAdapter;
import com.brasanex.byetuo.Adapter.TaskBarItem;
import com.brasanex.byetuo.R;
import com.brasanex.byetuo.base.BaseDrawerUi;
import com.brasanex.byetuo.base.BaseMessage;
import com.brasanex.byetuo.model.Task;
import com.brasanex.byetuo.util.AppUtil;
import com.brasanex.byetuo.utils.RingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据统计界面：已完成任务的用时，一行一个，上方的环按用时分成各任务的弧
 */
public class UiData extends BaseDrawerUi {

	/** The ring's colours, in the order of TaskBarAdapter's bar colours: green, yellow, pink, blue, purple. */
	private static long[] color = { 0xff4caf50L, 0xffffc107L, 0xffe91e63L, 0xff2196f3L, 0xff9c27b0L };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_data);
		setTopBarTitle("数据统计");
		setDrawerLayoutView(R.id.drawer_layout_data, R.id.left_drawer_data);
	}

	@Override
	public void onStart() {
		super.onStart();
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("typeId", "1");
		urlParams.put("pageId", "0");
		// Sent from onStart rather than onCreate, so coming back to the screen refreshes the
		// figures.
		doTaskAsync(1006, "/task/taskList", urlParams);
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1006:
			try {
				ArrayList<Task> tasks = (ArrayList<Task>) message.getResultList("Task");
				String[] from = { "taskname", "starttime", "finishtime" };
				ArrayList<TaskBarItem> taskBarItems = new ArrayList<TaskBarItem>();
				long total = 0;
				// Only finished tasks count; each took finishtime - starttime seconds.
				for (Map<String, ?> task : AppUtil.dataToList(tasks, from)) {
					if (!task.get("finishtime").equals("0")) {
						// The bar length is in hours: 5400 s gives 1.5, while the exact seconds go
						// along as the third value.
						int seconds = (int) (Long.parseLong(task.get("finishtime").toString())
								- Long.parseLong(task.get("starttime").toString()));
						taskBarItems.add(new TaskBarItem(task.get("taskname").toString(), seconds / 3600.0, seconds));
						total += seconds;
					}
				}
				// One arc per task, its share of all the time, starting at the top.
				ArrayList<DrawItem> drawItems = new ArrayList<DrawItem>();
				int startArc = -90;
				for (int i = 0; i < taskBarItems.size(); i++) {
					// Each arc is rounded on its own, so the arcs can miss 360 by a few degrees:
					// seven equal tasks get 51 each, 357 in all. A total of 0 gives zero-width
					// arcs instead of a division by zero.
					int duration = total == 0 ? 0 : Math.round(taskBarItems.get(i).getTasktimeint() * 360f / total);
					// The colours repeat every five tasks, matching the bars' colours by index.
					drawItems.add(new DrawItem(startArc, duration, color[i % 5]));
					startArc += duration;
				}
				((ListView) findViewById(R.id.data_list)).setAdapter(new TaskBarAdapter(this, R.layout.taskbar_item,
						taskBarItems));
				((RingView) findViewById(R.id.data_ring)).setItems(drawItems);
			} catch (Exception e) {
				// A reply without a Task array, or with a time that is not a number, ends here:
				// the exception's message is toasted and the list and ring are left as they were.
				e.printStackTrace();
				toast(e.getMessage());
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}
}
