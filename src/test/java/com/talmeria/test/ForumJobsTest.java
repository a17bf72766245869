/*
 * Tests the forum, registration, password and mail screens as a user would drive them, typing into
 * fields and pressing buttons. Each step ends in an alert dialog; answer polls the main looper
 * until the latest alert shows the expected message and then presses OK, which lets the screen go
 * on or finish. Server state is prepared and checked directly through LogicProxy and DatasFactory,
 * so a test can add friends or blacklist entries first and confirm afterwards what the screens
 * changed. The friend and blacklist screens share ZmitMyArticle, which people opens with an item
 * extra.
 */
package com.talmeria.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talmeria.comm.PostArticle;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.bean.BoardBean;
import com.talmeria.main.zmit2.commom.DatasFactory;
import com.talmeria.main.zmit2.home.ZmitLostPasswordNext;
import com.talmeria.main.zmit2.home.ZmitMyArticle;
import com.talmeria.main.zmit2.home.ZmitRegistEmail;
import com.talmeria.main.zmit2.home.ZmitRegistNumber;
import com.talmeria.main.zmit2.home.ZmitSendEmail;
import com.talmeria.main.zmit2.register.LoginActivity;
import com.talmeria.main.zmit2.register.ZmitUserInfo;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The forum and mail screens. Nothing in the app starts most of them, so those are opened with the
 * extras their own code reads.
 */
public class ForumJobsTest extends AppTest {

	/**
	 * Gives "" when there is no alert or it was dismissed, so a polled condition never matches an
	 * old, closed dialog and never meets null.
	 */
	private static String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || !d.isShowing() ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	/** Waits for an alert with the given message, then presses its OK button. */
	private void answer(String text) {
		waitUntil("dialog " + text, () -> message().equals(text));
		// Idles so the OK handler, which may start the next screen or finish this one, has run
		// before the test goes on.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Taps a field (Robolectric keeps the activity's focus apart) and types into it. */
	private static void type(Activity a, int id, String text) {
		EditText e = (EditText) a.findViewById(id);
		// Sets the shadow's current focus as well as the view's, so code that asks the activity
		// for its focused view finds this field.
		e.requestFocus();
		shadowOf(a).setCurrentFocus(e);
		e.setText(text);
	}

	static JSONObject login(String user, String password) throws Exception {
		// Logs in through the proxy and returns the first entry of the reply's data array; tests
		// read its loginResult and mailNum.
		return new LogicProxy().requestLogin(user, password, 0).getJSONArray("data").getJSONObject(0);
	}

	@Test
	public void registerByEmailCode() throws Exception {
		ZmitRegistEmail mail = open(ZmitRegistEmail.class);
		type(mail, R.id.mit_id_regist_email, "bob@example.com");
		click(mail, R.id.mit_id_regist_email_send);
		// The mailed-code alert names the address, and the code is taken from the end of the same
		// message.
		waitUntil("code mailed", () -> message().contains("bob@example.com"));
		String sent = message();
		// The code is the message's last six characters: a message ending in "123456" gives
		// "123456".
		String code = sent.substring(sent.length() - 6);
		// OK on this alert starts the registration screen and finishes the email screen.
		answer(sent);
		ZmitRegistNumber reg = follow(mail, ZmitRegistNumber.class);
		assertTrue(mail.isFinishing());

		type(reg, R.id.mit_id_regist_num_sixcode, code);
		type(reg, R.id.mit_id_regist_num_username, "bob");
		type(reg, R.id.mit_id_regist_num_password, "bob12345");
		type(reg, R.id.confirm_mit_id_regist_num_password, "bob12345");
		click(reg, R.id.mit_id_regist_num_button);
		answer("注册成功！");
		LoginActivity login = follow(reg, LoginActivity.class);
		// The login screen is started with the new username as an extra.
		assertEquals("bob", login.getIntent().getStringExtra("username"));
		// The new account logs in through the proxy with loginResult 1.
		assertEquals("1", login("bob", "bob12345").getString("loginResult"));
	}

	@Test
	public void registrationInputChecksAndServerRefusals() {
		ZmitRegistEmail mail = open(ZmitRegistEmail.class);
		// An empty address is refused on the screen before any request.
		click(mail, R.id.mit_id_regist_email_send);
		answer("请输入您的邮箱地址");
		// The seed user's address is already registered, so the server refuses it and the screen
		// stays open.
		type(mail, R.id.mit_id_regist_email, "demo@example.com");
		click(mail, R.id.mit_id_regist_email_send);
		answer("该邮箱已注册");
		assertFalse(mail.isFinishing());

		// Opened directly, with no extras, to reach its input checks.
		ZmitRegistNumber reg = open(ZmitRegistNumber.class);
		type(reg, R.id.mit_id_regist_num_sixcode, "");
		click(reg, R.id.mit_id_regist_num_button);
		// The checks run in order: an empty code, a 5-character password, then a mismatched
		// confirmation, and only then the server's check of the code.
		answer(reg.getString(R.string.zmit_empty_test_code));
		type(reg, R.id.mit_id_regist_num_sixcode, "123456");
		type(reg, R.id.mit_id_regist_num_username, "bob");
		type(reg, R.id.mit_id_regist_num_password, "12345");
		click(reg, R.id.mit_id_regist_num_button);
		answer(reg.getString(R.string.zmit_please_input_password_sixcode));
		type(reg, R.id.mit_id_regist_num_password, "bob12345");
		type(reg, R.id.confirm_mit_id_regist_num_password, "bob1234");
		click(reg, R.id.mit_id_regist_num_button);
		answer("两次密码输入不一致！");
		type(reg, R.id.confirm_mit_id_regist_num_password, "bob12345");
		click(reg, R.id.mit_id_regist_num_button);
		// A made-up code is refused by the server; afterwards the username field is empty and the
		// screen stays open.
		answer("验证码不正确或已过期");
		assertEquals("", ((EditText) reg.findViewById(R.id.mit_id_regist_num_username)).getText().toString());
		assertFalse(reg.isFinishing());
	}

	@Test
	public void lostPasswordByEmailCode() throws Exception {
		// Asks the server for a reset code through the proxy, so the test knows the valid code.
		String code = new LogicProxy().getPsdByEmail(null, "demo", "demo@example.com").getString("verify");
		Intent i = new Intent(app(), ZmitLostPasswordNext.class).putExtra("userName", "demo")
				.putExtra("emailAddress", "demo@example.com");
		ZmitLostPasswordNext next = open(ZmitLostPasswordNext.class, i);
		// The screen shows the username and address it was given as extras.
		assertTrue(texts(next.getWindow().getDecorView()).containsAll(Arrays.asList("demo", "demo@example.com")));

		// A code one character short is refused on the screen as malformed; the same length with
		// its last character replaced passes that check and is refused by the server.
		type(next, R.id.mit_usercodeET, code.substring(1));
		click(next, R.id.mit_lostpsd_next);
		answer("验证码不合法");
		type(next, R.id.mit_usercodeET, code.substring(1) + "#");
		click(next, R.id.mit_lostpsd_next);
		answer("验证码不正确或已过期");
		assertFalse(next.isFinishing());

		type(next, R.id.mit_usercodeET, code);
		click(next, R.id.mit_lostpsd_next);
		answer("密码已经发送到您的注册邮箱，请注意查收");
		// The correct code finishes the screen once its alert is answered.
		assertTrue(next.isFinishing());
		// The old password now gives loginResult 2 rather than the 1 of a normal login.
		assertEquals("2", login("demo", "demo123").getString("loginResult"));
	}

	private ZmitSendEmail compose(String to) {
		// Opens the mail screen with the extras the profile screen's menu passes: type userinfo
		// and the recipient's ID.
		Intent i = new Intent(app(), ZmitSendEmail.class).putExtra("type", "userinfo").putExtra("friendID", to);
		return open(ZmitSendEmail.class, i);
	}

	@Test
	public void sendMailToFriend() throws Exception {
		// As the app goes: a friend's row opens the profile, whose menu opens the mail screen.
		logIn();
		// The friendship is made through the proxy so the friend list has a row to open.
		new LogicProxy().addFriend("demo", "alice");
		ZmitMyArticle friends = people(4);
		ListView list = (ListView) friends.findViewById(R.id.mit_my_friend_listview);
		waitUntil("friends listed", () -> row(list, "alice") != null);
		row(list, "alice").performClick();
		ZmitUserInfo info = follow(friends, ZmitUserInfo.class);
		waitUntil("profile", () -> texts(info.getWindow().getDecorView()).contains("爱丽丝"));
		click(info, R.id.mit_id_title_right);
		// The title's right button opens a popup window; the send-mail entry is in its content
		// view.
		View menu = shadowOf((Application) app()).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.mit_id_send_email).performClick();
		idle();
		ZmitSendEmail send = follow(info, ZmitSendEmail.class);

		// The recipient field is prefilled from the friend's ID.
		assertEquals("alice", ((EditText) send.findViewById(R.id.zmit_id_friendsID)).getText().toString());
		type(send, R.id.zmit_id_titleET, "周末聚餐");
		type(send, R.id.zmit_id_email_text, "周六晚上去红炉火锅？");
		click(send, R.id.mit_id_title_send_email);
		answer("邮件发送成功");
		assertTrue(send.isFinishing());
		// The recipient's login reply counts one mail after the send.
		assertEquals("1", login("alice", "alice2024").getString("mailNum"));
	}

	@Test
	public void mailChecksLoginAndRecipient() {
		// Not logged in: the missing title is reported first, and only once it is filled does the
		// screen show the login toast and start the login screen.
		ZmitSendEmail send = compose("alice");
		type(send, R.id.zmit_id_email_text, "hello");
		click(send, R.id.mit_id_title_send_email);
		answer("请输入邮件标题");
		type(send, R.id.zmit_id_titleET, "hi");
		click(send, R.id.mit_id_title_send_email);
		waitUntil("login asked", () -> "请先登录".equals(toast()));
		follow(send, LoginActivity.class);

		logIn();
		// An unknown recipient is refused by the server with its ID in the message, and the screen
		// stays open.
		send = compose("nobody");
		type(send, R.id.zmit_id_titleET, "hi");
		type(send, R.id.zmit_id_email_text, "hello");
		click(send, R.id.mit_id_title_send_email);
		answer("用户不存在: nobody");
		assertFalse(send.isFinishing());
		// Back with a draft asks before it discards it.
		send.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		send.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// With a draft typed, back shows a confirmation instead of finishing the screen.
		assertEquals("确定放弃当前输入吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(send.isFinishing());
	}

	/** The list row that shows the given text, or null. */
	static View row(ListView list, String text) {
		// Only the list's attached child views are searched, that is rows laid out on screen, not
		// every adapter item.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private ZmitMyArticle people(int item) {
		// The item extra picks the list: 4 is the friend list and 5 the blacklist, as the tests
		// below use them.
		return open(ZmitMyArticle.class, new Intent(app(), ZmitMyArticle.class).putExtra("item", item));
	}

	@Test
	public void friendsListFilteredAndDeleted() throws Exception {
		logIn();
		new LogicProxy().addFriend("demo", "alice");
		ZmitMyArticle friends = people(4);
		ListView list = (ListView) friends.findViewById(R.id.mit_my_friend_listview);
		waitUntil("friends listed", () -> row(list, "alice") != null);
		// The filter narrows the rows as it is typed; "ALI" brings the row back, so case is
		// ignored.
		type(friends, R.id.mit_my_friend_inputET, "bo");
		waitUntil("filtered out", () -> row(list, "alice") == null);
		type(friends, R.id.mit_my_friend_inputET, "ALI");
		waitUntil("filtered in", () -> row(list, "alice") != null);

		row(list, "alice").performLongClick();
		idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要删除该用户吗？", String.valueOf(shadowOf(ask).getTitle()));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil("deleted", () -> row(list, "alice") == null);
		// The server's friend list for the seed user is now an empty JSON array.
		assertEquals("[]", new LogicProxy().getMyFriendList("demo", null).getString("data"));
	}

	@Test
	public void blacklistNeedsLoginThenListed() throws Exception {
		// Without a login the blacklist screen shows an alert, and answering it finishes the
		// screen.
		ZmitMyArticle black = people(5);
		answer("请先登录");
		assertTrue(black.isFinishing());

		logIn();
		new LogicProxy().sendBlackList("demo", "alice");
		black = people(5);
		ListView list = (ListView) black.findViewById(R.id.mit_my_friend_listview);
		waitUntil("blacklist listed", () -> row(list, "alice") != null);
	}

	private PostArticle postScreen(Bundle extras) {
		return open(PostArticle.class, new Intent(app(), PostArticle.class).putExtras(extras));
	}

	private Bundle newPost() {
		Bundle b = new Bundle();
		b.putInt("position", 0);
		b.putString("name", "美食天地");
		b.putIntegerArrayList("boardID", new ArrayList<Integer>(Arrays.asList(1)));
		// POST_FLAG is static, shared app state; each new-post bundle sets it to 1 so the screen
		// opens in new-post mode, while 3 below opens it in edit mode.
		StaticString.POST_FLAG = 1;
		return b;
	}

	@Test
	public void postAndEditArticle() throws Exception {
		logIn();
		PostArticle post = postScreen(newPost());
		type(post, R.id.articleTitle, "南锣鼓巷的饺子");
		type(post, R.id.articleContent, "皮薄馅大，推荐三鲜馅。");
		click(post, R.id.buttonComm);
		answer(post.getString(R.string.postOk));
		assertTrue(post.isFinishing());
		// Board 1's first page is read straight through DatasFactory; the new article is its first
		// entry.
		ArticleBean posted = DatasFactory.getInstance().loadBoardArticleList(1, 0, 20).get(0);
		assertEquals("南锣鼓巷的饺子", posted.getTitle());

		StaticString.POST_FLAG = 3;
		Bundle b = new Bundle();
		// Edit mode reads the article ID, board, title and content from these extras and prefills
		// the content field.
		b.putInt("RE_ID", Integer.parseInt(posted.getArticleId()));
		b.putInt("BOARD_ID", 1);
		b.putString("TITLE", posted.getTitle());
		b.putString("CONTENT", "皮薄馅大，推荐三鲜馅。");
		PostArticle edit = postScreen(b);
		assertEquals("皮薄馅大，推荐三鲜馅。", ((EditText) edit.findViewById(R.id.articleContent)).getText().toString());
		type(edit, R.id.articleContent, "皮薄馅大，推荐韭菜馅。");
		click(edit, R.id.buttonComm);
		answer(edit.getString(R.string.fixOk));
		JSONObject article = new LogicProxy().requestSingleNomalArticle("1", posted.getArticleId()).getJSONObject("article");
		// The server returns the edited content with a trailing newline.
		assertEquals("皮薄馅大，推荐韭菜馅。\n", article.getString("content"));
	}

	@Test
	public void postNeedsTitleAndLogin() {
		PostArticle post = postScreen(newPost());
		type(post, R.id.articleContent, "内容");
		click(post, R.id.buttonComm);
		answer(post.getString(R.string.postEmporty));

		post = postScreen(newPost());
		type(post, R.id.articleTitle, "标题");
		type(post, R.id.articleContent, "内容");
		click(post, R.id.buttonComm);
		answer("请先登录");
		assertFalse(post.isFinishing());
		// A refused post leaves board 1 with no articles.
		assertTrue(DatasFactory.getInstance().loadBoardArticleList(1, 0, 20).isEmpty());
	}

	@Test
	public void datasFactoryLoadsTheForum() {
		logIn();
		DatasFactory df = DatasFactory.getInstance();
		// Article ID 0 starts a new thread; the next call passes the thread's ID to reply to it.
		assertEquals("1", df.sendNewsComments(1, 0, "夜宵去哪", "推荐几家").getString("resultCode"));
		ArticleBean a = df.loadBoardArticleList(1, 0, 20).get(0);
		int id = Integer.parseInt(a.getArticleId());
		assertEquals("1", df.sendNewsComments(1, id, "", "簋街").getString("resultCode"));
		// The thread's content has two posts: the opening post and the reply.
		assertEquals(2, df.loadPostContent(1, id, 1, 20).size());
		// The reply count shown before the slash is now 1.
		assertTrue(df.loadBoardArticleList(1, 0, 20).get(0).getReplyAndReading().startsWith("1/"));

		BoardBean food = df.getBoardDetail("Food");
		assertEquals("美食天地", food.getBoardNameCh());
		assertEquals("demo", food.getModerators());
		assertEquals("Life", df.searchBoards("life").get(0).getBoardNameEn());
		assertEquals("alice", df.searchFriend("ali").get(0).getUserID());
		assertEquals("https://example.com/apps/city-guide.apk",
				df.loadRecommendedApp("0807", "0", "15").get(0).getUrl());

		Bundle fav = df.favorite("1", "1", a.getArticleId(), a.getTitle(), "");
		assertEquals("1", fav.getString("resultCode"));
		// Favouriting the same article a second time gives result code 14 instead of 1.
		assertEquals("14", df.favorite("1", "1", a.getArticleId(), a.getTitle(), "").getString("resultCode"));
		// The favId from the first favourite is what deletes it.
		assertEquals("1", df.deleteFavoriteNew("1002", fav.getString("favId")).getString("resultCode"));
		assertEquals("1", df.deletePost(1, id, a.getTitle(), "").getString("resultCode"));
		// Deleting the only thread leaves the board empty.
		assertTrue(df.loadBoardArticleList(1, 0, 20).isEmpty());
	}
}
