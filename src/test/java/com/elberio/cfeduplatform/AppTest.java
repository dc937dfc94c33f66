package com.elberio.cfeduplatform;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.ClientHttpApi.HttpApiCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/** Runs the app under Robolectric against the stub server (started once, reset before each test). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static {
		String host = StubServer.start();
		System.setProperty("cfedu.host", host);
		System.setProperty("cfedu.update.host", host);
	}

	@Before
	public void resetServerAndUseWifi() {
		StubServer.reset();
		// the app's cache of replies is a static that outlives a test: each test starts as a fresh install
		HttpApiCache.getInstance(RuntimeEnvironment.getApplication()).clearAppwenjian("");
		// AppContext.getNetworkType counts Wi-Fi as online; Robolectric's default mobile network has no APN
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Lets the test's background requests end within it, so that none answers into the next test's start:
	 * the pool has to stay idle over several turns of the main looper, as a turn may start another request.
	 */
	@After
	public void finishBackgroundRequests() {
		ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		int[] idleTurns = {0};
		waitFor(() -> (idleTurns[0] = requests.getActiveCount() == 0 && requests.getQueue().isEmpty() ? idleTurns[0] + 1 : 0) > 5);
	}

	/** Logs in on the login screen as a user does, and waits until it opens Frist_Interface: the intent that opens it. */
	public static Intent logIn(String name, String password) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) main.findViewById(R.id.login_name_editText1)).setText(name);
		((EditText) main.findViewById(R.id.login_password_editText)).setText(password);
		main.findViewById(R.id.textView_login).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		// taken off the started activities, or a test's getNextStartedActivity gets it once the rest are read
		return shadowOf(main).getNextStartedActivity();
	}

	/** Runs the main looper until the condition holds (background requests run on real threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What an address that the app was handed serves. */
	public static byte[] served(String address) throws IOException {
		try (InputStream in = new URL(address).openStream()) {
			return in.readAllBytes();
		}
	}

	/** The texts of the visible TextViews under view, in order. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() == 0) {
				text = ((TextView) view).getHint();
			}
			if (text != null && text.length() > 0) {
				out.append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}
}
