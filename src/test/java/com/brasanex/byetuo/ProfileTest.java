/*
 * Covers the profile screen and avatar changes, the drawer header, ranking, the stored ring and
 * vibrate flags, the side menu and the about screen, all against the server set up in AppTest.
 * Customers and points are built through the server itself: withPoints registers a customer and
 * finishes tasks for them. Avatar flows feed activity results and content streams through
 * Robolectric shadows, then wait for the upload to show on the server.
 */
package com.brasanex.byetuo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import com.brasanex.byetuo.model.Customer;
import com.brasanex.byetuo.ui.*;
import com.brasanex.byetuo.util.AppClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

/** Profile and avatars, ranking, settings, the side menu and the about screen. */
public class ProfileTest extends AppTest {

	/**
	 * A 20×20 bitmap encoded as PNG bytes, used as image content for the gallery stream and for
	 * direct uploads.
	 */
	static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void profileLoadsSavesAndUploadsAvatar() throws Exception {
		Customer customer = login();
		UiInfo ui = start(UiInfo.class, null);
		// The profile loads asynchronously, and the screen shows the mail and the nickname after
		// two leading spaces.
		waitFor(() -> text(ui, R.id.userinfo_emaile).equals("  " + customer.getName()));
		assertEquals("  " + customer.getSign(), text(ui, R.id.nameTextView));
		assertTrue(((RadioButton) ui.findViewById(R.id.userinfo_male)).isChecked());

		ui.findViewById(R.id.faceImageView).performClick();
		// Item 1 of the avatar dialog leads to the gallery pick, unlike the camera item 0 used at
		// registration.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(ui).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		Uri picked = Uri.parse("content://media/external/images/1");
		// Registers the PNG bytes under the picked content Uri so the screen can open and decode
		// the picked image.
		shadowOf(ui.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png()));
		shadowOf(ui).receiveResult(gallery, -1, new Intent().setData(picked));
		Intent crop = shadowOf(ui).getNextStartedActivityForResult().intent;
		// The crop runs on a copy saved in the app's own files, so its Uri has the file scheme,
		// not the gallery's content scheme.
		assertEquals("file", crop.getData().getScheme());
		Bitmap cropped = Bitmap.createBitmap(15, 15, Bitmap.Config.ARGB_8888);
		shadowOf(ui).receiveResult(crop, -1, new Intent().putExtra("data", cropped));

		type(ui, R.id.userinfo_age, "31");
		type(ui, R.id.userinfo_occupation, "教师");
		type(ui, R.id.userinfo_weixin, "wx123");
		((RadioButton) ui.findViewById(R.id.userinfo_female)).setChecked(true);
		ui.findViewById(R.id.topbar_edit_button).performClick();
		waitFor(() -> "个人信息更新完毕".equals(toast()));
		String saved = post("/customer/customerView", "customerId", customer.getId()).toString();
		// The saved record shows the female button as sex "2" and stores the field typed as
		// userinfo_weixin under "phone".
		assertTrue(saved.contains("\"age\":\"31\"") && saved.contains("\"occupation\":\"教师\"")
				&& saved.contains("\"sex\":\"2\"")
				&& saved.contains("\"phone\":\"wx123\""));
		waitFor(() -> AccountTest.face(customer.getId()) != null);
	}

	@Test
	public void drawerHeaderShowsNicknameAndAvatarFromServer() throws Exception {
		Customer customer = login();
		AppClient.request("/customer/faceUpload?customerId=" + customer.getId(), png(), "image/png");
		UiSetting ui = start(UiSetting.class, null);
		ListView drawer = ui.findViewById(R.id.left_drawer_setting);
		View header = drawer.getAdapter().getView(0, null, drawer);
		assertEquals(customer.getSign(), text(header, R.id.nameTextView_drawer));
		ImageView face = header.findViewById(R.id.faceImageView_drawer);
		// The avatar arrives asynchronously, so the test waits until a BitmapDrawable has been set
		// on the header's image.
		waitFor(() -> face.getDrawable() instanceof BitmapDrawable);
	}

	/** A new customer who finishes tasks finishes ten points each. */
	static Customer withPoints(int tasks) throws Exception {
		Customer customer = login();
		for (int i = 0; i < tasks; i++) {
			TaskTest.finish(createTask("任务", now(), 1), 60);
		}
		return customer;
	}

	static int progress(View row) {
		return ((ProgressBar) row.findViewById(R.id.rank_progressBar)).getProgress();
	}

	@Test
	public void rankingShowsTopSixAndAppendsSelf() throws Exception {
		// Six customers with 7 down to 2 finished tasks hold 70 down to 20 points. The last
		// customer, who stays signed in, has 10 points and ranks seventh.
		for (int k = 7; k >= 2; k--) {
			withPoints(k);
		}
		withPoints(1);
		// The task list asks for the customer again, as it does when shown after UiFinishTask.
		start(UiTasks.class, null);
		waitFor(() -> "10".equals(Customer.getInstance().getUserpoint()));
		UiRanks ui = start(UiRanks.class, null);
		ListView list = TaskTest.list(ui, R.id.rank_list, 7);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("70", text(first, R.id.rank_point_digit));
		assertEquals(R.mipmap.rankiconno1, image(first, R.id.rank_number_icon));
		// The top score fills the bar; the second row's 85 matches 60 × 100 / 70 = 85.7 with the
		// fraction dropped.
		assertEquals(100, progress(first));
		// Rows are bound again into recycled views, as the list does while scrolling.
		View second = list.getAdapter().getView(1, first, list);
		assertEquals("2", text(second, R.id.rank_number_text));
		assertEquals(View.VISIBLE, second.findViewById(R.id.rank_number_text).getVisibility());
		// The view reused from the first row still held its medal image, so this shows that
		// rebinding clears it for ranks without one.
		assertNull(((ImageView) second.findViewById(R.id.rank_number_icon)).getDrawable());
		assertEquals(85, progress(second));
		// Row 6 is the extra row added for the signed-in customer, who is outside the top six.
		View self = list.getAdapter().getView(6, second, list);
		assertEquals("10", text(self, R.id.rank_point_digit));
		assertEquals(R.mipmap.rankiconme, image(self, R.id.rank_number_icon));
		assertEquals(View.INVISIBLE, self.findViewById(R.id.rank_number_text).getVisibility());
	}

	@Test
	public void rankingMarksSelfAmongTopSixWithoutExtraRow() throws Exception {
		// Five customers with no points, plus the signed-in one with 10, make exactly six rows
		// with the signed-in customer first, so no extra row is added.
		for (int k = 0; k < 5; k++) {
			login();
		}
		withPoints(1);
		UiRanks ui = start(UiRanks.class, null);
		ListView list = TaskTest.list(ui, R.id.rank_list, 6);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("10", text(first, R.id.rank_point_digit));
		assertEquals(R.mipmap.rankiconme, image(first, R.id.rank_number_icon));
	}

	@Test
	public void settingsKeepRingAndVibrate() {
		UiSetting ui = start(UiSetting.class, null);
		ui.findViewById(R.id.setting_ring_check).performClick();
		// Each click toggles a static flag between 0 and 1, and a freshly started screen reads the
		// flags back into its check boxes.
		assertEquals(1, UiSetting.ring);
		ui.findViewById(R.id.setting_vaber_check).performClick();
		assertEquals(1, UiSetting.vibrate);
		ui.findViewById(R.id.setting_vaber_check).performClick();
		assertEquals(0, UiSetting.vibrate);
		UiSetting again = start(UiSetting.class, null);
		assertTrue(((CheckBox) again.findViewById(R.id.setting_ring_check)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.setting_vaber_check)).isChecked());
	}

	@Test
	public void sideMenuOpensAndLeadsToEachScreen() {
		UiSetting ui = start(UiSetting.class, null);
		DrawerLayout drawer = ui.findViewById(R.id.drawer_layout_setting);
		ListView list = ui.findViewById(R.id.left_drawer_setting);
		ui.findViewById(R.id.topbar_cancel_image).performClick();
		// Steps the drawer's opening in 16 ms frames, for at most 100 frames, since it opens with
		// an animation.
		for (int i = 0; i < 100 && !drawer.isDrawerOpen(list); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			drawer.computeScroll();
		}
		assertTrue(drawer.isDrawerOpen(list));
		// One expected screen per menu row, in row order; rows 0 and 3 both open UiInfo.
		Class<?>[] screens = { UiInfo.class, UiTasks.class, UiData.class, UiInfo.class, UiRanks.class,
				UiSetting.class, UiAbout.class };
		for (int row = 0; row < screens.length; row++) {
			shadowOf(list).performItemClick(row);
			assertEquals(screens[row], next(ui));
		}
	}

	@Test
	public void aboutShowsVersionAndOpensPrivacy() {
		UiAbout ui = start(UiAbout.class, null);
		assertEquals("版本 1.0", text(ui, R.id.about_version));
		ui.findViewById(R.id.about_privacy).performClick();
		Intent privacy = shadowOf(ui).getNextStartedActivity();
		assertEquals(UiFile.class, intentClass(privacy));
		assertEquals("隐私协议", privacy.getStringExtra("titlename"));
		assertEquals(1, privacy.getIntExtra("activity", 0));
	}
}
