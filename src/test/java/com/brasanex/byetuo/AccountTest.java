/*
 * Drives the account screens against the HTTP server that AppTest starts, by clicking views,
 * feeding activity results and reading toasts. Most tests register a customer through login() and
 * then clear the signed-in flag, so the screen under test has to sign in again on its own.
 * Network-backed outcomes are awaited with waitFor, while checks that need no request are asserted
 * straight after the click.
 */
package com.brasanex.byetuo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.brasanex.byetuo.base.BaseAuth;
import com.brasanex.byetuo.model.Customer;
import com.brasanex.byetuo.service.NoticeService;
import com.brasanex.byetuo.ui.*;
import com.brasanex.byetuo.util.AppClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Splash, login, registration, the agreement pages, the welcome, leaving and the sign-in gate. */
public class AccountTest extends AppTest {

	@Test
	public void splashOpensLogin() throws Exception {
		UiLoadingPage page = start(UiLoadingPage.class, null);
		// Waits 2.2 s of real time before checking which screen the splash started.
		Thread.sleep(2200);
		assertEquals(UiLogin.class, next(page));
	}

	@Test
	public void loginOpensTasksAndStartsReminders() throws Exception {
		Customer customer = login();
		UiLogin ui = start(UiLogin.class, null);
		type(ui, R.id.login_tx_mail, customer.getName());
		type(ui, R.id.login_tx_password, "secret1");
		// login() left the app signed in, so the flag is cleared here; otherwise the waitFor below
		// would pass before the screen's own login finished.
		BaseAuth.setLogin(false);
		ui.findViewById(R.id.login_btn_submit).performClick();
		waitFor(() -> BaseAuth.isLogin());
		assertEquals(UiTasks.class, next(ui));
		assertEquals(NoticeService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		ui.findViewById(R.id.login_register).performClick();
		assertEquals(UiRegister.class, next(ui));
	}

	@Test
	public void wrongPasswordStaysOnLogin() throws Exception {
		Customer customer = login();
		BaseAuth.setLogin(false);
		UiLogin ui = start(UiLogin.class, null);
		type(ui, R.id.login_tx_mail, customer.getName());
		type(ui, R.id.login_tx_password, "wrong");
		ui.findViewById(R.id.login_btn_submit).performClick();
		waitFor(() -> "用户名或密码错误".equals(toast()));
		assertFalse(BaseAuth.isLogin());
		assertNull(next(ui));
	}

	@Test
	public void registerLogsInUploadsAvatarAndWelcomes() throws Exception {
		UiRegister ui = start(UiRegister.class, null);
		ui.findViewById(R.id.faceImageView).performClick();
		// Item 0 of the avatar dialog leads to the camera: a camera result is fed back next, and
		// the resulting crop request is checked for its action.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Bitmap photo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		Intent camera = shadowOf(ui).getNextStartedActivityForResult().intent;
		// -1 is Activity.RESULT_OK, and the bitmap goes back as the "data" extra, the same extra
		// the crop intent is told to return.
		shadowOf(ui).receiveResult(camera, -1, new Intent().putExtra("data", photo));
		Intent crop = shadowOf(ui).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(ui).receiveResult(crop, -1, new Intent().putExtra("data", photo));

		submit(ui, "new@mail.com", "小明", "secret1", "secret1");
		waitFor(() -> BaseAuth.isLogin());
		assertEquals(UiBoolan.class, next(ui));
		assertEquals(NoticeService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		String id = Customer.getInstance().getId();
		// The avatar upload runs on its own thread, so the test polls the server until it returns
		// an image for the new id.
		waitFor(() -> face(id) != null);

		UiBoolan welcome = start(UiBoolan.class, null);
		assertTrue(text(welcome, R.id.boolan_welcome).contains("小明"));
		welcome.findViewById(R.id.boolan_start_button).performClick();
		assertEquals(UiTasks.class, next(welcome));
	}

	/** Fills in the registration form and presses 注册. */
	static void submit(UiRegister ui, String mail, String sign, String pass, String passAgain) {
		type(ui, R.id.register_tx_mail, mail);
		type(ui, R.id.register_tx_sign, sign);
		type(ui, R.id.register_tx_password, pass);
		type(ui, R.id.register_tx_password_auth, passAgain);
		ui.findViewById(R.id.register_btn_submit).performClick();
	}

	/**
	 * Wraps checked exceptions in AssertionError so the call can be used inside waitFor's
	 * BooleanSupplier lambdas, which cannot throw them.
	 */
	static byte[] face(String id) {
		try {
			return AppClient.request("/customer/faceView?customerId=" + id, null, null);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void registerRefusesBadInput() throws Exception {
		String taken = login().getName();
		BaseAuth.setLogin(false);
		UiRegister ui = start(UiRegister.class, null);
		String[][] cases = { { "", "nick", "secret1", "secret1", "邮箱、昵称、密码不能为空" },
				{ "not-a-mail", "nick", "secret1", "secret1", "请输入有效邮箱地址" },
				{ "a@b.com", "nick", "secret1", "secret2", "密码输入有误！" },
				{ "a@b.com", "nick", "abc", "abc", "为了账号安全，密码不能少于6位字母或数字！" } };
		for (String[] c : cases) {
			submit(ui, c[0], c[1], c[2], c[3]);
			// Each refusal is asserted with no wait, so these four checks expect validation to
			// finish before any request is sent. An earlier case's toast does not hide a later
			// failure, because each expected text is different.
			assertEquals(c[4], toast());
		}
		submit(ui, taken, "nick", "secret1", "secret1");
		// An already registered mail passes local validation, so the refusal arrives from the
		// server and has to be awaited.
		waitFor(() -> "注册失败".equals(toast()));
		assertFalse(BaseAuth.isLogin());
		assertNull(next(ui));
	}

	@Test
	public void agreementPagesLoadFromServerAndGoBack() throws Exception {
		UiRegister register = start(UiRegister.class, null);
		tap(register, R.id.register_web_useragreement);
		Intent intent = shadowOf(register).getNextStartedActivity();
		// "activity" 0 selects the user agreement. The assertNull on the following line checks
		// that the tap started exactly one screen.
		assertEquals(0, intent.getIntExtra("activity", -1));
		assertNull(next(register));
		UiFile file = start(UiFile.class, intent.getExtras());
		assertEquals("拜拖用户协议", text(file, R.id.topbar_edit_text));
		assertEquals(server + "/file/file.html", shadowOf((WebView) file.findViewById(R.id.web_file)).getLastLoadedUrl());
		tap(file, R.id.topbar_cancel_image);
		assertEquals(UiRegister.class, next(file));
		assertNull(next(file));

		Bundle privacy = new Bundle();
		privacy.putInt("activity", 1);
		file = start(UiFile.class, privacy);
		String url = shadowOf((WebView) file.findViewById(R.id.web_file)).getLastLoadedUrl();
		assertEquals(server + "/file/PrivacyAgreement.html", url);
		// Strips the server prefix to get the path and checks that the server actually serves the
		// page the WebView was pointed at.
		assertNotNull(AppClient.request(url.substring(server.length()), null, null));
		tap(file, R.id.topbar_cancel_image);
		assertEquals(UiAbout.class, next(file));
		assertNull(next(file));
	}

	@Test
	public void backTwiceLeaves() {
		UiSetting ui = start(UiSetting.class, null);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Two presses on the same screen: the first only toasts and leaves the activity running,
		// the second finishes it.
		ui.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", toast());
		assertFalse(ui.isFinishing());
		ui.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(ui.isFinishing());
	}

	@Test
	public void signedOutEditGoesToLogin() {
		Bundle extras = new Bundle();
		extras.putString("taskId", "1");
		UiEditTask ui = start(UiEditTask.class, extras);
		assertEquals(UiLogin.class, next(ui));
		assertTrue(ui.isFinishing());
	}

	@Test
	public void networkErrorIsToasted() throws Exception {
		// Points byetuo.server at port 1 on the loopback address so the login request fails; the
		// next test's @Before sets the property again.
		System.setProperty("byetuo.server", "http://127.0.0.1:1");
		UiLogin ui = start(UiLogin.class, null);
		ui.findViewById(R.id.login_btn_submit).performClick();
		waitFor(() -> "网络错误，请稍后重试".equals(toast()));
	}
}
