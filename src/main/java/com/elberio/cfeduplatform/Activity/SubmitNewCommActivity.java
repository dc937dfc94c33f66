/*
 * Collects a text comment and a rating for an item identified by cid and pid, and submits them in
 * the background. Draft text is kept in AppContext under a key built from the user's Uid. initData
 * restores the draft into the editor, and leaving through the back view or the back key saves
 * non-empty text or clears the draft. An EditTextWatcher enables submit, and onClick rejects empty
 * text or a zero rating before it shows a progress dialog and starts the AsyncTask. Success is
 * recognised only by the server message "操作正确！", which sets RESULT_OK, clears the draft and
 * finishes.
 */
package com.elberio.cfeduplatform.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.entity.CommentEntity;
import com.elberio.cfeduplatform.entity.SimpleEntity;
import com.elberio.cfeduplatform.util.ParseEmojiMsgUtil;
import com.elberio.cfeduplatform.util.PublicDialog;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.EditTextWatcher;

import m.framework.utils.Utils;

/**
 * 创建评论的界面，可以进行评价
 *
 */
public class SubmitNewCommActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout back;
	private TextView submit;
	private EditText content;
	/**
	 * Declared as ProgressBar but bound to a RatingBar, so getProgress supplies the score sent to
	 * the server, and 0 means unrated.
	 */
	private ProgressBar bar;

	private String title;
	private int cid;
	private int pid;

	private PublicDialog dialog;

	private AppContext appContext;
	private String cacheKey = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTranslucentStatus();
		setContentView(R.layout.create_comment);
		initUI();
		initData();
	}

	private void initUI() {
		bar = (RatingBar) findViewById(R.id.ratingBar_create_comment);
		content = (EditText) findViewById(R.id.content_create_comment);
		submit = (TextView) findViewById(R.id.submitComment__create_comm);
		// Submit starts disabled and grey; changeClick below is the only place that enables it.
		submit.setEnabled(false);
		submit.setTextColor(getResources().getColor(R.color.title_huise_text_color));

		back = (RelativeLayout) findViewById(R.id.back__create_comm);

		// 实现改变文字的样式
		// 可发布时提交按钮呈现深色，不可发布时呈现浅色
		content.addTextChangedListener(new EditTextWatcher(this) {

			@Override
			public void changeClick(boolean bu) {
				if (bu) {
					submit.setTextColor(getResources().getColor(
							R.color.title_click_text_color));
					submit.setEnabled(true);
				} else {
					submit.setTextColor(getResources().getColor(
							R.color.title_huise_text_color));
					submit.setEnabled(false);
				}
			}
		});
	}

	private void initData() {
		appContext = (AppContext) getApplicationContext();
		// The key includes the stored Uid so that drafts are kept per user; for example, Uid 42
		// gives SubmitNewCommActivity42.
		cacheKey = "SubmitNewCommActivity"+ Util.getstrPrefarence(this, "Uid", "");
		//设置之前的内容
		appContext.content(cacheKey, content);

		Bundle bund = getIntent().getExtras();
		if (null != bund) {
			// The values sit in a nested Bundle under "bundle". Without extras, cid and pid stay 0
			// and title stays null.
			bund = bund.getBundle("bundle");
			title = bund.getString("title");
			cid = bund.getInt("cid");
			pid = bund.getInt("pid");
		}

		back.setOnClickListener(this);
		submit.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back__create_comm:
			String con = content.getText().toString();
			// Non-empty text is saved as a draft and empty text removes any saved one, so
			// reopening the screen restores only real input.
			if (!Utils.isNullOrEmpty(con)) {
				appContext.savecon(content.getText().toString(), cacheKey);
			} else {
				appContext.clena(cacheKey);
			}
			finish();
			break;
		// 提交评论
		case R.id.submitComment__create_comm:
			String contents = content.getText().toString();
			// Emoji are converted before the empty check, so both the check and the upload use the
			// converted text.
			contents = ParseEmojiMsgUtil.parseEmoji(contents);
			if ("".equals(contents)) {
				ToastUtil.getInstance(this).showToast("评论内容不能为空!");
				return;
			}
			int score = bar.getProgress();
			if (score == 0) {
				ToastUtil.getInstance(this).showToast("请先打分!");

				return;
			}

			// The dialog is built once and made non-cancelable, so later submits reuse it and the
			// user cannot dismiss it before the result arrives.
			if (dialog == null) {
				dialog = new PublicDialog(this, "正在提交，请稍后!",
						0);
				dialog.showDialogNo();
				dialog.setCancelable(false);
			}
			dialog.showDialogNo();

			// The IDs and the score are sent as strings. The score is read from the bar again and
			// matches the value checked above.
			submitNewComment(cid + "", pid + "", bar.getProgress() + "", title,
					contents);
			break;
		default:
			break;
		}
	}

	/**
	 * 反馈评论进行提交
	 *
	 * @param cid
	 * @param pid
	 * @param score
	 * @param title
	 * @param comment
	 */
	private void submitNewComment(final String cid, final String pid,
			final String score, final String title, final String comment) {

		new AsyncTask<CommentEntity, Void, Message>() {
			@Override
			protected Message doInBackground(CommentEntity... params) {

				// The Message only carries the result to onPostExecute on the UI thread; no
				// handler sends it.
				Message msg = new Message();
				SimpleEntity entity = null;

				try {
					// Uid and jid are read from preferences at submit time, and baseHandler is
					// passed to the AppContext call along with the comment fields.
					entity = appContext.submitCourseComment(appContext,
							Util.getstrPrefarence(SubmitNewCommActivity.this, "Uid", ""),
							Util.getstrPrefarence(SubmitNewCommActivity.this, "jid", ""), cid, pid,score, title,comment,baseHandler);
					msg.obj = entity;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// what is always 0. After an exception obj stays null, and onPostExecute then
				// dismisses the dialog and reports a failure.
				msg.what = 0;
				return msg;
			}

			@Override
			protected void onPostExecute(Message result) {
				super.onPostExecute(result);
				switch (result.what) {
				case 0:
					SimpleEntity entity = (SimpleEntity) result.obj;

					if (entity != null) {
						// Only this exact message counts as success. Any other message or a null
						// entity keeps the draft and the screen and shows a failure toast.
						if ("操作正确！".equals(entity.getMessage())) {// 判断返回结果是成功才处理
							Intent intent = new Intent();
							// RESULT_OK with an empty intent reports success to the caller.
							// Clearing the draft keeps the submitted text from being restored next
							// time.
							setResult(RESULT_OK, intent);

							appContext.clena(cacheKey);
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							finish();
						} else {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							ToastUtil.getInstance(SubmitNewCommActivity.this)
									.showToast("提交失败!");

						}

					} else {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						ToastUtil.getInstance(SubmitNewCommActivity.this)
								.showToast("提交失败!");
					}

					break;

				default:
					break;
				}
			}
		}.execute();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking repeatCount 0 handles a held key once. Non-empty text is saved as a draft
		// before closing, while empty text clears the draft and falls through to the default back
		// behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			String con = content.getText().toString();
			if (!Utils.isNullOrEmpty(con)) {
				appContext.savecon(con, cacheKey);
				finish();
				return true;
			}
			appContext.clena(cacheKey);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the shared toast so that a message from this screen does not stay visible after
		// the screen closes.
		ToastUtil.getInstance(this).cancelToast();
	}
}
