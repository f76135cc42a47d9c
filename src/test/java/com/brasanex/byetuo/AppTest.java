/*
 * Base of every test class: before each test it starts a fresh HTTP server, loaded by reflection
 * from the class AppServer, on a port the OS picks, and it resets the static login, customer and
 * setting state. The static helpers either call that server directly as the signed-in customer
 * (post, login, createTask) or drive Robolectric activities (start, tap, type, next, waitFor). The
 * server is stopped after each test.
 */
package com.brasanex.byetuo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.TextView;

import com.brasanex.byetuo.base.BaseAuth;
import com.brasanex.byetuo.base.BaseMessage;
import com.brasanex.byetuo.model.Customer;
import com.brasanex.byetuo.ui.UiSetting;
import com.brasanex.byetuo.util.AppClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

/** Base of the tests: the backend stand-in on a free port of this machine, and a few steps. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	static String server;
	static int count;
	HttpServer http;

	/** A fresh stand-in for each test. */
	@Before
	public void startServer() throws Exception {
		// Port 0 asks the OS for any free port, and the real port is read back from the server's
		// address.
		http = (HttpServer) Class.forName("AppServer").getMethod("start", int.class).invoke(null, 0);
		server = "http://127.0.0.1:" + http.getAddress().getPort();
		System.setProperty("byetuo.server", server);
		// These are static values that would otherwise carry over from an earlier test in the same
		// JVM.
		BaseAuth.setLogin(false);
		Customer.setInstance(null);
		UiSetting.ring = 0;
		UiSetting.vibrate = 0;
	}

	@After
	public void stopServer() {
		http.stop(0);
	}

	/** Posts to the stand-in through the app's own client, as the session of the last login. */
	static BaseMessage post(String url, String... params) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		// params are name/value pairs in order, so "a", "1", "b", "2" becomes {a=1, b=2}. An odd
		// count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2) {
			map.put(params[i], params[i + 1]);
		}
		return new BaseMessage(AppClient.post(url, map));
	}

	/** Registers a new customer and logs the app in as them. */
	static Customer login() throws Exception {
		String mail = "user" + (++count) + "@mail.com";
		Customer customer = (Customer) post("/customer/customerCreate", "name", mail, "sign", "nick" + count,
				"pass", "secret1", "face", "0").getResult("Customer");
		BaseAuth.setCustomer(customer);
		BaseAuth.setLogin(true);
		return customer;
	}

	static String createTask(String name, long deadline, int idegree) throws Exception {
		// Keeps only the digits of the first "id" field in the response's text. If no such field
		// matches, the whole text is returned unchanged.
		return post("/task/taskCreate", "taskname", name, "deadline", "" + deadline, "idegree", "" + idegree)
				.toString().replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
	}

	static <T extends Activity> T start(Class<T> screen, Bundle extras) {
		// A null bundle becomes an empty one. setup() takes the activity through create, start and
		// resume and makes it visible.
		Intent intent = new Intent().putExtras(extras == null ? new Bundle() : extras);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Runs the main looper until cond holds, for at most 5 s of real time. */
	static void waitFor(BooleanSupplier cond) throws InterruptedException {
		// Up to 250 rounds of a 20 ms sleep, about 5 s, each followed by running the main looper's
		// queue so work posted from background threads can land. The closing assert fails the test
		// if cond still does not hold.
		for (int i = 0; i < 250 && !cond.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(cond.getAsBoolean());
	}

	static Class<?> next(Activity activity) {
		// Robolectric removes the intent it returns, so successive calls return later starts, and
		// null means nothing more was started.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intentClass(intent);
	}

	static Class<?> intentClass(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static void touch(Activity activity, int id) {
		// Sends only ACTION_DOWN, unlike tap; pick uses it before performClick.
		activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	/** A whole tap on the view: down, then up. */
	static void tap(Activity activity, int id) {
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
		}
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The resource that an ImageView's image was made from. */
	static int image(View root, int id) {
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static Bundle extras(String... pairs) {
		Bundle bundle = new Bundle();
		for (int i = 0; i < pairs.length; i += 2) {
			bundle.putString(pairs[i], pairs[i + 1]);
		}
		return bundle;
	}

	static long now() {
		// Seconds, the unit the task deadlines use; the tests multiply by 1000 when they format
		// them.
		return System.currentTimeMillis() / 1000;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
