/*
 * Loads a page of course comments off the UI thread and reports the outcome to an
 * AsyncTaskInterface callback. The caller sets the callback and then executes the task with two
 * strings. Those strings go to AppContext.getCourseComments together with the stored Uid and jid
 * preferences and a fixed page size of "20". doInBackground stores the result in the entity field
 * and a status code in the returned Message. onPostExecute reads both on the UI thread to choose
 * the callback. The context must be a BaseActivity, because its baseHandler is cast out and handed
 * to the loader.
 */
package com.elberio.cfeduplatform.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.asyncinterface.AsyncTaskInterface;
import com.elberio.cfeduplatform.entity.CommentListEntity;
import com.elberio.cfeduplatform.util.Util;

public class AsyncTaskCourseComm extends AsyncTask<String, Void, Message> {
    private Context context;
    private AppContext appContext;
    /**
     * Both flags are passed to the loader unchanged; what they mean is decided inside
     * getCourseComments.
     */
    private boolean isReadDb;
    private boolean isRefresh;

    private AsyncTaskInterface callback;

    /**
     * Written on the background thread and read in onPostExecute, which AsyncTask runs on the UI
     * thread only after doInBackground has returned.
     */
    private CommentListEntity entity;

    public AsyncTaskCourseComm(Context context, boolean isReadDb, boolean isRefresh) {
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
    protected Message doInBackground(String... params) {
        Message msg = new Message();

        try {
            // execute needs at least two strings. A shorter array throws
            // ArrayIndexOutOfBoundsException, which is not an AppException and so is not caught
            // here.
            entity = appContext.getCourseComments(appContext,
                    Util.getstrPrefarence(context, "Uid", ""),
                    Util.getstrPrefarence(context, "jid", ""),
                    params[0], params[1], "20", isReadDb, isRefresh, ((BaseActivity) context).baseHandler);
            msg.what = 1;
        } catch (AppException e){
            msg.what = -1;
            msg.obj = e;
        }
        return msg;
    }

    @Override
    protected void onPostExecute(Message message) {
        super.onPostExecute(message);
        // The first flag is true on success (what 1) and false on failure (what -1), as in the
        // sibling tasks. entity is null on the failure path.
        switch (message.what){
            // setCallback must have been called before execute, because both branches call the
            // callback directly.
            case 1:
                callback.callback(true, entity, null);
                break;
            case -1:
                callback.callback(false, entity, (AppException)message.obj);
                break;
        }
    }
}
