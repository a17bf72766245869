package com.talmeria.test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.talmeria.comm.PullListView;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.register.LoginActivity;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.dao.DBManager;
import com.talmeria.main.zmit2.dao.DBManagerAllCity;
import com.talmeria.main.zmit2.dao.DBManagerHotCity;
import com.talmeria.main.zmit2.dao.DBManagerRecently;
import com.talmeria.main.zmit2.dao.base.DBHelp;
import com.talmeria.model.AppData;
import com.talmeria.model.StaticString;
import com.talmeria.server.ReplacementServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the job tests: a fresh replacement server on a free loopback port, the app's hosts pointed at it, the
 * app's global state as on a new install, and helpers to drive screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Tabs.class, RealTabs.Group.class, RealTabs.Host.class, RealTabs.Spec.class,
		RealTabs.NoSandbox.class})
public abstract class AppTest {
	protected ReplacementServer server;

	@Before
	public void startServer() {
		server = ReplacementServer.start(0);
		StaticString.BASE_URL = server.baseUrl();
		StaticString.BBS_HOST = StaticString.BASE_URL + "/iphone_new/service_new.php";
		StaticString.DIANPING_HOST = StaticString.BASE_URL + "/dianping/user/interface_client.html";
		StaticString.MAPS_HOST = StaticString.BASE_URL;
		StaticString.isLogin = false;
		StaticString.user_name = "";
		StaticString.user_passwd = "";
		StaticString.loginNum = "";
		StaticString.appData = new AppData();
		StaticString.CITY = "";
		StaticString.ENNAME = "";
		StaticString.lat = 0;
		StaticString.lng = 0;
		// The app's database singletons would keep the previous test's (deleted) files.
		ReflectionHelpers.setStaticField(DBHelp.class, "dbHelp", null);
		ReflectionHelpers.setStaticField(DBManager.class, "dbManager", null);
		ReflectionHelpers.setStaticField(DBManagerRecently.class, "recentlyDBManager", null);
		ReflectionHelpers.setStaticField(DBManagerHotCity.class, "cityDBManager", null);
		ReflectionHelpers.setStaticField(DBManagerAllCity.class, "cityDBManager", null);
		// and TipsFactory would dismiss a dialog left in the previous test's window.
		ReflectionHelpers.setStaticField(TipsFactory.class, "instance", null);
		// Nor do the device's place and a sign-in outcome that an earlier test set and did not use carry over.
		HomeJobsTest.Places.here = new ArrayList<>();
		QZone.setNextUserId(null);
		SinaWeibo.setNextUserId(null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the step while the server is down, then starts it again on the same port. */
	protected void whileServerDown(Runnable step) {
		int port = server.port();
		server.stop();
		step.run();
		server = ReplacementServer.start(port);
	}

	/**
	 * Runs the step while the server's port takes requests and answers none; once the given number of
	 * requests waits, they all fail, the main looper runs their answers, and the server starts again.
	 */
	protected void whileServerHangs(int requests, Runnable step) throws Exception {
		int port = server.port();
		server.stop();
		List<Socket> held = new CopyOnWriteArrayList<>();
		try (ServerSocket hang = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try {
					while (true) {
						held.add(hang.accept());
					}
				} catch (IOException closed) {
				}
			}).start();
			step.run();
			long end = System.currentTimeMillis() + 15000;
			while (held.size() < requests && System.currentTimeMillis() < end) {
				Thread.sleep(20);
			}
		}
		for (Socket s : held) {
			s.close();
		}
		Thread.sleep(500);
		idle();
		server = ReplacementServer.start(port);
	}

	protected Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper (and its delayed tasks, in small steps) until the condition holds. */
	protected void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pulls the list to its last row, as a fling to the bottom does. */
	protected void scrollToEnd(final ListView lv) {
		lv.setSelection(lv.getCount() - 1 - lv.getFooterViewsCount());
		waitUntil("scrolled", () -> lv.getLastVisiblePosition() == lv.getCount() - 1);
		((PullListView) lv).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idle();
	}

	protected <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent(app(), cls));
	}

	/** The next activity that the given one started, opened as the system would open it. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(expected.getSimpleName() + " was not started", next);
		if (!expected.getName().equals(next.getComponent().getClassName())) {
			fail("started " + next.getComponent().getClassName() + ", not " + expected.getName());
		}
		return open(expected, next);
	}

	protected void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
		v.performClick();
		idle();
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Logs in through the login screen, as a user would; the seed user is demo / demo123. */
	protected void logIn(String user, String password) {
		LoginActivity login = open(LoginActivity.class);
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		click(login, R.id.login);
		waitUntil("login", () -> login.isFinishing());
	}

	protected void logIn() {
		logIn("demo", "demo123");
	}

	/** The activity a tab of the launcher shows now. */
	protected Activity currentTab(TabActivity home) {
		return home.getLocalActivityManager().getCurrentActivity();
	}

	/** All texts a view tree shows, in order. */
	protected static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
