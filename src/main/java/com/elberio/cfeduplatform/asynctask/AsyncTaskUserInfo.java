/*
 * Loads the user's course info in the background and hands the UserInfoEntity to an
 * AsyncTaskInterface callback. The Uid and jid preferences and the read-from-database and refresh
 * flags from construction go to getUserInfoOnCourse. They are sent through the baseHandler of a
 * BaseActivity or FreeCourseBaseActivity context. Unlike the sibling tasks, this task never sets
 * what. doInBackground only places a caught AppException in the Message's obj field for
 * onPostExecute to forward.
 */
package com.elberio.cfeduplatform.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseBaseActivity;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.asyncinterface.AsyncTaskInterface;
import com.elberio.cfeduplatform.entity.UserInfoEntity;
import com.elberio.cfeduplatform.util.Util;

public class AsyncTaskUserInfo extends AsyncTask<Void, Void, Message> {
    private Context context;
    private AppContext appContext;
    private boolean isReadDb;
    private boolean isRefresh;

    private AsyncTaskInterface callback;

    /**
     * Assigned only when getUserInfoOnCourse returns. It stays null after an exception or when the
     * context is of neither activity type.
     */
    private UserInfoEntity entity;

    public AsyncTaskUserInfo(Context context, boolean isReadDb, boolean isRefresh) {
        this.context = context;
        this.isReadDb = isReadDb;
        this.isRefresh = isRefresh;
        appContext = ((AppContext) context.getApplicationContext());
    }

    public AsyncTaskInterface getCallback() {
        return callback;
    }

    public void setCallback(AsyncTaskInterface callback) {
        this.callback = callback;
    }

    @Override
    protected Message doInBackground(Void... params) {
        // Logs a fixed text at error level under the tag "TAG" each time the background work
        // starts.
        Log.e("TAG", "时间统计");
        Message msg = new Message();
        try {
            // A context of neither type makes no request. entity stays null and msg.obj is never
            // set, so the callback receives failure with a null exception.
            if (context instanceof BaseActivity) {
                entity = appContext.getUserInfoOnCourse(appContext,
                        Util.getstrPrefarence(context, "Uid", ""),
                        Util.getstrPrefarence(context, "jid", ""),
                        isReadDb, isRefresh, ((BaseActivity) context).baseHandler);
            } else if (context instanceof FreeCourseBaseActivity) {
                entity = appContext.getUserInfoOnCourse(appContext,
                        Util.getstrPrefarence(context, "Uid", ""),
                        Util.getstrPrefarence(context, "jid", ""),
                        isReadDb, isRefresh, ((FreeCourseBaseActivity) context).baseHandler);
            }
        } catch (AppException e) {
            e.printStackTrace();
            msg.obj = e;
        }
        return msg;
    }

    @Override
    protected void onPostExecute(Message msg) {
        super.onPostExecute(msg);
        // The Message carries any exception; only entity decides the outcome.
        if(entity == null){
            // Casting a null obj gives null, so a failure without an exception reaches the
            // callback with a null third argument.
            callback.callback(false, null, (AppException) msg.obj);
        }else{
            callback.callback(true, entity, null);
        }
    }
}
