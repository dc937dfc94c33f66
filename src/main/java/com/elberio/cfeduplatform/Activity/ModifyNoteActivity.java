/*
 * Shows one note's text, either read-only or editable, from a NoteEntity and flags passed in a
 * nested "bundle" extra. The type value chooses whether the note's con or comment text is shown,
 * with emoji rendered as spans. On save, the text is converted back with parseEmoji and checked
 * for being non-empty and changed. It is then sent through AppContext.editNotes on a background
 * AsyncTask. A success message from the server returns the list position and new text to the
 * caller with result code -1 (RESULT_OK) and closes the screen.
 */
package com.elberio.cfeduplatform.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.entity.CommentListEntity;
import com.elberio.cfeduplatform.entity.NoteDetailEntity;
import com.elberio.cfeduplatform.entity.NoteEntity;
import com.elberio.cfeduplatform.entity.SimpleEntity;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.ParseEmojiMsgUtil;
import com.elberio.cfeduplatform.util.ToastUtil;

/**
 * 修改笔记
 * 
 */
public class ModifyNoteActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout back;
	private TextView title;
	private TextView add;
	private EditText content;

	private AppContext appContext;
	// 笔记id
	private int nid;
	// 笔记需要修改后的idx
	private int position;
	// 笔记查看、修改切换
	private boolean flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modirynote);
		initUI();
		initData();
		// 笔记查看还是笔记修改
		if (flag) {
			// flag true means view mode: the text takes no focus and initData has hidden the save
			// action. The title set here replaces the one initData set.
			content.setFocusable(false);
			title.setText("笔记详情");
			if( noteEntity != null ){
				if(type == 0 ){
					String con = noteEntity.getCon();
					SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(
							ModifyNoteActivity.this, con.trim(), "");
					content.setText(spannableString);
					// Puts the cursor after the last character of the rendered text.
					content.setSelection(content.getText().length());
				} else if ( type == 1 ){
					String comm = noteEntity.getComment();
					SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(
							ModifyNoteActivity.this, comm.trim(), "");
					content.setText(spannableString);
					content.setSelection(content.getText().length());
				}
			}
		} else {
			// Edit mode reads noteEntity without a null check, so the caller must pass an entity.
			// A type other than 0 or 1 leaves the box empty under initData's title.
			if( type == 0 ){
				SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(
					ModifyNoteActivity.this, noteEntity.getCon().trim(), "");
				content.setText(spannableString);
				title.setText("修改笔记");
				content.setSelection(content.getText().length());
			} else if ( type == 1 ){
				SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(
						ModifyNoteActivity.this, noteEntity.getComment().trim(), "");
					content.setText(spannableString);
					title.setText("修改笔记");
					try{
						content.setSelection(content.getText().length());
					}catch(Exception e){}
			}
		}
	}

	/**
	 * 0 selects the note's con text and 1 its comment text, for display, the unchanged check and
	 * editing.
	 */
	private int type;
	private NoteEntity noteEntity;
	
	private void initUI() {
		back = (RelativeLayout) findViewById(R.id.comm_relativelayout);
		title = (TextView) findViewById(R.id.hand_textView1_text);
		add = (TextView) findViewById(R.id.hand_textView1_action);
		content = (EditText) findViewById(R.id.content_modify_note);
		
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			bundle = bundle.getBundle("bundle");
			// Keys missing from the nested bundle fall back to 0 and false, so a note opens in
			// edit mode with type 0 by default.
			nid = bundle.getInt("nid");
			position = bundle.getInt("position");
			flag = bundle.getBoolean("flag");
			type = bundle.getInt("type");
			noteEntity = (NoteEntity) bundle.getSerializable("entity");
		}
		title.setText(R.string.write_note);
		add.setText(R.string.save);
		appContext = (AppContext) getApplicationContext();
		if( flag == true ){
			add.setVisibility(View.GONE);
		}
		add.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.comm_relativelayout:
			finish();
			break;
		// 完成
		case R.id.hand_textView1_action:
			// Text goes back to its stored emoji form before the empty and unchanged checks, so
			// the comparison runs against the stored text rather than the rendered spans.
			String con = content.getText().toString();
			con = ParseEmojiMsgUtil.parseEmoji(con);
			if( "".equals(con)){
				ToastUtil.getInstance(ModifyNoteActivity.this).showToast("笔记不能为空!");
				return;
			}
			//没有修改的情况下不能提交
			if( noteEntity != null ){
				// Nothing is submitted when noteEntity is null. Otherwise the text must differ
				// from the con or comment that type selects.
				if( type ==  0 ){
					if( noteEntity.getCon().equals(con) ){
						ToastUtil.getInstance(ModifyNoteActivity.this).showToast("笔记内容为更改!");
						return;
					}
				} else if ( type == 1){
					if( noteEntity.getComment().equals(con)){
						ToastUtil.getInstance(ModifyNoteActivity.this).showToast("笔记内容未更改!");
						return;
					} 
				}
				// The id sent is nid from the extras, not taken from noteEntity, turned into a
				// string.
				modifyNote(nid + "", con);
			}
			break;
		}
	}

	/**
	 * 显示笔记详情
	 * 
	 * @param nid
	 */
	private void showDetail(final int nid) {
		new AsyncTask<Void, Void, Message>() {
			@Override
			protected Message doInBackground(Void... params) {
				Message message = new Message();
				try {
					CommentListEntity obj = appContext.showNoteDetail(
							appContext, nid + "", baseHandler);
					message.obj = obj;
				} catch (AppException e) {
					e.printStackTrace();
				}
				message.what = 0;
				return message;
			}

			@Override
			protected void onPostExecute(Message result) {
				super.onPostExecute(result);
				CommentListEntity obj = (CommentListEntity) result.obj;
				if (obj != null) {
					if("参数正确！".equals(obj.getMessage())){
						String con = obj.getList();
						if( !"".equals(con) ){
							NoteDetailEntity entity = FastJsonTool.getObject(con, NoteDetailEntity.class);
								content.setText(entity.getComment());
								content.setSelection(entity.getComment().length());
						}
					}
				}
			}
		}.execute();
	}

	/**
	 * 修改笔记
	 * 
	 * @param id
	 * @param con
	 */
	private void modifyNote(final String id, final String con) {
		// An AppException leaves message.obj null, which onPostExecute reports as a failed
		// submission. what is always 0, so the case 0 branch always runs.
		new AsyncTask<Void, Void, Message>() {
			@Override
			protected Message doInBackground(Void... params) {
				Message message = new Message();
				try {
					SimpleEntity obj = appContext.editNotes(appContext, id,
							con, baseHandler);
					message.obj = obj;
				} catch (AppException e) {
					e.printStackTrace();
				}
				message.what = 0;
				return message;
			}

			@Override
			protected void onPostExecute(Message result) {
				super.onPostExecute(result);
				switch (result.what) {
				case 0:
					SimpleEntity obj = (SimpleEntity) result.obj;
					if( obj == null ){
						ToastUtil.getInstance(ModifyNoteActivity.this).showToast("提交失败!");
						return;
					}
					// The content passed on is the parseEmoji form that was sent, not the spans
					// shown in the box.
					isSuccess(obj,con);
					break;
				}
			}
		}.execute();
	}

	/**
	 * 修改笔记后根据返回结果的操作
	 * 
	 * @param entity
	 * @param content
	 */
	private void isSuccess(SimpleEntity entity, String content) {
		String message = entity.getMessage();
		// Success and failure are told apart only by exact server message text. Any other message
		// does nothing, leaving the screen open with no toast.
		if ("修改笔记成功！".equals(message)) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// position is the index the caller passed in, so it can update that row with the new
			// content.
			bundle.putInt("position", position);
			bundle.putString("content", content);
			intent.putExtra("bundle", bundle);
			setResult(-1, intent);
			finish();
		} else if ("修改笔记失败！".equals(message)) {
			ToastUtil.getInstance(ModifyNoteActivity.this).showToast("提交失败!");
		} 
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Cancels a toast still showing from this screen so it does not stay up after the screen
		// closes.
		ToastUtil.getInstance(ModifyNoteActivity.this).cancelToast();
	}
}
