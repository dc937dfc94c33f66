/*
 * Base screen for the app's activities. On create it registers itself with ActivityManager and
 * drops the window title, and on destroy it unregisters itself and cancels any pending start-time
 * lookup. baseHandler shows a "network unavailable" message when it gets a message whose what is
 * 100; async tasks in this package pass it to AppContext requests. getFreeStartTime looks up
 * free-course start info through AppContext on a background thread and keeps the returned
 * study-log id for getStudyLogId. reconnToast asks the user whether to log in again after the
 * account was used on another device.
 */
package com.elberio.cfeduplatform.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.RongClient;
import com.elberio.cfeduplatform.MainActivity;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseBaseInfoEntity;
import com.elberio.cfeduplatform.fullscreen.FullScreenActivity;
import com.elberio.cfeduplatform.util.ActivityManager;
import com.elberio.cfeduplatform.util.PublicDialog;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;

public class BaseActivity extends FullScreenActivity {
    public boolean FLAG = false;
    private String studyLogId;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, which is
     * the main thread, so the message is shown there even when a background request posts it.
     */
    public Handler baseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    Util.showMsg(BaseActivity.this, "网络不可用");
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets ActivityManager.finishAllActivity, used in reconnToast's cancel
        // branch, close this screen as well.
        ActivityManager.getActivityManager().addActivity(BaseActivity.this);
        // requestWindowFeature only works before content is added, so subclasses must call
        // super.onCreate before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getActivityManager().finishActivity(BaseActivity.this);
        // cancel(true) interrupts the background call if it is running and makes AsyncTask skip
        // onPostExecute, so the callback never touches a destroyed activity.
        if (getFreeStartTimeAsyncTask != null) {
            getFreeStartTimeAsyncTask.cancel(true);
            getFreeStartTimeAsyncTask = null;
        }
    }

    private void reconnToast(final Context context) {
        if (context != null) {
            // The dialog text asks whether to log in again because the account is logged in on
            // another device.
            final PublicDialog dialog = new PublicDialog(context, "您的账号已在其他设备上登录，是否重新登录？", "确定", "取消", false, 2);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consumes the first Back press so Back alone cannot dismiss the dialog
                    // without a choice.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        return true;
                    }

                    return false;
                }
            });
            dialog.showDialog(new PublicDialog.DialogCallBack1() {
                @Override
                public void confirm() {
                    // Confirm starts a new token request through RongClient for the same context.
                    RongClient rc = new RongClient(context);
                    rc.getToken(context, true, false);//确定
                }

                @Override
                public void cancle() {
                    // Cancel clears the saved login state: is_connect, cb and rpasswd become false
                    // and passwd becomes empty. It then closes every registered activity, opens
                    // MainActivity and finishes the context, which must be an Activity because of
                    // the cast.
                    Util.savePrefarence(context, "is_connect", false);//点击了取消
                    Util.saveStrPreference(context, "passwd", "");
                    Util.savePrefarence(context, "cb", false);
                    Util.savePrefarence(context, "rpasswd", false);
                    ActivityManager.getActivityManager().finishAllActivity();
                    Util.intent(context, MainActivity.class);
                    ((Activity) context).finish();
                }
            });
        }
    }

    /**
     * 从服务器获取的开始学习时间
     */
    private AsyncTask<Void, Void, Message> getFreeStartTimeAsyncTask;

    /**
     * Returns null until a getFreeStartTime task delivers a non-empty id; later results that are
     * null or empty keep the earlier value.
     */
    public String getStudyLogId() {
        return studyLogId;
    }

    /**
     * Each call replaces the field, so onDestroy cancels only the most recently started task.
     */
    public void getFreeStartTime(final AppContext appContext, final String chapterid,
                                 final String pid, final String cid) {
        getFreeStartTimeAsyncTask = new AsyncTask<Void, Void, Message>() {
            @Override
            protected Message doInBackground(Void... params) {
                Message msg = new Message();
                FreeCourseBaseInfoEntity resultEntity = appContext.getFreeStartTimeWithCache(appContext,
                        chapterid, pid, cid, false, true);
                msg.obj = resultEntity;
                return msg;
            }

            @Override
            protected void onPostExecute(Message result) {
                super.onPostExecute(result);
                // A null entity from AppContext counts as a failed request and shows the
                // null_http_toast text instead of changing studyLogId.
                if (result.obj != null) {
                    FreeCourseBaseInfoEntity infoEntity = (FreeCourseBaseInfoEntity) result.obj;
                    String studyLogId = infoEntity.getStudylogid();
                    if (studyLogId != null && studyLogId.length() > 0) {
                        BaseActivity.this.studyLogId = studyLogId;
                    }
                }else {
                    ToastUtil.getInstance(BaseActivity.this).showToast(getString(R.string.null_http_toast));
                }
            }
        };
        getFreeStartTimeAsyncTask.execute();
    }

}
