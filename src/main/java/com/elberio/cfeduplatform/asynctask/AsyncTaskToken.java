/*
 * Requests a token in the background through AppContext.gettoken and reports the NoteListEntity
 * result through an AsyncTaskInterface callback. Two caller strings and the read-from-database and
 * refresh flags given at construction are passed on with the calling activity's baseHandler.
 * doInBackground sets what to 0 when the call finishes and to -1, with the AppException, when it
 * throws. onPostExecute maps these codes to callbacks on the UI thread. A finished call with no
 * entity counts as a failure with a null exception.
 */
package com.elberio.cfeduplatform.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.ConversationActivity;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.asyncinterface.AsyncTaskInterface;
import com.elberio.cfeduplatform.entity.NoteListEntity;

public class AsyncTaskToken extends AsyncTask<String, Void, Message> {
    private Context context;
    private AppContext appContext;
    private boolean isReadDb;
    private boolean isRefresh;

    private AsyncTaskInterface callback;

    private NoteListEntity listEntity;

    public AsyncTaskToken(Context context, boolean isReadDb, boolean isRefresh) {
        this.context = context;
        appContext = ((AppContext) context.getApplicationContext());
        this.isReadDb = isReadDb;
        this.isRefresh = isRefresh;
    }

    public AsyncTaskInterface getCallback() {
        return callback;
    }

    public void setCallback(AsyncTaskInterface callback) {
        this.callback = callback;
    }

    @Override
    protected Message doInBackground(String... strings) {
        Message msg = new Message();
        try {
            // ConversationActivity is checked first so that its own baseHandler is used. Any other
            // context falls to the cast below, which throws ClassCastException unless the context
            // is a BaseActivity.
            if (context instanceof ConversationActivity) {
                listEntity = appContext.gettoken(appContext, strings[0], strings[1],
                        isReadDb, isRefresh, ((ConversationActivity) context).baseHandler);
            } else if(appContext != null){
                BaseActivity baseActivity = ((BaseActivity) context);
                if(baseActivity != null){
                    listEntity = appContext.gettoken(appContext, strings[0], strings[1],
                            isReadDb, isRefresh, (baseActivity).baseHandler);
                }
            }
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
            case -1:
                // The catch block always stores a non-null AppException, so this check passes on
                // every -1 result.
                if(msg.obj instanceof AppException){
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
