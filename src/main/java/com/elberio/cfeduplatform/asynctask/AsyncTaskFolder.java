/*
 * Loads folder listings for one id string in the background and reports them through an
 * AsyncTaskInterface callback. getFolders is always called with both boolean flags set to true. It
 * also receives the FreeCourseBaseActivity baseHandler, so the context must be that activity type.
 * Success is judged only by whether listEntity is non-null. A thrown AppException is printed and
 * leaves listEntity null, which becomes a failure callback with no exception.
 */
package com.elberio.cfeduplatform.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseBaseActivity;
import com.elberio.cfeduplatform.asyncinterface.AsyncTaskInterface;
import com.elberio.cfeduplatform.entity.CommentListEntity;

public class AsyncTaskFolder extends AsyncTask<String, Void, Message> {
    private Context context;
    private AppContext appContext;
    private AsyncTaskInterface callback;

    private CommentListEntity listEntity;

    public AsyncTaskFolder(Context context) {
        this.context = context;
        appContext = ((AppContext) context.getApplicationContext());
    }

    /**
     * These accessors hold the callback. setInterface1 must run before execute so that
     * onPostExecute has something to call.
     */
    public AsyncTaskInterface getInterface1() {
        return callback;
    }

    public void setInterface1(AsyncTaskInterface callback) {
        this.callback = callback;
    }

    @Override
    protected Message doInBackground(String... strings) {
        Message msg = new Message();
        try {
            // strings[0] is the only argument read; a call with no strings throws before the
            // request is made.
            listEntity = appContext.getFolders(appContext, strings[0], true, true, ((FreeCourseBaseActivity) context).baseHandler);
        }catch (AppException e) {
            e.printStackTrace();
        }
        return msg;
    }

    @Override
    protected void onPostExecute(Message msg) {
        super.onPostExecute(msg);
        if(listEntity == null){
            callback.callback(false, null, null);
        }else{
            callback.callback(true, listEntity, null);
        }
    }
}
