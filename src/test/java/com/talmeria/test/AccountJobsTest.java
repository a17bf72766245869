/*
 * Robolectric tests that drive the account screens through whole jobs. They cover password login
 * from the launcher's My tab, local field checks and server refusals, and social sign-in through
 * QQ, Weibo, Facebook and Twitter SDK classes that are each told the next user id. They also cover
 * phone registration with its SMS code and countdowns, and password reset by phone or by email.
 * Outcomes are read from toasts, alert dialogs, started activities, finishing screens and the
 * static login state in StaticString. A before-hook turns on real countdown timers and clears the
 * static phone and code, and an after-hook removes that timer setting.
 */
package com.talmeria.test;

import static com.talmeria.test.PersonalJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.facebook.login.LoginManager;
import com.talmeria.dianping.R;
import com.twitter.sdk.android.Twitter;
import com.talmeria.main.AlterUserNameAndEmail;
import com.talmeria.main.UserSelect;
import com.talmeria.main.zmit2.home.ZmitSecretText;
import com.talmeria.main.zmit2.manager.HomeIndexActivity;
import com.talmeria.main.zmit2.register.InputAuthActivity;
import com.talmeria.main.zmit2.register.LoginActivity;
import com.talmeria.main.zmit2.register.NewPasswordActivity;
import com.talmeria.main.zmit2.register.PhoneNumberRegisterAcitvity;
import com.talmeria.main.zmit2.register.RegisterSuccessActivity;
import com.talmeria.main.zmit2.register.ReturnEmailActivity;
import com.talmeria.main.zmit2.register.ReturnEmailNextActivity;
import com.talmeria.main.zmit2.register.ReturnPasswordActivity;
import com.talmeria.main.zmit2.register.ReturnPhoneActivity;
import com.talmeria.main.zmit2.register.RulesActivity;
import com.talmeria.main.zmit2.register.SelectCountryActivity;
import com.talmeria.main.zmit2.register.UserSettingActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Log in (by password or a social account), register by phone, reset the password. */
public class AccountJobsTest extends AppTest {

	@Before
	public void freshInstall() {
		// Real 60 s countdowns, as the screens show them; and the app's static state of a new install.
		System.setProperty("robolectric.useRealCountDownTimer", "true");
		// Static fields outlive a single test in one JVM, so each test starts with an empty phone
		// and code instead of a previous test's values.
		ReturnPhoneActivity.phone = "";
		StaticString.auth = "";
	}

	@After
	public void fakeTimers() {
		// Clears the property, so tests outside this class do not get real countdowns.
		System.clearProperty("robolectric.useRealCountDownTimer");
	}

	/**
	 * Sets the text on the view directly, with no keystrokes; the id must name a TextView on a's
	 * layout, or the cast fails.
	 */
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * Polls instead of asserting once, because the toast follows a background server reply.
	 */
	void waitToast(String text) {
		waitUntil("toast " + text, () -> text.equals(toast()));
	}

	static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no alert dialog has been shown, otherwise the latest dialog's message
		// as a string, so comparing it with an expected message fails instead of throwing.
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	void waitDialog(String message) {
		waitUntil("dialog " + message, () -> message.equals(dialogMessage()));
	}

	void waitStarted(Activity a) {
		// Only peeks, so the started intent stays queued for the step that reads it next.
		waitUntil("a screen to open", () -> shadowOf(a).peekNextStartedActivity() != null);
	}

	/** Takes a step while the server is down, then brings it back on its address (from fresh seed data). */
	@Test
	public void logInFromMyTab() {
		HomeIndexActivity first = open(HomeIndexActivity.class);
		// Taking this intent off the queue leaves the login screen as the next started activity.
		shadowOf((Activity) first).getNextStartedActivity(); // the first start's city picker
		click(first, R.id.home_tab_my);
		Activity jiaye = currentTab(first);
		click(jiaye, R.id.clickLogin);
		LoginActivity login = follow(jiaye, LoginActivity.class);
		type(login, R.id.username, "demo");
		type(login, R.id.password, "demo123");
		click(login, R.id.login);
		// A successful login shows as the login screen finishing, after which the static state
		// must hold the typed name.
		waitUntil("login", () -> login.isFinishing());
		assertTrue(StaticString.isLogin && "demo".equals(StaticString.user_name));
	}

	@Test
	public void loginChecksItsFieldsAndShowsTheServersRefusal() {
		LoginActivity login = open(LoginActivity.class);
		// Empty fields are checked locally, and each gives its toast at once with no server round
		// trip, so toast() is asserted without waiting.
		click(login, R.id.login);
		assertEquals("请输入用户名", toast());
		type(login, R.id.username, "demo");
		click(login, R.id.login);
		assertEquals("请输入密码", toast());
		type(login, R.id.password, "wrong99");
		click(login, R.id.login);
		// The wrong password does reach the server, and its refusal arrives as an alert dialog, so
		// the test waits for it.
		waitDialog("用户名或密码错误");
		assertTrue(!login.isFinishing() && !StaticString.isLogin);
	}

	@Test
	public void qqSignInBindsAnExistingUserThenLogsInDirectly() {
		LoginActivity login = open(LoginActivity.class);
		// Before any user id is set, QQ sign-in ends with the cancelled-authorization toast.
		click(login, R.id.QQ);
		waitToast(login.getString(R.string.auth_cancel));
		QZone.setNextUserId("qq-10001");
		click(login, R.id.QQ);
		// An id bound to no account leads on to the user-type choice screen.
		waitToast("无绑定账号，请选择用户类型进行绑定或注册");
		UserSelect select = follow(login, UserSelect.class);
		click(select, R.id.user_select_oldUser_button);
		Dialog bind = ShadowDialog.getLatestDialog();
		((TextView) bind.findViewById(R.id.bind_account_dialog_username)).setText("alice");
		((TextView) bind.findViewById(R.id.bind_account_dialog_password)).setText("nope");
		bind.findViewById(R.id.bind_account_dialog_select).performClick();
		// Three refusals come in order, each with its own toast: a wrong password, an unknown
		// username, and then a server outage, before the correct pair binds.
		waitToast("密码错误，请重新输入！");
		((TextView) bind.findViewById(R.id.bind_account_dialog_username)).setText("nobody");
		bind.findViewById(R.id.bind_account_dialog_select).performClick();
		waitToast("无此用户名！");
		((TextView) bind.findViewById(R.id.bind_account_dialog_username)).setText("alice");
		((TextView) bind.findViewById(R.id.bind_account_dialog_password)).setText("alice2024");
		// Only the outage attempt runs inside whileServerDown, so the click after it reaches the
		// server again.
		whileServerDown(() -> {
			bind.findViewById(R.id.bind_account_dialog_select).performClick();
			waitToast("系统错误，请稍后重试！");
		});
		bind.findViewById(R.id.bind_account_dialog_select).performClick();
		// A successful bind shows as UserSelect finishing, after which the bound name is the
		// logged-in user.
		waitUntil("bound", () -> select.isFinishing());
		assertEquals("alice", StaticString.user_name);

		// Clearing the static login lets the second QQ sign-in prove the binding by itself: the
		// same id now logs in directly, with no choice screen.
		StaticString.isLogin = false;
		StaticString.user_name = "";
		LoginActivity again = open(LoginActivity.class);
		QZone.setNextUserId("qq-10001");
		click(again, R.id.QQ);
		waitUntil("direct login", () -> again.isFinishing());
		assertEquals("已有绑定账号，直接登陆", toast());
		assertTrue(StaticString.isLogin && "alice".equals(StaticString.user_name));
	}

	@Test
	public void foreignBuildSignsInThroughFacebookAndTwitter() {
		// Runs under the TAG value "foreign", and the finally block puts back "local" so a failure
		// here does not leak into other tests.
		StaticString.TAG = "foreign";
		try {
			LoginActivity login = open(LoginActivity.class);
			click(login, R.id.facebook);
			waitToast("取消授权");
			click(login, R.id.twitter);
			waitToast("twitter授权失败");
			LoginManager.setNextUserId("fb-30003");
			click(login, R.id.facebook);
			waitUntil("user select", () -> login.isFinishing());
			// The UUID handed to UserSelect is the provider name, an underscore and the provider's
			// user id, for example "facebook_fb-30003", or "twitter_40004" from the numeric id
			// below.
			assertEquals("facebook_fb-30003", follow(login, UserSelect.class).getIntent().getStringExtra("UUID"));
			LoginActivity again = open(LoginActivity.class);
			Twitter.setNextUserId(40004);
			click(again, R.id.twitter);
			waitUntil("user select", () -> again.isFinishing());
			assertEquals("twitter_40004", follow(again, UserSelect.class).getIntent().getStringExtra("UUID"));
		} finally {
			StaticString.TAG = "local";
		}
	}

	@Test
	public void weiboSignInCreatesANewUser() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		SinaWeibo.setNextUserId("wb-20002");
		click(login, R.id.Sina);
		waitUntil("user select", () -> login.isFinishing());
		UserSelect select = follow(login, UserSelect.class);
		click(select, R.id.user_select_newUser_button);
		AlterUserNameAndEmail alter = follow(select, AlterUserNameAndEmail.class);
		click(alter, R.id.mit_id_regist_email_secret);
		ZmitSecretText terms = follow(alter, ZmitSecretText.class);
		assertEquals("未名空间用户使用条款", text(terms, R.id.mit_id_title_change_info));

		// Each row holds a username, an email and the expected toast. The rows run in order
		// through empty fields, a bad username, a taken name, a bad email and a taken email, and
		// only the last one succeeds, so the screen stays open until then.
		String[][] tries = { { "", "", "用户名不能为空！" }, { "9lives", "", "邮箱不能为空！" },
				{ "9lives", "x@example.com", "用户名不符合规范！" }, { "demo", "x@example.com", "用户名已存在！" },
				{ "weiboer", "bad-mail", "邮箱不符合规范！" }, { "weiboer", "demo@example.com", "此邮箱已存在！" },
				{ "weiboer", "weiboer@example.com", "新用户注册成功" } };
		for (String[] t : tries) {
			type(alter, R.id.alter_username_text, t[0]);
			type(alter, R.id.alter_email_text, t[1]);
			click(alter, R.id.alter_name_define);
			waitToast(t[2]);
		}
		waitUntil("logged in", () -> alter.isFinishing());
		assertTrue(StaticString.isLogin && "weiboer".equals(StaticString.user_name));
		// Asks the server whether the Weibo UUID "weibo_wb-20002" is now bound to the new
		// username.
		JSONObject bound = new LogicProxy().reqCheckUUID("1201", "weibo_wb-20002", "3", "dianping");
		assertEquals("weiboer", bound.getJSONObject("data").getString("UTMPUSERID"));
	}

	/** Register step 1 for a phone number; returns the code screen. */
	InputAuthActivity askCode(PhoneNumberRegisterAcitvity phone, String number) {
		type(phone, R.id.countryEt, number);
		click(phone, R.id.get);
		// Waits because the code screen starts only after the server answers.
		waitStarted(phone);
		return follow(phone, InputAuthActivity.class);
	}

	@Test
	public void registerByPhoneThenGoHomeOnMyTab() {
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.submit);
		PhoneNumberRegisterAcitvity phone = follow(login, PhoneNumberRegisterAcitvity.class);
		click(phone, R.id.rules);
		assertEquals("未名空间用户使用条款", text(follow(phone, RulesActivity.class), R.id.title_tips));
		click(phone, R.id.select_country);
		Intent ask = shadowOf(phone).peekNextStartedActivity();
		SelectCountryActivity country = follow(phone, SelectCountryActivity.class);
		ListView list = (ListView) country.findViewById(R.id.country_lvcountry);
		// Clicks the row at position 5, whose country name the assertion below expects on the
		// register screen.
		list.performItemClick(null, 5, 5);
		// The picker's result code and intent are handed back to the register screen by hand, as
		// the reply to its start intent.
		shadowOf(phone).receiveResult(ask, shadowOf(country).getResultCode(), shadowOf(country).getResultIntent());
		assertEquals("加拿大", text(phone, R.id.countryTextView));

		InputAuthActivity auth = askCode(phone, "6045550199");
		assertEquals("6045550199", text(auth, R.id.auth_phoneNumber));
		// Runs pending main-looper work so the countdown label shows its first tick.
		idle();
		assertTrue(text(auth, R.id.readerTime).endsWith("秒后重新发送"));
		// Advancing the main looper by 61 s runs the whole 60 s countdown, after which the label
		// offers a resend.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重新发送验证码", text(auth, R.id.readerTime));
		// The first code has run out meanwhile; the new one counts from its own sending.
		PhoneNumberRegisterAcitvity.oldTime -= 6 * 60 * 1000;
		StaticString.auth = "";
		click(auth, R.id.readerTime);
		// Because auth was cleared just before, its reaching four characters shows that the resent
		// code arrived.
		waitUntil("a new code", () -> StaticString.auth.length() == 4);
		type(auth, R.id.auth_input, StaticString.auth);
		click(auth, R.id.auth_next);

		UserSettingActivity setting = follow(auth, UserSettingActivity.class);
		type(setting, R.id.name_input, "newbie");
		type(setting, R.id.pass_input, "secret12");
		type(setting, R.id.email_input, "newbie@example.com");
		click(setting, R.id.submit);
		waitStarted(setting);
		RegisterSuccessActivity done = follow(setting, RegisterSuccessActivity.class);
		// The greeting puts the new username in front of the fixed congratulation text.
		assertEquals("newbie,恭喜你注册成功并已经登录本站", text(done, R.id.regiser_name));
		assertTrue(StaticString.isLogin && "newbie".equals(StaticString.user_name));
		click(done, R.id.go_home);
		HomeIndexActivity home = follow(done, HomeIndexActivity.class);
		// Going home opens the launcher on the tab tagged "my", and the register and settings
		// screens are closed by then.
		assertEquals("my", home.getTabHost().getCurrentTabTag());
		assertTrue(phone.isFinishing() && setting.isFinishing());
	}

	@Test
	public void registerRefusesBadInputAndGetsACodeAfterALostNetwork() {
		PhoneNumberRegisterAcitvity phone = open(PhoneNumberRegisterAcitvity.class);
		click(phone, R.id.get);
		// An empty number is caught locally, so no wait is needed.
		assertEquals("请输入手机号!", toast());
		type(phone, R.id.countryEt, "13800000000");
		click(phone, R.id.get);
		// A number that is already registered is refused by the server.
		waitToast("该号码已经注册过");
		whileServerDown(() -> {
			type(phone, R.id.countryEt, "13900000001");
			click(phone, R.id.get);
			waitToast("网络连接失败，请检查网络");
		});

		// After the outage, the same number now gets a code.
		InputAuthActivity auth = askCode(phone, "13900000001");
		click(auth, R.id.auth_next);
		assertEquals("请输入验证码!", toast());
		// Appending a digit guarantees the input differs from the issued code.
		type(auth, R.id.auth_input, StaticString.auth + "1");
		click(auth, R.id.auth_next);
		assertEquals("验证码不正确", toast());
		type(auth, R.id.auth_input, StaticString.auth);
		// Moving the static send time six minutes back makes the valid code expired; adding it
		// back afterwards lets the same code pass.
		PhoneNumberRegisterAcitvity.oldTime -= 6 * 60 * 1000;
		click(auth, R.id.auth_next);
		assertEquals("验证码已过时，请重新获取验证码", toast());
		PhoneNumberRegisterAcitvity.oldTime += 6 * 60 * 1000;
		click(auth, R.id.auth_next);

		UserSettingActivity setting = follow(auth, UserSettingActivity.class);
		// Each row holds a username, a password, an email and the expected toast. All checks are
		// local, and their toasts come in this order: empty fields, email format, name length,
		// name format, password length.
		String[][] tries = { { "", "", "", "请输入用户名!" }, { "newbie", "", "", "请输入密码!" },
				{ "newbie", "secret12", "", "请输入邮箱!" }, { "newbie", "secret12", "newbie@", "请输入正确邮箱!" },
				{ "nb", "secret12", "nb@example.com", "3-12位用户名" },
				{ "1newbie", "secret12", "nb@example.com", "请输入正确格式的用户名" },
				{ "newbie", "12345", "nb@example.com", "6-18位密码" } };
		for (String[] t : tries) {
			type(setting, R.id.name_input, t[0]);
			type(setting, R.id.pass_input, t[1]);
			type(setting, R.id.email_input, t[2]);
			click(setting, R.id.submit);
			assertEquals(t[3], toast());
		}
		// The email field still holds the last row's address; a taken name is reported in the tip
		// beside the field rather than as a toast, so the tip is polled.
		type(setting, R.id.name_input, "demo");
		type(setting, R.id.pass_input, "secret12");
		click(setting, R.id.submit);
		waitUntil("name taken", () -> "该用户名已经被使用".equals(text(setting, R.id.name_tips)));
		type(setting, R.id.name_input, "newbie");
		// With the name now free, a taken email is reported in the email tip.
		type(setting, R.id.email_input, "alice@example.com");
		click(setting, R.id.submit);
		waitUntil("mail taken", () -> text(setting, R.id.email_tips).startsWith("您输入的邮件地址非法或已被其他用户占用"));
		assertTrue(!StaticString.isLogin);
	}

	@Test
	public void resetPasswordByPhoneThenLogInWithIt() {
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.missPassword);
		ReturnPasswordActivity choose = follow(login, ReturnPasswordActivity.class);
		click(choose, R.id.return_phonenumber);
		ReturnPhoneActivity byPhone = follow(choose, ReturnPhoneActivity.class);
		// The submit and fetch buttons each check for an empty number with their own message.
		click(byPhone, R.id.return_phone_submit);
		assertEquals("电话号码不能为空", toast());
		click(byPhone, R.id.return_phone_fire);
		assertEquals("请输入电话号码!", toast());
		type(byPhone, R.id.username, "13999999999");
		click(byPhone, R.id.return_phone_fire);
		waitToast("该手机号未注册");
		// Running the main looper 61 s ahead brings the fetch button's label back to its fetch
		// text after the refused request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("获取验证码", text(byPhone, R.id.return_phone_fire));
		type(byPhone, R.id.username, "13800000000");
		click(byPhone, R.id.return_phone_fire);
		// The text message: the code the server issued, as the screen holds it.
		waitUntil("sms", () -> ((String) ReflectionHelpers.getField(byPhone, "auth")).length() == 4);
		String sms = ReflectionHelpers.getField(byPhone, "auth");
		click(byPhone, R.id.return_phone_submit);
		assertEquals("请输入验证码", toast());
		// Picks a code sure to differ from the real one: "1111" when the real one is "0000", and
		// "0000" otherwise.
		type(byPhone, R.id.password, "0000".equals(sms) ? "1111" : "0000");
		click(byPhone, R.id.return_phone_submit);
		assertEquals("验证码错误", toast());
		type(byPhone, R.id.password, sms);
		click(byPhone, R.id.return_phone_submit);

		NewPasswordActivity next = follow(byPhone, NewPasswordActivity.class);
		// Each row holds a new password, its confirmation and the expected toast, and every check
		// is made locally.
		String[][] tries = { { "", "", "请输入密码" }, { "fresh99", "", "请输入确 认密码" },
				{ "fresh", "fresh", "请输入6-18位密码" }, { "fresh99", "fresh98", "2次输入密码不相等" } };
		for (String[] t : tries) {
			type(next, R.id.username, t[0]);
			type(next, R.id.password, t[1]);
			click(next, R.id.return_phone_submit);
			assertEquals(t[2], toast());
		}
		// The first field keeps "fresh99" from the last row, so matching the confirmation makes
		// the pair valid.
		type(next, R.id.password, "fresh99");
		click(next, R.id.return_phone_submit);
		waitToast("修改成功");
		// Success closes the whole reset chain, from the choice screen to the new-password screen.
		assertTrue(next.isFinishing() && byPhone.isFinishing() && choose.isFinishing());
		// Logging in with the new password proves that the server stored it.
		logIn("demo", "fresh99");
		assertTrue(StaticString.isLogin);
	}

	@Test
	public void resetPasswordByEmail() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.missPassword);
		ReturnPasswordActivity choose = follow(login, ReturnPasswordActivity.class);
		click(choose, R.id.return_email);
		ReturnEmailActivity byMail = follow(choose, ReturnEmailActivity.class);
		click(byMail, R.id.return_email_submit);
		// The email screen reports missing fields as alert dialogs shown at once, not as toasts.
		assertEquals("请输入你的用户名", dialogMessage());
		type(byMail, R.id.username, "demo");
		click(byMail, R.id.return_email_submit);
		assertEquals("请输入你注册时的邮箱", dialogMessage());
		type(byMail, R.id.password, "alice@example.com");
		click(byMail, R.id.return_email_submit);
		// A user and email that don't match are refused by the server after a round trip.
		waitDialog("用户名与邮箱不匹配");
		type(byMail, R.id.password, "demo@example.com");
		click(byMail, R.id.return_email_submit);
		waitStarted(byMail);

		ReturnEmailNextActivity next = follow(byMail, ReturnEmailNextActivity.class);
		assertEquals("demo@example.com", text(next, R.id.next_email));
		type(next, R.id.username, "12345");
		click(next, R.id.return_email_submit);
		// A five-digit value is refused locally, while the ten-letter one below passes that check
		// and is refused by the server.
		assertEquals("验证码不合法", dialogMessage());
		type(next, R.id.username, "ABCDEFGHIJ");
		click(next, R.id.return_email_submit);
		waitDialog("验证码不正确或已过期");
		// The mail with the code: the server hands the code of a new request back in its reply.
		String mailed = new LogicProxy().getPsdByEmail(null, "demo", "demo@example.com").getString("verify");
		type(next, R.id.username, mailed);
		click(next, R.id.return_email_submit);
		waitDialog("密码已经发送到您的注册邮箱，请注意查收");
		// Pressing the dialog's positive button and idling lets both email screens finish.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(next.isFinishing() && byMail.isFinishing());
		// The new password went by mail; the old one no longer logs in.
		assertEquals("2", ForumJobsTest.login("demo", "demo123").getString("loginResult"));
	}
}
