/*
 * Writes and submits a reply to a comment, using the ComlistUser passed under "User" in the
 * intent's "bundle" extra. A draft key built from the viewer Uid, the post id and the comment
 * author's uid is given to mAppContext.content with the input box on start, to savecon with the
 * text when leaving, and to clena after a successful submit. Publishing checks for an active
 * network and non-empty text, then uploadcomment calls Docomment on a thread and posts the raw
 * response to handler as what 1. On status "1" with the checkbox ticked, uploading also reposts
 * the text through Dosaveweibao and reports back as what 2. Both success paths set result code 21
 * with a "num" extra and finish; afterTextChanged caps the text at 140 characters.
 */
package com.elberio.cfeduplatform.function.weibo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.entity.ComlistUser;
import com.elberio.cfeduplatform.entity.DosaveweiboUser;
import com.elberio.cfeduplatform.function.weibo.adapter.GridViewFaceAdapter;
import com.elberio.cfeduplatform.util.PublicDialog;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复评论
 */
public class ReplyComment extends BaseActivity implements View.OnClickListener ,TextWatcher{
	/**
	 * A non-null value makes the hint and the posted comment carry the "回复@name:" prefix; null
	 * posts the text as typed.
	 */
	String replyid;
	private CheckBox cb;
	private PublicDialog loading;
	private Resources resources;
	private TextView back,issue,expression;
	private EditText dosaveweibo_ET;
	private TextView num_TV;//描述
	private ImageView del_num;
	private AppContext mAppContext;
	/**
	 * Set in beforeTextChanged, which runs before afterTextChanged, so it is non-null when
	 * afterTextChanged reads its length.
	 */
	private CharSequence temp;//监听前的文本
	private int selectionStart;
	private int selectionEnd;
	private InputMethodManager imm;
	private String et;
	/**
	 * Limit used both to trim input and to compute the remaining-characters counter.
	 */
	private static final int MAX_TEXT_LENGTH = 140;
	ComlistUser user=null;
	private GridView mGridView;
	private GridViewFaceAdapter mGVFaceAdapter;
	private String cacheKey=null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		 resources = getResources();
		this.setContentView(R.layout.replycomment);
		Intent intent=this.getIntent();
		Bundle bundle=intent.getBundleExtra("bundle");
		user=(ComlistUser)bundle.getSerializable("User");
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView()
	{	
		// Draft key, e.g. Uid "7", post id "30" and comment author uid "9" give
		// "ReplyComment7_30_9".
		cacheKey="ReplyComment"+Util.getstrPrefarence(this, "Uid", "")+"_"+user.getWeibo_id()+"_"+user.getUid();
		
		mAppContext=(AppContext) getApplicationContext();
		issue=(TextView)findViewById(R.id.replycomment_issue_TextView);
		back=(TextView)findViewById(R.id.replycomment_back_TextView);
		dosaveweibo_ET=(EditText)findViewById(R.id.replycomment_editText1);
		num_TV=(TextView)findViewById(R.id.replycomment_num_textView3);
		expression=(TextView)findViewById(R.id.replycomment_expression_textView4);
		imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE); 
		cb=(CheckBox)findViewById(R.id.replycomment_checkBox1);
		del_num=(ImageView)findViewById(R.id.replycomment_num_ImageView);
		issue.setOnClickListener(this);
		back.setOnClickListener(this);
		num_TV.setOnClickListener(this);
		expression.setOnClickListener(this);
		dosaveweibo_ET.addTextChangedListener(this);
		del_num.setOnClickListener(this);
		replyid=user.getReply_comment_id();
		if(replyid!=null)
		{
			dosaveweibo_ET.setHint("回复@"+user.getUname()+":");
		}
		// The publish label starts in the grey colour; afterTextChanged switches it whenever the
		// box becomes non-empty or empty.
		issue.setTextColor(resources.getColor(R.color.title_huise_text_color));
		mAppContext.content(cacheKey, dosaveweibo_ET);
		
		dosaveweibo_ET.setSelection(dosaveweibo_ET.length());
		dosaveweibo_ET.setOnClickListener(this);
		
	}
	/**
	 * Called each time the face panel opens, so a new adapter is built on every open.
	 */
	private void initGridView(){
		mGVFaceAdapter = new GridViewFaceAdapter(this);
		mGridView = (GridView) findViewById(R.id.replycomment_faceGrid);
		mGridView.setAdapter(mGVFaceAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        		//向输入框里添加要发送的图片
        		dosaveweibo_ET.getText().insert(dosaveweibo_ET.getSelectionStart(),mGVFaceAdapter.getItemname(pos));
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.replycomment_back_TextView://返回
			// Saves the current text as the draft before hiding the keyboard and leaving.
			mAppContext.savecon(dosaveweibo_ET.getText().toString(),cacheKey);
			imm.hideSoftInputFromWindow(dosaveweibo_ET.getWindowToken(), 0);
			finish();
			break;
		case R.id.replycomment_issue_TextView://发表
			
			ConnectivityManager cwjManager1 = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			cwjManager1.getActiveNetworkInfo();
			// Only a non-null active network lets publishing continue; otherwise a toast is shown
			// and nothing is sent.
			if(cwjManager1.getActiveNetworkInfo() != null){
			cwjManager1.getActiveNetworkInfo().isAvailable();
			// The button is disabled before the empty check so repeated taps cannot start a second
			// submit; it is re-enabled on empty text and by the failure branches of handler.
			issue.setClickable(false);
			et = dosaveweibo_ET.getText().toString();
			if("".equals(et)||et==null)
			{
				ToastUtil.getInstance(ReplyComment.this).showToast("内容不能为空");
				issue.setClickable(true);
				return;
			}
			// The loading dialog is shown before the thread starts and is dismissed by handler.
			loading = new PublicDialog(ReplyComment.this, "正在提交",0);
			loading.show();
			uploadcomment(et);
			}else{
				ToastUtil.getInstance(ReplyComment.this).showToast("网络不可用");}
			break;
		case R.id.replycomment_editText1:
			// Tapping the input closes the face grid and resets the toggle label, since the
			// keyboard takes over.
			if(mGridView!=null) mGridView.setVisibility(View.GONE);
			expression.setText("表情");
			break;
		case R.id.replycomment_num_textView3:
			dosaveweibo_ET.setText("");
			dosaveweibo_ET.setHint("回复@"+user.getUname()+":");
			dosaveweibo_ET.setSelection(dosaveweibo_ET.length());
			break;
		case R.id.replycomment_num_ImageView:
			dosaveweibo_ET.setText("");
			dosaveweibo_ET.setHint("回复@"+user.getUname()+":");
			dosaveweibo_ET.setSelection(dosaveweibo_ET.length());
			break;
		case R.id.replycomment_expression_textView4://表情
			// The label text doubles as the toggle state: "表情" means the grid is hidden, and "键盘"
			// means it is shown.
			if (expression.getText().equals("表情")) {
				initGridView();
				mGridView.setVisibility(View.VISIBLE);
				expression.setText("键盘");
				imm.hideSoftInputFromWindow(dosaveweibo_ET.getWindowToken(), 0);
			} else {
				mGridView.setVisibility(View.GONE);
				expression.setText("表情");
				imm.showSoftInput(dosaveweibo_ET, 0);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void afterTextChanged(Editable s) {
		selectionStart = dosaveweibo_ET.getSelectionStart();
		selectionEnd = dosaveweibo_ET.getSelectionEnd();
		// When over the limit, the excess is cut just before the cursor, e.g. 143 characters with
		// the cursor at 143 gives deleteStart 140 and removes 140..143; otherwise the character
		// before the cursor is removed.
		if (temp.length() > MAX_TEXT_LENGTH) {
			if(s.length()>MAX_TEXT_LENGTH){
				int deleteStart = Math.max(selectionEnd - (s.length() - MAX_TEXT_LENGTH), 0);
				s.delete(deleteStart, deleteStart + s.length() - MAX_TEXT_LENGTH);
				selectionStart = deleteStart;
            }else{
            	s.delete(selectionStart - 1, selectionEnd);
            }
			// The cursor is clamped to the new length so setSelection never goes past the end of
			// the text.
			int tempSelection = Math.min(selectionStart, s.length());
			dosaveweibo_ET.setText(s);
			dosaveweibo_ET.setSelection(tempSelection);
		}else{
			// Counter for the remaining room, e.g. 100 characters typed gives 40.
			int len = MAX_TEXT_LENGTH-s.length();
			num_TV.setText("你还可以输入"+len+"字");
		}
		// The publish label colour follows whether the box has any text.
		if(dosaveweibo_ET.length()>0){
			issue.setTextColor(resources.getColor(R.color.biaoqianlan_text_color));
		}else{
			issue.setTextColor(resources.getColor(R.color.title_huise_text_color));
		}
		
	}
	@Override
	public void beforeTextChanged(CharSequence s, int i, int count,int after) {
		temp = s;
	}
	@Override
	public void onTextChanged(CharSequence s, int i, int before, int count) 
	{	
	}
    
    Thread repeatThr;
	/**
	 * 转发上传
	 */
	private void uploading(final String content,
			final String comment_id) {
		repeatThr=new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String json = mAppContext.Dosaveweibao(
							mAppContext,
							Util.getstrPrefarence(ReplyComment.this,
									"jid", ""),
							Util.getstrPrefarence(ReplyComment.this,
									"Uid", ""), user.getWeibo_id(),
							"回复@"+user.getUname()+":"+content, "", "", "",baseHandler);
					// 解析上传状态
					DosaveweiboUser user = JSON.parseObject(json,
							DosaveweiboUser.class);
					Util.msg(handler, 2, user);
				} catch (AppException e) {
					e.printStackTrace();
					Util.msg(handler, -1, e);
				}
			}
		});
		 repeatThr.start();
	}
	
	Thread commentThr;
	
	private void uploadcomment(final String content){
		commentThr=new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					String str=null;
					// Only replies to a specific comment (non-null replyid) get the "回复@name:"
					// prefix prepended before sending.
					if(replyid==null)
					{
						 str=mAppContext.Docomment(mAppContext, Util.getstrPrefarence(ReplyComment.this, "jid", ""), Util.getstrPrefarence(ReplyComment.this, "Uid", ""),user.getWeibo_id(), content, user.getUid(),baseHandler);
					}else
					{
						str=mAppContext.Docomment(mAppContext, Util.getstrPrefarence(ReplyComment.this, "jid", ""), Util.getstrPrefarence(ReplyComment.this, "Uid", ""),user.getWeibo_id(), "回复@"+user.getUname()+":"+content, user.getUid(),baseHandler);
					}
					// The raw response string goes to handler, which parses its "status" field on
					// the main thread.
					Util.msg(handler, 1, str);
				} catch (AppException e) {
					e.printStackTrace();
					Util.msg(handler, -1, e);
				}
			}
		});
		commentThr.start();
	}
	
	Handler handler=new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg) {
			if(msg.what==1)
			{	
				String str=(String)msg.obj;
				try
				{
					JSONObject json=new JSONObject(str);
					String s=json.getString("status");
					// Status "1" means the comment was posted; a ticked checkbox then chains the
					// repost, while an unticked one clears the draft and finishes here.
					if("1".equals(s))
					{
						String stringet=dosaveweibo_ET.getText().toString();
						if(cb.isChecked())
						{
							uploading(stringet, user.getComment_id());
						}else
						{
							mAppContext.clena(cacheKey);
							imm.hideSoftInputFromWindow(dosaveweibo_ET.getWindowToken(), 0);
							ToastUtil.getInstance(ReplyComment.this).showToast("评论成功");
							Intent intent=new Intent();
							intent.putExtra("num", user.getComment());
							// Result code 21 with "num" taken from the passed user's comment
							// value; the repost path uses the same code with the transpond value
							// instead.
							setResult(21,intent);
							finish();
						}
					}else
					{
						ToastUtil.getInstance(ReplyComment.this).showToast("评论失败");
						issue.setClickable(true);
					}
					if(loading!=null)
					{
						loading.dismiss();
					}
					
				} catch (JSONException e)
				{
					e.printStackTrace();
					if(loading!=null)
					{
						loading.dismiss();
					}
					issue.setClickable(true);
					ToastUtil.getInstance(ReplyComment.this).showToast("评论失败");
				}
			}else if(msg.what==-1) 
			{
				// An AppException from either thread ends here: the dialog closes, publishing is
				// allowed again and the exception shows its own toast.
				loading.dismiss();
				issue.setClickable(true);
				if(msg.obj instanceof AppException)
				{
					((AppException)msg.obj).makeToast(mAppContext);
				}
			}else if(msg.what==2)
			{
				// Result of the chained repost; only status "1" clears the draft and finishes.
				DosaveweiboUser user=(DosaveweiboUser)msg.obj;
				if("1".equals(user.getStatus()))
				{
					imm.hideSoftInputFromWindow(dosaveweibo_ET.getWindowToken(), 0);
					Util.showMsg(ReplyComment.this, "成功");
					mAppContext.clena(cacheKey);
					
					//返回转发数
					Intent intent=new Intent();
					intent.putExtra("num", ReplyComment.this.user.getTranspond());
					ReplyComment.this.setResult(21, intent);
					finish();
					
				}else
				{
					issue.setClickable(true);
					if(loading!=null)
					{
						loading.dismiss();
					}
					Util.showMsg(ReplyComment.this, "操作失败");
				}
			}
				
		};
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any running upload thread and drops queued results, so no handler callback touches
		// the views after destruction.
		if(repeatThr!=null&&repeatThr.isAlive())
		{
			repeatThr.interrupt();
		}
		if(commentThr!=null&&commentThr.isAlive()){
			commentThr.interrupt();
		}
		
		if(handler!=null){
			handler.removeMessages(1);
			handler.removeMessages(2);
			handler.removeMessages(-1);
			handler=null;
		}
		ToastUtil.getInstance(this).cancelToast();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press, not a repeat, saves the draft and finishes, consuming the event;
		// other keys go to the default handling. Any key press re-enables the publish button.
		boolean flag=true;
		issue.setClickable(true);
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			mAppContext.savecon(dosaveweibo_ET.getText().toString(),cacheKey);
			finish();
		} else {
			flag=super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
