/*
 * Abstract base for the app's fragments. Subclasses supply initWidget and initData. networkHandler
 * shows a "network unavailable" message for what 100 while the fragment is attached, and it is
 * cleared in onDestroy. Static helpers parse numeric strings and turn epoch-second strings into
 * yyyy-MM-dd dates. SubTime reports a study action to the server through AppContext.getTimeControl
 * on a background thread.
 */
package com.elberio.cfeduplatform.app.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.entity.CourseStudyEntity;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseBaseInfoEntity;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseFragment extends Fragment {
    public boolean FLAG = false;

    /**
     * The null check below matters because onDestroy clears this field, so messages still queued
     * after destroy are dropped instead of shown.
     */
    protected Handler networkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (networkHandler == null) {
                return;
            }
            switch (msg.what) {
                case 100:
                    // getActivity is null once the fragment is detached, and then the message is
                    // skipped.
                    if (getActivity() != null) {
                        Util.showMsg(getActivity(), "网络不可用");
                    }
                    break;

            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (networkHandler != null) {
            networkHandler = null;
        }
    }

    /**
     * 初始化控件
     *
     * @param view
     */
    protected abstract void initWidget(View view);

    /**
     * 初始化控件的数据
     */
    protected abstract void initData();

    /**
     * Always returns false, so a caller that forwards touch events treats them as not consumed.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Null or empty input gives 0, so "42" gives 42 and "" gives 0. Any other non-numeric text
     * such as "abc" or " 5" makes Integer.parseInt throw NumberFormatException.
     */
    public static int intF(String in) {
        int out = 0;
        if (in == null || in.equals("")) {
            out = 0;
        } else {
            out = Integer.parseInt(in);
        }
        return out;
    }

    public static String strF(int in) {
        return String.valueOf(in);
    }

    /**
     * 提取时间戳
     *
     * @param strTime
     * @return
     */
    public static String dateF(String strTime) {
        // Empty or null input returns "". Otherwise the value is read as seconds, multiplied by
        // 1000 to get milliseconds, and formatted in the default time zone, so "86400" gives
        // 1970-01-02 under UTC. Non-numeric input throws NumberFormatException.
        String date = "";
        if (strTime != null && !"".equals(strTime)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date day = new Date(Long.parseLong(strTime) * 1000);
            date = sdf.format(day);
        }
        return date;
    }

    /**
     * 通知服务器这个学习行为
     */
    public void SubTime(final AppContext appContext, final String uid, final String jid, final String cid, final String pid,
                        final String vid, AsyncTask<Void, Void, Message> appAsyncTask, final Handler handler) {
        // The task has no onPostExecute, so the returned entity is discarded; progress and errors
        // reach the caller only through the handler passed to getTimeControl.
        appAsyncTask = new AsyncTask<Void, Void, Message>() {
            @Override
            protected Message doInBackground(Void... params) {
                Message msg = new Message();
                CourseStudyEntity surveyentity = appContext.getTimeControl(appContext,
                        uid, jid, cid, pid, vid, false, true, handler);
                msg.obj = surveyentity;
                return msg;
            }
        };

        appAsyncTask.execute();
    }

    private void getFreeStartTime(final AppContext appContext, final String chapterid,
                                  final String pid, final String cid) {
        new AsyncTask<Void, Void, Message>() {
            @Override
            protected Message doInBackground(Void... params) {
                Message msg = new Message();
                // Runs off the main thread and passes the chapter, pid and cid unchanged to the
                // cached AppContext lookup.
                FreeCourseBaseInfoEntity resultEntity = appContext.getFreeStartTimeWithCache(appContext, chapterid, pid, cid, false, true);
                msg.obj = resultEntity;
                return msg;
            }

            @Override
            protected void onPostExecute(Message result) {
                super.onPostExecute(result);
                if (result.obj != null) {
                    FreeCourseBaseInfoEntity infoEntity = (FreeCourseBaseInfoEntity) result.obj;
                    String studyLogId = infoEntity.getStudylogid();
                    if (studyLogId != null && studyLogId.length() > 0) {
                    }
                } else {
                    // The toast uses getActivity and getString, so the fragment must still be
                    // attached when the task finishes.
                    ToastUtil.getInstance(getActivity()).showToast(getString(R.string.null_http_toast));
                }
            }
        }.execute();
    }

    /**
     * Copies TIME_LOG_ID from the host activity's launching intent into the result intent, using
     * an empty string when it is missing, and sets result code 2006. It needs an attached
     * activity.
     */
    private void returnLearnTime() {
        String logid = getActivity().getIntent().getStringExtra("TIME_LOG_ID");
        Intent intent = new Intent();
        if (logid != null && logid.length() > 0) {
            intent.putExtra("TIME_LOG_ID", logid);
        } else {
            intent.putExtra("TIME_LOG_ID", "");
        }
        getActivity().setResult(2006, intent);
    }

}
