/*
 * Follows or unfollows a user shown in search results, choosing the request from the label text on
 * screen rather than from a stored flag. "+关注" or "未关注" sends a follow with an empty type; "已关注"
 * or "互相关注" sends a cancel with a single-space type. The reply's tmpy code sets isfollow, the
 * label and the background colour, after which the adapter is refreshed and fl is clickable again.
 * doInBackground catches nothing, so onPostExecute, including the re-enabling of fl, runs only
 * when the call and the parse finish without an exception.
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
import com.elberio.cfeduplatform.entity.MicroblogUser;
import com.elberio.cfeduplatform.entity.ResultFans;
import com.elberio.cfeduplatform.function.weibo.adapter.SeUserListAdapter;
import com.elberio.cfeduplatform.util.Util;

/**
 * 关注取消的异步任务
 */
public class AsynckattentionSearch extends AsyncTask<String, Message, Message> {
	Context context;// 上下文
	MicroblogUser user;// 用户
	SeUserListAdapter adapter;
	TextView state;
	FrameLayout fl;
	private AppContext mAppContext;
	Handler handler;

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
	public AsynckattentionSearch(SeUserListAdapter adapter, Context context,
			TextView state, FrameLayout fl, MicroblogUser user) {
		this.context = context;
		this.user = user;
		this.adapter = adapter;
		this.state = state;
		this.fl = fl;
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
		mAppContext = (AppContext) context.getApplicationContext();
		String str = null;
		// The label must be exactly one of the four strings. Any other text sends nothing, leaves
		// str null and yields a null ResultFans.
		if (state.getText().equals("+关注") || state.getText().equals("未关注")) {
			str = mAppContext.Isattention(mAppContext,
					Util.getstrPrefarence(context, "jid", ""),
					Util.getstrPrefarence(context, "Uid", ""), user.getUid(),
					"", ((MyBaseActivity) context).networkHandler);
		} else if (state.getText().equals("已关注")
				|| state.getText().equals("互相关注")) {
			str = mAppContext.Cancelattention(mAppContext,
					Util.getstrPrefarence(context, "jid", ""),
					Util.getstrPrefarence(context, "Uid", ""), user.getUid(),
					" ", ((MyBaseActivity) context).networkHandler);
		}
		ResultFans fans = JSONObject.parseObject(str, ResultFans.class);
		Message msg = new Message();
		msg.what = 2;
		msg.obj = fans;
		return msg;
	}

	/**
	 * 加载结束
	 */
	@Override
	protected void onPostExecute(Message msg) {
		super.onPostExecute(msg);
		if (msg.what == 2) {
			ResultFans fans = (ResultFans) msg.obj;
			// A null reply skips the state change, but the adapter is still refreshed and fl
			// re-enabled.
			if (fans != null) {
				String tmpy = fans.getTmpy();
				// "2".equals(tmpy)已关注
				if ("2".equals(tmpy)) {
					user.setIsfollow("2");
					state.setText("已关注");
					fl.setBackgroundResource(R.color.select_text_color);
				} else if ("3".equals(tmpy)) {// "3".equals(tmpy)关注
					user.setIsfollow("3");
					state.setText("+关注");
					fl.setBackgroundResource(R.color.select_text_color);
				} else if ("1".equals(tmpy)) {// "1".equals(tmpy)互相关注
					user.setIsfollow("1");
					state.setText("互相关注");
					fl.setBackgroundResource(R.color.fans);
				} else if ("0".equals(tmpy)) {// "0".equals(tmpy)未关注
					user.setIsfollow("0");
					state.setText("未关注");
					fl.setBackgroundResource(R.color.fans);
				}
			}
			adapter.notifyDataSetChanged();
		}
		fl.setClickable(true);
	}
}
