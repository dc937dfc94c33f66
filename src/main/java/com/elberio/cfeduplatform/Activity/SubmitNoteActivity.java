/*
 * Lets the user write and submit a note for a course item identified by vid, cid and pid from the
 * intent's nested "bundle". Unfinished text is tied to a key built from the stored Uid; it is
 * saved when the user leaves with text and cleared when the user leaves empty or after success.
 * Tapping the action shows a blocking dialog and runs an AsyncTask. That task calls
 * AppContext.submitCourseNote with Uid and jid from preferences, the three ids and a tid of "0".
 * Success is decided only by the returned message text matching "操作正确！", after which RESULT_OK is
 * set and the screen finishes.
 */
package com.elberio.cfeduplatform.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.entity.NoteEntity;
import com.elberio.cfeduplatform.entity.SimpleEntity;
import com.elberio.cfeduplatform.util.ParseEmojiMsgUtil;
import com.elberio.cfeduplatform.util.PublicDialog;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.EditTextWatcher;

import m.framework.utils.Utils;

/**
 *   写笔记并提交
 *
 */
public class SubmitNoteActivity extends BaseActivity implements View.OnClickListener{
	//按钮返回，保存
	private RelativeLayout back;
	private TextView title;
	private TextView add;
	private EditText content;
	private PublicDialog dialog;//等待框
	
	/**
	 * All three stay 0 when the intent carries no extras.
	 */
	private int vid,cid,pid;
	
	private AppContext appContext;//全局Context	
	private String cacheKey = null;//根据uid取缓存的key
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置视图布局
		setContentView(R.layout.modirynote);
		initUI();
		initData();
	}
	
	private void initUI()
	{
		back=(RelativeLayout)findViewById(R.id.comm_relativelayout);
		title=(TextView)findViewById(R.id.hand_textView1_text);
		add=(TextView)findViewById(R.id.hand_textView1_action);
		add.setEnabled(false);
		add.setTextColor(getResources().getColor(R.color.title_huise_text_color));
		
		content=(EditText)findViewById(R.id.content_modify_note);
		
		content.addTextChangedListener(new EditTextWatcher(this) {
			@Override
			public void changeClick(boolean canClick) {
				// Whenever the text becomes submittable, the cursor is also moved to the end of
				// the text.
				if(canClick){

					Editable etext = content.getText(); 
					if (etext instanceof Spannable) { 
					Spannable spanText = (Spannable)etext; 
					Selection.setSelection(spanText, etext.length());
					}
					add.setTextColor(getResources().getColor(R.color.title_click_text_color));
					add.setEnabled(true);
				}else{
					add.setTextColor(getResources().getColor(R.color.title_huise_text_color));	
					add.setEnabled(false);
				}
			}
		});
		
	}
	
	
	private void initData(){
		
		Bundle bundle0 = getIntent().getExtras();
		Bundle bundle ;
		if (bundle0 != null) {
			 bundle = bundle0.getBundle("bundle");
			vid = bundle.getInt("vid");
			cid = bundle.getInt("cid");
			pid = bundle.getInt("pid");
		}
		title.setText(R.string.write_note);
		add.setText(R.string.save);
		content.setHint(R.string.note_hint);
		
		appContext = (AppContext)getApplicationContext();

		
		//私密缓存内容区分个人和访客的标示
		cacheKey = "SubmitNoteActivity" + Util.getstrPrefarence(this, "Uid", "");
		
		// appContext must already be assigned above, and the same cacheKey is later passed to
		// savecon and clena.
		appContext.content(cacheKey,content);
		add.setOnClickListener(this);
		back.setOnClickListener(this);
		
	}
	
	
	private void submitNote(final String pid, final String cid,
			final String vid, final String tid, final String comment) {
		new AsyncTask<NoteEntity, Void, Message>() {

			@Override
			protected void onPostExecute(Message result) {
				super.onPostExecute(result);
				
				// doInBackground always sets what to 0, so this case handles every outcome,
				// including errors.
				switch (result.what) {
				case 0:
					// obj stays null when submitCourseNote threw AppException, which leads to the
					// failure toast below.
					SimpleEntity entity = (SimpleEntity) result.obj;
					if (entity != null) {
						// Success hinges on this exact message string; any other message counts as
						// a failed submit.
						if ("操作正确！".equals(entity.getMessage())) {
							//成功
							appContext.clena(cacheKey);
							
							Intent intent = new Intent();
							SubmitNoteActivity.this.setResult(RESULT_OK, intent);
							if(null!=dialog&&dialog.isShowing()){
								dialog.dismiss();
							}

							SubmitNoteActivity.this.finish();
						} else {
							if(null!=dialog&&dialog.isShowing()){
								dialog.dismiss();
							}
							ToastUtil.getInstance(SubmitNoteActivity.this).showToast("提交失败!");
						}
					} else {
						if(null!=dialog&&dialog.isShowing()){
							dialog.dismiss();
						}
						ToastUtil.getInstance(SubmitNoteActivity.this).showToast("提交失败!");
					}
					break;
				}
			}



			@Override
			protected Message doInBackground(NoteEntity... params) {
				Message message = new Message();
				try {
					// Runs off the main thread; Uid and jid are read from preferences and default
					// to "" when absent.
					SimpleEntity jsonStr = appContext.submitCourseNote(appContext,
							Util.getstrPrefarence(SubmitNoteActivity.this, "Uid", ""),
							Util.getstrPrefarence(SubmitNoteActivity.this, "jid", ""),
							pid, cid, vid, tid, comment,baseHandler);
					message.obj = jsonStr;
				} catch (AppException e) {
					e.printStackTrace();
					
				}
				message.what = 0;
				return message;
			}

		}.execute();
	}
	
	//按钮返回，保存事件
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.comm_relativelayout://左上角返回键
			String con=content.getText().toString();
			
			if(!Utils.isNullOrEmpty(con)){//保存unfinish 数据
				appContext.savecon(content.getText().toString(), cacheKey);
			}else{
				appContext.clena(cacheKey);
			}
			this.finish();
			break;
		case R.id.hand_textView1_action://右上角保存键
			String conn=content.getText().toString();
			// The empty check and the upload both use the text after parseEmoji.
			conn = ParseEmojiMsgUtil.parseEmoji(conn);
			if("".equals(conn)){
				ToastUtil.getInstance(SubmitNoteActivity.this).showToast("内容不能为空!");
				return;
			}
			// Built once and reused; not cancellable, so it is dismissed only when the task
			// completes.
			if(dialog==null){
				dialog=new PublicDialog(this,"正在提交，请稍后!", 0);
				dialog.setCancelable(false); //点击空白不退出Activity
			}
			dialog.showDialogNo();
			//执行上传课程笔记
			submitNote(new StringBuilder(String.valueOf(pid)).toString(), new StringBuilder(String.valueOf(cid)).toString(), new StringBuilder(String.valueOf(vid)).toString(), "0", conn);
			// Disabled after the task starts so a second tap cannot submit the same note again.
			add.setEnabled(false);
			break;
		}

	}
	
	//添加返回按钮触发方法
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			// Only the first back event is handled, so holding the key saves once. Returning true
			// after saving skips the default handling, since finish was already called.
			if(event.getRepeatCount()==0)
			{
				String con=content.getText().toString();
				if(!Utils.isNullOrEmpty(con))
				{//保存unfinish 数据
					appContext.savecon(con, cacheKey);
					finish();
					return true;
				}
				// cacheKey is always set in this screen, so empty text always clears the stored
				// draft before default back handling runs.
				appContext.clena(cacheKey);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any toast still showing from ToastUtil once the screen is destroyed.
		ToastUtil.getInstance(SubmitNoteActivity.this).cancelToast();
	}	
}
