/*
 * Likes or unlikes one microblog post off the UI thread, then updates the like icon and count.
 * doInBackground sends the stored jid and Uid and the post's weibo id through AppContext.Dopraise,
 * and parses the reply into a ResultDel. That result is kept both in the resultp field and in the
 * Message. onPostExecute reads the field and, only on status "1", flips the user's ispraised flag
 * and icon and shows the count the server returned. praiseRL is made clickable again in every
 * case.
 */
package com.elberio.cfeduplatform.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.MyBaseActivity;
import com.elberio.cfeduplatform.entity.MicroblogUser;
import com.elberio.cfeduplatform.entity.ResultDel;
import com.elberio.cfeduplatform.function.weibo.adapter.MicroblogAllAdapter;
import com.elberio.cfeduplatform.util.Util;

/**
 * 微博点赞的异步任务
 */
public class AsynckTaskZan extends AsyncTask<String, Message, Message> {
	Context context;// 上下文
	MicroblogUser user;// 用户
	ImageView zan;// 点赞的图
	MicroblogAllAdapter adapter;
	TextView praise_num;
	private AppContext mAppContext;
	Handler handler;
	ResultDel resultp;
	RelativeLayout praiseRL;

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文
	 * @param praise_num
	 *            点赞
	 * @param user
	 *            用户
	 * @param zan
	 *            点赞的图
	 */
	public AsynckTaskZan(MicroblogAllAdapter adapter, Context context,
			ImageView zan, MicroblogUser user, TextView praise_num,RelativeLayout praiserl) {
		this.context = context;
		this.zan = zan;
		this.user = user;
		this.adapter = adapter;
		this.praise_num = praise_num;
		this.praiseRL = praiserl;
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
			str = mAppContext.Dopraise(mAppContext,
					Util.getstrPrefarence(context, "jid", ""),
					Util.getstrPrefarence(context, "Uid", ""),
					user.getWeibo_id(),
					((MyBaseActivity) context).networkHandler);
			// onPostExecute reads this field rather than msg.obj; both hold the same object.
			resultp = JSONObject.parseObject(str, ResultDel.class);
			msg.obj = resultp;
			msg.what = 1;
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
			if (msg.what == 1) {
				// Only status "1" counts as success; any other status leaves the icon, flag and
				// count as they were, with no message.
				if ("1".equals(resultp.getStatus())) {
					// 点赞状态更改
					if (user.getIspraised().equals("1")) {// 取消点赞
						zan.setImageResource(R.drawable.incondianzanzhove);
						user.setIspraised("0");
					} else {// 点赞
						zan.setImageResource(R.drawable.incondianzan);
						user.setIspraised("1");
					}
					// The count is the server's num string, not a local plus or minus one, so the
					// model and the label show the same value.
					user.setPreised(resultp.getNum());
					// 点赞数量更改
					praise_num.setText(resultp.getNum());
				}
			} else if (msg.what == -1) {
				// Reached when the cast, the network call or the parse threw; the like state is
				// left unchanged.
				Util.showMsg(context, "操作失败");
			}
		}
		// An empty or missing reply (offline, or a failed request) gives no result, and the
		// praise may still be tried again.
		praiseRL.setClickable(true);
	}
}
