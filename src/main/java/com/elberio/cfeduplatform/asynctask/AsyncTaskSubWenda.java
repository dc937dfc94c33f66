/*
 * Submits a course question in the background and reports only success or failure through the
 * task's own WendaCallback interface. The constructor fixes an int type. That type is sent as a
 * string together with three caller strings and the Uid and jid preferences to
 * submitCourseQuestion. The request runs only when the context is a BaseActivity or a
 * FreeCourseBaseActivity, each supplying its own baseHandler. On what 0, onPostExecute calls back
 * true only if a SimpleEntity came back and its message matches the success text.
 */
package com.elberio.cfeduplatform.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseBaseActivity;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.entity.SimpleEntity;
import com.elberio.cfeduplatform.util.Util;

public class AsyncTaskSubWenda extends AsyncTask<String, Void, Message> {
    private Context context;
    private AppContext appContext;
    private int type;

    private SimpleEntity simpleEntity;

    private WendaCallback callback;

    public AsyncTaskSubWenda(Context context, int type) {
        this.context = context;
        // The type is sent as its decimal string through string concatenation; for example, 3
        // becomes "3".
        this.type = type;
        appContext = ((AppContext) context.getApplicationContext());
    }

    public WendaCallback getCallback() {
        return callback;
    }

    public void setCallback(WendaCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Message doInBackground(String... params) {
        Message msg = new Message();
        try {
            // A context of neither activity type skips the request but still sets what to 0.
            // onPostExecute then reports failure, because simpleEntity stays null.
            if (context instanceof BaseActivity) {
                simpleEntity = appContext.submitCourseQuestion(appContext,
                        Util.getstrPrefarence(context, "Uid", ""),
                        Util.getstrPrefarence(context, "jid", ""),
                        params[0], this.type+"", params[1], params[2],
                        ((BaseActivity) context).baseHandler);
            } else if (context instanceof FreeCourseBaseActivity) {
                simpleEntity = appContext.submitCourseQuestion(appContext,
                        Util.getstrPrefarence(context, "Uid", ""),
                        Util.getstrPrefarence(context, "jid", ""),
                        params[0], this.type+"", params[1], params[2],
                        ((FreeCourseBaseActivity) context).baseHandler);
            }
            msg.what = 0;
        } catch (AppException e) {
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
                if(simpleEntity == null){
                    callback.callback(false, null);
                }else{
                    // Success needs an exact match of the message text; any other reply is a failure.
                    if("操作成功！".equals(simpleEntity.getMessage())){
                        callback.callback(true, null);
                    }else{
                        callback.callback(false, null);
                    }
                }
                break;
            case -1:
                // Only the catch block sets what to -1, and it always stores the AppException.
                // This is therefore the one path that passes a non-null exception to the callback.
                AppException e = (AppException) msg.obj;
                callback.callback(false, e);
                break;
        }
    }

    /**
     * isSuc carries the outcome, and e is non-null only when the request threw an AppException.
     */
    public static interface WendaCallback{
        public void callback(boolean isSuc, AppException e);
    }

}
