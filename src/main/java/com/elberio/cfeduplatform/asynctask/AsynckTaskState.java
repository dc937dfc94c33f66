/*
 * Sends a follow or unfollow request for one user in a fans list off the UI thread, then shows the
 * server's answer in that row. doInBackground picks the request from the user's current isfollow
 * code: "0" or "3" follows and "1" or "2" cancels. It passes the stored jid and Uid preferences
 * and the type to AppContext, and wraps the parsed ResultFans in a Message. onPostExecute runs on
 * the UI thread and maps the returned tmpy code to the label, background colour and isfollow. For
 * type "1" it can instead remove the row, and it then refreshes the adapter. The context must be a
 * MyBaseActivity whose application is an AppContext, because both are cast without a check.
 */
package com.elberio.cfeduplatform.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.MyBaseActivity;
import com.elberio.cfeduplatform.entity.FansUser;
import com.elberio.cfeduplatform.entity.ResultDel;
import com.elberio.cfeduplatform.entity.ResultFans;
import com.elberio.cfeduplatform.function.weibo.adapter.FansAdapter;
import com.elberio.cfeduplatform.util.Util;

import java.util.ArrayList;

/**
 * 微博关注取消的异步任务
 */
public class AsynckTaskState extends AsyncTask<String, Message, Message> {
	Context context;// 上下文
	FansUser user;// 用户
	FansAdapter adapter;
	TextView state;
	FrameLayout fl;
	private AppContext mAppContext;
	Handler handler;
	/**
	 * Passed through to both requests, and it also decides how onPostExecute applies the reply
	 * ("2" or "1").
	 */
	String type;
	ResultDel resultp;
	ArrayList<FansUser> array;
	/**
	 * Index of user in array, read only when a type "1" reply removes the row.
	 */
	int position;

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文
	 * @param state
	 *            关注状态文字
	 * @param user
	 *            用户
	 */
	public AsynckTaskState(FansAdapter adapter, Context context,
			TextView state, FrameLayout fl, FansUser user, String type,
			ArrayList<FansUser> array, int position) {
		this.context = context;
		this.user = user;
		this.adapter = adapter;
		this.state = state;
		this.fl = fl;
		this.type = type;
		this.array = array;
		this.position = position;
	}

	/**
	 * 加载开始
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * 加载过程回调
	 */
	@Override
	protected void onProgressUpdate(Message... values) {
		super.onProgressUpdate(values);
	}

	/**
	 * 加载
	 */
	@Override
	protected Message doInBackground(String... s) {
		String str = null;
		Message msg = new Message();
		try {
			mAppContext = (AppContext) context.getApplicationContext();
			// A null isfollow throws here and ends in the catch as a failure. Any value outside
			// 0–3 sends no request and leaves str null.
			if (user.getIsfollow().equals("0") || user.getIsfollow().equals("3")) {
				str = mAppContext.Isattention(mAppContext,
						Util.getstrPrefarence(context, "jid", ""),
						Util.getstrPrefarence(context, "Uid", ""),
						user.getFid(), type, ((MyBaseActivity) context).networkHandler);
			} else if (user.getIsfollow().equals("1") || user.getIsfollow().equals("2")) {
				str = mAppContext.Cancelattention(mAppContext,
						Util.getstrPrefarence(context, "jid", ""),
						Util.getstrPrefarence(context, "Uid", ""),
						user.getFid(), type, ((MyBaseActivity) context).networkHandler);
			}
			// fastjson yields null for a null str, so msg.obj is null and onPostExecute skips
			// every update but re-enabling fl.
			ResultFans fans = JSONObject.parseObject(str, ResultFans.class);
			// The code 2 marks a parsed reply and -1 marks an exception. In the -1 case the
			// exception goes in obj, so the null check in onPostExecute still lets the failure
			// through to the toast.
			msg.what = 2;
			msg.obj = fans;
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = -1;
			msg.obj = e;
		}
		return msg;
	}

	/**
	 * 加载结束
	 */
	@Override
	protected void onPostExecute(Message msg) {
		super.onPostExecute(msg);
		if (msg.obj != null) {
			if (msg.what == 2) {
				ResultFans fans = (ResultFans) msg.obj;
				// Under type "2" each of the four codes updates the row in place. Under type "1"
				// any code except 1–3 removes the row; for example, tmpy "0" removes
				// array[position].
				if (type.equals("2")) {
					if ("1".equals(fans.getTmpy())) {
						state.setText(R.string.attention);
						user.setIsfollow("1");
						fl.setBackgroundResource(R.color.fans);
					} else if ("2".equals(fans.getTmpy())) {
						user.setIsfollow("2");
						state.setText("已关注");
						fl.setBackgroundResource(R.color.focus);
					} else if ("3".equals(fans.getTmpy())) {
						user.setIsfollow("3");
						state.setText("+关注");
						fl.setBackgroundResource(R.color.focus);
					} else if ("0".equals(fans.getTmpy())) {
						state.setText("未关注");
						user.setIsfollow("0");
						fl.setBackgroundResource(R.color.fans);
					}
				}else if (type.equals("1")) {
					if ("1".equals(fans.getTmpy())) {
						state.setText(R.string.attention);
						user.setIsfollow("1");
						fl.setBackgroundResource(R.color.fans);
					} else if ("2".equals(fans.getTmpy())) {
						user.setIsfollow("2");
						state.setText("已关注");
						fl.setBackgroundResource(R.color.focus);
					} else if ("3".equals(fans.getTmpy())) {
						user.setIsfollow("3");
						state.setText("+关注");
						fl.setBackgroundResource(R.color.focus);
					} else {
						// position must still be this user's index in array when the reply
						// arrives, since the list may have changed while the request ran.
						array.remove(position);
					}
				}
				// The adapter is refreshed after every parsed reply, even when an unknown code
				// changed nothing.
				adapter.notifyDataSetChanged();
			} else if (msg.what == -1) {
				// Failures from the casts, the network call or the parse land here; the row and
				// isfollow keep their old values.
				Util.showMsg(context, "操作失败");
			}
		}
		// Re-enabled on success, on failure and with no reply alike.
		fl.setClickable(true);
	}
}
