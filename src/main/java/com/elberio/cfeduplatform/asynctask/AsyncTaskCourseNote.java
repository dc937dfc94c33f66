/*
 * Fetches a page of course notes in the background and hands the NoteListEntity to an
 * AsyncTaskInterface callback. Four caller strings go to AppContext.getCourseNotes, along with the
 * Uid and jid preferences, a page size of "20" and the read-from-database and refresh flags given
 * at construction. doInBackground marks a finished call with what 0 and a thrown AppException with
 * what -1. onPostExecute turns those codes into a callback on the UI thread. A finished call that
 * yields no list is still reported as a failure, with a null exception.
 */
package com.elberio.cfeduplatform.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.asyncinterface.AsyncTaskInterface;
import com.elberio.cfeduplatform.entity.NoteListEntity;
import com.elberio.cfeduplatform.util.Util;

public class AsyncTaskCourseNote extends AsyncTask<String, Void, Message> {
    private Context context;
    private AppContext appContext;
    private boolean isReadDb;
    private boolean isRefresh;

    private AsyncTaskInterface callback;

    private NoteListEntity listEntity;

    public AsyncTaskCourseNote(Context context, boolean isReadDb, boolean isRefresh) {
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
            // execute needs at least four strings, and the context must be a BaseActivity for the
            // baseHandler cast to succeed.
            listEntity = appContext.getCourseNotes(appContext, Util.getstrPrefarence(context, "Uid", ""),
                    Util.getstrPrefarence(context, "jid", ""), params[0], params[1], params[2], params[3], "20",
                    isReadDb, isRefresh, ((BaseActivity) context).baseHandler);
            msg.what = 0;
        } catch (AppException e){
            msg.what = -1;
            msg.obj = e;
        }
        return msg;
    }

    @Override
    protected void onPostExecute(Message msg) {
        super.onPostExecute(msg);
        switch (msg.what){
            case 0:
                if(listEntity == null){
                    callback.callback(false, null, null);
                }else{
                    callback.callback(true, listEntity, null);
                }
                break;
            case -1:
                // The catch block is the only place that sets what to -1, and it always stores a
                // non-null AppException, so this branch always passes the exception on with null
                // data.
                if(msg.obj instanceof AppException){
                    callback.callback(false, null, (AppException) msg.obj);
                }
                break;
        }
    }
}
