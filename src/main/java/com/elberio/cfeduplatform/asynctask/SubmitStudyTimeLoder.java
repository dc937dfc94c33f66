/*
 * A lazily created singleton that submits study-log end times one at a time. addList appends an id
 * to the list, whose head is the id in flight. Each finished task removes the head and starts the
 * next, and when the list empties it clears asyncTask so the next addList starts a new chain. The
 * list and asyncTask are shared without locking.
 */
package com.elberio.cfeduplatform.asynctask;

import android.os.AsyncTask;
import android.os.Message;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseBaseInfoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 提交学习时间
 * 
 */
public class SubmitStudyTimeLoder {

	public static SubmitStudyTimeLoder instance;

	private AsyncTask<Void, Void, Message> asyncTask;
	private AppContext appContext;
	private List<String> list = new ArrayList<String>();

	private SubmitStudyTimeLoder(AppContext appContext) {
		asyncTask = null;
		if (this.appContext == null) {
			this.appContext = appContext;
		}
	}

	/**
	 * Only the first caller's AppContext is kept; later arguments are ignored.
	 */
	public static SubmitStudyTimeLoder getInstance(AppContext appContext) {
		if (instance == null) {
			instance = new SubmitStudyTimeLoder(appContext);
		}
		return instance;
	}

	private void submitLearnEndTime(final String studylogid) {
		asyncTask = new AsyncTask<Void, Void, Message>() {
			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				// 学习行为结束，提交结束时间
				FreeCourseBaseInfoEntity endTimeEntity = appContext
						.setFreeEndTimeWithCache(appContext, studylogid, false,
								true);

				msg.obj = endTimeEntity;
				return msg;
			}

			@Override
			protected void onPostExecute(Message result) {
				super.onPostExecute(result);
				// 提交完成后继续提交队列中的下一条
				if (!asyncTask.isCancelled()) {
					// Index 0 is the id just submitted. Example: with [a, b], a finishes and
					// leaves [b], so b is sent; b then finishes and leaves [], so asyncTask
					// becomes null.
					list.remove(0);
					if (list.size() > 0) {
						if (asyncTask != null && appContext != null) {
							submitLearnEndTime(list.get(0));
						}
					} else {
						asyncTask = null;
					}
				}
			}
		};

		asyncTask.execute();

	}

	public void addList(String studyId) {
		// A non-empty list means a submission is already running, so the id only waits its turn.
		// An empty list with no task starts a new chain with this id.
		if (list.size() > 0) {
			list.add(studyId);
		} else {
			if (asyncTask == null) {
				list.add(studyId);
				submitLearnEndTime(studyId);
			} else {
				list.add(studyId);
			}
		}

	}

}
