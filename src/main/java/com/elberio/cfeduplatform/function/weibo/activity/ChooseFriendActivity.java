/*
 * A screen for choosing a friend to mention, returning the choice to the caller with result code
 * 20. onCreate shows a loading layout, fills the list from a cached server response up to one hour
 * old, then fetches the user list in the background; a successful fetch fills the recent-contact
 * shortcuts through initData and rebuilds the list. listJson holds every loaded user, and
 * friendsList holds the filtered, pinyin-sorted subset the adapter displays. Picking from the list
 * or tapping a shortcut writes a timestamp to the local User table, which keeps the four-entry
 * history that initData reads back newest first.
 */
package com.elberio.cfeduplatform.function.weibo.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.DemoContext;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.MyBaseActivity;
import com.elberio.cfeduplatform.asyncinterface.AsyncTaskInterface;
import com.elberio.cfeduplatform.asynctask.AsyncTaskAlluser;
import com.elberio.cfeduplatform.entity.AllUser;
import com.elberio.cfeduplatform.entity.NoteListEntity;
import com.elberio.cfeduplatform.function.weibo.adapter.ChooseFriendAdapter;
import com.elberio.cfeduplatform.sqlitebean.User;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.PinyinComparator;
import com.elberio.cfeduplatform.util.PinyinHelper;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.ClearEditText;
import com.elberio.cfeduplatform.view.SideBar;

import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 选择提到的好友
 */
@SuppressLint("NewApi")
public class ChooseFriendActivity extends MyBaseActivity implements  AdapterView.OnItemClickListener, View.OnClickListener{

	private ListView listView;//好友

	/**
	 * Every user from the latest load, each with its sort letter set; filterData rebuilds
	 * friendsList from it.
	 */
	private ArrayList<User> listJson;
	
	/**
	 * The list handed to the adapter at construction; code changes it in place, then calls
	 * notifyDataSetChanged.
	 */
	private List<User> friendsList;
	
	/**
	 * Users saved locally for this jid, newest date first; it stays null until initData runs after
	 * a successful network load.
	 */
	private List<User> historyfriends;

	private ChooseFriendAdapter adapter;

	private SideBar sideBar;
	private TextView dialog;
	private PinyinComparator pinyinComparator;
	private ClearEditText searchName;
	/**
	 * Working value for setSortLetter, overwritten for each user.
	 */
	private char searchKey;
	private InputMethodManager imm;
	private RelativeLayout loadLayout;
	private TextView notice;
	private FrameLayout back;
	private RelativeLayout search;
	/**
	 * Entities parsed from the last cache or server response; a failed parse in loadData leaves
	 * the earlier value in place.
	 */
	private List<AllUser> tokenUserEntities;

	private TextView topname;
	private TextView conect1;
	private TextView conect2;
	private TextView conect3;
	private TextView conect4;
	private String name;
	/**
	 * Read from preferences in onCreate and used to scope the local User queries.
	 */
	String jid;//学校JID
	/**
	 * Sent to getAllUserlist; onCreate must set it before loadData starts the background call.
	 */
	private String type;

	private ArrayList<UserInfo> friends = new ArrayList<UserInfo>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosefriend);
		if (mAppContext == null) {
			mAppContext = (AppContext) getApplicationContext();
		}
		init();
		type = "athe";
		
		// jid must be set before loadData, because the success path calls initData, which queries
		// by it.
		jid = Util.getstrPrefarence(ChooseFriendActivity.this, "jid", "");
		
		
		// readDataCache runs first, so cached users show before the network reply arrives; statce
		// 0 selects the success branch in onPostExecute.
		showCache();// 显示加载缓存的对话框
		
		//加载缓存
		readDataCache();
		
		loadData(Util.getstrPrefarence(ChooseFriendActivity.this, "jid", ""), Util.getstrPrefarence(
                this,"Uid",""), "1", 0);
		
	
		
		
	}

	@Override
	public void onResume(){
		super.onResume();
		// Hides the letter overlay that SideBar shows while a letter is touched.
		dialog.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
	}

	public void hideDialog() {
		if (dialog!=null) {
			// Only the side bar is reset here; the null check looks at the overlay view.
			sideBar.reset();
		}
	}
	/*
	 * 初始化控件
	 */
	private void init() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		loadLayout = (RelativeLayout) findViewById(R.id.loading);
		back = (FrameLayout) findViewById(R.id.hand_beck_LinearLayout);
		topname = (TextView) findViewById(R.id.hand_textView1_name);
		topname.setText("好友列表");
		back.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.friendlist);
		notice = (TextView) findViewById(R.id.notice_friendlist);
		search = (RelativeLayout) findViewById(R.id.searchfriend);
		searchName = (ClearEditText) findViewById(R.id.search_name);
		listView.setDivider(null);
		listView.setOnItemClickListener(this);
		listJson = new ArrayList<User>();
		tokenUserEntities = new ArrayList<>();
		friendsList = new ArrayList<User>();
		adapter = new ChooseFriendAdapter(ChooseFriendActivity.this, friendsList);
		listView.setAdapter(adapter);
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		
		conect1 = (TextView) findViewById(R.id.activity_friend_commentone);
		conect2 = (TextView) findViewById(R.id.activity_friend_commenttwo);
		conect3 = (TextView) findViewById(R.id.activity_friend_commentthree);
		conect4 = (TextView) findViewById(R.id.activity_friend_commentfour);
		
		conect1.setOnClickListener(this);
		conect2.setOnClickListener(this);
		conect3.setOnClickListener(this);
		conect4.setOnClickListener(this);
		
		
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});
		searchName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		searchName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	boolean ret = false;
            	 // IME_NULL is the action an enter key sends; the filter reruns, the keyboard
            	 // hides, and returning true consumes the event.
            	 if (actionId == EditorInfo.IME_NULL) {  
            		 filterData(searchName.getText().toString());
                     imm.hideSoftInputFromWindow(searchName.getWindowToken(), 0); 
                     ret = true;  
                }  
            	return ret;
            }
		});
	}

	/**
	 * An empty string restores the full list. Otherwise a user matches when its name contains the
	 * text, or when the pinyin of the trimmed name starts with it; for example "zh" matches a name
	 * whose pinyin begins "zh". Matching is case-sensitive, and the result is re-sorted by pinyin
	 * either way.
	 */
	private void filterData(String filterStr) {

		if (TextUtils.isEmpty(filterStr)) {
			friendsList.clear();
			friendsList.addAll(listJson);
		} else {
			friendsList.clear();
			for (User info : listJson) {
				String name = info.getName();
				if (name.indexOf(filterStr.toString()) != -1 || PinyinHelper.getInstance(this).getPinyins(name.trim(), "").startsWith(filterStr.toString())) {
					friendsList.add(info);
				}
			}
		}
		Collections.sort(friendsList, pinyinComparator);
		if(adapter != null){
		adapter.updateListView(friendsList);
		}

	}

	// 显示加载缓存的对话框
	private void showCache() {
		loadLayout.setVisibility(View.VISIBLE);
	}

	// 隐藏加载缓存的对话框
	public void hideCache() {
		loadLayout.setVisibility(View.GONE);
	}

	/**
	 * Reads users from DemoContext first and falls back to the LitePal rows for the jid. The
	 * fallback also starts a network fetch through getUsers, so a second refresh can follow. An
	 * empty result shows the notice in place of the list.
	 */
	private void getFriendsList(String jid) {
		List<User> list = null;
		list = DemoContext.getInstance().getFriendsList(jid,"1");//读取数据库中的数据，直接赋值
		if(list==null||list.size()<=0) {
			list = DataSupport.where("jid=?", jid).find(User.class);
			getUsers(jid);
		}
		if (list!=null) {
			listJson.clear();
			listJson.addAll(list);
			if (listJson.size()<=0) {
				notice.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				hideCache();
			}else {
				setSortLetter(listJson);
				friendsList.clear();
				friendsList.addAll(listJson);
				adapter.notifyDataSetChanged();
				listView.setVisibility(View.VISIBLE);
				hideCache();
			}
		}else{
			getUsers(jid);
		}
	}
	/**
	 * 获取所有用户
	 */
	private void getUsers(final String jid) {
		AsyncTaskAlluser asyncTaskAlluser = new AsyncTaskAlluser(ChooseFriendActivity.this, true, false);
		asyncTaskAlluser.setCallback(new AsyncTaskInterface() {
			@Override
			public void callback(boolean flag, Object obj, AppException appException) {
				// A failure or a false flag shows the notice and hides the list. A true flag with
				// a null or empty list string changes no views.
				if (appException != null) {
					notice.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					hideCache();
				} else {
					if (flag) {
						NoteListEntity listEntity = (NoteListEntity) obj;
						String list = listEntity.getList();
						if(list!=null&&(!"".equals(list))){
						listJson.clear();
						// The reply replaces listJson wholesale, then it is sorted and copied into
						// the displayed list.
						tokenUserEntities = FastJsonTool.getObjects(list, AllUser.class);
						listJson.addAll(getUserFromTokenEntity(tokenUserEntities));
						setSortLetter(listJson);
						friendsList.clear();
						friendsList.addAll(listJson);
						adapter.notifyDataSetChanged();
						listView.setVisibility(View.VISIBLE);
						hideCache();
						}
						
						
					} else {
						notice.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						hideCache();
					}
				}
			}
		});
		asyncTaskAlluser.execute(jid);
	}

	/**
	 * Converts server entities into User rows with uid, rename, jid and userface. A null or empty
	 * input yields an empty list.
	 */
	private ArrayList<User> getUserFromTokenEntity(List<AllUser> list) {
		ArrayList<User> users = new ArrayList<User>();
		if (list != null && list.size() > 0) {
			for (AllUser tokenUserEntity : list) {
				User user = new User(Integer.valueOf(tokenUserEntity.getUid()), tokenUserEntity.getRename(), tokenUserEntity.getJid(), tokenUserEntity.getUserface(), "1");
				users.add(user);
			}
		}
		return users;
	}
	/**
	 * 将对象信息封装成排序model
	 */
	private void setSortLetter(List<User> entities) {
		// The section letter is the first character of the name's pinyin. Uppercase A–Z is kept,
		// and lowercase is shifted down by 32 to uppercase: 'm' (109) becomes 'M' (77). The value
		// 9733 is kept as is, and anything else, or an empty pinyin, becomes '#'. The list is then
		// sorted so that the side bar's getPositionForSection lookups line up.
		if (entities != null && entities.size() > 0) {
			for (int i = 0; i < entities.size(); i++) {
				User entity = entities.get(i);
				String temp = entity.getName();
			
				String nicknamePinyin  = PinyinHelper.getInstance(this).getPinyins(temp.trim(), "");
			
			if (nicknamePinyin != null && nicknamePinyin.length() > 0) {
				
					searchKey = nicknamePinyin.charAt(0);
				
				
				if (searchKey < 'A' || searchKey > 'Z') {
					if (searchKey >= 'a' && searchKey<='z') {
						searchKey -= 32;
					}else if (searchKey == 9733) {
						searchKey = 9733;
					}else{
						searchKey = '#';
					}
				}
			} else {
				searchKey = '#';
			}
			entity.setSortLetters(String.valueOf(searchKey));
			// Removes the element at i and puts the same object back in the same slot, so the
			// indexes the loop relies on do not shift.
			entities.remove(i);
			entities.add(i, entity);
			}
			// 根据a-z进行排序
			Collections.sort(entities, pinyinComparator);
		}
	}
	
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes friendsList, so a tap during a search picks from the filtered subset.
		User entity = friendsList.get(position);
		String users = entity.getUid()+"";
		// Tapping the current user, matched by the stored Uid, does nothing and the screen stays
		// open.
		if(!users.equals(Util.getstrPrefarence(this, "Uid",""))){
			String name = entity.getName();
			
			List<User> newsList = DataSupport.where("uid = ? and name = ? and jid = ?",entity.getUid()+"",
					name, jid).find(User.class);
			// A user new to the local table is saved with the current time. When history already
			// holds four entries, the rows for the oldest one (index 3, since history is newest
			// first) are deleted first, keeping the list at four.
			if(newsList!=null && newsList.size()<=0){
				if(historyfriends!=null && historyfriends.size()==4){
					DataSupport.deleteAll(User.class, "uid=?",historyfriends.get(3).getUid()+"");
					entity.setDate(System.currentTimeMillis());
					entity.save();
				}else{
					entity.setDate(System.currentTimeMillis());
					entity.save();
				}
			}else{
				// A user already saved only gets its date refreshed, matched by name, which moves
				// it to the front of the history.
				ContentValues values = new ContentValues();
				values.put("name",name);
				values.put("uid",entity.getUid()+"");
				values.put("date",System.currentTimeMillis());
				DataSupport.updateAll(User.class, values,"name = ?", name);
			}
			Intent intent = new Intent();
			intent.putExtra("name", entity.getName());
			intent.putExtra("user", entity);
			// Result code 20 carries the name and the full User. The shortcut path in setName
			// sends only the name.
			setResult(20,intent);
			finish();
			
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		ToastUtil.getInstance(this).cancelToast();
	}

	
	@Override
	protected void initData() {
		// Sorted newest first, so the first four entries fill the four shortcut labels in order.
		// Only the most recent one gets the highlight color.
		historyfriends = DataSupport.order("date desc").where("jid=?",jid).find(User.class);
		if(historyfriends!=null && historyfriends.size()>0){
			User u = historyfriends.get(0);
			String conectname = u.getName();
			if(conectname!=null&&(!"".equals(conectname))){
				conect1.setText(u.getName());
				conect1.setBackgroundColor(getResources().getColor(
						R.color.friend_checked));
			}else{
				conect1.setBackground(null);
			}
			if(historyfriends.size()>1){
				User u2 = historyfriends.get(1);
				conect2.setText(u2.getName());
			}
			if(historyfriends.size()>2){
				User u3 = historyfriends.get(2);
				conect3.setText(u3.getName());
			}
			if(historyfriends.size()>3){
				User u4 = historyfriends.get(3);
				conect4.setText(u4.getName());
			}
		}
	}

	@Override
	protected void initWidget() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each shortcut passes its label text to setName. The highlight is set just before setName
		// finishes the screen.
		case R.id.activity_friend_commentone:
			setName(conect1.getText().toString());
			conect1.setBackgroundColor(getResources().getColor(
					R.color.friend_checked));
			break;
		case R.id.activity_friend_commenttwo:
			setName(conect2.getText().toString());
			conect2.setBackgroundColor(getResources().getColor(
					R.color.friend_checked));
			break;
		case R.id.activity_friend_commentthree:
			setName(conect3.getText().toString());
			conect3.setBackgroundColor(getResources().getColor(
					R.color.friend_checked));
			break;
		case R.id.activity_friend_commentfour:
			setName(conect4.getText().toString());
			conect4.setBackgroundColor(getResources().getColor(
					R.color.friend_checked));
			break;
		case R.id.hand_beck_LinearLayout:
			finish();
			break;
		default:
			break;
		}
		
	}
	/**
	 * Refreshes the date on every stored row with this name, so the pick moves to the front of the
	 * history. The screen then closes with only the name as its result.
	 */
	public void setName(String name){
		ContentValues values = new ContentValues();
		values.put("name",name);
		values.put("date",System.currentTimeMillis());
		DataSupport.updateAll(User.class, values,"name = ?", name);
		Intent intent = new Intent();
		intent.putExtra("name", name);
		setResult(20,intent);
		finish();
	}
	
	private void readDataCache() {
		if (mAppContext == null) {
			mAppContext = (AppContext) this.getApplicationContext();
		}
		// The key combines jid and Uid with a "_1" suffix, matching the page number "1" that
		// onCreate passes to loadData.
		String key = "getAllUserlist" + Util.getstrPrefarence(this, "jid", "")
				+ "_" + Util.getstrPrefarence(this, "Uid", "") + "_1";
		// 60 * 60 * 1000 = 3,600,000 ms, one hour.
		String cache = (String) mAppContext.cache.readObject(key, 60 * 60
				* 1000);
		if (!"".equals(cache) && cache != null) {
			JSONObject o;
			try {
				o = new JSONObject(cache);
				// The status and message values are read but not kept; if either key is missing, a
				// JSONException is thrown and the cached list is skipped.
				o.getString("status");
				o.getString("message");
				String list = o.getString("list");
				tokenUserEntities = FastJsonTool.getObjects(list,AllUser.class);
				if(tokenUserEntities != null && tokenUserEntities.size() > 0){
					// Appends rather than replaces, because listJson is still empty at this point
					// in onCreate. The loading layout hides only when the cache held at least one
					// user.
					listJson.addAll(getUserFromTokenEntity(tokenUserEntities));
					setSortLetter(listJson);
					friendsList.clear();
					friendsList.addAll(listJson);
					adapter.notifyDataSetChanged();
					listView.setVisibility(View.VISIBLE);
					hideCache();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	
	
	private void loadData(final String jid, final String uid, final String pageNo, final int statce) {

		// The server call runs in doInBackground, and its outcome travels in a Message. what is
		// statce on success and -1 on an AppException, with obj holding the reply string or the
		// exception.
		new AsyncTask<Void, Void, Message>() {

			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				try {
					String arrayf = mAppContext.getAllUserlist(mAppContext, jid, uid,
			                pageNo,type,networkHandler,false);
					msg.what = statce;
					msg.obj = arrayf;

				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;

				}

				return msg;
			}

			@Override
			protected void onPostExecute(Message msg) {
				super.onPostExecute(msg);
				if (msg.obj != null) {
					switch (msg.what) {

					case 0:
						// initData runs here, so the shortcut history is shown only after a
						// successful fetch.
						initData();
						String jsonstring = (String) msg.obj;
						if(!"".equals(jsonstring)&&jsonstring!=null) {
							try {
								JSONObject o = new JSONObject(jsonstring);
								
			                    o.getString("status");
			                    o.getString("message");
			                    String list = o.getString("list");
								tokenUserEntities = FastJsonTool.getObjects(list,
										AllUser.class);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// listJson is rebuilt from tokenUserEntities even when parsing failed. In
						// that case the cached or empty entities from before are used again.
						if(listJson!=null){
							listJson.clear();
							listJson.addAll(getUserFromTokenEntity(tokenUserEntities));
							setSortLetter(listJson);
						}
						if(friendsList!=null){
							friendsList.clear();
							friendsList.addAll(listJson);
						}
						
						adapter.notifyDataSetChanged();
						listView.setVisibility(View.VISIBLE);
						hideCache();
						
						break;
					case -1:
						// Error branch: the exception shows its own toast, and the loading layout
						// stays as it is.
						if (msg.obj instanceof AppException) {
							((AppException) msg.obj).makeToast(mAppContext);
						}
						break;
					default:
						break;
					}
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		}.execute();
	}
}
