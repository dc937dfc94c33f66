package com.elberio.cfeduplatform.Activity.freeCourse.fragment;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseBaseInfoEntity;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base of the free-course exam and survey fragments. It keeps the study log id that
 * getFreeStartTime fetches, which the subclasses hand back as TIME_LOG_ID.
 */
public abstract class FreeBaseFragment extends Fragment {

    /**
     * Message 100 shows the network-unavailable message; other codes are ignored.
     */
    protected Handler networkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    if (getActivity() != null) {
                        Util.showMsg(getActivity(), "网络不可用");
                    }
                    break;
            }
        }
    };

    private String studyLogId;

    private AsyncTask<Void, Void, Message> getFreeStartTimeAsyncTask;

    /**
     * 初始化控件
     *
     * @param view
     */
    protected abstract void initWidget(View view);

    public String getStudyLogId() {
        return studyLogId;
    }

    /**
     * 从服务器获取开始学习的时间，记下学习记录id。离线时向handler发送100。
     */
    public void getFreeStartTime(final AppContext appContext, final String chapterid,
                                 final String pid, final String cid, Handler handler) {
        if (appContext.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        getFreeStartTimeAsyncTask = new AsyncTask<Void, Void, Message>() {
            @Override
            protected Message doInBackground(Void... params) {
                Message msg = new Message();
                msg.obj = appContext.getFreeStartTimeWithCache(appContext, chapterid, pid, cid, false, true);
                return msg;
            }

            @Override
            protected void onPostExecute(Message result) {
                super.onPostExecute(result);
                if (isCancelled() || getActivity() == null) {
                    return;
                }
                if (result.obj != null) {
                    String logId = ((FreeCourseBaseInfoEntity) result.obj).getStudylogid();
                    // A null or empty id leaves the previous one.
                    if (logId != null && logId.length() > 0) {
                        studyLogId = logId;
                    }
                } else {
                    ToastUtil.getInstance(getActivity()).showToast(getString(R.string.null_http_toast));
                }
            }
        };
        getFreeStartTimeAsyncTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getFreeStartTimeAsyncTask != null) {
            getFreeStartTimeAsyncTask.cancel(true);
            getFreeStartTimeAsyncTask = null;
        }
    }

    /**
     * Null or "" gives 0; other text goes to Integer.parseInt.
     */
    public static int intF(String in) {
        if (in == null || in.equals("")) {
            return 0;
        }
        return Integer.parseInt(in);
    }

    public static String strF(int in) {
        return String.valueOf(in);
    }

    /**
     * Seconds since the epoch to "yyyy-MM-dd"; null or "" gives "".
     */
    public static String dateF(String strTime) {
        String date = "";
        if (strTime != null && !"".equals(strTime)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            date = sdf.format(new Date(Long.parseLong(strTime) * 1000));
        }
        return date;
    }
}
