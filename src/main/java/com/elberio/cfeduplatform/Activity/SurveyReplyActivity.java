/*
 * Lets the user write a reply to a QuestionsAnswerEntity passed in the intent and post it through
 * AppContext.getDoaddblocComment. The text is kept as a draft under cacheKey: it is passed to
 * appContextp.content when the screen opens and saved with savecon when the user leaves by the
 * header back button or the back key. The reply button stays disabled while the text is blank and
 * while a post is in progress. A post whose response carries a non-empty newfaq finishes the
 * screen with result code 2009.
 */
package com.elberio.cfeduplatform.Activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseBaseActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.Interface.FreeCourseInit;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.adapter.CourseDiscussAdapter;
import com.elberio.cfeduplatform.entity.DoaddblocCommentEntity;
import com.elberio.cfeduplatform.entity.QuestionsAnswerEntity;
import com.elberio.cfeduplatform.util.ParseEmojiMsgUtil;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;

public class SurveyReplyActivity extends FreeCourseBaseActivity implements FreeCourseInit, View.OnClickListener{
	private RelativeLayout back;
	private EditText discussDescribe;
	private TextView headtitle;
	private TextView headaction;
	private AppContext appContextp;
	/**
	 * Draft key, built in initView from the stored Uid and the entity id, so each user and
	 * question pair has its own draft.
	 */
	private String cacheKey=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPortraitScreen();
		setTranslucentStatus();
		setContentView(R.layout.activity_discussreply);
		// Read before initView, which needs the entity id to build cacheKey.
		discussEntity = (QuestionsAnswerEntity) getIntent().getSerializableExtra("QuestionsAnswerEntity");
		initView();
		initData();
		initOnClick();
	}
	QuestionsAnswerEntity discussEntity;//问答实体类对象
	CourseDiscussAdapter discussAdapter;
	@Override
	public void initView() {
		cacheKey="SurveyReplyActivity"+Util.getstrPrefarence(SurveyReplyActivity.this, "Uid", "")+"_Uid_jid_"+discussEntity.getId();
		back=(RelativeLayout) findViewById(R.id.comm_relativelayout);
		headtitle=(TextView) findViewById(R.id.hand_textView1_text);
		headaction=(TextView) findViewById(R.id.hand_textView1_action);
		discussDescribe=(EditText) findViewById(R.id.discussreply_et_content);
	}

	@Override
	public void initData() {
		appContextp = (AppContext) getApplicationContext();
		headtitle.setVisibility(View.VISIBLE);
		headtitle.setText(getString(R.string.discuss_replay));
		headaction.setVisibility(View.VISIBLE);
		headaction.setText(getString(R.string.reply));
		// Runs before the blank check below, so the button state matches whatever text the field
		// holds after this call.
		appContextp.content(cacheKey,discussDescribe);
		// A draft that is only whitespace keeps the button disabled here, and onTextChanged
		// treats whitespace-only text the same way.
		if (discussDescribe.getText().toString().trim().length()==0) {
			headaction.setTextColor(getResources().getColor(R.color.title_huise_text_color));
			headaction.setEnabled(false);
		}
		else {
			headaction.setTextColor(getResources().getColor(R.color.title_click_text_color));
			headaction.setEnabled(true);
		}
		discussDescribe.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String message=String.valueOf(s);
				if (message.trim().length()==0) {
					headaction.setTextColor(getResources().getColor(R.color.title_huise_text_color));
					headaction.setEnabled(false);
				}
				else {
					headaction.setTextColor(getResources().getColor(R.color.title_click_text_color));
					headaction.setEnabled(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void initOnClick() {
		back.setOnClickListener(this);
		headaction.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_relativelayout:
			// Saves the current text as a draft before leaving, as the back key does in onKeyDown.
			appContextp.savecon(discussDescribe.getText().toString(), cacheKey);
			finish();
			break;
		case R.id.hand_textView1_action:
			getInputDiscussString();
			break;

		default:
			break;
		}
		
	}
	/**
	 * 获取输入的讨论内容
	 */
	private void getInputDiscussString() {
		// parseEmoji converts the text before the blank check, so the check applies to the
		// converted string.
		String discribe=ParseEmojiMsgUtil.parseEmoji(discussDescribe.getText().toString());
		if ("".equals(discribe.trim())) {
			ToastUtil.getInstance(SurveyReplyActivity.this).showToast("内容不能为空!");
		}
		else {
			// Disabled so a second tap cannot post twice; postScore re-enables it unless the post
			// succeeds.
			headaction.setEnabled(false);
			postScore(discussEntity.getId(), Util.getstrPrefarence(SurveyReplyActivity.this, "Uid", ""), Util.getstrPrefarence(SurveyReplyActivity.this, "jid", ""), discussEntity.getType(), discribe);
		}
		
	}
	/**
	 * Posts on a background task. onPostExecute re-enables the button when no entity came back or
	 * newfaq is empty; on success it sets result 2009, finishes and shows the server message.
	 */
	public void postScore(final String fid,final String uid,final String jid,final String type,final String comment) {
		new AsyncTask<Void, Void, Message>() {

			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				DoaddblocCommentEntity entity = appContextp
						.getDoaddblocComment(appContextp, fid, uid, jid, type,comment, false, true, baseHandler);
				msg.what = 0;
				msg.obj = entity;
				return msg;
			}

			@Override
			protected void onPostExecute(Message result) {
				super.onPostExecute(result);
				if (result.obj == null) {
					headaction.setEnabled(true);
				} else {
					DoaddblocCommentEntity entity = (DoaddblocCommentEntity) result.obj;
					if (entity!=null) {
						String newfaq = entity.getNewfaq();
						// Called with cacheKey for any returned entity, before newfaq is checked.
						appContextp.clena(cacheKey);
						if (!"".equals(newfaq) && newfaq!=null) {
							setResult(2009);
							finish();
							ToastUtil.getInstance(SurveyReplyActivity.this).showToast(entity.getMessage());
						} else {
							headaction.setEnabled(true);
							ToastUtil.getInstance(SurveyReplyActivity.this).showToast(entity.getMessage());
						}
					}
					else {
						headaction.setEnabled(true);
					}
				}
			}
		}.execute();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key event makes the reply button clickable.
		headaction.setClickable(true);
		boolean onKeyDown=true;
		// Only the first back-press event saves the draft and finishes, and it is consumed by
		// returning true; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			appContextp.savecon(discussDescribe.getText().toString(), cacheKey);
			finish();
		}
		else {
			onKeyDown=super.onKeyDown(keyCode, event);
		}
		return onKeyDown;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ToastUtil.getInstance(SurveyReplyActivity.this).cancelToast();
	}
	
}
