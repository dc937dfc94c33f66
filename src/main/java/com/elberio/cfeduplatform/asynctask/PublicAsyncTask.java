/*
 * Holds a context, a type string, two flags and an optional AsyncTaskInterface callback for a
 * background task. As shown, doInBackground returns null at once and onPostExecute only defers to
 * the superclass, so none of the stored fields or the callback is read.
 */
package com.elberio.cfeduplatform.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.asyncinterface.AsyncTaskInterface;

/**
 * 公用异步任务
 * 
 */
public class PublicAsyncTask extends AsyncTask<String, Message, Void> {

	private Context context;
	private String type;// 类型

	private AsyncTaskInterface callback;
	private Object object;
	private AppContext appContext;
	private boolean isRefresh;
	private boolean isReadDb;

	public PublicAsyncTask(Context context, String type, boolean isReadDb,
			boolean isRefresh) {
		this.context = context;
		this.type = type;
		this.isReadDb = isReadDb;
		this.isRefresh = isRefresh;
		// The application object must be an AppContext, or construction throws ClassCastException.
		appContext = (AppContext) context.getApplicationContext();
	}

	public AsyncTaskInterface getCallback() {
		return callback;
	}

	public void setCallback(AsyncTaskInterface callback) {
		this.callback = callback;
	}

	@Override
	protected Void doInBackground(String... params) {
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}

}
