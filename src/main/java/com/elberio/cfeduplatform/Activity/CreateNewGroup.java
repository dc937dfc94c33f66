/*
 * Shows the user's friends as a letter-grouped, searchable list and sends the ticked ones to a
 * RongClient, either to create a new discussion chat or, when the activity was started with
 * extras, to add them to an existing discussion. Friends come from the DemoContext cache; when
 * that is empty, a background LitePal query posted through mHandler and a network task both run,
 * and each result fills the list in the same way. listJson holds the full list with header rows,
 * and friendsList holds the rows the adapter shows after search filtering. sparseIntArray maps
 * each letter to its header row and is shared by the adapter and the side bar. init must run
 * before initData, which uses the views and the RongClient that init sets up.
 */
package com.elberio.cfeduplatform.Activity;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseBaseActivity;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.adapter.FriendItemAdapter;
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

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;

import java.lang.reflect.Field;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.litepal.crud.DataSupport;

/**
 * 描述：创建群聊页面
 * 
 */
public class CreateNewGroup extends FreeCourseBaseActivity implements
		View.OnClickListener {

	
	/**
	 * Network task that fetches friends; kept in a field so onDestroy can cancel it.
	 */
	private AsyncTaskAlluser asyncTaskAlluser;
	
	private FriendItemAdapter adapter;
	private TextView sure,top_center;
	private ListView friendslv;
	private RelativeLayout back;
	private ImageView search;
	private RelativeLayout loadLayout;
	private List<TokenUserEntity> tokenUserEntities;
	/**
	 * listJson is the full sorted list with header rows; friendsList is the subset the adapter
	 * shows, with the current user removed.
	 */
	private ArrayList<User> listJson, friendsList;
	private ClearEditText searchET;
	private SideBar sideBar;
	private TextView noData, checkNotice;
	private PinyinComparator pinyinComparator = new PinyinComparator();
	
	private Thread thread;
	private String uid;
	
	private String discussionId;
	private RongClient rongClient;
	
	/**
	 * Runs on the main thread with the LitePal result posted by the background thread in
	 * getFriendsList; only what 0 is handled.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				List<User> list = (List<User>) msg.obj;
				// Empty database results are ignored so they do not clear a list already shown,
				// unless no network request can follow.
				if (list != null && list.size() > 0) {
					showFriends(list,false);
				} else if (!Util.isNetworkAvailable(CreateNewGroup.this)) {
					showFriends(new ArrayList<User>(), true);
				}
				break;
			}
		}
	};
	
	 /**
	  * 1 when the intent carried any extras (add members to discussionId), otherwise 0 (create a
	  * new discussion).
	  */
	 private int type; 
	 /**
	  * Ids from the "checkedIds" extra, handed to the adapter.
	  */
	 private ArrayList<String> memberIds;
	 /**
	  * Key is a sort letter's char code and value is the list position of that letter's header
	  * row; addTags fills it and the side bar reads it.
	  */
	 private SparseIntArray sparseIntArray = new SparseIntArray();
	 
	 @Override
		protected void onCreate(Bundle arg0) {
			super.onCreate(arg0);
			setContentView(R.layout.create_newgroup);
			init();
			// Shows the loading overlay, which showFriends or the getUsers callback hides again.
			showCache();
			initData();
		}
	 
	private void init() {
		// Callback tags: 8 sets result 701; 10 splits the result string on "&" and passes the two
		// parts to startDiscussionChat. Every success then finishes the activity; a failure only
		// shows a toast.
		rongClient = new RongClient(this);
		rongClient.setBack(new RongClient.RongClientcallBack() {

			@Override
			public void onSuccess(int tag, Object obj) {
				hideDialog();
				switch (tag) {
				case 8:
					setResult(701);
					break;
				case 10:
					String[] arr = ((String) obj).split("&");
					RongIM.getInstance().startDiscussionChat(
							CreateNewGroup.this, arr[0], arr[1]);
					finish();
					break;
				}
				finish();
			}

			@Override
			public void onFailed(int tag) {
				hideDialog();
				switch (tag) {
				case 8:
					ToastUtil.getInstance(CreateNewGroup.this).showToast("操作失败！");
					break;
				case 10:
					ToastUtil.getInstance(CreateNewGroup.this).showToast("创建失败！");
					break;
				}

			}
		});
		back = (RelativeLayout) findViewById(R.id.createGroup_back);
		sure = (TextView) findViewById(R.id.createGroup_sure);
		// The confirm button starts disabled at half opacity until an item is ticked.
		changeStatus(false, 0.5f);
		top_center = (TextView) findViewById(R.id.name_createGroup);
		search = (ImageView) findViewById(R.id.createGroup_search);
		loadLayout = (RelativeLayout) findViewById(R.id.createGroup_loading);
		searchET = (ClearEditText) findViewById(R.id.createGroup_et);
		noData = (TextView) findViewById(R.id.createGroup_notice);
		checkNotice = (TextView) findViewById(R.id.createGroup_dialog);
		friendslv = (ListView) findViewById(R.id.createGroup_listview);
		sideBar = (SideBar) findViewById(R.id.createGroup_sidrbar);
		
		listJson = new ArrayList<User>();
		tokenUserEntities = new ArrayList<TokenUserEntity>();
		friendsList = new ArrayList<User>();
		
		back.setOnClickListener(this);
		sure.setOnClickListener(this);
		
	}

	
	private void changeStatus(boolean enable,float alpha){
		sure.setEnabled(enable);
		sure.setAlpha(alpha);
		
	}

	
	private void initData() {
		memberIds = new ArrayList<String>();
		
		Bundle bundle = getIntent().getExtras();
		// Any extras at all switch to add-member mode, with "id" as the discussion to extend.
		if (bundle != null) {
			type = 1;
			top_center.setText("选择联系人");
			ArrayList<String> list = bundle.getStringArrayList("checkedIds");
			discussionId = bundle.getString("id");
			if(list!=null){
				memberIds.addAll(list);
			}
			
		}
		uid = Util.getstrPrefarence(this, "Uid", "-1");
		sideBar.setTextView(checkNotice);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				if (sparseIntArray != null && sparseIntArray.size() > 0) {
					// The touched letter's char code is the key, so touching "B" looks up 66. A
					// missing letter returns -1 and leaves the list where it is.
					int position = s.charAt(0);
					int index = sparseIntArray.get(position, -1);
					if (index != -1) {
						friendslv.setSelection(index);
					}
				}
			}
		});
		searchET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// Each text change refilters the list and clears the current ticks.
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		adapter = new FriendItemAdapter(this,sparseIntArray,memberIds);

		adapter.setCallback(new FriendItemAdapter.StateChange() {

			@Override
			public void changeStage(int uid, boolean isCheck) {
				for (int i = 0; i < listJson.size(); i++) {
					User user = listJson.get(i);
					if (uid == user.getUid()) {
						user.setChecked(isCheck);
						listJson.remove(i);
						listJson.add(i, user);
					}
					long[] checked= friendslv.getCheckedItemIds();
					int lens = checked.length;
					if(lens>0){
						changeStatus(true, 1.0f);
					}else{
						changeStatus(false, 0.5f);
					}
				}
			}
		});
		friendslv.setAdapter(adapter);
		getFriendsList(Util.getstrPrefarence(CreateNewGroup.this, "jid", ""));
	}

	
	private void showCache() {
		loadLayout.setVisibility(View.VISIBLE);

	}

	public void hideCache() {
		loadLayout.setVisibility(View.GONE);
	}

	/**
	 * 
	 * 单纯以字符串的形式
	 * **/
	private void filterData(String filterStr) {
		friendslv.clearChoices();
		if (TextUtils.isEmpty(filterStr)) {
			friendsList.clear();
			friendsList.addAll(listJson);
		} else {
			friendsList.clear();
			for (User dfeu : listJson) {
				String name = dfeu.getName();
				String pinyin  = PinyinHelper.getInstance(this).getPinyins(name.trim(),"");
				pinyin = pinyin.toLowerCase();
				if (name.indexOf(filterStr.toString()) != -1
						|| pinyin.startsWith(filterStr.toString())) {
					friendsList.add(dfeu);
				}
			}
		}
		Collections.sort(friendsList, pinyinComparator);
		// The value returned when the current user is removed is kept in currentName and later
		// appended to a new group's name.
		currentName = rongClient.removeItemById(friendsList, uid);
		 //遍历已经初始化过的数据
		for (int i = 0; i < friendsList.size(); i++) {
			User user = friendsList.get(i);
			if (user.isChecked()) {
				friendslv.setItemChecked(i, true);
			}
		}
		adapter.setList(friendsList);
		
	}

	private String currentName;
	
	
	/*
	 * 创建群聊
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.createGroup_back:
			finish();
			break;
		case R.id.createGroup_sure:
			// Each checked item id is used as an index into friendsList.
			long[] checked = friendslv.getCheckedItemIds();
			int length = checked.length;
			ArrayList<String> userIds = new ArrayList<String>();
			if (length > 0) {
				// Joins the chosen names with "、". For example, A and B give "A、B、", and in create
				// mode currentName is then appended to give "A、B、" plus currentName.
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < length; i++) {
					User us = friendsList.get((int) checked[i]);
					if (us != null) {
						userIds.add(us.getUid() + "");
						sb.append(us.getName());
						sb.append("、");
					}
				}
				// The user's own uid always joins the member list, after the chosen friends.
				userIds.add(uid + "");		
				switch(type){
				case 1:
					if (!Util.isNetworkAvailable(CreateNewGroup.this)) {
						ToastUtil.getInstance(CreateNewGroup.this).showToast(
								"请检查网络！");
						// Without a network the request is not sent and the method returns early.
						setDialog(dialog, false);
						return;
					}
					rongClient.addMemberToDiscussion(discussionId,userIds);		
					
					break;
				default:
					sb.append(currentName);
					String groupName = sb.toString()
							.trim();
					if (!Util.isNetworkAvailable(CreateNewGroup.this)) {
						ToastUtil.getInstance(CreateNewGroup.this).showToast(
								"请检查网络！");
						setDialog(dialog, false);
						return;
					}
					showDialog();
					rongClient.createDiscussChat(CreateNewGroup.this,userIds,groupName);
					break;
				}
			

			} else {
				ToastUtil.getInstance(CreateNewGroup.this).showToast(
						"请先选择好友!");
			}
			break;
		}

	}

	private PublicDialog dialog;

	/**
	 * Uses reflection to write the given flag into the private field mShowing declared by the
	 * dialog's superclass. Any exception is only printed.
	 */
	private void setDialog(DialogInterface dialog, boolean close) {
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			// 设置mShowing值，欺骗android系统
			field.set(dialog, close);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the progress dialog once and reuses it. A first back-key press returns true, which
	 * consumes it so the dialog cannot be closed while data is submitted; repeated key events
	 * return false.
	 */
	private void showDialog() {
		if(dialog==null){
			dialog = new PublicDialog(this, "正在提交数据", 0);
			dialog.setCanceledOnTouchOutside(false);
			
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {
						return true;
					} else {
						return false;
					}
				}
			});
			
		}
		dialog.show();
	}

	private void hideDialog(){
		if(dialog!=null){
			dialog.cancel();
		}
	}
	
	/**
	 * 启动群聊界面。
	 */
	private void startNewGroupChat() {
		String groupName = "LOL钂金";
		String groupId = "0001";
		String groupPortraitUri = "http://p3.so.qhimg.com/sdr/_220_/t0111db253307466073.jpg";
		showDialog();
		Group group = new Group(groupId, groupName,
				Uri.parse(groupPortraitUri));
		DemoContext.getInstance().addGroup(group);
		rongClient.syncGroups();

	}

	/**
	 * Uses cached friends when DemoContext has any. Otherwise it queries LitePal on a daemon
	 * thread for rows matching jid with isFriend "1" and also starts the network fetch. Both
	 * results fill the list, so the one that arrives last is what stays on screen.
	 */
	private void getFriendsList(String jid){
		List<User> list = DemoContext.getInstance().getFriendsList(jid, "1");
		if(list==null||list.size()<=0){
			thread = new Thread(new Runnable() {

				@Override
				public void run() {
					List<User> List = DataSupport.where("jid=? and isFriend=?", jid, "1").find(User.class);
					Message msg = mHandler.obtainMessage();
					msg.what = 0;
					msg.obj = List;
					mHandler.sendMessage(msg);
				}
			});
			thread.setDaemon(true);
			thread.start();
			getUsers(jid);
		}
		if(list!=null&&list.size()>0){
			showFriends(list,false);
		}
	}

	/**
	 * Replaces listJson and rebuilds the visible list. An empty list shows the no-data notice only
	 * when isNetwork is true, otherwise the views stay as they were. The loading overlay is hidden
	 * in every case.
	 */
	private void showFriends(List<User> list,boolean isNetwork) {
		
		listJson.clear();
		listJson.addAll(list);
		if (listJson.size() <= 0) {
			if(isNetwork){
				noData.setVisibility(View.VISIBLE);
				friendslv.setVisibility(View.GONE);
			}
		} else {
			setSortLetter(listJson);
			friendsList.clear();
			friendsList.addAll(listJson);
			currentName = rongClient.removeItemById(friendsList,uid);
			adapter.setList(friendsList);
			friendslv.setVisibility(View.VISIBLE);
			noData.setVisibility(View.GONE);
		}
		hideCache();
	}
	
	
	
	
	
	
	/**
	 * On success the callback parses the JSON list into TokenUserEntity objects, converts them to
	 * Users through rongClient, then sorts, adds header rows and shows them. On failure the
	 * no-data notice appears only if nothing is shown yet. The task runs only when the network is
	 * available.
	 */
	private void getUsers(String jid) {
		asyncTaskAlluser = new AsyncTaskAlluser(CreateNewGroup.this, true,false);
		asyncTaskAlluser.setCallback(new AsyncTaskInterface() {
			@Override
			public void callback(boolean result, Object data,
					AppException exception) {
				// Only a successful answer with users replaces the list.
				String str = exception == null && result ? ((NoteListEntity) data).getList() : null;
				if (str != null && !"".equals(str)) {
					listJson.clear();
					tokenUserEntities = FastJsonTool.getObjects(
							str, TokenUserEntity.class);
					listJson.addAll(rongClient.getUserFromTokenEntity(tokenUserEntities));
					
					setSortLetter(listJson);
					friendsList.clear();
					friendsList.addAll(listJson);
					currentName = rongClient.removeItemById(friendsList,uid);
					adapter.setList(friendsList);
					friendslv.setVisibility(View.VISIBLE);
					noData.setVisibility(View.GONE);
					hideCache();
				} else {
					if (friendsList.size() <= 0) {
						noData.setVisibility(View.VISIBLE);
						friendslv.setVisibility(View.GONE);
					}
					hideCache();
				}
			}
		});

		if (Util.isNetworkAvailable(CreateNewGroup.this))
			asyncTaskAlluser.execute(jid);
	}

	/**
	 * Each user's sort letter is the first pinyin character in upper case. For example, 'z' (122)
	 * minus 32 gives 'Z' (90); '★' is kept, and anything else, including empty pinyin, becomes
	 * '#'.
	 */
	private void setSortLetter(List<User> users) {
		if (users != null && users.size() > 0) {
			for (int i = 0; i < users.size(); i++) {
				User user = users.get(i);
				String sortString = user.getName();
				String pinYin = PinyinHelper.getInstance(this).getPinyins(sortString.trim(),"");
				char sortLetter;
				if (pinYin != null && pinYin.length() > 0) {
					sortLetter = pinYin.charAt(0);
					if (sortLetter >= 'A' && sortLetter <= 'Z') {

					} else if (sortLetter >= 'a' && sortLetter <= 'z') {
						sortLetter -= 32;
					} else if (sortLetter == '★') {
						sortLetter = '★';
					} else {
						sortLetter = '#';
					}
				} else {
					sortLetter = '#';
				}
				sortString = String.valueOf(sortLetter);
				user.setSortLetters(sortString);
				users.remove(i);
				users.add(i, user);
			}
		} else {
			return;
		}
		// Sorts by Chinese collation first. Collections.sort is stable, so users that
		// pinyinComparator ranks equal keep the collation order. Header rows are added last.
		Collections.sort(users, new ChineseCharComp());
		Collections.sort(users, pinyinComparator);
		addTags(users);
	}

	/**
	 * Compares names with a Chinese-locale Collator and reduces the result to -1, 0 or 1.
	 */
	private static class ChineseCharComp implements Comparator {

		@Override
		public int compare(Object obj1, Object obj2) {
			Collator myCollator = Collator.getInstance(Locale.CHINA);
			return myCollator.compare(((User) obj1).getName(),
					((User) obj2).getName()) < 0 ? -1 : myCollator.compare(
							((User) obj1).getName(), ((User) obj2).getName()) > 0 ? 1
									: 0;
		}
	}

	/**
	 * Walk state shared by addTags and add. pos is the current header's row, progress counts rows
	 * emitted, letter is the current group and newUsers collects the output.
	 */
	private int pos = 0;
	private int progress = 0;
	private String letter = null;
	private List<User> newUsers = new ArrayList<User>();

	// 添加标签
	private void addTags(List<User> users) {
		if (users != null && users.size() > 0) {
			pos = 0;
			progress = 0;
			sparseIntArray.clear();
			letter = users.get(0).getSortLetters();
			User user = new User(0, letter, "-1", "", "0");
			user.setType(1);
			user.setSortLetters(letter);
			user.setPosition(pos);
			progress++;
			user.setSelection(letter.charAt(0));
			sparseIntArray.put(letter.charAt(0), pos);
			if (newUsers == null) {
				newUsers = new ArrayList<User>();
			}
			newUsers.add(user);
			for (User user1 : users) {
				add(user1);
			}
			users.clear();
			users.addAll(newUsers);
			// Cleared after use; the null check above recreates it on the next call.
			newUsers = null;
		}
	}

	/**
	 * A user with the same letter joins the current group. A new letter first emits a header at
	 * row progress, then recurses once, and the same-letter branch adds the user.
	 */
	private void add(User user) {
		if (letter.equals(user.getSortLetters())) {
			user.setType(0);
			user.setPosition(pos);
			progress++;
			user.setSelection(letter.charAt(0));
			newUsers.add(user);
		} else {
			pos = progress;
			letter = user.getSortLetters();
			User user1 = new User(0, letter, "-1", "", "0");
			user1.setSortLetters(letter);
			user1.setType(1);
			user1.setPosition(pos);
			progress++;
			user1.setSelection(letter.charAt(0));
			sparseIntArray.put(letter.charAt(0), pos);
			newUsers.add(user1);
			add(user);
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the network task so its callback does not run after the activity is destroyed.
		if(asyncTaskAlluser!=null){
			asyncTaskAlluser.cancel(true);
			asyncTaskAlluser = null;
		}
	}
}
