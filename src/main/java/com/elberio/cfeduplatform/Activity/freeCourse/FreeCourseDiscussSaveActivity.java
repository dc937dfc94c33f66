/*
 * Lets the author edit an existing discussion topic. It reads the topic from the "discussEntity"
 * extra and shows its title in the header. The header action sends the typed title and description
 * to the server on a background task, and a blank field falls back to the topic's current value.
 * When the reply carries a success flag, the updated entity goes back to the caller with result
 * code 2003 and the screen closes; any other reply is only shown as a toast. onCreate reads the
 * extras before initData, because initData reads the topic's title straight away.
 */
package com.elberio.cfeduplatform.Activity.freeCourse;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.freeCourse.Interface.FreeCourseInit;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.entity.DeleteDiscussEntity;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseDiscussDiscusslistEntity;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;

public class FreeCourseDiscussSaveActivity extends FreeCourseBaseActivity
		implements FreeCourseInit, View.OnClickListener {

	private RelativeLayout back;
	private TextView headtitle;
	private TextView headaction;
	private EditText discussTitle;
	private EditText discussDescribe;
	private AppContext appContextp;
	private FreeCourseDiscussDiscusslistEntity discussEntity;
	private int type = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPortraitScreen();
		setTranslucentStatus();
		setContentView(R.layout.free_course_discuss_join);
		// The caller must supply both extras; without "discussEntity" the getTitle call in
		// initData throws.
		Bundle bundle = this.getIntent().getExtras();
		discussEntity = (FreeCourseDiscussDiscusslistEntity) bundle
				.getSerializable("discussEntity");
		type = bundle.getInt("type");

		// initView must run first, since initData and initOnClick write into the header views it
		// looks up.
		initView();
		initData();
		initOnClick();
	}

	@Override
	public void initView() {
		back = (RelativeLayout) this.findViewById(R.id.comm_relativelayout);
		headtitle = (TextView) this.findViewById(R.id.hand_textView1_text);
		headaction = (TextView) this.findViewById(R.id.hand_textView1_action);

		discussTitle = (EditText) this.findViewById(R.id.discuss_et_title);
		discussDescribe = (EditText) this
				.findViewById(R.id.discuss_et_describe);
	}

	@Override
	public void initData() {
		appContextp = (AppContext) getApplicationContext();
		headtitle.setVisibility(View.VISIBLE);
		headtitle.setText(discussEntity.getTitle());
		headaction.setVisibility(View.VISIBLE);
		headaction.setText(getString(R.string.submit_comment));
	}

	@Override
	public void initOnClick() {
		back.setOnClickListener(this);
		headaction.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the toast through the same ToastUtil instance used to show the submit results,
		// so it does not stay up after the screen closes.
		ToastUtil.getInstance(this).cancelToast();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_relativelayout:
			finish();
			break;
		case R.id.hand_textView1_action:
			this.getInputDiscussString();
			break;
		}
	}

	/**
	 * Submits only when at least one field has text. Title "" with description "abc" posts the old
	 * title with "abc". Title "New" with description "" posts "New" with the old content. When
	 * both are empty, nothing is posted.
	 */
	private void getInputDiscussString() {
		String title = discussTitle.getText().toString();
		String discribe = discussDescribe.getText().toString();
		// The topic's own id is sent as the post id, so the server updates this topic rather than
		// creating a new one.
		String pid = discussEntity.getId();
		if ("".equals(title) || title == null) {
			title = discussEntity.getTitle();
			if ("".equals(discribe) || discribe == null) {
				// nothing was entered, so nothing is submitted
				discribe = discussEntity.getContent();
			}else {
				// jid and Uid are read from stored preferences, with "" as the default.
				this.postScore(pid, Util.getstrPrefarence(this, "jid", ""),
						Util.getstrPrefarence(this, "Uid", ""), title, discribe);
			}
		} else {
			if ("".equals(discribe) || discribe == null) {
				discribe = discussEntity.getContent();
			}
			this.postScore(pid, Util.getstrPrefarence(this, "jid", ""),
					Util.getstrPrefarence(this, "Uid", ""), title, discribe);
		}
	}

	/**
	 * 加入讨论
	 */
	public void postScore(String postid, String jid, String uid, String title,
			String content) {
		// The network call runs off the main thread. An AppException is printed and leaves the
		// result null, so onPostExecute then does nothing and the screen stays open.
		new AsyncTask<Void, Void, Message>() {
			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				DeleteDiscussEntity resultEntity = null;
				try {
					resultEntity = appContextp.saveDiscuss(appContextp, postid,
							jid, uid, title, content, true, true, baseHandler);
				} catch (AppException e) {
					e.printStackTrace();
				}
				msg.what = 0;
				msg.obj = resultEntity;
				return msg;
			}

			@Override
			protected void onPostExecute(Message result) {
				super.onPostExecute(result);
				if (result.obj != null) {
					DeleteDiscussEntity resResultEntity = (DeleteDiscussEntity) result.obj;

					// With an empty message and neither success flag, the empty message is toasted
					// and the method returns before the branches below.
					if ("".equals(resResultEntity.getMessage())
							&& !"4".equals(resResultEntity.getIssave())
							&& !"更新成功".equals(resResultEntity.getIssave())) {
						ToastUtil.getInstance(FreeCourseDiscussSaveActivity.this).showToast(resResultEntity.getMessage());
						return;
					}
					// Only an issave of "4" or "更新成功" counts as success; any other value falls
					// through to the toast in the else branch.
					if ("4".equals(resResultEntity.getIssave())
							|| "更新成功".equals(resResultEntity.getIssave())) {
						ToastUtil.getInstance(FreeCourseDiscussSaveActivity.this).showToast(resResultEntity.getMessage());
						
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// The fields are read again after the reply, and only non-blank ones
						// overwrite the entity. This matches the fallback used when the values
						// were posted.
						String title = discussTitle.getText().toString();
						String discribe = discussDescribe.getText().toString();
						
						// empty fields kept their old values when submitted
						if (!"".equals(title)) {
							discussEntity.setTitle(title);
						}
						if (!"".equals(discribe)) {
							discussEntity.setContent(discribe);
						}
						
						bundle.putSerializable("discussEntity", discussEntity);
						intent.putExtras(bundle);
						// FreeCourseDiscussSecondActivity takes result code 2003 for its request
						// 2004 as "topic edited" and reads the returned entity.
						FreeCourseDiscussSaveActivity.this.setResult(2003, intent);
						FreeCourseDiscussSaveActivity.this.finish();
					} else {
						ToastUtil.getInstance(FreeCourseDiscussSaveActivity.this).showToast(resResultEntity.getMessage());
					}
				}
			}
		}.execute();
	}
}
