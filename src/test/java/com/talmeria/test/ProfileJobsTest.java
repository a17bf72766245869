/*
 * Robolectric tests that drive the profile screens through their UI and then confirm each change
 * on the test server through LogicProxy. myProfile is the shared entry point: it logs in, opens
 * the launcher, waits for the launcher's own login to replace the session number, and reaches the
 * profile editor from the "my" tab. headMenu and menu open a popup window and tap one of its items
 * by id. waitDialog polls until the latest dialog shows a given message. StaticString fields are
 * static app state, so they are reset before each test.
 */
package com.talmeria.test;

import static com.talmeria.test.AccountJobsTest.dialogMessage;
import static com.talmeria.test.AccountJobsTest.type;
import static com.talmeria.test.PersonalJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.manager.HomeIndexActivity;
import com.talmeria.main.zmit2.register.LoginActivity;
import com.talmeria.main.zmit2.register.ZmitUserInfo;
import com.talmeria.main.zmit2.register.ZmitUserInfoChange;
import com.talmeria.main.zmit2.register.ZmitUserNickNameChange;
import com.talmeria.main.zmit2.register.ZmitUserPasswordChange;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** My profile (head image, nickname, password) and another user's profile with its menu. */
public class ProfileJobsTest extends AppTest {

	/**
	 * StaticString.nickname is a static field and outlives a single test, so it is cleared here to
	 * keep a nickname set by an earlier test out of the next one.
	 */
	@Before
	public void freshInstall() {
		StaticString.nickname = "";
	}

	void waitDialog(String message) {
		// Polls through waitUntil until dialogMessage() equals the message; the description names
		// the wait when it times out.
		waitUntil("dialog " + message, () -> message.equals(dialogMessage()));
	}

	/** Logged in; the next start of the launcher, its "my" tab, a tap on the head image. */
	ZmitUserInfoChange myProfile() {
		logIn();
		// The session number is read before the launcher opens; the wait below ends only once the
		// launcher's automatic login has replaced it.
		int session = StaticString.appData.getUTMPNUM();
		HomeIndexActivity home = open(HomeIndexActivity.class);
		waitUntil("auto login", () -> StaticString.appData.getUTMPNUM() != session);
		// The loop body is empty because Robolectric's getNextStartedActivity removes each entry
		// it returns; this drains what the launcher started, so it does not remain queued behind
		// the later taps.
		while (shadowOf((Activity) home).getNextStartedActivity() != null) {
		}
		click(home, R.id.home_tab_my);
		Activity jiaye = currentTab(home);
		click(jiaye, R.id.jiaye_icon);
		// follow returns the profile editor that the tap on the head image started from the "my"
		// tab's activity.
		return follow(jiaye, ZmitUserInfoChange.class);
	}

	static JSONObject server(JSONObject reply) throws Exception {
		// Takes the first object of the reply's "data" array; a reply without that array throws a
		// JSONException.
		return reply.getJSONArray("data").getJSONObject(0);
	}

	String head() {
		try {
			// Reads headimgURL straight from the server, so the tests detect an upload by
			// comparing the value before and after it; checked exceptions are wrapped so the call
			// fits inside waitUntil lambdas.
			return server(new LogicProxy().refreshJiaYeData("100014", "demo")).getString("headimgURL");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Opens the head image menu and taps one of its items; returns what that item started. */
	ShadowActivity.IntentForResult headMenu(ZmitUserInfoChange profile, int item) {
		click(profile, R.id.mit_id_userinfo_icon_change);
		// The head menu is the application's latest popup window, and the item is found by id in
		// its content view.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item)
				.performClick();
		// Returns the activity the item started for a result, or null if it started none.
		return shadowOf(profile).getNextStartedActivityForResult();
	}

	/** What the camera or the gallery's cropper does: writes a picture where the app asked. */
	static void writePicture(Intent request) throws Exception {
		// The app names the target file through EXTRA_OUTPUT, so the fake picture is written to
		// that Uri's path.
		File f = new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The parent directory may not exist yet in the test file system, and ImageIO.write does
		// not create it.
		f.getParentFile().mkdirs();
		// A blank 640x480 RGB image written as JPEG stands in for the shot; ImageIO runs on the
		// JVM, where Robolectric's Bitmap encoding is not used.
		ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", f);
	}

	@Test
	public void changeHeadImageByCameraAndCropThenFromGallery() throws Exception {
		ZmitUserInfoChange profile = myProfile();
		// The URL before the change; the upload only counts once the server reports a different
		// one.
		String first = head();
		ShadowActivity.IntentForResult camera = headMenu(profile, R.id.mit_id_change_icon_take_photo);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		writePicture(camera.intent);
		// The camera result carries no data Intent, so the app has to read the picture from the
		// EXTRA_OUTPUT file written just above.
		shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop must work on the very file the camera wrote, so its data Uri has to equal the
		// camera's EXTRA_OUTPUT.
		assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getData());
		// The cropper's result is a 300x300 bitmap under the "data" extra.
		Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
		shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
		waitUntil("camera picture uploaded", () -> !first.equals(head()));

		// Taken after the first upload, so the second wait needs yet another change of the URL.
		String second = head();
		ShadowActivity.IntentForResult pick = headMenu(profile, R.id.mit_id_change_icon_from_photo);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		writePicture(pick.intent);
		// The gallery path is expected to upload without a crop step, because no crop intent is
		// read before the wait.
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, null);
		waitUntil("gallery picture uploaded", () -> !second.equals(head()));
	}

	@Test
	public void changeNickname() throws Exception {
		ZmitUserInfoChange profile = myProfile();
		click(profile, R.id.mit_id_userinfo_nick_change);
		ZmitUserNickNameChange nick = follow(profile, ZmitUserNickNameChange.class);
		click(nick, R.id.mit_id_title_change_right);
		// Saving with the field still empty gives the "empty" message and no request.
		assertEquals(nick.getString(R.string.zmit_chagne_nickname_empty), dialogMessage());
		type(nick, R.id.zmit_id_change_nickname, "小明");
		click(nick, R.id.mit_id_title_change_right);
		waitDialog("昵称修改成功");
		// A second save with an unchanged "小明" must be refused with the "same" message.
		click(nick, R.id.mit_id_title_change_right);
		assertEquals(nick.getString(R.string.zmit_chagne_nickname_same), dialogMessage());
		// The nickname is checked on the server, not only on screen.
		assertEquals("小明", server(new LogicProxy().requestUserInfo(0, "demo")).getString("nickname"));
	}

	@Test
	public void changePasswordChecksTheOldOne() {
		ZmitUserInfoChange profile = myProfile();
		click(profile, R.id.mit_id_userinfo_password_change);
		ZmitUserPasswordChange pw = follow(profile, ZmitUserPasswordChange.class);
		// Each row holds old password, new password, repeated new password and the id of the
		// expected message; the rows run in order on one screen, and only the last one is meant to
		// change the password, which the login below relies on.
		Object[][] tries = { { "", "", "", R.string.zmit_change_old_password_empty },
				{ "demo123", "", "", R.string.zmit_change_new_password_empty },
				{ "demo123", "12345", "12345", R.string.zmit_change_old_password_count_error },
				{ "demo123", "newpass9", "newpass8", R.string.zmit_change_new_again_password_no_marry },
				{ "wrong12", "newpass9", "newpass9", R.string.zmit_change_old_password_wrong },
				{ "demo123", "newpass9", "newpass9", R.string.zmit_change_password_success } };
		for (Object[] t : tries) {
			// All three fields are retyped for every row, so no value left from a previous try
			// leaks into the next.
			type(pw, R.id.zmit_id_change_password_old, (String) t[0]);
			type(pw, R.id.zmit_id_change_password_new, (String) t[1]);
			type(pw, R.id.zmit_id_change_password_new_again, (String) t[2]);
			click(pw, R.id.mit_id_title_change_right);
			waitDialog(pw.getString((Integer) t[3]));
		}
		// Logging in with the new password sets isLogin only if the server took the change.
		logIn("demo", "newpass9");
		assertTrue(StaticString.isLogin);
	}

	/** The Intent a friend or blacklist row builds (UserAdapter). */
	Intent userRow(String name) {
		// The extras mirror a list row's Intent: only the user name is set, while the icon URL and
		// numeric user id are empty.
		return new Intent(app(), ZmitUserInfo.class).putExtra("userName", name).putExtra("userIconUrl", "")
				.putExtra("num_userid", "");
	}

	void menu(ZmitUserInfo info, int item, String label) {
		// The title's right button opens the popup with the friend and blacklist buttons.
		click(info, R.id.mit_id_title_right);
		Button b = (Button) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(item);
		// The label is asserted before the click because the same button changes its label with
		// the relation state, which tells which action the click will take.
		assertEquals(label, b.getText().toString());
		b.performClick();
		// idle runs the tasks the click posted to the main looper.
		idle();
	}

	static boolean listed(JSONObject reply, String name) throws Exception {
		// Matches the name in quotes inside the raw "data" string, so "alice" is not found inside
		// a longer name such as "alice2".
		return reply.getString("data").contains("\"" + name + "\"");
	}

	@Test
	public void anotherUsersProfileAndItsMenu() throws Exception {
		logIn();
		ZmitUserInfo info = open(ZmitUserInfo.class, userRow("alice"));
		// The nickname comes from the server, so its appearance shows the profile has loaded.
		waitUntil("profile", () -> "爱丽丝".equals(text(info, R.id.mit_id_userinfo_luntan_nickname)));
		LogicProxy lp = new LogicProxy();
		// The friend button reads "加为好友" while alice is not a friend and "删除好友" after she was
		// added; the blacklist button at the end toggles the same way.
		menu(info, R.id.mit_id_delete_friend, "加为好友");
		waitDialog("添加好友成功");
		assertTrue(listed(lp.getMyFriendList("demo", null), "alice"));
		menu(info, R.id.mit_id_delete_friend, "删除好友");
		waitDialog("删除好友成功");
		assertFalse(listed(lp.getMyFriendList("demo", null), "alice"));
		menu(info, R.id.mit_id_send_blackname, "加入黑名单");
		waitDialog("拉入黑名单成功");
		assertTrue(listed(lp.getMyBlackList("demo", null), "alice"));
		menu(info, R.id.mit_id_send_blackname, "移出黑名单");
		waitDialog("移除黑名单成功");
		assertFalse(listed(lp.getMyBlackList("demo", null), "alice"));
	}

	@Test
	public void profileWhenLoggedOutOrOfAnUnknownUser() {
		ZmitUserInfo out = open(ZmitUserInfo.class, userRow("alice"));
		// When logged out the title menu is hidden, so none of the actions can be reached.
		assertEquals(View.INVISIBLE, out.findViewById(R.id.mit_id_title_right).getVisibility());
		// The screen finishes itself and starts LoginActivity, which follow then checks.
		waitUntil("sent to login", () -> out.isFinishing());
		follow(out, LoginActivity.class);
		logIn();
		ZmitUserInfo nobody = open(ZmitUserInfo.class, userRow("nobody"));
		// An unknown user gets an alert whose title is "该用户不存在"; the wait also covers the time
		// before any alert exists.
		waitUntil("not found", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "该用户不存在".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		// Confirming the alert finishes the profile screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(nobody.isFinishing());
	}
}
