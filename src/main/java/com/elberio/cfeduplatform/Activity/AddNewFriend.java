/*
 * Screen listing users who can be added as friends, with text filtering and a letter sidebar for
 * jumping through the list. onCreate builds the views and reads the "Uid" preference, then loads
 * users for the "jid" preference. A non-empty list from DemoContext is shown at once. Otherwise a
 * worker thread reads the local database and posts to mHandler while AsyncTaskAlluser fetches
 * users from the server. listJson keeps the full loaded list and friendsList the filtered rows the
 * adapter shows. Tapping a row asks for confirmation, then sends the request through RongClient,
 * whose callback closes the screen or shows a failure toast.
 */
package com.elberio.cfeduplatform.Activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseBaseActivity;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.adapter.FriendAdapter;
import com.elberio.cfeduplatform.asyncinterface.AsyncTaskInterface;
import com.elberio.cfeduplatform.asynctask.AsyncTaskAlluser;
import com.elberio.cfeduplatform.entity.NoteListEntity;
import com.elberio.cfeduplatform.entity.TokenUserEntity;
import com.elberio.cfeduplatform.sqlitebean.User;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.PinyinComparator;
import com.elberio.cfeduplatform.util.PinyinHelper;
import com.elberio.cfeduplatform.util.PublicDialog;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.ClearEditText;
import com.elberio.cfeduplatform.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.litepal.crud.DataSupport;

public class AddNewFriend extends FreeCourseBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	 private RelativeLayout back;
	 private ListView listView;
	 private List<User> friendsList;
	 private FriendAdapter adapter;
	 private ArrayList<User> listJson;
	 private List<TokenUserEntity> tokenUserEntities;
	 private SideBar sideBar;
	 private TextView dialog;
	 private ClearEditText searchName;
	 private RelativeLayout search,loadLayout;
	 private PinyinComparator pinyinComparator;
	 private char searchKey;
	 private String uid;
	 private RongClient rongClient;
	 private AsyncTaskAlluser asyncTaskAlluser;
	private PublicDialog dialog2;
	private TextView notice;

	 /**
	  * Runs on the main thread and receives the database result posted by the worker in
	  * getFriendsList. Only what 0 is handled, and only a non-empty list is shown. A null
	  * loadLayout means onDestroy already ran, so late results are dropped.
	  */
	 public Handler mHandler = new Handler() {
		 public void handleMessage(android.os.Message msg) {
			 switch (msg.what) {
			 case 0:
				 List<User> list1 = (List<User>) msg.obj;
				 if(null != list1&&list1.size()>0&&loadLayout != null){
					 showFriends(list1,false);
				 }
				 break;
			 default:
				 break;
			 }
		 };
	 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_newfriend);
		init();
		initData();
		// Must follow init and initData, because loading fills listJson and the adapter built in
		// init and sorts with the uid read in initData.
		getFriendsList(Util.getstrPrefarence(this, "jid", ""));
	}

	private void init() {
		// Only callback type 5 is acted on: success hides the progress dialog and closes the
		// screen, failure hides it and shows a toast.
		rongClient=new RongClient(this);
		rongClient.setBack(new RongClient.RongClientcallBack() {
			@Override
			public void onSuccess(int type, Object obj) {
				if(type==5){
					hideDialog();
					finish();
				}
			}

			@Override
			public void onFailed(int type) {
				if(type==5){
					hideDialog();
					ToastUtil.getInstance(AddNewFriend.this).showToast("添加好友失败！");
				}
			}
		});
		loadLayout= (RelativeLayout) findViewById(R.id.loading);
		// The loading overlay stays up until hideCache runs, which every load outcome eventually
		// calls.
		showCache();
		back = (RelativeLayout) findViewById(R.id.addfriend_back);
		back.setOnClickListener(this);
		notice = (TextView) findViewById(R.id.notice_friendlist);
		search = (RelativeLayout) findViewById(R.id.searchfriend);
		searchName = (ClearEditText) findViewById(R.id.search_name);
		listView = (ListView) findViewById(R.id.friendlist);
		listView.setDivider(null);
		listView.setOnItemClickListener(this);
		listJson = new ArrayList<User>();
		tokenUserEntities = new ArrayList<TokenUserEntity>();
		friendsList = new ArrayList<User>();
		pinyinComparator = new PinyinComparator();
		adapter = new FriendAdapter(this, friendsList);
		listView.setAdapter(adapter);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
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
		
		// 根据输入框输入值的改变来过滤搜索
		searchName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// Empty text restores the whole loaded list. Otherwise a user stays if the name contains
		// the text or its lowercase pinyin starts with it; for example, typing "zh" keeps a name
		// whose pinyin begins with "zh".
		if (TextUtils.isEmpty(filterStr)) {
			friendsList.clear();
			friendsList.addAll(listJson);
		} else {
			friendsList.clear();
			for (User info : listJson) {
				String name = info.getName();
				String text = PinyinHelper.getInstance(this).getPinyins(name.trim(),"").toLowerCase();
				if (name.indexOf(filterStr.toString()) != -1 || text.startsWith(filterStr.toString())) {
					friendsList.add(info);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(friendsList, pinyinComparator);
		adapter.updateListView(friendsList);
	}

	private void initData() {
		uid = Util.getstrPrefarence(this, "Uid", "");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.addfriend_back:
			finish();
			break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes friendsList, the same list the adapter shows, so a tap maps to the
		// filtered user, not to listJson.
		addFriend(friendsList.get(position));
	}
	
	private void showDialog() {
		// The dialog is created once and reused. A first back-key press is consumed and outside
		// touches are ignored, so the user cannot dismiss it while the request is pending.
		if(dialog2==null){
			dialog2=new PublicDialog(this, "正在提交数据", 0);
			dialog2.setCanceledOnTouchOutside(false);
			dialog2.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 
		                return true;
		              } else { 
		                return false; 
		              }  
				}
			});
		}
		dialog2.show();
	}
	
	private void hideDialog(){
		if(dialog2!=null){
			dialog2.cancel();
		}
	}
	
	private void addFriend(final User user){
		String notice="确定添加"+user.getName()+"为好友?";
		PublicDialog dialog=new PublicDialog(this, notice, "添加好友", "取消",true, 2);
		dialog.setCanceledOnTouchOutside(false);
		dialog.showDialog(new PublicDialog.DialogCallBack1() {
			@Override
			public void confirm() {
				showDialog();
				// The request body is a JSON object built by hand, holding the current user's uid
				// and the chosen user's uid as fid.
				rongClient.addNewFriend(AddNewFriend.this, "{\"uid\":\"" + uid + "\",\"fid\":\"" + user.getUid() + "\"}");
			}
			
			@Override
			public void cancle() {
			}
		});
	}
	
	 /**
     * 获取好友列表，先从sqlite中取，如果没有再从服务器获取
     */
    private void getFriendsList(final String jid) {
        List<User> list = DemoContext.getInstance().getFriendsList(jid, "0");
        // On a cache miss, the database read and the server fetch run at the same time and can
        // finish in either order. Each one refills listJson and friendsList, so whichever finishes
        // last decides the list, except that an empty server answer leaves a shown list in place.
        if (list==null || list.size()<=0){
        	new Thread(new Runnable() {
        		@Override
        		public void run() {
        			// Uses the same jid and isFriend "0" filter as the DemoContext lookup, off the
        			// main thread. The result goes back through mHandler because views may only be
        			// touched on the main thread.
        			List<User> listFromData=DataSupport.where("jid=? and isFriend=?",jid,"0").find(User.class);
        			Message msg=mHandler.obtainMessage();
        			msg.what=0;
        			msg.obj=listFromData;
        			mHandler.sendMessage(msg);
        		}
			}).start();
            getUsers(jid);
        }
        if (list!=null && list.size()>0){
        	showFriends(list,false);
        }
    }
    
    /**
     * loadMoreLayout decides whether an empty list shows the notice. Both callers pass false, so
     * an empty list here only removes the loading overlay.
     */
    private void showFriends(List<User> list,boolean loadMoreLayout) {
        listJson.clear();
        listJson.addAll(list);
        if (listJson.size() > 0) {
        	// setSortLetter runs on listJson before the copy into friendsList, so the adapter
        	// shows the entries it has processed.
        	rongClient.setSortLetter(AddNewFriend.this, listJson,uid);
        	friendsList.clear();
        	friendsList.addAll(listJson);
        	adapter.notifyDataSetChanged();
        	listView.setVisibility(View.VISIBLE);
        	notice.setVisibility(View.GONE);
        	hideCache();
        }else {
        	if(loadMoreLayout){
        		notice.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				
			}
			hideCache();
		}
    }

	/**
	 * 获取好友列表，全部用户
	 * @param jid
	 */
    private void getUsers(String jid){
    	// Cancels any earlier fetch so that only one callback can rewrite the lists.
    	if (asyncTaskAlluser != null) {
    		asyncTaskAlluser.cancel(true);
    		asyncTaskAlluser = null;
		}
    	asyncTaskAlluser=new AsyncTaskAlluser(this, true, false);
    	 asyncTaskAlluser.setCallback(new AsyncTaskInterface() {
    		 @Override
    		 public void callback(boolean isSuccess, Object object, AppException e) {
    			 // Only a successful answer with users replaces the list.
    			 String list = null == e && isSuccess ? ((NoteListEntity) object).getList() : null;
    			 if (null != list &&!"".equals(list)) {
    				 listJson.clear();
    				 tokenUserEntities=FastJsonTool.getObjects(list, TokenUserEntity.class);
    				 // The server's entities are converted into User objects and replace anything
    				 // the database had put in listJson.
    				 listJson.addAll(rongClient.getUserFromTokenEntity(tokenUserEntities));
    				 rongClient.setSortLetter(AddNewFriend.this, listJson,uid);
    				 friendsList.clear();
    				 friendsList.addAll(listJson);
    				 adapter.notifyDataSetChanged();
    				 listView.setVisibility(View.VISIBLE);
    				 notice.setVisibility(View.GONE);
    				 hideCache();
    			 }else {
    				 // Otherwise the notice replaces the list only if nothing is already shown, so
    				 // database results stay visible.
    				 if (friendsList.size() <= 0) {
    					 notice.setVisibility(View.VISIBLE);
    					 listView.setVisibility(View.GONE);
    				 }
    				 hideCache();
    			 }
    		 }
    	 });
    	 asyncTaskAlluser.execute(jid);
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops the fetch callback from touching views after destruction. Nulling
		// loadLayout makes mHandler ignore a database result that arrives late.
		if (null!=asyncTaskAlluser) {
			asyncTaskAlluser.cancel(true);
			asyncTaskAlluser=null;
		}
		loadLayout=null;
	}
  //显示
  	private void showCache() {
  		loadLayout.setVisibility(View.VISIBLE);
  	}
  	//隐藏
  	public void hideCache() {
  		loadLayout.setVisibility(View.GONE);
  	}
}
