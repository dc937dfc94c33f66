/*
 * Loads a page of questions for an AutoListView in the background and reports through the task's
 * own WendaListCallback. Two caller strings, the Uid and jid preferences and a page size of "20"
 * go to getWenda. The third string is a list-state number; it is kept in the state field and
 * echoed back to the callback. On failure, or on a finished call with no data, onPostExecute
 * resets the list view through Util.alterListViewState and calls back with a second code of 2. On
 * success it calls back with -1, and an AppException also shows its own toast.
 */
package com.elberio.cfeduplatform.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.entity.QuestionListEntity;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.AutoListView;

public class AsyncTaskWenda extends AsyncTask<String, Void, Message> {
    private Context context;
    private AppContext appContext;
    private AutoListView listView;
    private boolean isReadDb;
    private boolean isRefresh;
    private int state;

    private WendaListCallback callback;

    private QuestionListEntity listEntity;

    public AsyncTaskWenda(Context context, AutoListView listView, boolean isReadDb, boolean isRefresh) {
        this.context = context;
        this.listView = listView;
        this.isReadDb = isReadDb;
        this.isRefresh = isRefresh;
        appContext = ((AppContext) context.getApplicationContext());
    }

    public WendaListCallback getCallback() {
        return callback;
    }

    public void setCallback(WendaListCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Message doInBackground(String... strings) {
        // The state is parsed before the request. A non-numeric third string therefore throws
        // NumberFormatException here, which the AppException handler does not catch; for example,
        // "1" gives state 1.
        state = Integer.valueOf(strings[2]);
        Message msg = new Message();

        try {
            listEntity = appContext.getWenda(appContext,
                    Util.getstrPrefarence(context, "Uid", ""),
                    Util.getstrPrefarence(context, "jid", ""),
                    strings[0], strings[1], "20", isReadDb, isRefresh,
                    ((BaseActivity) context).baseHandler);
            msg.what = 0;
            // The raw state string is also placed in obj on success, but onPostExecute reads the
            // parsed state field instead.
            msg.obj = strings[2];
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
                    Util.alterListViewState(state, 0, listView);
                    callback.callback(state, 2, listEntity);
                }else{
                    callback.callback(state, -1, listEntity);
                }
                break;
            case -1:
                // The list view is reset before the callback runs, so the callback sees the list
                // already restored.
                Util.alterListViewState(state, 0, listView);
                callback.callback(state, 2, listEntity);
                if(msg.obj instanceof AppException){
                    ((AppException) msg.obj).makeToast(context);
                }
                break;
        }
    }

    /**
     * state is the number parsed from the third execute argument. stateTow is 2 for a failure or
     * empty data and -1 when a list arrived.
     */
    public static interface WendaListCallback{
        public void callback(int state, int stateTow, QuestionListEntity listEntity);
    }

}
