/*
 * Runs the login screen. InitUi restores the saved account from preferences and wires the inputs
 * to two popups: email-suffix suggestions built by setPDate as the name is typed, and a history
 * list read by showLishi from the LitePal UserInfoBean table. The isLiShi and isFlag1 flags let
 * these popups, the touch listener and the text watchers keep each other closed. A login tap goes
 * through loginUser to the loadData AsyncTask, which calls AppContext.getLoginList, stores the
 * parsed result in preferences and the history table, starts Frist_Interface and finishes.
 * onCreate can also offer an update through UpLoaderService; the binder flag tells onDestroy
 * whether to unbind.
 */
package com.elberio.cfeduplatform;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.Frist_Interface;
import com.elberio.cfeduplatform.adapter.LiShiAdapter;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.entity.Jiaarr;
import com.elberio.cfeduplatform.entity.TokenUserEntity;
import com.elberio.cfeduplatform.entity.Userinfo;
import com.elberio.cfeduplatform.service.UpLoaderService;
import com.elberio.cfeduplatform.sqlitebean.UserInfoBean;
import com.elberio.cfeduplatform.util.InputMethodRelativeLayout;
import com.elberio.cfeduplatform.util.JsonUtil;
import com.elberio.cfeduplatform.util.PublicDialog;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;

import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Acts as the keyboard-size, click and checkbox listener itself, so InitUi registers this activity
 * on several views instead of creating separate listener objects.
 */
public class MainActivity extends BaseActivity implements
		InputMethodRelativeLayout.OnSizeChangedListenner, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private InputMethodRelativeLayout layout;
	private EditText name_et, password_et;
	private TextView login_bu;
	private ImageView namedel, passworddel,list_lishi;
	/**
	 * Obtained in InitUi; a null active network from it is treated as offline by both onClick and
	 * loginUser.
	 */
	private ConnectivityManager cwjManager;
	/**
	 * Holds the running login task so that onDestroy can cancel it.
	 */
	private AsyncTask<Void, Void, Message> loadData;
	private AsyncTask<Void, Void, Void> asyncTask1, asyncTask2;
	private AppContext mAppContext;
	private List<TokenUserEntity> userList;
	/**
	 * Entries parsed from the last login response, each with a jid, name and score; isContained
	 * searches it, and onStop clears it and sets it back to null.
	 */
	private ArrayList<Jiaarr> array = null;
	private RelativeLayout relativeLayoutUIB;
	private CheckBox checkBoxRPWD;
	private ScrollView scrollview;
	/**
	 * Progress dialog for the login request; it stays null until the first login attempt, which is
	 * why every dismissal checks for null.
	 */
	private PublicDialog dialog = null;
	public int SCREEN_WIDTH, SCREEN_HEIGHT;

	// 保存登录用户的信息
	private ArrayList<UserInfo> userInfos;

	// 更新的service
	private boolean binder = false;
	/**
	 * Read from the launching intent inside InitUi, so onCreate may only test it after InitUi has
	 * run.
	 */
	private boolean checkVersion;
	private List<String> list_Tishi = new ArrayList<String>();
	private View rootView;
	private ListView listView_Tishi;
	private ArrayAdapter<String> adapter_Tishi;
	private RelativeLayout listView_Tishi_R,list_lishi_rela,list_lishi_rela1;
	/**
	 * True while the history list is toggled open; showLishi flips it, and the touch listener and
	 * text watchers reset it when they close the list.
	 */
	private boolean isLiShi = false;
	/**
	 * Replaced by a fresh query each time showLishi opens the list, then handed to the adapter, so
	 * the row click callback indexes the same rows the user sees.
	 */
	private List<UserInfoBean> listUserInfoBean=new ArrayList<UserInfoBean>();
	private LiShiAdapter liShiAdapter;
	private ListView listViewLiShi;
	/**
	 * Set when a history row fills the name field, so the name watcher skips the suggestion popup
	 * for that one change and then clears the flag.
	 */
	private boolean isFlag1=false;
	/**
	 * Both values come from the launching intent in checkIntent and are forwarded to the next
	 * screen only when isReDirector is true and type is above zero.
	 */
	boolean isReDirector=false;
	int type=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getScreenPixelDensity();
		setTranslucentStatus();
		setContentView(R.layout.main);
		checkIntent();
		InitUi();
		if (checkVersion && !Util.getPrefarence(this, "update_action", false)) {
			if (Util.getPrefarence(this, "new_version", false)) {
				Util.savePrefarence(getApplicationContext(), "update_action",
						true);
				alter();
			}
		}

	}

	/**
	 * Missing extras fall back to false and 0, which turns redirection off.
	 */
	private void checkIntent(){
		Intent intent=getIntent();
		isReDirector=intent.getBooleanExtra("tag", false);
		type=intent.getIntExtra("type", 0);
	}
	/**
	 * On confirm the service is first started and then bound; binding delivers onServiceConnected,
	 * which asks the service to check the version. Setting binder lets onDestroy unbind later, and
	 * clearing new_version stops later launches from offering the same update.
	 */
	public void alter() {
		PublicDialog publicDialog = new PublicDialog(this, "检测到新版本！", "更新",
				"取消", true, 2);
		publicDialog.showDialog(new PublicDialog.DialogCallBack1() {

			@Override
			public void confirm() {
				// 启动service ，更新
				Intent intent = new Intent(MainActivity.this,
						UpLoaderService.class);
				// A started service keeps running after the activity unbinds, so the update can
				// carry on after this screen is destroyed.
				MainActivity.this.startService(intent);
				bindService(intent, connection, Context.BIND_AUTO_CREATE);
				Util.savePrefarence(getApplicationContext(), "update_action",
						true);
				Util.savePrefarence(getApplicationContext(), "new_version",
						false);
				binder = true;
			}

			@Override
			public void cancle() {
			}
		});

	}

	@Override
	protected void onResume() {
		JPushInterface.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStart() {
		Util.savePrefarence(MainActivity.this, "logactivity", true);
		super.onStart();

	}

	/**
	 * Leaving the screen finishes the activity, so returning to login always builds a new
	 * instance; the logactivity flag set in onStart is cleared here.
	 */
	@Override
	protected void onStop() {
		Util.savePrefarence(getApplicationContext(), "logactivity", false);
		userList.clear();
		if (array != null) {
			array.clear();
			array = null;
		}
		userInfos.clear();
		finish();
		super.onStop();
	}

	/**
	 * Casts the binder to UpLoaderService.Update; a disconnect needs no handling here.
	 */
	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			UpLoaderService.Update update = (UpLoaderService.Update) service;
			update.checkVersion();
		}
	};

	/**
	 * Gives the list a fixed height equal to the sum of its items plus the dividers between them,
	 * so every row shows at once. Example: three items of 60 px with a 2 px divider give 3 × 60 +
	 * 2 × 2 = 184 px.
	 */
	public void fixListViewHeight(ListView listView) {
		// 如果没有设置数据适配器，则ListView没有子项，返回。
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int index = 0, len = listAdapter.getCount(); index < len; index++) {
			// Passing null as the recycled view makes the adapter build a fresh item, and
			// measure(0, 0) uses an unspecified spec, so each item reports its natural height.
			View listViewItem = listAdapter.getView(index, null, listView);
			// 计算子项View 的宽高
			listViewItem.measure(0, 0);
			// 计算所有子项的高度和
			totalHeight += listViewItem.getMeasuredHeight();
		}
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);

	}
	// 根据输入生成邮箱后缀提示
	private void setPDate(String message) {
		if (null == message || "".equals(message))
			return;
		List<String> l = new ArrayList<String>();
		l.add("@qq.com");
		l.add("@163.com");
		l.add("@sina.com");
		l.add("@mail.example");
		int len = l.size();
		list_Tishi.clear();
			if (!message.contains("@")) {
				for (int i = 0; i < len; i++) {
					list_Tishi.add(message + l.get(i));
				}
			} else {
				String[] m=message.split("@");
				if(m.length>=2){
					for (int i = 0; i < len; i++) {
						if(l.get(i).startsWith(m[m.length-1])){
							list_Tishi.add(message.split("@")[0]+l.get(i));
						}
					}
				}else{
					// 只输入"@"时split结果为空数组
					String prefix = m.length > 0 ? m[0] : "";
					for (int i = 0; i < len; i++) {
						if(l.get(i).startsWith(message)){
							list_Tishi.add(prefix+l.get(i));
						}
					}
					if(list_Tishi.size()==0){
						for (int i = 0; i < len; i++) {
							list_Tishi.add(prefix+l.get(i));
						}
					}
				}
				// Only the '@' branches can leave the list empty; an empty result hides the popup
				// instead of showing a blank box.
				if (list_Tishi.size() <= 0) {
					listView_Tishi_R
					.setVisibility(View.INVISIBLE);
				}
			}
		// The list height is recomputed after each change because fixListViewHeight fixes it to
		// the current row count.
		adapter_Tishi.notifyDataSetChanged();
		fixListViewHeight(listView_Tishi);
	}

	private void InitUi() {
		Intent intent = getIntent();
		// Read here rather than in checkIntent; onCreate's update check depends on this value.
		checkVersion = intent
				.getBooleanExtra("checkVersion", false);
		rootView = findViewById(R.id.main_scrollView1);

		// A touch-down first closes the suggestion popup or, if that is hidden, the history list,
		// returning false so the view still handles that touch. All other events, and a touch-down
		// with neither popup open, return true and are consumed.
		rootView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 第一次点击下去，可以消除listView
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (listView_Tishi_R.getVisibility() == View.VISIBLE) {
						isFlag1=false;
						listView_Tishi_R
								.setVisibility(View.INVISIBLE);
						adapter_Tishi.clear();
						return false;
					} else if (relativeLayoutUIB.getVisibility() == View.VISIBLE) {
						isLiShi = false;
						list_lishi.setBackgroundResource(R.drawable.jiantou_shang);
						relativeLayoutUIB.setVisibility(View.INVISIBLE);
						return false;
					} else {
						return true;
					}

				}
				return true;
			}
		});
		list_lishi_rela=(RelativeLayout)findViewById(R.id.list_lishi_rela);
		list_lishi_rela1=(RelativeLayout)findViewById(R.id.list_lishi_rela1);
		list_lishi_rela.setOnClickListener(this);
		listView_Tishi_R = (RelativeLayout) findViewById(R.id.list_tishi);
		listView_Tishi = (ListView) findViewById(R.id.listView1);
		// The adapter is backed directly by list_Tishi, so setPDate edits that list and only needs
		// to notify the adapter.
		adapter_Tishi = new ArrayAdapter<String>(this,
				R.layout.item_listview_ont_text, R.id.textView1, list_Tishi);
		listView_Tishi.setAdapter(adapter_Tishi);
		fixListViewHeight(listView_Tishi);
		// setText runs the name watcher while the popup is still visible, so the popup is hidden
		// again afterwards and focus moves on to the password.
		listView_Tishi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				name_et.setText(list_Tishi.get(position));
				listView_Tishi_R
						.setVisibility(View.INVISIBLE);
				password_et.requestFocus();

			}
		});
		
		relativeLayoutUIB = (RelativeLayout) findViewById(R.id.list_lishi_rl);
		listViewLiShi=(ListView)findViewById(R.id.listView2);
		// A row click sets isFlag1 before filling the name field, so the resulting text change
		// does not open suggestions; the position check guards against an index beyond the current
		// list.
		liShiAdapter=new LiShiAdapter(listUserInfoBean, this,new LiShiAdapter.LiShiCallBack() {
			
			@Override
			public void onClick(int position) {
				list_lishi.setBackgroundResource(R.drawable.jiantou_shang);
				isFlag1=true;
				isLiShi=false;
				relativeLayoutUIB.setVisibility(View.GONE);
				if(position<listUserInfoBean.size()){
					UserInfoBean b=listUserInfoBean.get(position);
						name_et.setText(b.getName());
						password_et.setText(b.getPassword());
						password_et.requestFocus();
						password_et.setSelection(password_et.getText().toString().length());	
						checkBoxRPWD.setChecked(b.isPd());
				}
		
			}

			// When the adapter reports no data, both history entry points are hidden and the open
			// list is closed, keeping isLiShi false.
			@Override
			public void onNullData() {
				list_lishi_rela.setVisibility(View.GONE);
				list_lishi_rela1.setVisibility(View.GONE);
        		if(relativeLayoutUIB.getVisibility()==View.VISIBLE){
        			isLiShi=false;
					relativeLayoutUIB.setVisibility(View.INVISIBLE);
        		}
			}
		});
		listViewLiShi.setAdapter(liShiAdapter);
		TextView textView = (TextView) findViewById(R.id.textView1);
		textView.setOnClickListener(this);
		// Resets the connection flag to false on every new login screen.
		Util.savePrefarence(getApplicationContext(), "is_connect", false);
		cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		cwjManager.getActiveNetworkInfo();
		layout = (InputMethodRelativeLayout) findViewById(R.id.main_RelativeLayout1);
		layout.setOnSizeChangedListenner(this);
		name_et = (EditText) findViewById(R.id.login_name_editText1);
		password_et = (EditText) findViewById(R.id.login_password_editText);
		login_bu = (TextView) findViewById(R.id.textView_login);
		namedel = (ImageView) findViewById(R.id.login_name_del);
		list_lishi=(ImageView) findViewById(R.id.list_lishi);
		// The history arrow is hidden from the start when the table holds no rows.
		List<UserInfoBean> tempL= DataSupport.findAll(UserInfoBean.class);
		if(tempL.size()==0){
			list_lishi_rela.setVisibility(View.GONE);
			list_lishi_rela1.setVisibility(View.GONE);
		}
		passworddel = (ImageView) findViewById(R.id.login_password_del);
		scrollview = (ScrollView) findViewById(R.id.main_scrollView1);
		checkBoxRPWD = (CheckBox) findViewById(R.id.login_checkBox1);

		userList = new ArrayList<TokenUserEntity>();
		userInfos = new ArrayList<UserInfo>();

		namedel.setOnClickListener(this);
		passworddel.setOnClickListener(this);
		login_bu.setOnClickListener(this);
		checkBoxRPWD.setOnCheckedChangeListener(this);
		// The saved password is restored only when "rpasswd" is set; otherwise passwdTemp takes
		// the field's current text for the focus checks below.
		String nameTemp = Util.getstrPrefarence(getApplicationContext(),
				"name", "");
		String passwdTemp = Util.getstrPrefarence(getApplicationContext(),
				"passwd", "");
		name_et.setText(nameTemp);
		checkBoxRPWD.setChecked(Util.getPrefarence(getApplicationContext(),
				"rpasswd", false));
		if (checkBoxRPWD.isChecked()) {
			password_et.setText(passwdTemp);
		} else {
			passwdTemp = password_et.getText().toString().trim();
		}
		// Focus goes to the name when it is empty, which also clears any password; otherwise it
		// goes to the password, with the cursor placed at the end when one was restored.
		if (nameTemp.length() == 0 && passwdTemp.length() == 0) {
			name_et.requestFocus();
		} else if (nameTemp.length() == 0 && passwdTemp.length() != 0) {
			name_et.requestFocus();
			password_et.setText("");
		} else if (nameTemp.length() != 0 && passwdTemp.length() == 0) {
			password_et.requestFocus();
		} else {
			password_et.requestFocus();
			if (null != passwdTemp && !"".equals(passwdTemp)) {
				password_et.setSelection(passwdTemp.length());
			}
		}
		// If either field ended up empty, the remember box and its preference are cleared, so the
		// flag never outlives the saved password.
		if ("".equals(name_et.getText().toString())
				|| "".equals(password_et.getText().toString())) {
			if (checkBoxRPWD.isChecked()) {
				checkBoxRPWD.setChecked(false);
				Util.savePrefarence(getApplicationContext(), "rpasswd", false);
			}
		}
		// The grey button style marks login as unavailable until both fields have text.
		if (password_et.getText().toString().trim().length() == 0
				|| name_et.getText().toString().trim().length() == 0) {
			login_bu.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_login_button_hui_selector));
		}
		mAppContext = (AppContext) getApplicationContext();
		// 设置初始化显示
		if ("".equals(name_et.getText().toString())) {
			namedel.setVisibility(View.GONE);
		} else {
			namedel.setVisibility(View.VISIBLE);
		}
		if ("".equals(password_et.getText().toString())) {
			passworddel.setVisibility(View.GONE);
		} else {
			passworddel.setVisibility(View.VISIBLE);
		}
		// Keeps the button style in step with both fields, closes an open history list, and then
		// shows suggestions for non-empty text or hides them for empty text, unless isFlag1 says a
		// history row just filled the field.
		name_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String sm = String.valueOf(s);
				if (sm.length() == 0) {
					login_bu.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.bg_login_button_hui_selector));
				} else {
					if (password_et.getText().toString().trim().length() != 0) {
						login_bu.setBackgroundDrawable(getResources()
								.getDrawable(
										R.drawable.bg_login_button_selector));
					} else {
						login_bu.setBackgroundDrawable(getResources()
								.getDrawable(
										R.drawable.bg_login_button_hui_selector));
					}
				}
				if(isLiShi){
					showLishi();
			    }
				if(isFlag1){
					isFlag1=false;
				}else{
					isFlag1=false;
					if(sm.length()==0){
							if(listView_Tishi_R.getVisibility()==View.VISIBLE){
								listView_Tishi_R
											.setVisibility(View.INVISIBLE);
									adapter_Tishi.clear();
							}
					}else{
							if(View.INVISIBLE==listView_Tishi_R.getVisibility()){
								listView_Tishi_R
								.setVisibility(View.VISIBLE);
							// Opening the suggestion popup hides the history list, so the two
							// never overlap.
							if(relativeLayoutUIB.getVisibility()==View.VISIBLE){
								relativeLayoutUIB.setVisibility(View.INVISIBLE);
							}
							}
							setPDate(sm);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if ("".equals(name_et.getText().toString())) {
					namedel.setVisibility(View.GONE);
				} else {
					namedel.setVisibility(View.VISIBLE);
				}

			}
		});
		// 监听输入框 改变密碼输入框
		password_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String message = String.valueOf(s);
				if (message.length() == 0) {
					login_bu.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.bg_login_button_hui_selector));
				} else {
					if (name_et.getText().toString().trim().length() != 0) {
						login_bu.setBackgroundDrawable(getResources()
								.getDrawable(
										R.drawable.bg_login_button_selector));
					} else {
						login_bu.setBackgroundDrawable(getResources()
								.getDrawable(
										R.drawable.bg_login_button_hui_selector));
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Moves the cursor to the end after each change; setSelection leaves the text
				// alone, so the watcher does not trigger itself again.
				password_et.setSelection(s.length());
				if ("".equals(password_et.getText().toString())) {
					passworddel.setVisibility(View.GONE);
				} else {
					passworddel.setVisibility(View.VISIBLE);
				}

			}
		});
		// 点击软键盘上的下一项时收起提示列表
		name_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					switch (actionId) {
					case EditorInfo.IME_ACTION_NEXT:
					    if(isLiShi){
					    	showLishi();
					    }
					    if(isFlag1){
				        	isFlag1=false;
				        }else{
				        	isFlag1=false;
				        	if(listView_Tishi_R.getVisibility()==View.VISIBLE){
				        		  listView_Tishi_R
									.setVisibility(View.INVISIBLE);
			                      adapter_Tishi.clear();
				        	}
				        }
					    break;
					default:
						break;
					}

					return false;
				}
			});
		

	}

	/**
	 * Stores the display size in pixels in the public fields, before any layout is set.
	 */
	private void getScreenPixelDensity() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		SCREEN_WIDTH = dm.widthPixels;
		SCREEN_HEIGHT = dm.heightPixels;

	}

	/**
	 * Cancels any pending task; unbinding is skipped unless the update dialog bound the service,
	 * because unbinding a connection that was never bound throws IllegalArgumentException.
	 */
	@Override
	protected void onDestroy() {
		if (loadData != null) {
			loadData.cancel(true);
			loadData = null;
		}
		if (asyncTask1 != null) {
			asyncTask1.cancel(true);
			asyncTask1 = null;
		}
		if (null != asyncTask2) {
			asyncTask2.cancel(true);
			asyncTask2 = null;
		}

		if (binder) {
			unbindService(connection);
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Records which field has focus before the padding changes and restores it afterwards. When
	 * flag is true the scroll view jumps to the bottom and the layout shifts up by dis = w −
	 * bottom_l − h + 40 if that is positive; e.g. w = 1200, bottom_l = 900, h = 200 gives a top
	 * padding of −140.
	 */
	@Override
	public void onSizeChange(boolean flag, int w, int h) {
		int id = 0;
		if (name_et.isFocused()) {
			id = R.id.login_name_editText1;
		} else if (password_et.isFocused()) {
			id = R.id.login_password_editText;
		}

		int bottom_l = login_bu.getBottom();
		if (flag) {
			scrollview.fullScroll(ScrollView.FOCUS_DOWN);
			int dis = w - bottom_l - h + 40;
			if (dis > 0) {
				layout.setPadding(0, (0 - dis), 0, 0);
			}
		} else {
			layout.setPadding(0, 0, 0, 0);
		}
		switch (id) {
		case R.id.login_name_editText1:
			name_et.requestFocus();
			break;
		case R.id.login_password_editText:
			password_et.requestFocus();
			break;

		default:
			break;
		}
	}

	/**
	 * Sends the request only when a network is active, both trimmed fields are non-empty and the
	 * name passes the email or phone check; each failure shows its own message, and no network
	 * opens the network settings prompt.
	 */
	private void loginUser() {
		if (cwjManager.getActiveNetworkInfo() != null) {
			String name = name_et.getText().toString().trim();
			String password = password_et.getText().toString().trim();
			if (!"".equals(name) && !"".equals(password)) {
				if (Util.isEmail(name) || Util.isPhoneNumber(name)) {
					loadData(name, password);
					return;

				} else {
					ToastUtil.getInstance(this).showToast("你的账号不是有效邮箱或者手机号码");
					return;

				}
			} else {
				ToastUtil.getInstance(this).showToast("密码和账号不能为空");
				return;
			}
		} else {
			Util.setNetworkMethod(getApplicationContext());
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the label toggles the remember box.
		case R.id.textView1:
			if (checkBoxRPWD.isChecked()) {
				checkBoxRPWD.setChecked(false);
			} else {
				checkBoxRPWD.setChecked(true);
			}
			break;

		// Clearing the name also clears the password and greys the login button.
		case R.id.login_name_del:
			name_et.setText("");
			name_et.requestFocus();
			namedel.setVisibility(View.GONE);
			if(listView_Tishi_R.getVisibility() == View.VISIBLE){
				listView_Tishi_R
				.setVisibility(View.INVISIBLE);
		      adapter_Tishi.clear();
			}
				password_et.setText("");
				login_bu.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_login_button_hui_selector));
			break;

		case R.id.login_password_del:
			password_et.setText("");
			password_et.requestFocus();
			passworddel.setVisibility(View.GONE);
			login_bu.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_login_button_hui_selector));
			break;
		case R.id.list_lishi_rela:
			showLishi();
			break;
		// Checks for empty fields and network here before loginUser checks them again.
		case R.id.textView_login:
			if (!(0 == password_et.getText().toString().trim().length())
					&& !(0 == name_et.getText().toString().trim().length())) {
				if (cwjManager.getActiveNetworkInfo() != null) {
					loginUser();
				} else {
					Util.setNetworkMethod(MainActivity.this);
				}
			} else {
				Toast.makeText(MainActivity.this,
						getString(R.string.login_null_text), Toast.LENGTH_SHORT)
						.show();
			}

			break;

		default:
			break;
		}
	}
	
	/**
	 * Toggles the history list. Opening it reloads the rows newest first by date and shows the
	 * list only when rows exist, closing suggestions first. isLiShi becomes true even when nothing
	 * was found, so the next call takes the closing branch.
	 */
	private void showLishi(){
		if (isLiShi) {
			list_lishi.setBackgroundResource(R.drawable.jiantou_shang);
			isLiShi = false;
			relativeLayoutUIB.setVisibility(View.INVISIBLE);
		} else {
			list_lishi.setBackgroundResource(R.drawable.jiantou_xia);
			isLiShi = true;
			listUserInfoBean=DataSupport.order("date desc").find(UserInfoBean.class);
			if(listUserInfoBean.size()>0){
				if(listView_Tishi_R.getVisibility()==View.VISIBLE){
					listView_Tishi_R.setVisibility(View.INVISIBLE);
				}
				relativeLayoutUIB.setVisibility(View.VISIBLE);
				liShiAdapter.setList(listUserInfoBean);
				liShiAdapter.notifyDataSetChanged();
			}
			
		}
	}

	/**
	 * The background step returns what = 1 with the response text or what = −1 with the
	 * AppException; onPreExecute disables the button and shows progress, and onPostExecute enables
	 * it again before handling the result.
	 */
	private void loadData(final String name, final String password) {
		loadData = new AsyncTask<Void, Void, Message>() {
			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				try {
					String str = mAppContext.getLoginList(mAppContext, name,
							password);
					msg.what = 1;
					msg.obj = str;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				return msg;
			}

			@Override
			protected void onPostExecute(final Message msg) {
				login_bu.setClickable(true);
				login_bu.setEnabled(true);
				switch (msg.what) {
				case 1:
					// msg.obj + "" turns the response into a String for both parsers.
					array = JsonUtil.JsonJiaarr(MainActivity.this, msg.obj + "");
					final Userinfo User = JsonUtil.JsonUser(msg.obj + "");
					dissmissProgressDialog();
					// A non-empty list marks a successful login; an empty one shows the
					// wrong-name-or-password message and stays on this screen.
					if (array.size() > 0) {
						// Each entry is stored as "jid/name/score" in one string set under "jall".
						HashSet<String> hashSet = new HashSet<String>();
						for (Jiaarr jia : array) {
							hashSet.add(jia.getJid() + "/" + jia.getName()
									+ "/" + jia.getScore());
						}
						Util.saveSetPrefarence(getApplicationContext(), "jall",
								hashSet);
						Util.saveStrPreference(getApplicationContext(), "Uid",
								User.getUid());
						Util.saveStrPreference(getApplicationContext(), "pic",
								User.getPic());
						// A saved jid is kept while it still appears in the new list; otherwise,
						// as when none is saved, the first entry's jid and name are saved.
						String jid = Util.getstrPrefarence(
								getApplicationContext(), "jid", "");
						if ("".equals(jid)) {
							if (array != null) {
								if (array.size() > 0) {
									Util.saveStrPreference(
											getApplicationContext(), "jid",
											array.get(0).getJid());
									Util.saveStrPreference(
											getApplicationContext(), "jname",
											array.get(0).getName());
								}
							}

						} else {
							if (!isContained(jid)) {
								if (array != null) {
									if (array.size() > 0) {
										Util.saveStrPreference(
												getApplicationContext(), "jid",
												array.get(0).getJid());
										Util.saveStrPreference(
												getApplicationContext(),
												"jname", array.get(0).getName());
									}
								}

							}
						}
						// The real name is preferred for "uname"; the account name is used when
						// the real name is null or empty.
						if (null != User.getRealname()
								&& 0 != User.getRealname().length()) {
							Util.saveStrPreference(getApplicationContext(),
									"uname", User.getRealname());
						} else {
							Util.saveStrPreference(getApplicationContext(),
									"uname", User.getUname());
						}
						Util.saveStrPreference(getApplicationContext(), "name",
								name);
						// Looks up the history row by account name, then inserts or updates it.
						// The password is stored only when remember is checked and is otherwise
						// blank; the date is refreshed, so showLishi lists this account first.
						List<UserInfoBean> newsList = DataSupport.where("name = ?", name).find(UserInfoBean.class);
						Util.savePrefarence(getApplicationContext(), "rpasswd",
								checkBoxRPWD.isChecked());
						if (newsList.size()<=0) {
							UserInfoBean userInfoBean=new UserInfoBean();
							userInfoBean.setDate(System.currentTimeMillis());
							userInfoBean.setName(name);
							userInfoBean.setPassword(checkBoxRPWD.isChecked()?password:"");
							userInfoBean.setPd(checkBoxRPWD.isChecked());
							userInfoBean.save();
						}else{
							ContentValues values = new ContentValues();
							values.put("password", checkBoxRPWD.isChecked()?password:"");
							values.put("isPd",checkBoxRPWD.isChecked());
							values.put("date", System.currentTimeMillis());
							DataSupport.updateAll(UserInfoBean.class, values, "name = ?",name);
						}

						Util.saveStrPreference(getApplicationContext(),
								"passwd", checkBoxRPWD.isChecked()?password:"");
						Intent intent = new Intent(MainActivity.this,
								Frist_Interface.class);
						intent.putExtra("name", array.get(0).getName());
						intent.putExtra("jid", array.get(0).getJid());
						intent.putExtra("array", array);
						
						// For redirection, the jid extra from the launching intent is passed on as
						// "rjid" together with the tag and type.
						if(isReDirector&&type>0){
							intent.putExtra("rjid", getIntent().getStringExtra("jid"));
							intent.putExtra("tag", true);
							intent.putExtra("type", type);
						}
						startActivity(intent);
						if (null != dialog && dialog.isShowing()) {
							dialog.dismiss();
						}
						ToastUtil.getInstance(getApplicationContext())
								.showToast("登录成功！");
						// Finishing here removes the login screen from the back stack.
						finish();

					} else {
						Util.showMsg(getApplicationContext(), "用户名或者密码错误，请重新输入！");
						break;
					}
					break;
				// Any progress dialog is dismissed, and the exception shows its own toast.
				case -1:
					if (null != dialog && dialog.isShowing()) {
						dialog.dismiss();
					}
					if (msg.obj instanceof AppException)
						((AppException) msg.obj).makeToast(mAppContext);
					break;
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				login_bu.setEnabled(false);
				showProgressDialog();
			}

		};

		loadData.execute();
	}

	// 判断list集合里是否包含jida这个值
	private boolean isContained(String jida) {
		boolean bl = false;
		if (!"".equals(jida)) {
			if (array != null) {
				if (array.size() > 0) {
					Iterator<Jiaarr> it = array.iterator();
					while (it.hasNext()) {
						Jiaarr jiaarr = it.next();
						if (jida.equals(jiaarr.getJid())) {
							bl = true;
							break;
						}
					}
				}
			}
		}
		return bl;
	}

	private void showProgressDialog() {
		// Creates a new dialog on each call and keeps it in dialog so that the login result can
		// dismiss it.
		dialog = new PublicDialog(this, getString(R.string.loading_text), 0);
		dialog.show();
	}

	private void dissmissProgressDialog() {
		if (null != dialog) {
			dialog.dismiss();
		}
	}

	/**
	 * The remember box is read directly when a login succeeds, so no action is needed at the
	 * moment it changes.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}

}
