/*
 * Fetches course-chapter data as a NoteListEntity through AppContext.learnCourse on a background
 * thread. It uses the stored Uid and jid preferences plus the first two execute arguments, and the
 * context's baseHandler. Results go through the entity and exception fields rather than through
 * the returned Message, which stays empty.
 */
package com.elberio.cfeduplatform.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.asyncinterface.AsyncTaskInterface;
import com.elberio.cfeduplatform.entity.NoteListEntity;
import com.elberio.cfeduplatform.util.Util;

/**
 * Description: 获取学习课程章节
 *
 */
public class AsyncTaskCourseChapter extends AsyncTask<String, Void, Message> {
    private Context context;
    private AppContext appContext;
    private AsyncTaskInterface callback;
    private boolean isReadDb ;
    private boolean isRefresh ;

    private NoteListEntity entity;
    private AppException exception;

    public AsyncTaskCourseChapter(Context context, boolean isReadDb, boolean isRefresh) {
        this.context = context;
        this.isReadDb = isReadDb;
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

        Message msg = new Message();
        try {
            // At least two arguments are needed and the context must be a BaseActivity. A shorter
            // array or another context type throws inside the try, so it is caught and reported as
            // failure with a null exception.
            entity = appContext.learnCourse(appContext, Util.getstrPrefarence(context,"Uid",""), Util.getstrPrefarence(context,"jid",""), params[0], params[1], isReadDb, isRefresh, ((BaseActivity)context).baseHandler);
        } catch (Exception e) {
            e.printStackTrace();
            // Errors other than AppException leave exception null, so the caller sees only false
            // with no detail.
            exception = e instanceof AppException ? (AppException) e : null;
        }
        return msg;
    }

    @Override
    protected void onPostExecute(Message result) {
        super.onPostExecute(result);
        // Success depends only on entity being non-null. A caught AppException is passed to the
        // caller, and callback must be set before execute.
        if(entity == null){
            callback.callback(false, null, exception);
        }else{
            callback.callback(true, entity, null);
        }
    }
}
