/*
 * A screen for composing and publishing a short post. It handles text of up to 140 characters,
 * pictures from the gallery picker or the camera, topics, @-mentioned friends and an emoji panel.
 * Publishing with pictures starts uploadingpic, which sends the files on a worker thread; the
 * handler's S branch then reads the server reply and calls uploading. A text-only post calls
 * uploading directly, and its parsed result returns to the handler's F branch on the UI thread.
 * selectedPicture, theLarge, conten and atusername are shared between the UI thread and those
 * worker threads. Draft text is kept in the "Dosaveweibocon" preference.
 */
package com.elberio.cfeduplatform.function.weibo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.ClientHttpApi.Url;
import com.elberio.cfeduplatform.Activity.Showpic;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.MyBaseActivity;
import com.elberio.cfeduplatform.entity.DosaveweiboUser;
import com.elberio.cfeduplatform.entity.TopicUser;
import com.elberio.cfeduplatform.function.weibo.adapter.GridViewFaceAdapter;
import com.elberio.cfeduplatform.sqlitebean.User;
import com.elberio.cfeduplatform.util.Constant;
import com.elberio.cfeduplatform.util.FaceConversionUtil;
import com.elberio.cfeduplatform.util.ImageUtils;
import com.elberio.cfeduplatform.util.ParseEmojiMsgUtil;
import com.elberio.cfeduplatform.util.PublicDialog;
import com.elberio.cfeduplatform.util.SDCardUtils;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.util.UtilHttp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The one instance serves as the click listener for every toolbar view and as the TextWatcher that
 * enforces the 140-character limit on dosaveweibo_ET.
 */
@SuppressLint({ "SimpleDateFormat", "NewApi" }) public class Dosaveweibo extends MyBaseActivity implements
		OnClickListener,TextWatcher{
	// Both base-class hooks are left empty; all setup runs in initView, which onCreate calls.
	@Override protected void initData(){};
	@Override protected void initWidget(){};
	// Matches "@" followed by one or more CJK ideographs in U+4E00–U+9FA5 or word characters, so
	// "@张三 hi" yields "@张三"; the match stops at the space or any punctuation.
	private static final String AT="@[\u4e00-\u9fa5\\w]+";
    Activity ActivityB;
	// 字数限制
	private final int MAX_TEXT_LENGTH = 140;
	// 要回滚到的Cursor位置
	private int cursorPos;
	// 修改之前的Text
	private String inputAfterText; 
	// 是否重置了EditText的内容
	private boolean resetText;
	// 话题提示语
	private final String TEXT_SOFTWARE = "#请输入话题#";
	// With showSoftInput, the flag 2 used throughout is InputMethodManager.SHOW_FORCED.
	private InputMethodManager imm;
	private EditText dosaveweibo_ET;
	private ImageView dosaveweibo_pic_IV, del_pic_IV,del_num_IV ;
	private FrameLayout pic_fl;
	private TextView num_TV, photograph, picture, 
	topic,friend, issue,expression,back;
	private LinearLayout photographLL,pictureLL,topicLL,expressionLL,friendLL;
	// imageThr is started per activity result, doThr per publish and upThr per picture upload;
	// onDestroy interrupts whichever is still alive.
	Thread imageThr ,doThr, upThr;
    // 照片路径
	private String theLarge=null,photourl;
	//拍照
	Uri  camreUri ;
	private AppContext mAppContext;
    private  int  window_width;
    //表情
    private GridView mGridView;
	private GridViewFaceAdapter mGVFaceAdapter;
	private File  capturefile=null;
    // The text being published; it is set on the publish click (after parseEmoji) and read back by
    // the handler's S branch when it builds the final post.
    private String conten; 
    //显示选择过后的图片的
    private GridView noScrollgridview;
    // Local file paths of the chosen pictures, shown by GridAdapter and uploaded by uploadingpic;
    // pichandler swaps in a whole new list after each activity result.
    private ArrayList<String> selectedPicture = new ArrayList<String>();
    private GridAdapter adapter;
    //定义@好友
    ArrayList<String> atusername = new ArrayList<String>();		
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	//等待进度条
	private PublicDialog loading;
	private Bitmap bitmap;
    //屏幕高
    int mScreenHeight;
    //屏幕宽
    int mScreenWidth;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dosaveweibo);
		// resources must be assigned before initView runs, because initView colours the publish
		// button through it.
		resources=getResources();
		setTranslucentStatus();
		initView();
		ActivityB=this;
		Display display = getWindowManager().getDefaultDisplay();
		mScreenHeight = display.getHeight();
		mScreenWidth = display.getWidth();
	}
	private Resources resources;
	// Binds the views and wires every listener to this activity. It then fills the editor from the
	// launch intent, a topic name or the saved draft, and sets up the selected-picture grid.
	private void initView() {
		// 初始化ImageLoader
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// The pictures_no placeholder covers loading, empty and failed images. EXIF orientation is
		// honoured, and RGB_565 uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.pictures_no).showImageForEmptyUri(R.drawable.pictures_no).showImageOnFail(R.drawable.pictures_no) .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();	
		// Shown while a publish is in flight; every failure branch of the handler dismisses it.
		loading = new PublicDialog(this,getString(R.string.loading_text),0);
		//回复提示
		friend=(TextView) findViewById(R.id.dosaveweibo_friend_textView);
		friend.setText("@好友");
		//右上角发表
		issue=(TextView) findViewById(R.id.dosaveweibi_issue_Button);
		//取消
		back=(TextView) findViewById(R.id.cancle1);
		//图片
		dosaveweibo_pic_IV=(ImageView) findViewById(R.id.dosaveweibo_pic_imageView2);
		pic_fl=(FrameLayout) findViewById(R.id.dosaveweibo_pic_FrameLayout);
		//删除图片
		del_pic_IV=(ImageView) findViewById(R.id.dosaveweibo_del_imageView2);
		dosaveweibo_ET=(EditText) findViewById(R.id.dosaveweibo_editText1);
		num_TV=(TextView) findViewById(R.id.dosaveweibo_num_textView3);
		//删除输入内容
		del_num_IV=(ImageView) findViewById(R.id.dosaveweibo_num_del);
		//拍照
		photograph=(TextView) findViewById(R.id.dosaveweibo_photograph_textView4);
    //从图库
		picture=(TextView) findViewById(R.id.dosaveweibo_picture_textView4);
	//话题
		topic=(TextView) findViewById(R.id.dosaveweibo_topic_textView4);
	//表情
		expression=(TextView) findViewById(R.id.dosaveweibo_expression_textView4);
		photographLL=(LinearLayout) findViewById(R.id.dosaveweibo_photograph_LinearLayout);
		pictureLL=(LinearLayout) findViewById(R.id.dosaveweibo_picture_LinearLayout);
		topicLL=(LinearLayout) findViewById(R.id.dosaveweibo_topic_LinearLayout);
		expressionLL=(LinearLayout) findViewById(R.id.dosaveweibo_expression_LinearLayout);
		friendLL=(LinearLayout) findViewById(R.id.dosaveweibo_friend_LinearLayout);
		mGridView = (GridView)findViewById(R.id.dosaveweibo_faceGrid);

		photographLL.setOnClickListener(this);
		pictureLL.setOnClickListener(this);
		topicLL.setOnClickListener(this);
		expressionLL.setOnClickListener(this);
		friendLL.setOnClickListener(this);
		friend.setOnClickListener(this);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mAppContext = (AppContext) getApplicationContext();
		WindowManager mWindowManager = getWindowManager();
		Display mDisplay = mWindowManager.getDefaultDisplay();
		window_width = mDisplay.getWidth()/3;		
		issue.setOnClickListener(this);
		back.setOnClickListener(this);
		dosaveweibo_pic_IV.setOnClickListener(this);
		photograph.setOnClickListener(this);
		num_TV.setOnClickListener(this);
		picture.setOnClickListener(this);
		topic.setOnClickListener(this);
		expression.setOnClickListener(this);
		dosaveweibo_ET.addTextChangedListener(this);
		dosaveweibo_ET.setOnClickListener(this);
		del_pic_IV.setOnClickListener(this);
		del_num_IV.setOnClickListener(this);
		// The launching screen may pass "路径" (one image path), "conten" (prefilled text) and
		// "name" (a topic). The "conten" text is set first and may be replaced below by the topic
		// name or a non-empty draft.
		Intent intent = getIntent();
		if(intent != null){
			String path = intent.getStringExtra("路径");
			String  str = intent.getStringExtra("conten");
			dosaveweibo_ET.setText(str);
	        dosaveweibo_ET.setSelection(dosaveweibo_ET.length());
			if (path != null && !"".equals(path)) {
				// The free space in the save directory is compared against the decoded bitmap's
				// in-memory size; a file that does not decode is skipped. comp is kept only for its
				// effect of writing uploadpic.jpg and setting theLarge, the picture then selected for
				// upload, so the returned bitmap is recycled at once. When storage is not mounted,
				// Path() returns "".
				Bitmap pathBitmap = ImageUtils.getBitmapByPath(path);
				if (pathBitmap != null && SDCardUtils.getFreeBytes(Path()) > pathBitmap.getByteCount()) {
					//发表可点
					issue.setTextColor(resources.getColor(R.color.title_text_2));
					Bitmap bBitmap = comp(pathBitmap);
					if (bBitmap != null) {
						bBitmap.recycle();
					}
					if (theLarge != null) {
						selectedPicture.add(theLarge);
					}
				}
			} else {
				theLarge = null;
				// The publish label goes grey only when there is no picture path and also no text.
				if(dosaveweibo_ET.length()==0)
				issue.setTextColor(resources.getColor(R.color.title_huise_text_color));
			}
			
			// 话题-------------------------------------
			String topicname = intent.getStringExtra("name");
			if(topicname!=null && !"".equals(topicname)){
				// A topic longer than the limit is cut to its first 140 characters, e.g. a
				// 150-character name keeps 140.
				if(topicname.length()>140){
					topicname=topicname.substring(0, 140);
				}
				dosaveweibo_ET.setText(topicname);
				dosaveweibo_ET.setSelection(dosaveweibo_ET.length());
			}else{
				// 从草稿返回
				String conten = Util.getstrPrefarence(Dosaveweibo.this,"Dosaveweibocon", "");
				if(conten!=null && !"".equals(conten)){
				dosaveweibo_ET.setText(conten);
				dosaveweibo_ET.setSelection(dosaveweibo_ET.length());
				}
			}
			}
		// Shows the selected pictures plus an add tile; GridAdapter decides whether that tile
		// appears.
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter();
		adapter.Update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position equal to the list size is the trailing add tile. It opens the picker
				// with request 10, passing the trimmed text and the current selection so both
				// survive the round trip.
				if (position == selectedPicture.size()) {
					//点击添加
					conten = dosaveweibo_ET.getText().toString().trim();
					Intent intent = new Intent(Dosaveweibo.this,PicSelActivity.class);
					if(conten!=null && !"".equals(conten)){
					Bundle bundle = new Bundle();
					bundle.putString("conten", conten);
					intent.putExtra("bundle", bundle);
					}
					if (selectedPicture != null&& selectedPicture.size() > 0) {
						intent.putExtra("路径", selectedPicture);
					}
					startActivityForResult(intent, 10);
				} else {
					// 点击图片进行预览
					Intent intent = new Intent(Dosaveweibo.this,PicGalleryActivity.class);
					intent.putExtra("预览", "预览");
					intent.putExtra("路径", selectedPicture);// 选中的图片路径
					intent.putExtra("ID", position);// 当前点击的图片位置
					intent.putExtra("conten", conten);
					startActivityForResult(intent, 10);
				}
			}
		});
}

	@Override
	protected void onResume() {
		super.onResume(); 
	}
	// A new face adapter is built each time the emoji panel opens. Tapping a cell inserts the
	// string from getItemname at the selection start, not an image span.
	private void initGridView() {
		mGVFaceAdapter = new GridViewFaceAdapter(this);
		mGridView.setAdapter(mGVFaceAdapter);
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dosaveweibo_ET.getText().insert(dosaveweibo_ET.getSelectionStart(), mGVFaceAdapter.getItemname(position));
			}
		});
	}

	// Dispatches on view id; each toolbar action has a layout case and a text case that do the
	// same thing.
	@SuppressLint("SimpleDateFormat") public void onClick(View v) {
		switch (v.getId()) {
		// Cancel saves the draft, then drops queued F, S and -1 messages so results already posted
		// are not handled after finish.
		case R.id.cancle1:
			String savecon = dosaveweibo_ET.getText().toString();
			Util.saveStrPreference(this, "Dosaveweibocon",  savecon); 
			imm.hideSoftInputFromWindow(dosaveweibo_ET.getWindowToken(), 0);
			handler.removeMessages(F);
			handler.removeMessages(S);
			handler.removeMessages(-1);
			finish();
			break;
		case R.id.dosaveweibi_issue_Button:
			// Publishing needs non-null active network info. The button is made unclickable to
			// block a double submit, and each failure branch makes it clickable again.
			ConnectivityManager cwjManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
			cwjManager.getActiveNetworkInfo();
			if (cwjManager.getActiveNetworkInfo()!=null) {				
			cwjManager.getActiveNetworkInfo().isAvailable();
			    issue.setClickable(false);
				conten = dosaveweibo_ET.getText().toString();
				if (conten != null && !"".equals(conten)) {
				  conten = ParseEmojiMsgUtil.parseEmoji(conten);
				}
				//发送图片
				if (selectedPicture != null && selectedPicture.size() > 0) {
					if (loading != null) {
						loading.show();
					}
					uploadingpic();
				} else {
					if (conten != null && !"".equals(conten)) {
					if (loading != null) {
						loading.show();
					}
						uploading("0", conten, "0", "");
					} else {
						issue.setClickable(true);
						Util.showMsg(this, "内容不能为空");
					}

				}
			}else{
				Util.showMsg(this, "网络不可用");
			}
			break;
		// Tapping the text field hides the emoji panel and resets the toggle label, so the label
		// and the panel stay in step.
		case R.id.dosaveweibo_editText1:
			mGridView.setVisibility(View.GONE);
			expression.setText("表情");
			break;
		// Clearing the text also fires afterTextChanged, which writes the same 140 counter.
		case R.id.dosaveweibo_num_textView3:
			dosaveweibo_ET.setText("");
			num_TV.setText("你还可以输入140个字");
			break;
		case R.id.dosaveweibo_num_del:
			dosaveweibo_ET.setText("");
			num_TV.setText("你还可以输入140个字");
			break;
		// With a current picture, it is previewed in Showpic; otherwise the picker opens with
		// request 10, and the static Showpic.showpicactivity is cleared.
		case R.id.dosaveweibo_pic_imageView2:
			if (theLarge != null && !"".equals(theLarge)) {
				Intent intent2 = new Intent(this, Showpic.class);
				intent2.putExtra("预览", "预览");
				intent2.putExtra("路径", theLarge);
				intent2.putExtra("conten", conten);
				startActivity(intent2);
			} else {
				conten = dosaveweibo_ET.getText().toString();
				Intent intent3 = new Intent(this, PicSelActivity.class);
				if (conten != null && !"".equals(conten)) {
					Bundle bundle = new Bundle();
					bundle.putString("conten", conten);
					intent3.putExtra("bundle", bundle);
				}
				startActivityForResult(intent3, 10);
				Showpic.showpicactivity = null;
			}
			break;
		// Deletes the picture file at theLarge from disk and hides its views; theLarge is reset
		// only when the file existed.
		case R.id.dosaveweibo_del_imageView2:
			if (theLarge != null) {
				dosaveweibo_pic_IV.setImageResource(R.drawable.add_pic);
				del_pic_IV.setVisibility(View.GONE);
				dosaveweibo_pic_IV.setVisibility(View.GONE);
				if (dosaveweibo_ET.length() == 0)
					issue.setTextColor(resources.getColor(R.color.title_huise_text_color));
				File file = new File(theLarge);
				if (file.exists()) {
					file.delete();
					theLarge = null;
				}
			}

			break;

		case R.id.dosaveweibo_photograph_LinearLayout:
				photoGraph();
			break;
		case R.id.dosaveweibo_photograph_textView4:
			photoGraph();
			break;
		case R.id.dosaveweibo_picture_LinearLayout:
				picture();
			break;
		case R.id.dosaveweibo_picture_textView4:
			picture();
			break;
		// Friend and topic pickers return as requests 20 and 21 in onActivityResult; the emoji
		// panel is hidden first.
		case R.id.dosaveweibo_friend_LinearLayout:
			if (mGridView != null){
				mGridView.setVisibility(View.GONE);}
			Intent intent = new Intent(this, ChooseFriendActivity.class);
			startActivityForResult(intent, 20);
			break;
		case R.id.dosaveweibo_friend_textView:
			if (mGridView != null){
				mGridView.setVisibility(View.GONE);}
			Intent findintent = new Intent(this, ChooseFriendActivity.class);
			startActivityForResult(findintent, 20);
			break;
		case R.id.dosaveweibo_topic_LinearLayout:
			if (mGridView != null){
				mGridView.setVisibility(View.GONE);}
			Intent topicintent = new Intent(this, ChooseTopicActivity.class);
			startActivityForResult(topicintent, 21);
			break;
		case R.id.dosaveweibo_topic_textView4:
			if (mGridView != null){
				mGridView.setVisibility(View.GONE);}
			Intent topintent = new Intent(this, ChooseTopicActivity.class);
			startActivityForResult(topintent, 21);
			break;
		// The label "表情" means the panel is hidden. Showing it rebuilds the face grid, hides the
		// keyboard and switches the label to "键盘"; the other branch reverses all three.
		case R.id.dosaveweibo_expression_LinearLayout:
			if(expression.getText().equals("表情")){
				initGridView();
				mGridView.setVisibility(View.VISIBLE);
				expression.setText("键盘");
				imm.hideSoftInputFromWindow(dosaveweibo_ET.getWindowToken(), 0);
			}else{
				mGridView.setVisibility(View.GONE);
				expression.setText("表情");
				imm.showSoftInput(dosaveweibo_ET, 2);
			}
			break;
		case R.id.dosaveweibo_expression_textView4:
			if(expression.getText().equals("表情")){
				initGridView();
				mGridView.setVisibility(View.VISIBLE);
				expression.setText("键盘");
				imm.hideSoftInputFromWindow(dosaveweibo_ET.getWindowToken(), 0);
			}else{
				mGridView.setVisibility(View.GONE);
				expression.setText("表情");
				imm.showSoftInput(dosaveweibo_ET, 2);
			}
			break;
		default:
			break;
		}
	}

	private void Showpic(String theLarge){
		if (theLarge != null && !"".equals(theLarge)) {
		Intent intent2 = new Intent(this, Showpic.class);
		intent2.putExtra("预览", "预览");
		intent2.putExtra("路径", theLarge);
		intent2.putExtra("conten", conten);
		startActivity(intent2);
	} else {
		conten = dosaveweibo_ET.getText().toString();
		Intent intent3 = new Intent(this, PicSelActivity.class);
		if (conten != null && !"".equals(conten)) {
			Bundle bundle = new Bundle();
			bundle.putString("conten", conten);
			intent3.putExtra("bundle", bundle);
		}
		startActivityForResult(intent3, 10);
	}	
	}
	//从相册选照片
	private void picture(){
		imm.hideSoftInputFromWindow(dosaveweibo_ET.getWindowToken(), 0);
		conten = dosaveweibo_ET.getText().toString();
		Intent intent = new Intent(this, PicSelActivity.class);
		if (mGridView != null){
			mGridView.setVisibility(View.GONE);}
		if (conten != null && !"".equals(conten)) {
			Bundle bundle = new Bundle();
			bundle.putString("conten", conten);
			intent.putExtra("bundle", bundle);
		}
		if (selectedPicture != null && selectedPicture.size() > 0) {
			intent.putExtra("路径", selectedPicture);
		}
		startActivityForResult(intent, 10);
	}
	//拍照
	private void photoGraph(){
		// Only one photo may be taken: any existing selection blocks the camera with a toast.
		if (selectedPicture != null && selectedPicture.size() > 0) {
			ToastUtil.getInstance(Dosaveweibo.this).showToast("最多选择一张");
		} else {
			if(Util.isEmpty(SDCardUtils.getFilePath(Dosaveweibo.this))){
				ToastUtil.getInstance(Dosaveweibo.this).showToast("内存空间不足!");
				return;
			}
			imm.showSoftInput(dosaveweibo_ET, 2);
			// The "yyyyMMddHHmmss" pattern gives a 14-digit name plus ".jpg". Under the external
			// storage root it goes into Constant.PICTURE_PATH; otherwise it sits directly in the
			// returned directory.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String timeStamp = sdf.format(new Date());
			String filename = timeStamp + ".jpg";
			String filePath = SDCardUtils.getFilePath(Dosaveweibo.this);
			String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
			if(filePath.equals(storagePath)){
				photourl = SDCardUtils.getFilePath(Dosaveweibo.this)+Constant.PICTURE_PATH+filename;
			}else{
				photourl = SDCardUtils.getFilePath(Dosaveweibo.this)+File.separator+filename;
			}
			capturefile = new File(photourl);	
			try {
				// An empty file is created first so the camera can write into it through
				// EXTRA_OUTPUT. theLarge already points at it before request 11 returns.
				capturefile.createNewFile();
				imm.hideSoftInputFromWindow(dosaveweibo_ET.getWindowToken(), 0);
				Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");						
				camreUri = Uri.fromFile(capturefile);
				theLarge = capturefile.getAbsolutePath();
				captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, camreUri);
				Dosaveweibo.this.startActivityForResult(captureIntent, 11);
			} catch (IOException e) {
				e.printStackTrace();
				ToastUtil.getInstance(Dosaveweibo.this).showToast("无法打开相机!");
			}
		}
	}
	@Override
	protected void onDestroy() {
		// Interrupts live worker threads and drops the handler reference before the activity goes
		// away.
		if(bitmap!=null){
			bitmap.recycle();
		}
		if (doThr != null && doThr.isAlive()) {
			doThr.interrupt();
			doThr = null;
		}
		if (imageThr != null && imageThr.isAlive()) {
			imageThr.interrupt();
		}
		if (upThr != null && upThr.isAlive()) {
			upThr.interrupt();
		}
		if (handler != null) {
			handler = null;
		}
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			System.gc();
			bitmap = null;
		}
		ToastUtil.getInstance(Dosaveweibo.this).cancelToast();
		super.onDestroy();
	}
	
	// 话题
	private void software() {
		int curTextLength = dosaveweibo_ET.getText().length();
		if (!dosaveweibo_ET.getText().toString().contains("#请输入话题#")) {
			if (curTextLength < MAX_TEXT_LENGTH) {
				String software = TEXT_SOFTWARE;
				int start = 0;
				int end = 0;
				if (MAX_TEXT_LENGTH - curTextLength >= software.length()) {
					start = dosaveweibo_ET.getSelectionStart() + 1;
					end = start + (software.length() - 2);
				} else {
					int num = MAX_TEXT_LENGTH - curTextLength;
					if (num < software.length()) {
						software = software.substring(0, num);
					}
					start = dosaveweibo_ET.getSelectionStart() + 1;
					end = start + (software.length() - 1);
				}
				if (start > MAX_TEXT_LENGTH || end > MAX_TEXT_LENGTH) {
					start = MAX_TEXT_LENGTH;
					end = MAX_TEXT_LENGTH;
				}
				dosaveweibo_ET.getText().insert(dosaveweibo_ET.getSelectionStart(),software);
				dosaveweibo_ET.setSelection(start, end);
			}
		}
	}

	// Request 20 inserts "@name " and caches the friend's uid under the name, to be looked up in
	// uploading. Request 21 inserts the topic at the cursor.
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent imageReturnIntent) {
		if (requestCode == 20) { // 好友
			if (imageReturnIntent != null) {
				String  username = imageReturnIntent.getStringExtra("name");
				User user =(User) imageReturnIntent.getSerializableExtra("user");
				// Each chosen friend's uid is cached as a preference keyed by display name.
				// uploading looks it up from the @name in the text, and a successful publish
				// deletes it.
				if(user!=null){
				 Util.saveStrPreference(this,user.getName(),user.getUid()+""); 
				}
				dosaveweibo_ET.getText().insert(dosaveweibo_ET.getSelectionStart(), "@"+username+" ");
				dosaveweibo_ET.setSelection(dosaveweibo_ET.getText().toString().length());
			}
			imm.showSoftInput(dosaveweibo_ET, 2);
		} else if (requestCode == 21) { // 话题
			if (imageReturnIntent != null) {
				// The topic result must carry a "bundle" extra holding a TopicUser under "user";
				// its name is converted by FaceConversionUtil before insertion at the cursor.
				Bundle bundle = imageReturnIntent.getBundleExtra("bundle");
				TopicUser topicuser = (TopicUser) bundle.getSerializable("user");
				SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(this, topicuser.getName());
				dosaveweibo_ET.getText().insert(dosaveweibo_ET.getSelectionStart(), spannableString);
				dosaveweibo_ET.setSelection(dosaveweibo_ET.getText().toString().length());
				imm.showSoftInput(dosaveweibo_ET, 2);
			}
		}
		// Rebuilt on every result, including requests 20 and 21, on the UI thread. It adopts the
		// list sent by imageThr as selectedPicture and refreshes the grid; a null list leaves the
		// grid as it was.
		pichandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==PICHANDLER&&msg.obj!=null){
				dosaveweibo_pic_IV.setVisibility(View.GONE);
				// 发表可点
				issue.setTextColor(resources.getColor(R.color.title_text_2));
				@SuppressWarnings("unchecked")
				ArrayList<String> picpath=(ArrayList<String>) msg.obj;
				selectedPicture=picpath;
				adapter.Update();
			}
			if(mGridView!=null){
			mGridView.setVisibility(View.GONE);}
			}
		};
			
		// Runs for every request code and always posts PICHANDLER. Request 10 replaces the
		// selection with the returned "路径" list, which is null if the extra is missing. Request 11
		// appends the photo path.
		imageThr = new Thread() {
			public void run() {
				if (requestCode == 10) { // 图库
					if (imageReturnIntent != null) {
						if (selectedPicture != null
								&& selectedPicture.size() > 0) {
							selectedPicture.clear();
						}
			
						selectedPicture = imageReturnIntent
								.getStringArrayListExtra("路径");
						}
				}
				
				if (requestCode == 11) {
					// resultCode 0 is RESULT_CANCELED, so a cancelled capture appends nothing.
					if (resultCode != 0) { // 拍照
						theLarge = photourl;					
						selectedPicture.add(theLarge);
					}
				}
		Message msg=new Message();
		msg.what=PICHANDLER;
		msg.obj=selectedPicture;
		pichandler.sendMessage(msg);
		}
	};
	imageThr.start();
	super.onActivityResult(requestCode, resultCode, imageReturnIntent);
}
	@SuppressLint("HandlerLeak") 
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==F){
				//发表微博
				DosaveweiboUser dosaveweibo = (DosaveweiboUser)msg.obj;
				// Status "1" means success. The draft is cleared, and the result intent targets
				// WeiboActivity when Util.type is "1" or Topic when it is "2"; Util.type is then
				// reset to "1".
				if (dosaveweibo.getStatus().equals("1")) { // 发表成功
					ToastUtil.getInstance(Dosaveweibo.this).showToast("发表成功");
					Util.saveStrPreference(Dosaveweibo.this, "Dosaveweibocon", ""); 
					Intent intent1 = null;
					if (Util.type.equals("1")) {
						intent1 = new Intent(Dosaveweibo.this, WeiboActivity.class);
						Util.type="1";
					} else if (Util.type.equals("2")) {
						intent1 = new Intent(Dosaveweibo.this, Topic.class);
						Util.type="1";
					} 
					//发表成功要删除用户名在本地保存的id
					int namesize=atusername.size();
					if(atusername!=null && namesize>0){
						for(int i=0;i<namesize;i++){
							String atname=atusername.get(i).replace("@", "");
							//删除本地缓存的id
							Util.delstrPrefarence(Dosaveweibo.this,atname);
						}
					}

					intent1.putExtra("type", "1");
					imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
					// The caller receives result code 21 with extra "type" = "1".
					setResult(21, intent1);
					Dosaveweibo.this.finish();
				} else { // 发表失败
					ToastUtil.getInstance(Dosaveweibo.this).showToast("发表失败");
					issue.setClickable(true);
					loading.dismiss();
				}
		}
		// The upload reply is JSON with a "boolen" flag. "0" is a failure; otherwise "type_data"
		// becomes media_id and the flag becomes the type. With type "1", uploading attaches the
		// media, and empty text is posted as "图片分享".
		if (msg.what==S) {
			try{
				String  str=(String) msg.obj;
				if (!"".equals(str)&&str!=null) {
					JSONObject objet = new JSONObject(str);
					String type = objet.getString("boolen");
					if ("0".equals(type)||type==null) {
						Util.showMsg(Dosaveweibo.this, "发表失败");
						issue.setClickable(true);
						if (loading != null) {
							loading.dismiss();
						}
						if (mGridView != null) {
							mGridView.setVisibility(View.GONE);
						}
					}else{		
						String type_data = objet.getString("type_data");					
						if (conten != null && !"".equals(conten)) {
						uploading("0", conten, type_data,type);
						} else {
						uploading("0", "图片分享", type_data,type);
						if (Util.type.equals("1")) {
							Util.type = "1";
						} else if (Util.type.equals("2")) {
							Util.type = "1";
							}
						}
					}
				}else{
					Util.showMsg(Dosaveweibo.this, "发表失败");
					issue.setClickable(true);
					if (loading != null) {
						loading.dismiss();
					}
					if (mGridView != null) {
						mGridView.setVisibility(View.GONE);
					}
				//发表失败输入框获取焦点
				imm.showSoftInput(dosaveweibo_ET, 2);
				}
			} catch (JSONException e) {
				// A missing "boolen" or "type_data" key makes getString throw, which lands here as
				// a failed publish.
				e.printStackTrace();
				Util.showMsg(Dosaveweibo.this, "发表失败");
				issue.setClickable(true);
				loading.dismiss();
			}
			} else if (msg.what==-1) {
				loading.dismiss();
				issue.setClickable(true);
				Util.showMsg(Dosaveweibo.this, "网络连接异常");
			}
			else if(msg.what==-2){
				Util.showMsg(Dosaveweibo.this, "存储空间不足");
			}
			else if(msg.what==-3){
				Util.showMsg(Dosaveweibo.this, "打开图片失败");
			}
		}
	};
	// Message codes for handler; PICHANDLER goes only to pichandler, so it cannot collide with
	// these.
	private final int F=1;
	private final int S=2;
	private final int PICHANDLER=10;
	private File file;
	Handler pichandler;
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Snapshots the text before the edit; afterTextChanged trims only when this snapshot was
		// already over the limit.
		temp = s;
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	private CharSequence temp;// 监听前的文本
	private int selectionStart;
	private int selectionEnd;
	@Override
	public void afterTextChanged(Editable s) {
		selectionStart = dosaveweibo_ET.getSelectionStart();
		selectionEnd = dosaveweibo_ET.getSelectionEnd();
		// Trimming only happens when the text before this edit already exceeded 140 characters. If
		// the new text is still over 140, the excess just before the selection end (the end of
		// what was typed or pasted, wherever the cursor is) is cut; otherwise the one character
		// before the cursor goes. setText below runs this listener again, with the trimmed text as
		// the new "before" value.
		if (temp.length() > MAX_TEXT_LENGTH) {
			if(selectionStart>0){
				// Example: 141 characters before, then a 5-character paste at the end gives 146,
				// with selectionEnd 146. It deletes [140, 146), leaving 140.
				if(s.length()>140){
					s.delete(selectionEnd - (s.length() - MAX_TEXT_LENGTH), selectionEnd);
				}else{
					s.delete(selectionStart - 1, selectionEnd);
				}
				int tempSelection = selectionStart;
				dosaveweibo_ET.setText(s);
				dosaveweibo_ET.setSelection(tempSelection);
			}
		}else{
			// The counter shows what remains, e.g. 125 characters gives "你还可以输入15个字".
			int len = MAX_TEXT_LENGTH-s.length();
			num_TV.setText("你还可以输入" + len + "个字");
		}
		if(dosaveweibo_ET.length()>0){
			//只针对当前编辑框有内容时
			issue.setTextColor(resources.getColor(R.color.title_text_2));
		}else{
			//无内容时设置为灰色
			issue.setTextColor(resources.getColor(R.color.title_huise_text_color));
			// With empty text but at least one picture, the post is still allowed: the button is
			// re-enabled and coloured.
			if(selectedPicture!=null&&selectedPicture.size()>0){
				//任意一项不空就可以发表
				issue.setClickable(true);
				issue.setTextColor(resources.getColor(R.color.title_text_2));
			}
		}
	}
    //表情
	public static boolean containsEmoji(String source) {
	    int len = source.length();
	    for (int i = 0; i < len; i++) {
	      char codePoint = source.charAt(i);
	      if (!isEmojiCharacter(codePoint)) {
	        //如果不能匹配,则该字符是Emoji表情
	        return true;
	      }
	    }
	    return false;
	}

	private static boolean isEmojiCharacter(char codePoint) { 
		// Returns true for NUL, tab, LF, CR, 0x20–0xD7FF and 0xE000–0xFFFD, so for a char any
		// other value, including 0xD800–0xDFFF, gives false.
		return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA)
		|| (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) 
		|| ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))|| ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
	}

	// Lists selectedPicture with a trailing add tile, except with exactly one picture, where no
	// add tile appears. So 0 pictures give 1 tile, 1 gives 1 and 2 give 3.
	class GridAdapter extends BaseAdapter {
		View view = null;
		public void  Update(){
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			if(selectedPicture.size() == 1){
				return selectedPicture.size();
			}
			return (selectedPicture.size() + 1);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are recycled: the holder is cached in the tag so findViewById runs only on
			// inflation.
			if (convertView == null) {
				convertView = View.inflate(Dosaveweibo.this,
						R.layout.item_checkedpic, null);
				holder = new ViewHolder();
				holder.iv = (ImageView) convertView.findViewById(R.id.item_checkedimageView);
				holder.del = (ImageView) convertView.findViewById(R.id.item_pic_del);
				convertView.setTag(holder);
				// 从convertView中得到holder
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (position == selectedPicture.size()) {
				imageLoader.displayImage("drawable://" + R.drawable.add_pic,holder.iv, options);
				holder.del.setVisibility(View.GONE);
				if (position == 1) {
					holder.iv.setVisibility(View.GONE);
				}
			} else {
				// 图片
				String path =selectedPicture.get(position);
				imageLoader.displayImage("file://"+path,holder.iv,options);
				holder.del.setVisibility(View.VISIBLE);
			}
			// The delete button removes the picture at this position and redraws the grid; it does
			// nothing on the add tile.
			holder.del.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position != selectedPicture.size()) {
						selectedPicture.remove(position);
						notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}
	}

	class ViewHolder {
		ImageView iv;
		ImageView del;
	}
	
	// Each selected file is sent in turn as the multipart "pic" part to
	// Url.FUNCTION_BEFORE_PUBLISH. Only the last response survives in str and is handed to the
	// handler as S.
	private void uploadingpic() {
		try {
			upThr = new Thread(new Runnable() {
				public void run() {
					int length = selectedPicture.size();
					String str = "";
					if (length > 0) {
						for (int i = 0; i < length; i++) {
							HashMap<String, ContentBody> params = new HashMap<String, ContentBody>();
							String url = selectedPicture.get(i);
							params.put("pic", new FileBody(new File(url)));
							str = UtilHttp.queryStringForPostWithFile(Url.FUNCTION_BEFORE_PUBLISH, params);
						}
					}
					Util.msg(handler, S, str);
				}
			});
			upThr.start();
		} catch (Exception e) {
			e.printStackTrace();
			Util.msg(handler, -1, e);
		}
	}
	
	// Builds and sends the post on doThr, then reports to the handler as F (reply parsed into
	// DosaveweiboUser) or -1 (AppException).
	private  void uploading(final String transpond_id, final String content,
			final String media_id,final String type) {
		doThr = new Thread(new Runnable() {
			public void run() {
				try {
					//解析content
					String atUid= "";
					// Each @name found in content is looked up in the uid preferences, and the
					// hits are joined with commas. For "@a hi @b" with a→12 and b→34, atUid is
					// "12,34"; a name with no cached uid has its key deleted.
					if(!"".equals(content)){
						SpannableString spannableString =new SpannableString(content);
						Pattern atPatten = Pattern.compile(AT,Pattern.CASE_INSENSITIVE);
						StringBuffer sb=new StringBuffer();
						try {
							atusername = dealAtExpression(spannableString,atPatten,0);
							int namesize=atusername.size();
							if(atusername!=null && namesize>0){
								for(int i=0;i<namesize;i++){
									String atname=atusername.get(i).replace("@","");
									content.replace(atname,atname+" ");
									//取本地缓存用户名id 
									String saveuid=Util.getstrPrefarence(Dosaveweibo.this,atname,"");
									if(!"".equals(saveuid)){
										if(!"".equals(atUid)){
											sb.append(",");
										}
										sb.append(saveuid);
										atUid=sb.toString();
									}else{
										Util.delstrPrefarence(Dosaveweibo.this,atname);	
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					String str="";
					// type "1" marks an uploaded picture, so type and media_id are sent; any other
					// type sends "0" and "".
					if("1".equals(type)){
						str = mAppContext.Dosaveweibao(mAppContext,Util.getstrPrefarence(Dosaveweibo.this,"jid",""),Util.getstrPrefarence(Dosaveweibo.this,"Uid",""), transpond_id, content, type,media_id,atUid,networkHandler);
					}else{
						str = mAppContext.Dosaveweibao(mAppContext,Util.getstrPrefarence(Dosaveweibo.this,"jid",""),Util.getstrPrefarence(Dosaveweibo.this,"Uid",""), transpond_id, content, "0","",atUid,networkHandler);
					}
					
					Util.msg(handler, F, JSON.parseObject(str,DosaveweiboUser.class));
				} catch (AppException e) {
					e.printStackTrace();
					Util.msg(handler, -1, e);
				}
			}
		});
		doThr.start();
	}
	
	// Returns each match text in order of appearance, duplicates included; for example "@甲 你好 @乙"
	// gives ["@甲", "@乙"].
	private ArrayList<String> dealAtExpression(SpannableString spannableString,Pattern patten,int start) throws Exception {
		Matcher matcher = patten.matcher(spannableString);
		ArrayList<String> atname=new ArrayList<String>();
		while (matcher.find()) {
			String at = matcher.group();
			if (at != null) {
				int clickstart = matcher.start();
				int end=clickstart+at.length();
				String atusername=spannableString.subSequence(clickstart, end).toString();
				if(!"".equals(atusername)){
					atname.add(atusername);		
				}
			}
			if (matcher.start() < start) {
			}
		}
		return atname;
	}
	// A first back press (repeat count 0) saves the draft, drops pending handler messages,
	// finishes and consumes the key; other keys go to the superclass. Every key press re-enables
	// the publish button.
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret =true;
		issue.setClickable(true);
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Util.saveStrPreference(this, "Dosaveweibocon", dosaveweibo_ET.getText().toString());
			imm.hideSoftInputFromWindow(dosaveweibo_ET.getWindowToken(), 0);		
			handler.removeMessages(F);
			handler.removeMessages(S);
			handler.removeMessages(-1);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				System.gc();
				bitmap = null;
			}	
			Dosaveweibo.this.finish();
			} else {
		ret = super.onKeyDown(keyCode, event);
		}
	
	return ret;
	}
	
	/**
	 * 获取保存路径
	 * @return 保存路径
	 */
	public static String Path() {
		String storageState = Environment.getExternalStorageState();
		String savePath = "";
		// "mounted" is the value of Environment.MEDIA_MOUNTED; the picture directory under
		// external storage is created on first use.
		if (storageState.equals("mounted")) {
			savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + Constant.PICTURE_PATH;
			File savedir = new File(savePath);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		}
		return savePath;
	}
	
	// Scales the bitmap down to fit 720x1280 when it is taller than wide, otherwise 1280x720
	// (square images take the 1280x720 branch), and never scales up. For example, 3000x4000 gives
	// min(720/3000, 1280/4000) = 0.24, so 720x960; 1000x1000 gives min(1.28, 0.72) = 0.72, so
	// 720x720. It writes the result as JPEG at quality 100 to Path() + "uploadpic.jpg",
	// overwriting any earlier file, and points theLarge at that file; when the file cannot be
	// opened, theLarge is left null. A null image returns null and writes nothing.
	private Bitmap comp(Bitmap image) {
		Bitmap photo = null;
		if (null != image) {
			int w = image.getWidth();
			int h = image.getHeight();
			float hh;
			float ww;
			// 缩放比
			if (h > w) {
				hh = 1280;
				ww = 720;
			} else {
				hh = 720;
				ww = 1280;
			}
			Matrix matrix = new Matrix();
			float scalew = ww / w;
			float scaleh = hh / h;
			float scale = scalew < scaleh ? scalew : scaleh;
			if (scale > 1) {
				scale = 1f;
			}
			matrix.setScale(scale, scale);
			// When the scale stays at 1, the platform may return the source bitmap itself rather
			// than a copy.
			photo = Bitmap.createBitmap(image, 0, 0, w, h, matrix, true);
			file = new File(Path()+"uploadpic" + ".jpg");
			theLarge = Path()+"uploadpic" + ".jpg";
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(file);
				// JPEG at quality 100; later flush or close errors are only logged and leave
				// theLarge set.
				photo.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				theLarge = null;
				return photo;
			}
			try {
				fOut.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return photo;
	}
}
