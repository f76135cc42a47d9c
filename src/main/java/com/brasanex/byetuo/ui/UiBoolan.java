/*
 * Welcomes the customer after registration by showing the sign of Customer.getInstance(), the
 * current customer. Its button starts UiTasks.
 */
package com.brasanex.byetuo.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brasanex.byetuo.R;
import com.brasanex.byetuo.base.BaseUi;
import com.brasanex.byetuo.model.Customer;

/**
 * 注册成功后的欢迎界面
 */
public class UiBoolan extends BaseUi {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_boolan);

		((TextView) findViewById(R.id.boolan_welcome)).setText("欢迎你，" + Customer.getInstance().getSign());

		findViewById(R.id.boolan_start_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This screen is not finished, so it stays open behind UiTasks.
				forward(UiTasks.class);
			}
		});
	}
}
