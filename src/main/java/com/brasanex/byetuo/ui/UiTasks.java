/*
 * Shows the user's unfinished tasks. On creation it clears this app's notifications and turns the
 * top-bar edit button into an add-task shortcut. Each onStart sends two async requests: customer
 * details (1011) and the task list (1006). onTaskComplete updates BaseAuth with the customer and
 * builds the list from the tasks whose finish time is "0"; tapping a row opens UiEditTask with
 * that task's id and name. TasksHandler shows a cached avatar when it gets message 5.
 */
package com.brasanex.byetuo.ui;

import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.brasanex.byetuo.Adapter.TaskListAdapter;
import com.brasanex.byetuo.Adapter.TaskListItem;
import com.brasanex.byetuo.R;
import com.brasanex.byetuo.base.BaseAuth;
import com.brasanex.byetuo.base.BaseDrawerUi;
import com.brasanex.byetuo.base.BaseHandler;
import com.brasanex.byetuo.base.BaseMessage;
import com.brasanex.byetuo.base.BaseUi;
import com.brasanex.byetuo.model.Customer;
import com.brasanex.byetuo.model.Task;
import com.brasanex.byetuo.util.AppCache;
import com.brasanex.byetuo.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务列表界面
 */
public class UiTasks extends BaseDrawerUi {

	private ImageView faceImage;

	// 头像URL
	private String faceImageUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ui_tasks);
	
		NotificationManager notification = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Opening the list cancels every notification this app has posted.
		notification.cancelAll();

		// Messages posted to this handler reach TasksHandler.handleMessage.
		setHandler(new TasksHandler(this));

		// 设置侧边栏view
		setDrawerLayoutView(R.id.drawer_layout_tasks, R.id.left_drawer_tasks);

		// 头部标题
		setTopBarTitle("任务列表");
		
		ImageView addTaskImageView = (ImageView) findViewById(R.id.topbar_edit_button);
		// The shared top-bar edit button gets the add_task icon and acts as "new task" here.
		addTaskImageView.setImageResource(R.drawable.add_task);
		addTaskImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the down event of a gesture opens the create screen.
				if (event.getAction()!=MotionEvent.ACTION_DOWN) {
					return false;
				}
				forward(UiCreateTask.class);
				// This screen is finished right after the create screen is started.
				doFinish();
				return false;
			}
		});
	}

	@Override
	public void onStart() {
		// This runs on every start, so coming back to the screen fetches the customer and task
		// list again.
		super.onStart();
		// 客户信息
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("customerId", Customer.getInstance().getId());
		doTaskAsync(1011, "/customer/customerView", params);

		// 任务列表
		HashMap<String, String> taskParams = new HashMap<String, String>();
		// The request values are fixed: typeId "1" and pageId "0"; no other page is requested
		// here.
		taskParams.put("typeId", "1");
		taskParams.put("pageId", "0");

		doTaskAsync(1006, "/task/taskList", taskParams);
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {

		// 客户信息
		case 1011:
			try {
				Customer customer = (Customer) message
						.getResult("Customer");
				// A customer without a name leaves BaseAuth unchanged. A missing customer throws
				// and is shown as a toast.
				if (customer.getName() != null) {
					BaseAuth.setCustomer(customer);
				}

			} catch (Exception e) {
				e.printStackTrace();
				toast(e.getMessage());
			}
			break;
		case 1006:
			try {
				ArrayList<Task> tasks = (ArrayList<Task>) message
						.getResultList("Task");
				// These keys are copied from each Task into a map by AppUtil.dataToList, and the
				// loop below reads them back by the same names.
				String[] from = { "taskname", "idegree", "deadline",
						"finishtime", "id" };
				int[] to = { R.id.task_item_name,
						R.id.task_item_deadline };
				// 转换List
				Log.d("BT", AppUtil.dataToList(tasks, from).toString());
				List<? extends Map<String, ?>> taskList = AppUtil.dataToList(
						tasks, from);

				// 存放未完成的任务

				ArrayList<TaskListItem> taskItemArrayList = new ArrayList<TaskListItem>();

				for (Map<String, ?> taskdata : taskList) {

					// 截止时间为秒，转换为毫秒后格式化
					String time = AppUtil.getDateToString(Long
							.parseLong(taskdata.get("deadline").toString()) * 1000);
					// The deadline is in seconds and is multiplied by 1000 for getDateToString:
					// 1500000000 becomes 1500000000000 ms. A non-numeric deadline throws, so no
					// list is set and the error is toasted.
					TaskListItem taskItem = new TaskListItem(taskdata.get(
							"taskname").toString(), time, taskdata.get("id")
							.toString(), taskdata.get("idegree").toString(),
							taskdata.get("finishtime").toString());

					// Only an exact "0" counts as unfinished; any other finish time drops the
					// task.
					if (taskItem.getFinishedtime().equals("0")) {

						// 只显示未完成的任务
						taskItemArrayList.add(taskItem);
					}
					Log.i("time",
							taskdata.get("taskname").toString()
									+ taskdata.get("deadline").toString()
									+ time);
				}
				// 创建适配器
				TaskListAdapter taskListAdapter = new TaskListAdapter(this,
						R.layout.task_list_item, taskItemArrayList);

				// 将XML布局文件里的listview定义对象名字为mTaskList
				ListView mTaskList = (ListView) findViewById(R.id.task_list);

				// 为mTaskList设置适配器adapter
				mTaskList.setAdapter(taskListAdapter);

				// 点击任务进入编辑界面
				mTaskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						// 将任务参数传入编辑界面

						TaskListItem task = (TaskListItem) parent
								.getItemAtPosition(position);

						// The adapter item is a TaskListItem, and its id and name go to the edit
						// screen in the Bundle.
						Bundle bundle = new Bundle();
						bundle.putString("taskId", task.getTaskid());
						bundle.putString("taskName", task.getTaskname());
						forward(UiEditTask.class, bundle);
					}
				});

			} catch (Exception e) {
				// On any failure the old list stays in place and the exception message is toasted.
				e.printStackTrace();
				toast(e.getMessage());
			}
			break;

		case 1022:

			// taskId is always 1022 in this branch, so the toast shows that number.
			toast("任务删除完毕：" + taskId);
			break;

		}

	}

	@Override
	public void onNetworkError(int taskId) {
		super.onNetworkError(taskId);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}

	/**
	 * Runs on the UI's handler; ui is the BaseUi passed to the constructor and held by
	 * BaseHandler.
	 */
	private class TasksHandler extends BaseHandler {

		public TasksHandler(BaseUi ui) {
			super(ui);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			try {
				switch (msg.what) {

				// Message 5 puts the image cached under faceImageUrl into faceImage; any exception
				// is caught and toasted through ui.
				case 5:

					// 显示头像
					Bitmap faceHeadImage = AppCache.getImage(faceImageUrl);
					faceImage.setImageBitmap(faceHeadImage);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				ui.toast(e.getMessage());
			}
		}
	}
}
