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
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;

import com.elberio.cfeduplatform.Activity.Chagejid;
import com.elberio.cfeduplatform.Activity.Correlation;
import com.elberio.cfeduplatform.Activity.Frist_Interface;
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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Switching the project, About with the app update, and the network receivers. */
public class StartAreaTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static Jiaarr project(String jid, String name) {
		Jiaarr jiaarr = new Jiaarr();
		jiaarr.setJid(jid);
		jiaarr.setName(name);
		return jiaarr;
	}

	@Test
	public void choosingAProjectStoresItForTheNextScreens() {
		ArrayList<Jiaarr> array = new ArrayList<Jiaarr>();
		array.add(project("25", "示例职业教育学院"));
		array.add(project("31", "样例外语培训中心"));
		Util.saveStrPreference(app, "jname", "示例职业教育学院");
		Frist_Interface home = Robolectric.buildActivity(Frist_Interface.class,
				new Intent(app, Frist_Interface.class).putExtra("array", array)).setup().get();
		home.findViewById(R.id.first_changejid).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		Chagejid chagejid = Robolectric.buildActivity(Chagejid.class, next).setup().get();
		ListView list = (ListView) chagejid.findViewById(R.id.list_listView1);
		assertEquals(2, list.getAdapter().getCount());
		list.getAdapter().getView(1, null, list).findViewById(R.id.RelativeLayout1).performClick();
		assertEquals("31", Util.getstrPrefarence(app, "jid", ""));
		assertEquals("样例外语培训中心", Util.getstrPrefarence(app, "jname", ""));
		assertTrue(chagejid.isFinishing());
	}

	@Test
	public void withoutTheLoginListChagejidListsTheSavedProjects() {
		HashSet<String> jall = new HashSet<String>();
		jall.add("25/示例职业教育学院/120");
		Util.saveSetPrefarence(app, "jall", jall);
		Chagejid chagejid = Robolectric.buildActivity(Chagejid.class).setup().get();
		ListView list = (ListView) chagejid.findViewById(R.id.list_listView1);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("25", ((Jiaarr) list.getAdapter().getItem(0)).getJid());
	}

	@Test
	public void aboutSaysTheVersionIsTheLatestWithoutAnUpdate() {
		Correlation about = Robolectric.buildActivity(Correlation.class).setup().get();
		assertEquals(MyConstant.VERSION_NUM, texts(about.findViewById(R.id.text_service)).trim());
		about.findViewById(R.id.commentRelativeLayout).performClick();
		assertEquals("已是最新版本!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutDownloadsTheNewerPackageAndOpensItsInstaller() throws Exception {
		Util.savePrefarence(app, "new_version", true); // as the splash screen's check stores it
		// computed once a process from the storage root, which Robolectric changes with each test
		MyConstant.dirName = SDCardUtils.getFilePath(app) + Constant.FILE_PATH;
		UpLoaderService service = Robolectric.buildService(UpLoaderService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpLoaderService.class),
				service.onBind(null));
		Correlation about = Robolectric.buildActivity(Correlation.class).setup().get();
		about.findViewById(R.id.commentRelativeLayout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.publicdialog_confirmok).performClick();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(SDCardUtils.getFilePath(app) + Constant.FILE_PATH + "CFEduPlatform.apk");
		assertEquals("stand-in package of release V1.2.009", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
		assertEquals(install.getData().getPath(), apk.getPath());
	}

	@Test
	public void aSecondUpdateInOneRunOpensTheInstallerOnceAgain() {
		// a package of several 4 KB chunks
		StubServer.data().getJSONObject("files").put("/public/apk/CFEduPlatform_V1.2.009.apk", "x".repeat(10000));
		MyConstant.dirName = SDCardUtils.getFilePath(app) + Constant.FILE_PATH;
		File apk = new File(MyConstant.dirName + "CFEduPlatform.apk");
		for (int run = 0; run < 2; run++) {
			Util.savePrefarence(app, "new_version", true);
			UpLoaderService service = Robolectric.buildService(UpLoaderService.class).create().get();
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpLoaderService.class),
					service.onBind(null));
			Correlation about = Robolectric.buildActivity(Correlation.class).setup().get();
			about.findViewById(R.id.commentRelativeLayout).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.publicdialog_confirmok).performClick();
			waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
			waitFor(() -> apk.length() == 10000);
			assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
			assertNull(shadowOf(app).getNextStartedActivity());
		}
	}

	@Test
	public void receiversPostTheirCodesToTheRegisteringScreen() {
		List<Integer> codes = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				codes.add(msg.what);
			}
		};
		IntentFilter network = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		app.registerReceiver(new ConnectChangeReceiver(handler, app), network);
		IntentFilter app_actions = new IntentFilter("com.elberio.cfedu.refreshcount");
		app_actions.addAction("com.elberio.cfedu.logout");
		app.registerReceiver(new BroadCastReceive(app, handler), app_actions);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		app.sendBroadcast(new Intent("com.elberio.cfedu.refreshcount"));
		app.sendBroadcast(new Intent("com.elberio.cfedu.logout"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(101, 202, 601), codes);
	}
}
