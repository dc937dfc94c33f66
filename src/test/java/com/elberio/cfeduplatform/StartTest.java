/*
 * Exercises the app's start: the splash screen's version check and delayed move to login, login's
 * checks and the state it saves, a push notification tapped while logged out, and the home
 * screen's unread badge. Screens are built one by one with Robolectric and chained by passing each
 * started intent into the next build. The main looper is idled or advanced by hand to run posted
 * work and timed delays.
 */
package com.elberio.cfeduplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.elberio.cfeduplatform.Activity.Frist_Interface;
import com.elberio.cfeduplatform.Activity.ScreenSplashActivity;
import com.elberio.cfeduplatform.function.weibo.activity.FindMe;
import com.elberio.cfeduplatform.sqlitebean.UserInfoBean;
import com.elberio.cfeduplatform.update.MyConstant;
import com.elberio.cfeduplatform.util.Util;

import java.time.Duration;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;

/** The app's start: splash with the update check, login, and the screen after login. */
public class StartTest extends AppTest {
	/**
	 * Used for preferences and broadcasts.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void splashChecksTheVersionAndOpensLoginAfterThreeSeconds() {
		ScreenSplashActivity splash = Robolectric.buildActivity(ScreenSplashActivity.class).setup().get();
		assertTrue(texts(splash.findViewById(R.id.mainlead_getinto)).contains("进入"));
		// the stub server's release is newer than VERSION_NUM
		waitFor(() -> Util.getPrefarence(context, "new_version", false));
		// Nothing starts before the delay has passed.
		assertNull(shadowOf(splash).getNextStartedActivity());
		// Advancing the clock by three seconds runs the delayed move to login.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void splashWithRememberedPasswordOpensFristInterfaceAtATap() {
		// The current version with a remembered password makes the splash skip login.
		Util.saveStrPreference(context, "login_count", MyConstant.VERSION_NUM);
		Util.savePrefarence(context, "rpasswd", true);
		ScreenSplashActivity splash = Robolectric.buildActivity(ScreenSplashActivity.class).setup().get();
		splash.findViewById(R.id.mainlead_getinto).performClick();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(Frist_Interface.class.getName(), next.getComponent().getClassName());
		// The init extra tells the home screen that it was opened without login's project list.
		assertTrue(next.getBooleanExtra("init", false));
	}

	private MainActivity login(String name, String password) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) main.findViewById(R.id.login_name_editText1)).setText(name);
		((EditText) main.findViewById(R.id.login_password_editText)).setText(password);
		// Does not wait for the server, so callers wait for its effects themselves.
		main.findViewById(R.id.textView_login).performClick();
		return main;
	}

	@Test
	public void loginRefusesEmptyFields() {
		login("", "");
		// Checked at once, so empty fields are refused before any request.
		assertEquals(context.getString(R.string.login_null_text), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginWithWrongPasswordShowsTheRefusal() {
		MainActivity main = login("student@example.com", "wrong");
		// The refusal comes from the server, so the toast arrives later.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户名或者密码错误，请重新输入！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		// A failed login saves no user id.
		assertEquals("", Util.getstrPrefarence(context, "Uid", ""));
	}

	@Test
	public void loginStoresTheUserAndOpensFristInterface() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) main.findViewById(R.id.login_name_editText1)).setText("student@example.com");
		((EditText) main.findViewById(R.id.login_password_editText)).setText("123456");
		// Ticking remember is stored as the rpasswd preference checked below.
		main.findViewById(R.id.textView1).performClick(); // remember the password
		main.findViewById(R.id.textView_login).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Frist_Interface.class.getName(), next.getComponent().getClassName());
		assertEquals("1001", Util.getstrPrefarence(context, "Uid", ""));
		// Login selects jid 25 as the current project and stores both project ids in "jall".
		assertEquals("25", Util.getstrPrefarence(context, "jid", ""));
		assertEquals(2, Util.getSetPrefarence(context, "jall").size());
		assertTrue(Util.getPrefarence(context, "rpasswd", false));
		// Login records one LitePal user row that holds the password.
		List<UserInfoBean> history = DataSupport.findAll(UserInfoBean.class);
		assertEquals(1, history.size());
		assertEquals("123456", history.get(0).getPassword());

		Frist_Interface home = Robolectric.buildActivity(Frist_Interface.class, next).setup().get();
		// The home built from login's intent shows the current project's name.
		assertTrue(texts(home.findViewById(R.id.study_interface)).contains("示例职业教育学院"));
	}

	@Test
	public void aPushOpenedWhileLoggedOutOpensItsScreenAfterLogin() {
		// Tapping a notification while logged out opens the login screen, carrying the push data
		// along.
		context.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"atmelist\",\"jid\":\"31\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		// The receiver starts login from the application context, not from an activity.
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login).setup().get();
		((EditText) main.findViewById(R.id.login_name_editText1)).setText("student@example.com");
		((EditText) main.findViewById(R.id.login_password_editText)).setText("123456");
		main.findViewById(R.id.textView_login).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		// The home screen built from login's intent opens the pushed screen at once.
		Frist_Interface home = Robolectric.buildActivity(Frist_Interface.class, shadowOf(main).getNextStartedActivity()).setup().get();
		Intent findMe = shadowOf(home).getNextStartedActivity();
		assertEquals(FindMe.class.getName(), findMe.getComponent().getClassName());
		// The pushed jid and a type of 2 reach FindMe with tag true.
		assertEquals("31/2/true", findMe.getStringExtra("jid") + "/" + findMe.getIntExtra("type", 0) + "/"
				+ findMe.getBooleanExtra("tag", false));
	}

	@Test
	public void fristInterfaceShowsTheUnreadCount() {
		Frist_Interface home = Robolectric.buildActivity(Frist_Interface.class).setup().get();
		// A message with what 200 and obj 3 on the public handler sets the unread count.
		home.handler.obtainMessage(200, 3).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("消息(3)", texts(home.findViewById(R.id.bottomMenu_infoTitle)).trim());
		// The message only updates the badge; the screen stays open.
		assertFalse(home.isFinishing());
	}
}
