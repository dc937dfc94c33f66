package com.elberio.cfeduplatform.util;

import android.app.Activity;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.ClientHttpApi.Url;
import com.elberio.cfeduplatform.asynctask.AsyncBitmapLoader;
import com.elberio.cfeduplatform.asynctask.AsyncBitmapLoader.ImageCallBack;
import com.elberio.cfeduplatform.entity.UserJobEntity;
import com.elberio.cfeduplatform.view.AutoListView;
import com.elberio.cfeduplatform.view.ChartView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers shared by the screens: preferences (all in one file), messages, network checks and a
 * few view and file utilities.
 */
public class Util {

	private static final String PREFS = "cfeduplatform";

	/**
	 * Where Dosaveweibo goes after posting: "1" back to WeiboActivity, "2" back to Topic.
	 */
	public static String type = "1";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void savePrefarence(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getPrefarence(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void saveStrPreference(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static String getstrPrefarence(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void delstrPrefarence(Context context, String key) {
		prefs(context).edit().remove(key).commit();
	}

	public static void saveSetPrefarence(Context context, String key, Set<String> value) {
		prefs(context).edit().putStringSet(key, value).commit();
	}

	/**
	 * A copy of the stored set, or null when nothing is stored under key.
	 */
	public static HashSet<String> getSetPrefarence(Context context, String key) {
		Set<String> set = prefs(context).getStringSet(key, null);
		return set == null ? null : new HashSet<String>(set);
	}

	/**
	 * Unread count for key ("atme", "weibo_comment") in the current group, stored by
	 * resetUnReadCount under key + "_" + jid; 0 when none is stored.
	 */
	public static int mesnoticeByKey(Context context, String key) {
		String jid = getstrPrefarence(context, "jid", "0");
		return getIntFromString(getstrPrefarence(context, key + "_" + jid, "0"));
	}

	/**
	 * Sets the unread count for key in group jid back to 0, once its list has been seen.
	 */
	public static void resetUnReadCount(Context context, String key, int jid) {
		saveStrPreference(context, key + "_" + jid, "0");
	}

	/**
	 * Sends what and obj to handler; a null handler gets nothing.
	 */
	public static void msg(Handler handler, int what, Object obj) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(what, obj));
		}
	}

	/**
	 * Ends the list's pending refresh (state 0) or load-more (state 1) and reports how many rows
	 * came, which decides whether the footer offers more.
	 */
	public static void alterListViewState(int state, int size, AutoListView listView) {
		if (state == 0) {
			listView.onRefreshComplete();
		} else if (state == 1) {
			listView.onLoadComplete();
		}
		listView.setResultSize(size);
	}

	public static void showMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Asks whether to open the network settings, and opens them on confirm. PublicDialog is a
	 * system alert, so an application context works too.
	 */
	public static void setNetworkMethod(final Context context) {
		PublicDialog dialog = new PublicDialog(context, "网络不可用，是否进行设置？", "设置", "取消", false, 2);
		dialog.showDialog(new PublicDialog.DialogCallBack1() {
			@Override
			public void confirm() {
				Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}

			@Override
			public void cancle() {
			}
		});
	}

	/**
	 * Starts cls; from a context that is not an activity it starts in a new task.
	 */
	public static void intent(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * True when className is the activity on top of the running task.
	 */
	public static boolean isTopActivy(Context context, String className) {
		android.app.ActivityManager am = (android.app.ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> tasks = am.getRunningTasks(1);
		return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
				&& className.equals(tasks.get(0).topActivity.getClassName());
	}

	/**
	 * Opens a downloaded file, external storage root + Constant.FILE_PATH + fileName, in an app
	 * chosen by its extension.
	 */
	public static void openFile(Context context, String fileName) {
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ Constant.FILE_PATH + fileName);
		String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), mime == null ? "*/*" : mime);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			showMsg(context, "没有可以打开该文件的应用");
		}
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isEmail(String str) {
		return str != null && str.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/**
	 * An 11-digit mainland mobile number, e.g. 13812345678.
	 */
	public static boolean isPhoneNumber(String str) {
		return str != null && str.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * A microblog post's media address: its text from the last "http://" on, or the whole text
	 * when it holds none.
	 */
	public static String mediaUrl(String picurl) {
		int i = picurl.lastIndexOf("http://");
		return i >= 0 ? picurl.substring(i) : picurl;
	}

	/**
	 * The first whole number in str, e.g. "300px" gives 300 and "12.5" gives 12; 0 when there is
	 * none.
	 */
	public static int getIntFromString(String str) {
		if (str == null) {
			return 0;
		}
		Matcher m = Pattern.compile("\\d+").matcher(str);
		return m.find() ? Integer.parseInt(m.group()) : 0;
	}

	/**
	 * Shortens text so that it fits one line beside the user name: name and text together keep at
	 * most 12 characters, and the text at least 4, with "..." marking a cut. Null gives "".
	 */
	public static String getSubString(String text, String uname) {
		if (text == null) {
			return "";
		}
		int max = Math.max(4, 12 - (uname == null ? 0 : uname.length()));
		return text.length() <= max ? text : text.substring(0, max) + "...";
	}

	/**
	 * The items of an array resource as text: type 1 reads a string-array, any other type an
	 * integer-array.
	 */
	public static List<String> getListFromResource(Context context, int resId, int type) {
		List<String> list = new ArrayList<String>();
		if (type == 1) {
			for (String s : context.getResources().getStringArray(resId)) {
				list.add(s);
			}
		} else {
			for (int i : context.getResources().getIntArray(resId)) {
				list.add(String.valueOf(i));
			}
		}
		return list;
	}

	/**
	 * Decodes an image from assets; null when it is missing or unreadable.
	 */
	public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
		InputStream is = null;
		try {
			is = context.getResources().getAssets().open(fileName);
			return BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Shows the signed-in user's avatar (the "pic" preference under Url.userInfo) as a round
	 * 70x70 image, at once when cached and through the loader's callback otherwise.
	 */
	public static void showUserImg(Context context, ImageView imageView, AsyncBitmapLoader loader,
			boolean reload) {
		Bitmap bitmap = loader.loadBitmap(imageView,
				Url.userInfo + getstrPrefarence(context, "pic", ""), new ImageCallBack() {
					@Override
					public void imageLoad(ImageView view, Bitmap bitmap) {
						view.setImageBitmap(ImageUtils.toRoundBitmap(bitmap));
					}
				}, 70, 70, reload);
		if (bitmap != null) {
			imageView.setImageBitmap(ImageUtils.toRoundBitmap(bitmap));
		}
	}

	/**
	 * Draws the user's learning time in chartView and puts it in layout. The entity's list is a
	 * JSON object from day label to time, e.g. {"05-01":30,"05-02":45}, drawn in that order; the
	 * Y axis has six ticks in steps that fit the largest value.
	 */
	public static void createLineChart(UserJobEntity jobEntity, ChartView chartView,
			RelativeLayout layout) {
		List<String> days = new ArrayList<String>();
		List<Float> values = new ArrayList<Float>();
		try {
			JSONObject obj = JSON.parseObject(jobEntity.getList(), Feature.OrderedField);
			if (obj != null) {
				for (Map.Entry<String, Object> entry : obj.entrySet()) {
					days.add(entry.getKey());
					values.add(Float.parseFloat(String.valueOf(entry.getValue())));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		float[] data = new float[values.size()];
		float max = 0;
		for (int i = 0; i < data.length; i++) {
			data[i] = values.get(i);
			max = Math.max(max, data[i]);
		}
		int step = Math.max(1, (int) Math.ceil(max / 5));
		String[] yLabels = new String[6];
		for (int i = 0; i < yLabels.length; i++) {
			yLabels[i] = String.valueOf(step * i);
		}
		chartView.SetInfo(days.toArray(new String[days.size()]), yLabels, data, "学习时长");
		if (chartView.getParent() != layout) {
			if (chartView.getParent() != null) {
				((ViewGroup) chartView.getParent()).removeView(chartView);
			}
			layout.addView(chartView);
		}
		chartView.invalidate();
	}

	/**
	 * Confirms, then deletes post (or forward) wid of uid in group jid off the UI thread, and
	 * sends handler what 1 with the ResultDel (null on failure) and arg2 = position.
	 */
	public static void Tdialog(final AppContext appContext, Context context, final String wid,
			final String uid, final String jid, final int position, final Handler handler) {
		confirmDelete(context, new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage(1, appContext.Delweibo(appContext, jid, uid, wid, handler));
				msg.arg2 = position;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Like Tdialog for comment comid under post wid, answered with what 2.
	 */
	public static void Cdialog(final AppContext appContext, Context context, final String wid,
			final String uid, final String jid, final String comid, final int position,
			final Handler handler) {
		confirmDelete(context, new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage(2, appContext.DelCom(appContext, jid, uid, wid, comid, handler));
				msg.arg2 = position;
				handler.sendMessage(msg);
			}
		});
	}

	private static void confirmDelete(Context context, final Runnable delete) {
		PublicDialog dialog = new PublicDialog(context, "确定要删除吗？", "确定", "取消", false, 2);
		dialog.showDialog(new PublicDialog.DialogCallBack1() {
			@Override
			public void confirm() {
				new Thread(delete).start();
			}

			@Override
			public void cancle() {
			}
		});
	}
}
