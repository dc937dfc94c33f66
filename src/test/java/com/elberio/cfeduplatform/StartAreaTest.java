/*
 * Tests project switching, the About screen's version check and update download, and the two
 * broadcast receivers. home() logs in and builds the home screen from the intent that login
 * returns, so the login's project list is handed over. One test builds home without that intent to
 * show that the saved projects are used instead. The update path needs a fixed order: a splash run
 * sets the new_version preference, the download folder is recomputed, a created UpLoaderService is
 * registered for binding, and then About's confirmed dialog downloads the package and starts the
 * installer.
 */
package com.elberio.cfeduplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;

import com.elberio.cfeduplatform.Activity.Chagejid;
import com.elberio.cfeduplatform.Activity.Correlation;
import com.elberio.cfeduplatform.Activity.Frist_Interface;
import com.elberio.cfeduplatform.Activity.ScreenSplashActivity;
import com.elberio.cfeduplatform.entity.Jiaarr;
import com.elberio.cfeduplatform.receiver.BroadCastReceive;
import com.elberio.cfeduplatform.receiver.ConnectChangeReceiver;
import com.elberio.cfeduplatform.service.UpLoaderService;
import com.elberio.cfeduplatform.update.MyConstant;
import com.elberio.cfeduplatform.util.Constant;
import com.elberio.cfeduplatform.util.SDCardUtils;
import com.elberio.cfeduplatform.util.Util;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Switching the project, About with the app update, and the network receivers. */
public class StartAreaTest extends AppTest {
	/**
	 * Used for preferences, service binding, broadcasts and the started-activity queue.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Logs in as the student: the home screen that login opens, with the projects that it hands over. */
	private static Frist_Interface home() {
		// logIn returns the intent that opens the home screen, carrying the login's project list.
		return Robolectric.buildActivity(Frist_Interface.class, logIn("student@example.com", "123456")).setup().get();
	}

	private static Correlation about() {
		Frist_Interface home = home();
		home.findViewById(R.id.first_about).performClick();
		// The About tile's intent is checked and built through CoursesTest.open.
		return CoursesTest.open(Correlation.class, shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void choosingAProjectStoresItForTheNextScreens() {
		Frist_Interface home = home();
		home.findViewById(R.id.first_changejid).performClick();
		Chagejid chagejid = CoursesTest.open(Chagejid.class, shadowOf(home).getNextStartedActivity());
		ListView list = (ListView) chagejid.findViewById(R.id.list_listView1);
		// The student belongs to 2 projects; index 1 is the one with jid 31.
		assertEquals(2, list.getAdapter().getCount());
		list.getAdapter().getView(1, null, list).findViewById(R.id.RelativeLayout1).performClick();
		// The choice is written to the "jid" and "jname" preferences that later screens read, and
		// the chooser then finishes.
		assertEquals("31", Util.getstrPrefarence(app, "jid", ""));
		assertEquals("样例外语培训中心", Util.getstrPrefarence(app, "jname", ""));
		assertTrue(chagejid.isFinishing());
	}

	@Test
	public void theProjectsThatLoginListsHaveTheirLogosOnTheServer() throws Exception {
		Frist_Interface home = home();
		home.findViewById(R.id.first_changejid).performClick();
		ListView list = (ListView) CoursesTest.open(Chagejid.class, shadowOf(home).getNextStartedActivity())
				.findViewById(R.id.list_listView1);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Jiaarr project = (Jiaarr) list.getAdapter().getItem(i);
			// Each logo URL is built from the stub host and the project's jid.
			assertEquals("http://" + StubServer.host() + "/public/logo/" + project.getJid() + ".png", project.getLogo());
			byte[] logo = served(project.getLogo());
			// The bytes served must decode to an image, not just exist.
			assertNotNull(BitmapFactory.decodeByteArray(logo, 0, logo.length));
		}
	}

	@Test
	public void withoutTheLoginListChagejidListsTheSavedProjects() {
		logIn("student@example.com", "123456");
		// as the splash opens it when the password is remembered: without the login's list
		Frist_Interface home = Robolectric.buildActivity(Frist_Interface.class).setup().get();
		home.findViewById(R.id.first_changejid).performClick();
		ListView list = (ListView) CoursesTest.open(Chagejid.class, shadowOf(home).getNextStartedActivity())
				.findViewById(R.id.list_listView1);
		// A set, so the check ignores the order in which the saved projects are listed.
		HashSet<String> jids = new HashSet<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			jids.add(((Jiaarr) list.getAdapter().getItem(i)).getJid());
		}
		assertEquals(Set.of("25", "31"), jids);
	}

	@Test
	public void aboutSaysTheVersionIsTheLatestWithoutAnUpdate() {
		Correlation about = about();
		// trim() drops the line break that texts() appends.
		assertEquals(MyConstant.VERSION_NUM, texts(about.findViewById(R.id.text_service)).trim());
		// Unlike updateFromAbout, no splash check runs first, so About reports no update.
		about.findViewById(R.id.commentRelativeLayout).performClick();
		assertEquals("已是最新版本!", ShadowToast.getTextOfLatestToast());
	}

	/** The splash screen finds the stub server's newer release; About downloads it once confirmed: the installer it opens. */
	private Intent updateFromAbout() {
		Robolectric.buildActivity(ScreenSplashActivity.class).setup();
		// The version check is asynchronous; About relies on this flag being set first.
		waitFor(() -> Util.getPrefarence(app, "new_version", false));
		// computed once a process from the storage root, which Robolectric changes with each test
		MyConstant.dirName = SDCardUtils.getFilePath(app) + Constant.FILE_PATH;
		// bindService from About is answered with this instance's binder, so the download runs in
		// the test process.
		UpLoaderService service = Robolectric.buildService(UpLoaderService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpLoaderService.class),
				service.onBind(null));
		about().findViewById(R.id.commentRelativeLayout).performClick();
		// The download starts only after the confirm button on the dialog is clicked.
		ShadowDialog.getLatestDialog().findViewById(R.id.publicdialog_confirmok).performClick();
		// peek leaves the intent queued so it can be returned.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void aboutDownloadsTheNewerPackageAndOpensItsInstaller() throws Exception {
		Intent install = updateFromAbout();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(SDCardUtils.getFilePath(app) + Constant.FILE_PATH + "CFEduPlatform.apk");
		assertEquals("stand-in package of release V1.2.009", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
		// The installer is pointed at the file that was just written.
		assertEquals(install.getData().getPath(), apk.getPath());
	}

	@Test
	public void aSecondUpdateInOneRunOpensTheInstallerOnceAgain() {
		// a package of several 4 KB chunks
		StubServer.data().getJSONObject("files").put("/public/apk/CFEduPlatform_V1.2.009.apk", "x".repeat(10000));
		File apk = new File(SDCardUtils.getFilePath(app) + Constant.FILE_PATH + "CFEduPlatform.apk");
		// Each run must start exactly one installer and write the whole file, including the run
		// after a completed download.
		for (int run = 0; run < 2; run++) {
			assertEquals(Intent.ACTION_VIEW, updateFromAbout().getAction());
			waitFor(() -> apk.length() == 10000);
			// A second queued intent would mean the installer was started twice.
			assertNull(shadowOf(app).getNextStartedActivity());
		}
	}

	@Test
	public void receiversPostTheirCodesToTheRegisteringScreen() {
		List<Integer> codes = new ArrayList<Integer>();
		// Records each message's what code in arrival order on the main looper.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				codes.add(msg.what);
			}
		};
		IntentFilter network = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// The receivers get the handler in their constructors, so their codes go to whichever
		// screen registered them.
		app.registerReceiver(new ConnectChangeReceiver(handler, app), network);
		IntentFilter app_actions = new IntentFilter("com.elberio.cfedu.refreshcount");
		app_actions.addAction("com.elberio.cfedu.logout");
		app.registerReceiver(new BroadCastReceive(app, handler), app_actions);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		app.sendBroadcast(new Intent("com.elberio.cfedu.refreshcount"));
		app.sendBroadcast(new Intent("com.elberio.cfedu.logout"));
		// Sending only queues the deliveries; idling runs them and the handler's messages.
		shadowOf(Looper.getMainLooper()).idle();
		// One code for each broadcast, in sending order.
		assertEquals(List.of(101, 202, 601), codes);
	}
}
