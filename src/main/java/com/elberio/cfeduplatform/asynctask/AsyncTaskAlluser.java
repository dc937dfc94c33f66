/*
 * Fetches all users as a NoteListEntity through AppContext.getalluser on a background thread,
 * using params[0] and the read and refresh flags. It passes the baseHandler of either a
 * BaseActivity or a FreeCourseBaseActivity. The outcome goes to the AsyncTaskInterface callback,
 * which must be set before execute: success with the entity, failure with nulls, or failure with
 * the caught AppException.
 */
package com.elberio.cfeduplatform.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseBaseActivity;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.asyncinterface.AsyncTaskInterface;
import com.elberio.cfeduplatform.entity.NoteListEntity;

public class AsyncTaskAlluser extends AsyncTask<String, Void, Message> {

    private AsyncTaskInterface callback;
    private boolean isReadDb;
    private boolean isRefresh;
    private Context context;
    private AppContext appContext;

    private NoteListEntity listEntity;

    public AsyncTaskAlluser(Context context, boolean isRead, boolean isRefresh) {
        this.context = context;
        this.isReadDb = isRead;
        this.isRefresh = isRefresh;
        this.appContext = (AppContext) context.getApplicationContext();
    }

    public AsyncTaskInterface getCallback() {
        return callback;
    }

    public void setCallback(AsyncTaskInterface callback) {
        this.callback = callback;
    }


    @Override
    protected Message doInBackground(String... params) {
        Message result = null;
        // If the task was cancelled before it ran, null is returned; AsyncTask then calls
        // onCancelled instead of onPostExecute, so the null is never read.
        if (!isCancelled()) {
            result = new Message();
            // A context of any other type makes no request; what stays at its default 0 and
            // listEntity stays null, so the callback reports false with no exception.
            if (context instanceof BaseActivity) {

                try {
                    listEntity = appContext.getalluser(appContext, params[0], isReadDb, isRefresh, ((BaseActivity) context).baseHandler);
                    result.what = 0;
                } catch (AppException e) {
                    result.what = -1;
                    result.obj = e;
                }

            }
            else if (context instanceof FreeCourseBaseActivity) {

                try {
                    listEntity = appContext.getalluser(appContext, params[0], isReadDb, isRefresh, ((FreeCourseBaseActivity) context).baseHandler);
                    result.what = 0;
                } catch (AppException e) {
                    result.what = -1;
                    result.obj = e;
                }
            }
        }
        return result;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Message result) {
        super.onPostExecute(result);
        switch (result.what) {
            case 0:
                // A request that finished without throwing but produced no entity is reported as a
                // failure without an exception.
                if (listEntity != null) {
                    callback.callback(true, listEntity, null);
                } else {
                    callback.callback(false, null, null);
                }
                break;
            case -1:
                // 将AppException回馈给调用者处理
                if (result.obj instanceof AppException) {
                    callback.callback(false, null, (AppException) result.obj);
                }
        }
    }
}
