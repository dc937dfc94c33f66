/*
 * Lets the user write and submit a question, either tied to a course picked from a dropdown or as
 * a general question, and keeps a separate draft for each kind that survives leaving the screen.
 * onCreate restores both drafts from the application context's cache and starts a background
 * request for the course list; when that list arrives it builds the dropdown popup. The two tab
 * buttons swap the editor text between the drafts according to indicator, and leaving the screen
 * writes both drafts back. Submitting runs a second background request; on success the active
 * draft is cleared and a non-empty new comment in the reply closes the screen with result code
 * 2008.
 */
package com.elberio.cfeduplatform.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.entity.QuestionCourseEntity;
import com.elberio.cfeduplatform.entity.QuestionGetCourseEntity;
import com.elberio.cfeduplatform.entity.publishQuestionEntity;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提问界面
 */
public class AskQuestionActivity extends BaseActivity implements
		View.OnClickListener {

	private FrameLayout back;
	private TextView headtitle;
	private TextView headaction;
	private TextView courseTv;
	private TextView sameTv;
	private LinearLayout courseLl;
	private RelativeLayout coursechoose;
	private EditText questioncontent;
	private PopupWindow pop;
	private TextView coursename;
	/**
	 * Replaced by the parsed course list when the online fetch succeeds; stays empty if the fetch
	 * fails or returns no list.
	 */
	private List<QuestionCourseEntity> resultlist = new ArrayList<QuestionCourseEntity>();
	private ImageView imgdown;
	private RelativeLayout courseTvLayout;
	private RelativeLayout sameTvLayout;
	/**
	 * Cache prefix built from the stored user id; "0" or "1" is appended to pick the course draft
	 * or the general draft, e.g. Uid "42" gives the key "AskQuestionActivity42_Uid_jid0" for the
	 * course draft.
	 */
	private String cacheKey = null;
	/**
	 * Hold the draft of whichever tab is not on screen; the draft of the active tab lives only in
	 * the editor until a tab switch or exit copies it back.
	 */
	private String courseContent;
	private String ordinaryContent;
	private int indicator = 0;//indicator=0时类型为“课程问题”，indicator=1时，类型为“常见问题”
	/**
	 * Both tasks are kept in fields so onDestroy can cancel them and their onPostExecute can check
	 * for cancellation.
	 */
	private AsyncTask<Void, Void, Message> asyncTaskSubmit;
	private AsyncTask<Void, Void, Message> asyncTaskDataOnLine;
	private AppContext appContextp;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTranslucentStatus();// 沉浸式代码
		setContentView(R.layout.activity_askquestion);
		initView();
		initData();
		// Uses the stored user id and group id; both cache flags are false.
		initDataOnLine(Util.getstrPrefarence(AskQuestionActivity.this, "Uid", ""), Util.getstrPrefarence(AskQuestionActivity.this, "jid", ""), false, false);
		initOnclick();
	}

	private void initView() {
		cacheKey = "AskQuestionActivity"+Util.getstrPrefarence(AskQuestionActivity.this,
				"Uid", "")+"_Uid_jid";
		back = (FrameLayout) findViewById(R.id.hand_beck_LinearLayout);
		headtitle = (TextView) findViewById(R.id.hand_textView1_name);
		headaction = (TextView) findViewById(R.id.hand_textView1_action);
		courseTv = (TextView) findViewById(R.id.activity_questioncourse);
		sameTv = (TextView) findViewById(R.id.activity_questionsame);
		courseLl = (LinearLayout) findViewById(R.id.activity_questioncourselist);
		coursechoose = (RelativeLayout) findViewById(R.id.activity_question_choosecourse);
		questioncontent = (EditText) findViewById(R.id.activity_question_content);
		coursename = (TextView) findViewById(R.id.activity_question_coursename);
		courseTvLayout = (RelativeLayout) findViewById(R.id.activity_questioncourselayout);
		sameTvLayout = (RelativeLayout) findViewById(R.id.activity_questionsamelayout);
		imgdown = (ImageView) findViewById(R.id.img_spinnner);
	}
    //获取上次提问的内容，缓存
	private void initData() {
		// Must be set here, before initDataOnLine starts its background task, because that task
		// calls into appContextp.
		appContextp = (AppContext) getApplicationContext();
		headtitle.setText("发布新问题");
		headaction.setText("提交");
		courseContent = appContextp
				.getContent(cacheKey+"0");
		ordinaryContent = appContextp
				.getContent(cacheKey+"1");
		questioncontent.setText(courseContent);
		// Puts the cursor at the end of the restored draft.
		questioncontent.setSelection(courseContent.length());
		// Submit starts enabled only when the restored draft has non-blank text; the watcher below
		// tests the raw length, so whitespace-only text enables it, but the submit handler trims
		// and rejects blank content anyway.
		if (questioncontent.getText().toString().trim().length() == 0) {
			headaction.setTextColor(getResources().getColor(
					R.color.title_huise_text_color));
			headaction.setEnabled(false);
		} else {
			headaction.setTextColor(getResources().getColor(
					R.color.title_click_text_color));
			headaction.setEnabled(true);
		}
		questioncontent.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String message= String.valueOf(s);
                 if (message.length()==0) {
                	 headaction.setTextColor(getResources().getColor(R.color.title_huise_text_color));
 					headaction.setEnabled(false);
				}else {
					headaction.setTextColor(getResources().getColor(R.color.title_click_text_color));
					headaction.setEnabled(true);
				}

			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void initOnclick() {
		back.setOnClickListener(this);
		headaction.setOnClickListener(this);
		courseTv.setOnClickListener(this);
		sameTv.setOnClickListener(this);
		coursechoose.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hand_beck_LinearLayout:
			// Saves the editor text under the active tab's key and the stashed draft under the
			// other key, so both drafts persist whichever tab is showing.
			if (indicator==0) {
				//类型为课程问题的时候
				appContextp.savecon(questioncontent.getText().toString(),
						cacheKey + 0);
				appContextp.savecon(ordinaryContent,
						cacheKey + 1);
			}else {
				//类型为常见问题的时候
				appContextp.savecon(questioncontent.getText().toString(),
						cacheKey + 1);
				appContextp.savecon(courseContent,
						cacheKey + 0);
			}
			finish();
			break;
		case R.id.activity_questioncourse:
			// Swaps drafts only when coming from the other tab; tapping the already active tab
			// leaves the editor text untouched.
			if (indicator==1) {
				ordinaryContent = questioncontent.getText().toString();
				questioncontent.setText(courseContent);
				questioncontent.setSelection(courseContent.length());
				indicator=0;
			}

			courseTvLayout.setBackgroundResource(R.drawable.round_blue_bg);
			courseTv.setTextColor(0xffffffff);
			sameTvLayout.setBackgroundResource(R.color.total_back_color);
			sameTv.setTextColor(0xff888888);
			// The course selector row is visible only on the course tab, and submit uses its
			// visibility to decide the question type.
			courseLl.setVisibility(View.VISIBLE);
			break;
		case R.id.activity_questionsame:
			if (indicator==0) {
				courseContent = questioncontent.getText().toString();
				questioncontent.setText(ordinaryContent);
				questioncontent.setSelection(ordinaryContent.length());
				indicator=1;
			}

			courseTvLayout.setBackgroundResource(R.color.total_back_color);
			courseTv.setTextColor(0xff888888);
			sameTvLayout.setBackgroundResource(R.drawable.round_blue_bg);
			sameTv.setTextColor(0xffffffff);
			// pop is null until the course list has loaded, hence the check before dismissing.
			if (pop != null) {
				if (pop.isShowing()) {
					pop.dismiss();
				}
			}
			courseLl.setVisibility(View.GONE);
			break;

		case R.id.activity_question_choosecourse:
			// Nothing happens until the course list has loaded and pop exists; while it is
			// showing, a tap only resets the arrow icon because the full-screen popup handles its
			// own dismissal.
			if (pop != null) {
				if (pop.isShowing()) {
					imgdown.setImageResource(R.drawable.list_down);
				} else {
					// Hides the keyboard first so it does not cover the dropdown; this reads the
					// window token of the currently focused view.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(AskQuestionActivity.this
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					pop.showAsDropDown(courseLl);
					imgdown.setImageResource(R.drawable.list_up);
				}
			}
			break;
		case R.id.hand_textView1_action:
			// Disabled at once so the question cannot be sent twice while a request runs; every
			// early exit below and both outcomes in onPostExecute enable it again.
			headaction.setEnabled(false);
			String content = questioncontent.getText().toString().trim();
			String type;
			if ("".equals(content)) {
				ToastUtil.getInstance(AskQuestionActivity.this).showToast(
						"问题内容不能为空哦！");
				headaction.setEnabled(true);
				break;
			}
			// On the course tab the chosen course name is sent as the type, and the placeholder
			// text means no course was picked yet.
			if (courseLl.isShown()) {
				type = coursename.getText().toString().trim();
				if ("请选择课程".equals(type)) {
					ToastUtil.getInstance(AskQuestionActivity.this).showToast(
							"请选择课程");
					headaction.setEnabled(true);
					break;
				}
				submitQuestion(Util.getstrPrefarence(AskQuestionActivity.this, "Uid", ""), Util.getstrPrefarence(AskQuestionActivity.this, "jid", ""), type, content, false, false);
			} else {
				// General questions are sent with a fixed type label instead of a course name.
				type = "一般问答";
				submitQuestion(Util.getstrPrefarence(AskQuestionActivity.this, "Uid", ""), Util.getstrPrefarence(AskQuestionActivity.this, "jid", ""), type, content, false, false);
			}

			break;
		default:
			break;
		}
	}

	private void submitQuestion(final String uid, final String jid,
			final String type, final String comment, final boolean isReadDb,
			final boolean isRefresh) {

		asyncTaskSubmit = new AsyncTask<Void, Void, Message>() {

			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				try {
					publishQuestionEntity surveyentity = appContextp
							.getSubmitMainact(appContextp, uid, jid, type,
									comment, isReadDb, isRefresh, baseHandler);
					msg.obj = surveyentity;
				} catch (AppException e) {
					msg.obj = e;
				}
				return msg;
			}

			@Override
			protected void onPostExecute(Message msg) {
				super.onPostExecute(msg);
				// A task cancelled in onDestroy must not touch the finished screen.
				if (asyncTaskSubmit != null && asyncTaskSubmit.isCancelled()) {
					return;
				}
				if (msg != null && !(msg.obj instanceof Exception)) {
					// Clears only the draft of the active tab, e.g. with indicator 1 the key
					// cacheKey + "1" is removed.
					appContextp.clena(cacheKey + indicator);
					publishQuestionEntity surveyentity = (publishQuestionEntity) msg.obj;
					if (surveyentity != null) {
						String newcomment = surveyentity.getNewcomment();
						ToastUtil.getInstance(AskQuestionActivity.this)
								.showToast(surveyentity.getMessage());
						// Only a non-empty new comment closes the screen with result 2008;
						// otherwise the server message is shown and the user stays on the screen.
						if (!("".equals(newcomment)) && newcomment != null) {
							Intent intent = new Intent();
							setResult(2008, intent);
							finish();
						}
					}
					headaction.setEnabled(true);
				} else {
					ToastUtil.getInstance(AskQuestionActivity.this).showToast(
							"提交失败，请重试");
					headaction.setEnabled(true);
				}
			}
		};

		asyncTaskSubmit.execute();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both requests are cancelled and the fields cleared when the screen is destroyed, so
		// their results are not applied to a destroyed activity.
		if (asyncTaskSubmit != null) {
			asyncTaskSubmit.cancel(true);
			asyncTaskSubmit = null;
		}
		if (asyncTaskDataOnLine != null) {
			asyncTaskDataOnLine.cancel(true);
			asyncTaskDataOnLine = null;
		}

	}

	private void initDataOnLine(final String uid,final String jid, final boolean isReadDb,
			final boolean isRefresh) {

		asyncTaskDataOnLine = new AsyncTask<Void, Void, Message>() {

			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				try {
					QuestionGetCourseEntity surveyentity = appContextp
							.getQuestionCourse(appContextp, uid, jid,
									isReadDb, isRefresh, baseHandler);
					msg.obj = surveyentity;

				} catch (AppException e) {
					msg.obj = e;
				}
				return msg;
			}

			@Override
			protected void onPostExecute(Message msg) {
				super.onPostExecute(msg);
				// Skips the update when the task was cancelled in onDestroy.
				if (asyncTaskDataOnLine.isCancelled()) {
					return;
				}
				if (msg != null && !(msg.obj instanceof Exception)) {
					QuestionGetCourseEntity surveyentity = (QuestionGetCourseEntity) msg.obj;
					if (surveyentity != null) {
						// The course list arrives as a JSON string parsed by FastJsonTool; a null
						// or empty string leaves pop null, so the selector stays inert.
						String course = surveyentity.getList();
						if (!"".equals(course) && course != null) {
							resultlist = FastJsonTool
									.getObjects(course,
											QuestionCourseEntity.class);
							showPopWindow(resultlist);
						}
					}

				}
			}
		};

		asyncTaskDataOnLine.execute();

	}

	/**
	 * Builds a full-screen transparent popup listing course names; picking a row copies its name
	 * into the course label, which submit later sends as the type.
	 */
	private void showPopWindow(final List<QuestionCourseEntity> userEntitys) {
		View view = AskQuestionActivity.this.getLayoutInflater().inflate(
				R.layout.popwindow_allgroup, null);
		ListView listLayout = (ListView) view
				.findViewById(R.id.popwindow_listView);
		final SimpleAdapter adapter = new SimpleAdapter(AskQuestionActivity.this,
				getData(userEntitys), // 数据源
				R.layout.popwindow_questioncourse, // ListItem的XML实现
				new String[] { "text" },new int[] {R.id.item_grouplist_name_popup });

		listLayout.setAdapter(adapter);
		listLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rebuilds the row list with getData from the same entities, so positions match
				// the adapter's rows even where getData skipped entries.
				List<Map<String, String>> grouplist = getData(userEntitys);
				if (grouplist != null) {
					String groupname = grouplist.get(position).get("text");
					coursename.setText(groupname);
				}
				pop.dismiss();
				imgdown.setImageResource(R.drawable.list_down);

			}
		});

		// The popup fills the screen with a transparent background, so a tap on its root view
		// outside the list dismisses it and resets the arrow.
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		pop.setOutsideTouchable(false);
		pop.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		pop.setBackgroundDrawable(dw);

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				imgdown.setImageResource(R.drawable.list_down);
			}
		});
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				pop.dismiss();
				imgdown.setImageResource(R.drawable.list_down);
			}
		});

	}

	@Override
	public void onBackPressed() {
		if (pop != null) {
			if (pop.isShowing()) {
				pop.dismiss();
			} else {
				finish();
			}
		}
		super.onBackPressed();
	}

	/**
	 * Maps each course to a row with key "text", skipping empty types and trimming the rest; types
	 * ["Math ", "", "Art"] give the rows "Math" and "Art".
	 */
	private List<Map<String, String>> getData(
			List<QuestionCourseEntity> userEntitys) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		int classsize = userEntitys.size();
		for (int c = 0; c < classsize; c++) {
			if (userEntitys.get(c).getType().length() != 0) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("text", userEntitys.get(c).getType().trim());
				list.add(map);
			}
		}
		return list;
	}
	/**
	 * The first press of the back key saves both drafts the same way as the header back button,
	 * finishes and consumes the event; held repeats and other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Runs for every key press, before the key code is checked.
		headaction.setClickable(true);
		if (keyCode == KeyEvent.KEYCODE_BACK &&event.getRepeatCount() == 0) {
			if (indicator==0) {
				//类型为课程问题的时候
				appContextp.savecon(questioncontent.getText().toString(),
						cacheKey + 0);
				appContextp.savecon(ordinaryContent,
						cacheKey + 1);
			}else {
				//类型为常见问题的时候
				appContextp.savecon(questioncontent.getText().toString(),
						cacheKey + 1);
				appContextp.savecon(courseContent,
						cacheKey + 0);
			}
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
