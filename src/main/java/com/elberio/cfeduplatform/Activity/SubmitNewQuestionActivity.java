/*
 * Lets the user write a new course question, ask a follow-up, or edit an existing answer. The mode
 * comes from the int `type` in the intent's nested "bundle" extra: 1 is a new question, 2 a
 * follow-up, 6 or 7 an edit. Outside edit mode, the text is tied to a per-Uid cacheKey in
 * AppContext. The text is saved under that key when the user leaves with text, and cleared when
 * the user leaves empty or after a successful submit. Tapping the action view shows a blocking
 * dialog and then starts either AsyncTaskSubWenda or, in edit mode, a local AsyncTask whose JSON
 * reply decides success.
 */
package com.elberio.cfeduplatform.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.asynctask.AsyncTaskSubWenda;
import com.elberio.cfeduplatform.util.ParseEmojiMsgUtil;
import com.elberio.cfeduplatform.util.PublicDialog;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.EditTextWatcher;

import m.framework.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增你的第一个问答 新问题
 * 
 */
public class SubmitNewQuestionActivity extends BaseActivity implements
		View.OnClickListener {
	// 按钮返回，保存

	private RelativeLayout back;
	private TextView title;
	private TextView add;
	private EditText content;
	private String courseName, id;
	/**
	 * Mode read from the intent: 1 new question, 2 follow-up, 6 or 7 edit; stays 0 when the intent
	 * has no extras.
	 */
	private int type;
	private PublicDialog dialog;// 等待框

	private AsyncTaskSubWenda asyncTaskSubWenda;

	private AppContext appContext;// 全局Context

	/**
	 * Stays null in edit mode (type 6 or 7), which is why both back handlers test it before
	 * clearing.
	 */
	private String cacheKey = null;// 根据uid取缓存的key

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置视图布局
		setContentView(R.layout.modirynote);
		initUI();
		initData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs after onCreate, so these settings override initData. Type 1 shows
		// course_tiwen instead of write_note. Type 2 blanks the title and shows reply instead of
		// save. Edit mode keeps "编辑问答".
		if (type == 1) {
			title.setText(R.string.course_tiwen);
			add.setText(R.string.save);

		} else if (type == 2) {

			title.setText("");
			add.setText(R.string.reply);
		}

	}

	private void initUI() {
		back = (RelativeLayout) findViewById(R.id.comm_relativelayout);
		title = (TextView) findViewById(R.id.hand_textView1_text);
		add = (TextView) findViewById(R.id.hand_textView1_action);
		// The action starts disabled and grey; the watcher below enables it only while
		// EditTextWatcher reports the text can be submitted.
		add.setEnabled(false);
		add.setTextColor(getResources().getColor(R.color.title_huise_text_color));

		content = (EditText) findViewById(R.id.content_modify_note);

		content.addTextChangedListener(new EditTextWatcher(this) {
			@Override
			public void changeClick(boolean canClick) {
				if (canClick) {
					add.setTextColor(getResources().getColor(
							R.color.title_click_text_color));
					add.setEnabled(true);
				} else {
					add.setTextColor(getResources().getColor(
							R.color.title_huise_text_color));
					add.setEnabled(false);
				}

			}
		});

	}

	private void initData() {
		// 获得课程名字 以及type 用来判断是新问题还是追问
		Bundle bundle0 = getIntent().getExtras();
		// 定义bundle来接收
		Bundle bundle;
		String ccontent = "";
		appContext = (AppContext) getApplicationContext();
		if (bundle0 != null) {
			// Values are read from a Bundle nested under "bundle", not from the top-level extras,
			// so a caller must put them there.
			bundle = bundle0.getBundle("bundle");
			courseName = bundle.getString("name");
			type = bundle.getInt("type");
			id = bundle.getString("id");
			if (bundle.containsKey("content")) {
				ccontent = bundle.getString("content");
			}
		}

		// Edit mode prefills the existing answer and sets no draft key. Other modes build a key
		// such as "SubmitNewQuestionActivity" followed by the stored Uid, so each user keeps a
		// separate draft.
		if (type == 6 || type == 7) {
			title.setText("编辑问答");
			content.setText(ccontent);

		} else {
			title.setText(R.string.write_note);
			content.setHint(R.string.wenda_hint);
			cacheKey = "SubmitNewQuestionActivity"
					+ Util.getstrPrefarence(this, "Uid", "");
			appContext.content(cacheKey, content);
		}
		// Puts the cursor at the trimmed length of whatever text was loaded.
		content.setSelection(content.getText().toString().trim().length());
		add.setText(R.string.save);
		add.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	// 按钮返回，保存事件

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.comm_relativelayout:// 左上角返回键

			String con = content.getText().toString();
			// A draft is only saved when there is text; empty input clears the saved draft. Edit
			// mode has no draft key.
			if (!Utils.isNullOrEmpty(con)) {
				appContext.savecon(content.getText().toString(), cacheKey);
			} else if (cacheKey != null) {
				appContext.clena(cacheKey);
			}
			this.finish();
			break;
		case R.id.hand_textView1_action:// 右上角保存键
			// A network type of 0 skips submission and posts what-code 100 to baseHandler instead.
			if (appContext.getNetworkType() != 0) {
				// Disabling the action here keeps a second tap from starting another request; the
				// empty-text and failure paths turn it back on.
				add.setEnabled(false);
				add.setFocusable(false);
				String conn = content.getText().toString();
				// The empty check runs on the text after parseEmoji, and that parsed text is what
				// gets sent.
				conn = ParseEmojiMsgUtil.parseEmoji(conn);
				if ("".equals(conn)) {
					ToastUtil.getInstance(this).showToast("内容不能为空!");
					add.setEnabled(true);
					add.setFocusable(true);
					return;
				}
				// The dialog is built once and reused across taps; since it cannot be cancelled,
				// the request's completion is what dismisses it.
				if (dialog == null) {
					dialog = new PublicDialog(this, "正在提交，请稍后!", 0);
					// 点击空白不退出Activity
					dialog.setCancelable(false);
				}
				dialog.showDialogNo();

				// Edit mode branches off after the dialog is shown but before the task is created,
				// so AsyncTaskSubWenda is used only by the other types.
				if (type == 6 || type == 7) {
					// 编辑问答
					getEditAnswer(id, conn);
					return;
				}
				// 异步任务
				asyncTaskSubWenda = new AsyncTaskSubWenda(this, type);

				asyncTaskSubWenda
						.setCallback(new AsyncTaskSubWenda.WendaCallback() {
							@Override
							public void callback(boolean result,
									AppException e) {
								// On success the draft is cleared, RESULT_OK is returned and the
								// screen closes. On failure the dialog goes away and the button is
								// re-enabled. The failure toast comes from the AppException when
								// there is one, otherwise a generic message.
								if (result) {
									Intent intent = new Intent();
									SubmitNewQuestionActivity.this.setResult(
											RESULT_OK, intent);
									appContext.clena(cacheKey);
									if (dialog != null && dialog.isShowing()) {
										dialog.dimissShow();
									}
									SubmitNewQuestionActivity.this.finish();
								} else {
									if (dialog != null && dialog.isShowing()) {
										dialog.dimissShow();
									}
									add.setEnabled(true);
									add.setFocusable(true);
									if (e != null) {
										e.makeToast(SubmitNewQuestionActivity.this);
									} else {
										ToastUtil.getInstance(
												SubmitNewQuestionActivity.this)
												.showToast("提交失败!");
									}
								}
							}
						});

				// 提交问答
				if (type == 1) {
					// Type 1 sends an empty id and type 2 sends the id from the intent; the course
					// name is always the second argument.
					asyncTaskSubWenda.execute("", courseName, conn);
					// 第二个参数是课程名字
				} else if (type == 2) {
					// 追问
					asyncTaskSubWenda.execute(id, courseName, conn);
				}

			} else {
				Util.msg(baseHandler, 100, "");
			}

			break;

		}

	}

	// 添加返回按钮触发方法
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Repeat count 0 means holding back saves once. Empty text clears the draft and falls
			// through to the default back handling.
			if (event.getRepeatCount() == 0) {
				String con = content.getText().toString();

				if (!Utils.isNullOrEmpty(con)) {
					appContext.savecon(con, cacheKey);
					finish();
					return true;
				}
				if (cacheKey != null) {
					appContext.clena(cacheKey);
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	// 编辑问答
	private void getEditAnswer(final String id, final String content) {
		// The parameter `content` shadows the EditText field, so inside this task `content` is the
		// submitted String.
		new AsyncTask<Void, Void, Message>() {

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected void onPostExecute(Message result) {

				if (dialog != null) {
					dialog.dimissShow();
				}
				// The action is re-enabled before the reply is examined, on success as well as
				// failure.
				add.setEnabled(true);
				add.setFocusable(true);
				if (result.obj != null) {
					try {
						JSONObject ob = new JSONObject(String.valueOf(result.obj));
						String status = ob.getString("status");
						String message = ob.getString("message");
						// Success needs status "1" and message "904", e.g.
						// {"status":"1","message":"904"}. Any other value, a missing key
						// (JSONException) or a null reply shows the failure toast.
						if(status.equals("1") || status == "1")
						{
							if(message.equals("904")|| message == "904")
							{
								ToastUtil.getInstance(SubmitNewQuestionActivity.this).showToast("编辑问答成功!");
								Intent intent = new Intent();
								Bundle bundle = new Bundle(); 
								bundle.putString("content",content);
								intent.putExtras(bundle);
								// The result code is `type` itself (6 or 7) rather than RESULT_OK,
								// and the edited text travels under "content".
								SubmitNewQuestionActivity.this.setResult(type, intent);
								finish();
							}else
							{
								ToastUtil.getInstance(SubmitNewQuestionActivity.this).showToast("编辑问答失败!");
							}
							
						}else
						{
							ToastUtil.getInstance(SubmitNewQuestionActivity.this).showToast("编辑问答失败!");
						}

					} catch (JSONException e) {
						ToastUtil.getInstance(SubmitNewQuestionActivity.this).showToast("编辑问答失败!");
					}
				} else {
					ToastUtil.getInstance(SubmitNewQuestionActivity.this).showToast("编辑问答失败!");
				}
			}

			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				// Runs off the main thread; the raw reply string goes into msg.obj for
				// onPostExecute to parse.
				String jsonStr = appContext.getEditAnswer(appContext, id, content, baseHandler);
				msg.obj = jsonStr;
				return msg;
			}

		}.execute();

	}
}
