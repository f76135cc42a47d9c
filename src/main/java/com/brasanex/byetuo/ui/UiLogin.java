/*
 * Sends the typed mail and password as request 1001. When the reply's Customer has a name, it
 * records that customer and the logged-in state in BaseAuth, starts NoticeService and opens
 * UiTasks. The register link opens UiRegister.
 */
package com.brasanex.byetuo.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.brasanex.byetuo.R;
import com.brasanex.byetuo.base.BaseAuth;
import com.brasanex.byetuo.base.BaseMessage;
import com.brasanex.byetuo.base.BaseService;
import com.brasanex.byetuo.base.BaseUi;
import com.brasanex.byetuo.model.Customer;
import com.brasanex.byetuo.service.NoticeService;

import java.util.HashMap;

/**
 * 登录界面
 */
public class UiLogin extends BaseUi {

	/** 邮箱 */
	private EditText mEditMail;
	/** 密码 */
	private EditText mEditPass;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_login);

		mEditMail = (EditText) findViewById(R.id.login_tx_mail);
		mEditPass = (EditText) findViewById(R.id.login_tx_password);

		findViewById(R.id.login_btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> urlParams = new HashMap<String, String>();
				// The mail field's text goes to the server under the key name.
				urlParams.put("name", mEditMail.getText().toString());
				urlParams.put("pass", mEditPass.getText().toString());
				doTaskAsync(1001, "/customer/customerLogin", urlParams);
			}
		});

		findViewById(R.id.login_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forward(UiRegister.class);
			}
		});
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		// The parent toasts any non-success message before the reply is read here.
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case 1001:
			try {
				// A wrong name or password comes back as a Customer without a name.
				Customer customer = (Customer) message.getResult("Customer");
				if (customer.getName() != null) {
					BaseAuth.setCustomer(customer);
					BaseAuth.setLogin(true);
					// Started only after the login reply has arrived, so any cookie AppClient kept
					// from it goes with the service's requests.
					BaseService.start(this, NoticeService.class);
					// This screen is not finished, so it stays under UiTasks.
					forward(UiTasks.class);
				}
			} catch (Exception e) {
				// A reply without a Customer entry is only printed: no toast, and the screen stays
				// as it is.
				e.printStackTrace();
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
