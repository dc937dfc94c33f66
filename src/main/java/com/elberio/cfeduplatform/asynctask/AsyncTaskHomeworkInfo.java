/*
 * Fetches free-course homework info in the background while a loading layout is shown, then
 * reports the CommentListEntity to an AsyncTaskInterface. onPreExecute shows loadLayout, and
 * either onPostExecute or onCancelled hides it again. Two caller strings and the Uid preference go
 * to getFreeCourseHomeWorkInfo with the fixed flags false and true. The request uses the
 * baseHandler of whichever activity type the context is. A thrown AppException is kept in a field
 * and forwarded with the failure callback.
 */
package com.elberio.cfeduplatform.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseBaseActivity;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.asyncinterface.AsyncTaskInterface;
import com.elberio.cfeduplatform.entity.CommentListEntity;
import com.elberio.cfeduplatform.util.Util;

public class AsyncTaskHomeworkInfo extends AsyncTask<String, Void, Message> {
    private Context context;
    private AppContext appContext;
    private AsyncTaskInterface taskInterface;
    private RelativeLayout loadLayout;

    private CommentListEntity entity;
    /**
     * Set only by the catch block and read in onPostExecute, so it is non-null only when the
     * request threw.
     */
    private AppException exception;

    public AsyncTaskHomeworkInfo(Context context, RelativeLayout loadLayout) {
        this.context = context;
        appContext = ((AppContext) context.getApplicationContext());
        this.loadLayout = loadLayout;
    }

    public AsyncTaskInterface getTaskInterface() {
        return taskInterface;
    }

    public void setTaskInterface(AsyncTaskInterface taskInterface) {
        this.taskInterface = taskInterface;
    }

    @Override
    protected Message doInBackground(String... params) {
        Message msg = new Message();
        try {
            // There are two branches because BaseActivity and FreeCourseBaseActivity each expose
            // their own baseHandler. A context of neither type makes no request, so entity stays
            // null and failure is reported with a null exception.
            if(context instanceof BaseActivity){
                entity = appContext.getFreeCourseHomeWorkInfo(appContext, params[0], params[1],
                        Util.getstrPrefarence(context, "Uid", ""), false, true, ((BaseActivity) context).baseHandler);
            }else if(context instanceof FreeCourseBaseActivity){
                entity = appContext.getFreeCourseHomeWorkInfo(appContext, params[0], params[1],
                        Util.getstrPrefarence(context, "Uid", ""), false, true, ((FreeCourseBaseActivity) context).baseHandler);
            }
        } catch (AppException e) {
            e.printStackTrace();
            exception = e;
        }
        return msg;
    }

    @Override
    protected void onPostExecute(Message msg) {
        super.onPostExecute(msg);
        // After an exception, entity is never assigned and stays null, so the stored exception
        // reaches the callback through this branch.
        if(entity == null){
            taskInterface.callback(false, null, exception);
        }else{
            taskInterface.callback(true, entity, null);
        }
        // The layout is hidden only after the callback returns, so it is still visible while the
        // callback runs.
        loadLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loadLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // When the task is cancelled AsyncTask calls this instead of onPostExecute, so the layout
        // is hidden here and no callback is made.
        loadLayout.setVisibility(View.GONE);
    }
}
