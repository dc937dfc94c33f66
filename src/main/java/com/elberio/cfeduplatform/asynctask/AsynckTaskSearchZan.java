/*
 * Toggles the praise state of one MicroblogUser's post and updates that row's icon and count. The
 * network call Dopraise runs in doInBackground with the jid and Uid preferences and the post's
 * weibo id. Its JSON reply is parsed into a ResultDel. onPostExecute applies the change only when
 * that result has status "1". It flips the user's ispraised flag, swaps the icon to match, and
 * copies the returned count into both the user and the count text. praiseRL is made clickable
 * again at the end, whatever the outcome.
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
import com.elberio.cfeduplatform.function.weibo.adapter.SeUserListAdapter;
import com.elberio.cfeduplatform.util.Util;

public class AsynckTaskSearchZan extends AsyncTask<String, Message, Message> {
    private AppContext mAppContext;
    Context context;
    ImageView zan;
    MicroblogUser user;
    ResultDel resultp;
    SeUserListAdapter adapter;
    TextView praise_num;
    RelativeLayout praiseRL;

    Handler handler;

    public AsynckTaskSearchZan(SeUserListAdapter adapter, Context context, ImageView zan, MicroblogUser user, TextView praise_num, RelativeLayout praiserl) {
        this.context = context;
        this.zan = zan;
        this.user = user;
        this.adapter = adapter;
        this.praise_num = praise_num;
        this.praiseRL = praiserl;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Message... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected Message doInBackground(String... strings) {
        Message msg = new Message();
        try {

            // The application context is fetched inside the try, so this cast and all the steps
            // after it report failures through the generic catch. The context must also be a
            // MyBaseActivity to supply networkHandler.
            mAppContext = (AppContext) context.getApplicationContext();
            String response = mAppContext.Dopraise(mAppContext, Util.getstrPrefarence(context, "jid", ""), Util.getstrPrefarence(context, "Uid", ""), user.getWeibo_id(), ((MyBaseActivity) context).networkHandler);
            // resultp is kept in a field as well as in msg.obj, because onPostExecute reads its
            // status and count from the field.
            resultp = JSONObject.parseObject(response, ResultDel.class);
            msg.obj = resultp;
            msg.what = 1;
        } catch (Exception e) {
            e.printStackTrace();
            msg.what = -1;
            msg.obj = e;
        }
        return msg;
    }

    @Override
    protected void onPostExecute(Message msg) {
        super.onPostExecute(msg);
        // If resultp parsed to null, obj is null and nothing changes but the clickable reset.
        if (msg.obj != null) {
            if (msg.what == 1) {
                // Only status "1" changes anything. Any other status leaves the icon, the flag and
                // the count as they were, and no message is shown.
                if ("1".equals(resultp.getStatus())) {
                    // For example, a user with ispraised "1" gets the incondianzanzhove icon and
                    // flag "0". Any other value, including "0", gets the incondianzan icon and
                    // "1". getIspraised must not return null, because equals is called on its
                    // result.
                    if (user.getIspraised().equals("1")) {
                        zan.setImageResource(R.drawable.incondianzanzhove);
                        user.setIspraised("0");
                    } else {
                        zan.setImageResource(R.drawable.incondianzan);
                        user.setIspraised("1");
                    }
                    // The count from the reply replaces the local value rather than being added to
                    // or subtracted from it, so the row shows the server's number.
                    user.setPreised(resultp.getNum());
                    praise_num.setText(resultp.getNum());
                }
            } else if (msg.what == -1) {
                // Shows a fixed failure text through Util.showMsg, and only when the background
                // work threw.
                Util.showMsg(context, "操作失败");
            }
        }
        // The row becomes clickable again after success, failure or no reply.
        praiseRL.setClickable(true);
    }
}
