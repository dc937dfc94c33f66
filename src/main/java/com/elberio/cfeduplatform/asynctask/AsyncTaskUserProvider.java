/*
 * Calls AppContext.gettoken in the background with two caller strings and the flags given at
 * construction, then reports the NoteListEntity through an AsyncTaskInterface callback. The
 * context must be a BaseActivity, whose baseHandler is passed along. doInBackground sets what to 0
 * after the call returns, or to -1 with the caught AppException. onPostExecute reports 0 as
 * success or failure depending on whether the entity is null. It reports -1 as a failure carrying
 * the exception.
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

public class AsyncTaskUserProvider extends AsyncTask<String, String, Message> {
    private Context context;
    private AppContext appContext;
    private boolean isReadDb;
    private boolean isRefresh;

    private AsyncTaskInterface callback;

    private NoteListEntity  listEntity;

    public AsyncTaskUserProvider(Context context, boolean isReadDb, boolean isRefresh) {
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
    protected Message doInBackground(String... strings) {
        Message ms = new Message();
        try {
            // execute needs at least two strings, and the cast requires the context to be a
            // BaseActivity.
            listEntity = appContext.gettoken(appContext, strings[0], strings[1], isReadDb, isRefresh, ((BaseActivity) context).baseHandler);
            ms.what = 0;
        } catch (AppException e) {
            ms.what = -1;
            ms.obj = e;
        }
        return ms;
    }

    @Override
    protected void onPostExecute(Message msg) {
        super.onPostExecute(msg);
        switch (msg.what) {
            case -1:
                // The catch block stores only an AppException, so every -1 result passes its
                // exception to the callback.
                if (msg.obj instanceof AppException) {
                    callback.callback(false, null, (AppException) msg.obj);
                }
                break;
            case 0:
                if(listEntity == null){
                    callback.callback(false, null, null);
                }else{
                    callback.callback(true, listEntity, null);
                }
                break;
        }
    }
}
