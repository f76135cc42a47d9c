/*
 * Runs the registration screen, which collects an email address, a nickname and a password typed
 * twice, plus an optional avatar taken with the camera or picked from the gallery and then
 * cropped. A tap on submit checks the fields in order (all filled, email pattern, passwords equal,
 * length of at least 6) and only then calls doRegister, which sends async task 1010. The reply
 * arrives in onTaskComplete, which stores the customer in BaseAuth. On success it uploads the
 * photo, starts NoticeService and moves to UiBoolan. doRegister and onTaskComplete share the
 * request start time through app, and isUploadFace links the avatar flow to the request.
 */
package com.brasanex.byetuo.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasanex.byetuo.R;
import com.brasanex.byetuo.base.BaseAuth;
import com.brasanex.byetuo.base.BaseDrawerUi;
import com.brasanex.byetuo.base.BaseMessage;
import com.brasanex.byetuo.base.BaseService;
import com.brasanex.byetuo.model.Customer;
import com.brasanex.byetuo.service.NoticeService;
import com.brasanex.byetuo.util.PotoGetUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册界面
 */
public class UiRegister extends BaseDrawerUi {
	/**
	 * Avatar view: a tap opens the camera/gallery chooser, and the cropped bitmap is shown here
	 * once onActivityResult receives it.
	 */
	private ImageView face;
	private Bitmap bm;
	/**
	 * Stays 0 until a cropped image arrives in onActivityResult, then becomes 1. It is sent as the
	 * "face" parameter, as the string "0" or "1".
	 */
	private Integer isUploadFace=0;
	/** 邮箱 */
	private EditText mEditMail;
	/** 呢称 */
	private EditText mEditSign;
	/** 密码 */
	private EditText mEditPass;
	/** 密码认证输入 */
	private EditText mEditPassAuth;
	/** 注册按钮 */
	private ImageButton registerButton;

	private TextView registerUserAgreement;
	private ImageView testface;
	/** 邮箱输入值 */
	private String mailText;
	/** 呢称输入值 */
	private String signText;
	/** 密码 */
	private String passwordText;
	/** 密码认证输入值 */
	private String passwordauthText;

	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ui_register);

		context = getContext();

		// 邮箱控件
		mEditMail = (EditText) findViewById(R.id.register_tx_mail);
		// 密码
		mEditPass = (EditText) findViewById(R.id.register_tx_password);
		// 密码
		mEditPassAuth = (EditText) findViewById(R.id.register_tx_password_auth);
		// 呢称
		mEditSign = (EditText) findViewById(R.id.register_tx_sign);

		registerButton = (ImageButton) findViewById(R.id.register_btn_submit);

		// 用户协议
		registerUserAgreement = (TextView) findViewById(R.id.register_web_useragreement);
		
		// Html.fromHtml turns the <u> tag into underlined text so the label looks like a link.
		registerUserAgreement.setText(Html.fromHtml("<u>《拜拖用户协议》</u>"));

		// 用户协议
		registerUserAgreement.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()!=MotionEvent.ACTION_DOWN) {
					return false;
				}
				// 分发请求
				Bundle params = new Bundle();
				params.putString("titlename", "拜拖用户协议");
				params.putInt("activity", 0);
				forward(UiFile.class, params);
				// Returning false leaves the touch unconsumed. The forward call runs on the down
				// event alone.
				return false;
			}

		});

		// 提交注册
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取 输入的 数据 装入变量
				mailText = mEditMail.getText().toString();
				signText = mEditSign.getText().toString();
				passwordText = mEditPass.getText().toString();
				passwordauthText = mEditPassAuth.getText().toString();
				// 判断输入结果
				if (mEditMail.length() > 0 && mEditSign.length() > 0
						&& mEditPass.length() > 0
						&& mEditPassAuth.length() > 0) {
					// 判断带@邮箱 正则表达式
					Pattern pattern = Pattern.compile(".+@.+\\.[a-z]+");
					Matcher matcher = pattern.matcher(mEditMail.getText()
							.toString());

					// 验证邮箱
					if (matcher.matches()) {
						Log.i("BT", "--------Valid Email--------");

						// 验证密码（包含两次输入）

						if (!passwordText.equals(passwordauthText)) {
							// Equality is checked before length, so a mismatch never reaches the
							// length rule; both password fields are cleared and focus goes back to
							// the first one.
							toast("密码输入有误！");
							mEditPass.setText("");
							mEditPassAuth.setText("");
							mEditPass.setFocusable(true);
							mEditPass.requestFocus();
						}

						else {
							// 验证密码位数
							if(passwordText.length()<6){
								// The length counts every character: "abc12" has 5 and is rejected
								// here, while "abc123" goes on to doRegister.
								toast("为了账号安全，密码不能少于6位字母或数字！");	
							}
							else {
								doRegister();
							}
							

						}

					} else {
						// Only the email field is cleared; the nickname and passwords keep their
						// text.
						mEditMail.setText("");
						mEditMail.setFocusable(true);
						mEditMail.requestFocus();
						toast("请输入有效邮箱地址");
						Log.i("BT", "--------Invalid Email------");
					}

				} else {
					// Any empty field stops here, before the email or password rules run.
					toast("邮箱、昵称、密码不能为空");
				}

			}
		});
		
		face = (ImageView)findViewById(R.id.faceImageView);
		
		TextView faceTextView = (TextView)findViewById(R.id.nameTextView);
	
		// The name label sharing this layout is hidden on the register screen.
		faceTextView.setVisibility(View.INVISIBLE);
		
		
	
		face.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(UiRegister.this);
				builder.setTitle("请从下列应用程序中选择图片");
				// The index of the chosen item arrives as which: 0 opens the camera, 1 the
				// gallery, and each request code picks the matching branch in onActivityResult.
				final String[] getphoto = { "拍照", "相册" };
				builder.setItems(getphoto, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							startActivityForResult(intent, PotoGetUtil.CAMERA_REQUEST_CODE);
							break;
						case 1:
							Intent intent1 = new Intent(Intent.ACTION_PICK,
									null);
							intent1.setType("image/*");
							startActivityForResult(intent1, PotoGetUtil.GALLERY_REQUEST_CODE);
							break;
						default:
							break;
						}

					}
				});
				builder.show();	
			}
		});		
	}

	/**
	 * 新建用户
	 */
	private void doRegister() {
		// This start time is read back in onTaskComplete to log how long registration took.
		app.setLong(System.currentTimeMillis());
		// 判断输入结果
		if (mailText.length() > 0 && signText.length() > 0
				&& passwordText.length() > 0
				&& passwordauthText.length() > 0) {

			// The "name" parameter carries the email address, not the nickname.
			HashMap<String, String> urlParams = new HashMap<String, String>();
			// 邮箱
			urlParams.put("name", mEditMail.getText().toString());
			// 呢称
			urlParams.put("sign", mEditSign.getText().toString());
			// 密码
			urlParams.put("pass", mEditPass.getText().toString());
			//是否上传头像
			urlParams.put("face", String.valueOf(isUploadFace));

			try {
				// The id 1010 is what onTaskComplete switches on; the reply arrives there
				// asynchronously. A failure to start the task is only printed.
				doTaskAsync(1010, "/customer/customerCreate",
						urlParams);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		// The base class handles the message first; then the id picks the branch.
		super.onTaskComplete(taskId, message);
		switch (taskId) {

		case 1010:
			Log.d("BT", message.toString());
			try {
				Customer customer = (Customer) message.getResult("Customer");
				// A customer without a name counts as a failed registration: the login flag is
				// cleared and a toast is shown. A reply without a customer throws here and is
				// caught, and counts as a failure too.
				if (customer.getName() != null) {
					Log.d("BT", customer.getName());
					BaseAuth.setCustomer(customer);
					BaseAuth.setLogin(true);
				} else {
					BaseAuth.setCustomer(customer);
					BaseAuth.setLogin(false);
					toast("注册失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
				BaseAuth.setLogin(false);
				toast("注册失败");
			}

			// 记录请求时间
			long startTime = app.getLong();

			// Elapsed time is now minus the value stored in doRegister; a reply 1.2 s after submit
			// logs 1200.
			Log.w("LoginTime",
					Long.toString(System.currentTimeMillis() - startTime));

			// Only a successful registration continues; on failure the user stays on this screen
			// with the fields as they were.
			if (BaseAuth.isLogin()) {
				
				try {
					 
					// The upload runs whenever login is set, whatever isUploadFace holds. An
					// IOException is printed and does not stop the service start or the screen
					// change.
					PotoGetUtil.upLoadByCommonPost( this);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The order is upload, then start NoticeService, then forward to UiBoolan.
				BaseService.start(this, NoticeService.class);
				this.forward(UiBoolan.class);
			}

			break;

		}
	}

	@Override
	public void onNetworkError(int taskId) {
		super.onNetworkError(taskId);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to exitBy2Click; this method returns false for every key, back included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Camera and gallery both chain into a crop under CROP_REQUEST_CODE, so every path ends in
		// the last branch. A null Intent leaves all state unchanged.
		if (requestCode == PotoGetUtil.CAMERA_REQUEST_CODE) {
			if (data != null) {
				// The camera's bitmap comes from the "data" extra and is saved first, so the crop
				// screen gets a Uri rather than a bitmap.
				Bundle extras = data.getExtras();
				if (extras != null) {
					// 有些拍照后的图片是直接存放到Bundle中的，从这里获取Bitmap图片
					bm = extras.getParcelable("data");

					// 图片保存起来
					Uri uri = PotoGetUtil.saveBitmap(bm);

					// 裁剪

					Intent intent = PotoGetUtil.startImageZoom(uri);

					startActivityForResult(intent, PotoGetUtil.CROP_REQUEST_CODE);

				}
			}
		} else if (requestCode == PotoGetUtil.GALLERY_REQUEST_CODE) {
			if (data != null) {
				// 得到相册图片的uri
				Uri upLoadUri = data.getData();
				// The picked Uri passes through convertUri before it goes to the crop Intent.
				Uri fileUri = PotoGetUtil.convertUri(this, upLoadUri);

				// 裁剪
				Intent intent = PotoGetUtil.startImageZoom(fileUri);

				startActivityForResult(intent, PotoGetUtil.CROP_REQUEST_CODE);

			}

		} else if (requestCode == PotoGetUtil.CROP_REQUEST_CODE) {
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// 裁剪后的图片存放在Bundle中，从这里获取Bitmap图片
					bm = extras.getParcelable("data");

					// 保存图片
					PotoGetUtil.saveBitmap(bm);

					// The cropped bitmap replaces the avatar preview.
					face.setImageBitmap(bm);
					
					// Marks that an avatar exists, so the next registration request sends face=1.
					this.isUploadFace=1;
				}

			}

		}
	}

}
