/*
 * Shows the members of one discussion group and lets the user rename it, invite or remove members,
 * or leave it. onCreate binds the views, shows the loading layout, then asks RongClient for the
 * discussion; its method-9 success callback stores the member ids and creator and loads friends.
 * Friends come from the DemoContext cache, or else from both a background LitePal query (delivered
 * through mHandler) and a network fetch. Each source feeds chooseMembers, which keeps only friends
 * who are members, creator first, plus a trailing invite tile. Child screens report back through
 * onActivityResult, and a join broadcast re-reads the discussion.
 */
package com.elberio.cfeduplatform.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.adapter.DiscussionItemAdapter;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.asyncinterface.AsyncTaskInterface;
import com.elberio.cfeduplatform.asynctask.AsyncTaskAlluser;
import com.elberio.cfeduplatform.entity.NoteListEntity;
import com.elberio.cfeduplatform.entity.TokenUserEntity;
import com.elberio.cfeduplatform.receiver.BroadCastReceive;
import com.elberio.cfeduplatform.sqlitebean.User;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.PublicDialog;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.MyGridView;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 
 * @ClassName: DiscussionInfoActivity
 * @Description: 讨论组信息-群成员
 */
public class DiscussionInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView name, exit, notice;
	private MyGridView gridview;
	private LinearLayout back, deleteLayout;
	private RelativeLayout renameLayout, loadLayout;

	/**
	 * Members shown in the grid; the adapter holds this same list, so clearing and refilling it
	 * and calling notifyDataSetChanged updates the grid in place.
	 */
	private List<User> friendsList;
	private DiscussionItemAdapter adapter;
	private AsyncTaskAlluser asyncTaskAlluser;
	/**
	 * Every friend known to this screen, whether or not a member; chooseMembers filters it against
	 * memberId.
	 */
	private ArrayList<User> listJson;

	private String discussionId;
	private String discussionName;
	private String createrId;
	private String createrName;
	private String createrPic;
	private String uid;
	private RongClient client;
	/**
	 * Waiting dialog opened by quitNotice and closed by the method-1 callbacks; quitDiscussion's
	 * confirm dialog is a separate local.
	 */
	private PublicDialog dialog;

	/**
	 * Member ids as strings from the last getDiscussion answer; they are also handed to the invite
	 * and delete screens.
	 */
	private ArrayList<String> memberId;

	private BroadCastReceive receiver;
	private List<TokenUserEntity> tokenUserEntities;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discussion_info);
		// init must run first: showCache uses loadLayout, and initData writes to name and notice.
		init();
		showCache();
		initData();

		registerBroadcast();
	}

	/**
	 * 初始化视图
	 */
	private void init() {
		name = (TextView) findViewById(R.id.discussion_name);
		exit = (TextView) findViewById(R.id.exti_discussion);
		gridview = (MyGridView) findViewById(R.id.discussion_member);
		back = (LinearLayout) findViewById(R.id.back_groupset);
		deleteLayout = (LinearLayout) findViewById(R.id.delete_members);
		renameLayout = (RelativeLayout) findViewById(R.id.rename);
		loadLayout = (RelativeLayout) findViewById(R.id.loading);
		notice = (TextView) findViewById(R.id.notice_friendlist);

		back.setOnClickListener(this);
		deleteLayout.setOnClickListener(this);
		renameLayout.setOnClickListener(this);
		exit.setOnClickListener(this);

	}

	/**
	 * 获取讨论组的成员
	 */
	private void initData() {
		// Defaults to "", so uid is never null when compared with the creator id below.
		uid = Util.getstrPrefarence(this, "Uid", "");

		Intent intent = getIntent();
		discussionId = intent.getStringExtra("id");
		discussionName = intent.getStringExtra("name");
		name.setText(discussionName);
		listJson = new ArrayList<User>();
		friendsList = new ArrayList<User>();
		memberId = new ArrayList<String>();

		client = new RongClient(this);
		// Method 9 answers getDiscussion; method 1 closes the quit waiting dialog, so it follows
		// quitDiscussion.
		client.setBack(new RongClient.RongClientcallBack() {

			@Override
			public void onSuccess(int methodId, Object obj) {
				switch (methodId) {
				case 9:
					// 获取到讨论组的Id集合，与好友列表的用户做对比
					// 显示讨论组成员
					Discussion discussion = (Discussion) obj;
					memberId.clear();
					memberId.addAll(discussion.getMemberIdList());
					createrId = discussion.getCreatorId();
					// Only the creator gets the delete option; nothing hides it again once shown.
					if (uid.equals(createrId)) {
						deleteLayout.setVisibility(View.VISIBLE);
					}
					String jid = Util.getstrPrefarence(
							DiscussionInfoActivity.this, "jid", "");
					getFriendsList(jid);
					break;
				// Returns 701 to the caller and drops the local conversation before closing.
				case 1:
					dialog.setCancelable(true);
					dialog.dismiss();
					setResult(701);
					client.removeConversation(
							DiscussionInfoActivity.this,
							Conversation.ConversationType.DISCUSSION,
							discussionId);
					finish();
					break;

				default:
					break;
				}
			}

			@Override
			public void onFailed(int methodId) {
				switch (methodId) {
				case 1:
					dialog.setCancelable(true);
					dialog.dismiss();
					ToastUtil.getInstance(getParent())
							.showToast("操作失败！");
					break;

				case 9:
					// No discussion data, so stop loading and show the empty notice.
					hideCache();
					notice.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		});
		client.getDiscussion(discussionId);
	}

	/**
	 * 从本地数据库获取好友列表，然后与讨论组Id进行匹配，显示出信息
	 */
	private void getFriendsList(final String jid) {
		// Cached friends are used directly; when the cache is empty, the database query and the
		// network fetch both start, and whichever answers shows the list.
		List<User> listFromData = DemoContext.getInstance().getFriendsList(jid, "1");
		if (listFromData == null || listFromData.size() <=0) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Runs off the main thread; the result goes back through mHandler with what 0
					// so the views are touched only on the main thread.
					List<User> listFromData = DataSupport
							.where("jid=? and isFriend=?", jid, "1").find(User.class);
					Message msg = mHandler.obtainMessage();
					msg.what = 0;
					msg.obj = listFromData;
					mHandler.sendMessage(msg);
				}
			}).start();

			getUsers(jid);
		}
		if (listFromData != null && listFromData.size() > 0) {
			listJson.clear();
			listJson.addAll(listFromData);
			showFriends(listJson, false);

		}

	}

	/**
	 * 根据好友列表集合显示出讨论组的成员情况
	 * 
	 * @param friends
	 *            好友列表集合
	 */
	private void showFriends(List<User> friends, boolean boo) {
		// An empty list only hides loading; any adapter already set keeps its old contents.
		if (friends.size() <= 0) {
			hideCache();
			return;
		} else {
			client.setSortLetter(this,friends,"");
			friendsList.clear();

			friendsList.addAll(chooseMembers(friends));

			// A new adapter is built on every call, replacing the grid's previous one.
			adapter = new DiscussionItemAdapter(this, friendsList);
			gridview.setAdapter(adapter);

			adapter.setClickListener(new DiscussionItemAdapter.ItemCliskListener() {

				@Override
				public void onClick(User user) {
					if (user != null) {
						int id = user.getUid();
						// Uid 0 is the invite tile added by chooseMembers; it opens CreateNewGroup
						// with the current member ids under request code 702.
						switch (id) {
						case 0:
							Intent intent = new Intent(
									DiscussionInfoActivity.this,
									CreateNewGroup.class);
							Bundle bundle = new Bundle();
							bundle.putStringArrayList("checkedIds", memberId);
							intent.putExtras(bundle);
							intent.putExtra("id", discussionId);
							startActivityForResult(intent, 702);
							break;

						default:
							break;
						}
					}
				}
			});
			hideCache();
		}
	}

	/**
	 * 将当前讨论组的成员挑选出来
	 */
	private List<User> chooseMembers(List<User> list) {

		ArrayList<User> membs = new ArrayList<User>();
		// With no member ids yet, the result holds only the invite tile.
		if (list != null && list.size() > 0 && memberId.size() > 0) {
			for (User user : list) {
				// Uid is an int, so it is turned into a string to match the string ids in
				// memberId.
				String id = new StringBuilder(String.valueOf(user.getUid())).toString();
				// A friend is added once per matching id, so a repeated id in memberId adds that
				// friend twice. Example: friends 5, 7, 9, memberId ["7","9"], creator "9" gives
				// [9, 7, invite].
				for (String userId : memberId) {
					if (userId.equals(id)) {
						// The creator goes to the front, and its name and picture are kept for the
						// delete screen.
						if (id.equals(createrId)) {
							createrName = user.getName();
							createrPic = user.getPic();
							membs.add(0, user);
						} else {
							membs.add(user);
						}

					}
				}
			}

		}

		// The invite tile is always last.
		User user = new User(0, "邀请", "", "", "0");
		membs.add(user);

		return membs;
	}

	/**
	 * 从网络获取是否有好友列表更新
	 */
	private void getUsers(final String jid) {
		// 获取好友列表（一个 AsyncTask 只能执行一次，每次新建）
		asyncTaskAlluser = new AsyncTaskAlluser(this, true, false);
		asyncTaskAlluser.setCallback(new AsyncTaskInterface() {

			@Override
			public void callback(boolean mb, Object obj, AppException e) {
				// Only a successful answer with users replaces the list; otherwise, if the list is
				// empty, the notice shows.
				String users = e == null && mb ? ((NoteListEntity) obj).getList() : null;
				if (users == null || "".equals(users)) {
					if (friendsList.size() <= 0) {
						notice.setVisibility(View.VISIBLE);
					}
					hideCache();
					return;
				}
				listJson.clear();
				// Parses the JSON list into token entities, then converts them to User objects.
				tokenUserEntities = FastJsonTool
						.getObjects(users, TokenUserEntity.class);
				listJson.addAll(client.getUserFromTokenEntity(tokenUserEntities));
				client.setSortLetter(DiscussionInfoActivity.this,listJson,"");
				
				friendsList.clear();
				friendsList.addAll(chooseMembers(listJson));
				// adapter is null only if showFriends has not yet set one; in that case
				// showFriends rebuilds friendsList and attaches a new adapter.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				} else {
					showFriends(listJson, false);
				}
				notice.setVisibility(View.GONE);
				hideCache();
			}
		});
		asyncTaskAlluser.execute(jid);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回键
		case R.id.back_groupset:
			// Returns the shown name with code 702 so the caller can pick up a rename made here.
			Intent data = new Intent();
			data.putExtra("name", name.getText().toString());
			setResult(702, data);
			finish();
			break;
		case R.id.exti_discussion:

			quitDiscussion(this);

			break;
		case R.id.rename:
			Intent intent = new Intent(DiscussionInfoActivity.this,
					RenameDiscussionActivity.class);
			intent.putExtra("id", discussionId);
			intent.putExtra("name", discussionName);
			startActivityForResult(intent, 701);
			break;
		case R.id.delete_members:
			Intent intent1 = new Intent(DiscussionInfoActivity.this,
					DeleteMemberActivity.class);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("checkedIds", memberId);
			bundle.putString("id", discussionId);
			bundle.putString("creatorId", createrId);
			bundle.putString("creatorName", createrName);
			bundle.putString("creatorPic", createrPic);
			intent1.putExtras(bundle);
			startActivityForResult(intent1, 703);
			break;

		default:
			break;
		}
	}

	/**
	 * 按下返回键
	 */
	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		data.putExtra("name", name.getText().toString());
		setResult(702, data);
		super.onBackPressed();

	}

	/**
	 * 销毁的时候调用
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (asyncTaskAlluser != null) {
			asyncTaskAlluser.cancel(true);
			asyncTaskAlluser = null;
		}
		unregisterBroadcaster(receiver);
	}

	/**
	 * 修改讨论组名称,删除成员,邀请成员
	 */
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// Rename screen returned 701 with the new name under "name"; only the label is updated.
		if (arg0 == 701 && arg1 == 701) {
			String newName = arg2.getStringExtra("name");
			name.setText(newName);
		} else if (arg0 == 702 && arg1 == 701) {
			finish();
		} else if (arg0 == 703 && arg1 == 701) {
			Bundle bundle = arg2.getExtras();
			if (bundle != null) {
				ArrayList<String> back = bundle.getStringArrayList("memberId");
				if (back != null) {
					memberId.clear();
					memberId.addAll(back);
					showFriends(listJson, false);
				}

			}

		}
	}

	/**
	 * 退出讨论组
	 */
	private void quitDiscussion(final Context context) {
		final String str = "是否退出" + discussionName + "讨论组？";

		final PublicDialog dialog = new PublicDialog(this, str, "确定", "取消",
				true, 2);
		dialog.showDialog(new PublicDialog.DialogCallBack1() {

			@Override
			public void confirm() {
				// The quit request is sent first, then a non-cancelable waiting dialog covers the
				// screen until callback method 1 answers.
				client.quitDiscussion(context, discussionId);
				quitNotice();
				dialog.dismiss();
			}

			@Override
			public void cancle() {
				dialog.dimissShow();

			}
		});
	}

	/**
	 * 显示退出提示
	 */
	private void quitNotice() {
		// Cannot be dismissed by the user; only the method-1 callbacks release and close it.
		dialog = new PublicDialog(this, "请稍后", 0);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	private void showCache() {
		loadLayout.setVisibility(View.VISIBLE);
	}

	public void hideCache() {
		loadLayout.setVisibility(View.GONE);
	}

	/**
	 * 
	 * @Title: registerBroadcast
	 * @Description: 注册加入讨论组的广播接收
	 */
	private void registerBroadcast() {
		// The receiver is given mHandler, whose 801 case re-reads the discussion and so goes
		// through callback method 9 again.
		receiver = new BroadCastReceive(this, mHandler);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elberio.cfedu.joindiscussion");
		registerReceiver(receiver, filter);
	}

	/**
	 * 
	 * @param receiver
	 *            取消注册
	 */
	private void unregisterBroadcaster(BroadCastReceive receiver) {
		// Pairs with registerBroadcast in onCreate; onDestroy calls this once.
		unregisterReceiver(receiver);
	}

	/**
	 * Created while the activity is constructed, so it posts to the thread that builds the
	 * activity. Case 801 re-requests the discussion; case 0 carries the database result from
	 * getFriendsList.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 更新组件
			case 801:
				if (client != null && discussionId != null) {
					client.getDiscussion(discussionId);
				}
				break;
			case 0:
				// Unchecked cast; only getFriendsList's thread sends what 0, and it always puts a
				// List of User in obj.
				List<User> list = (List<User>) msg.obj;
				if (list != null && list.size() > 0) {
					listJson.clear();
					listJson.addAll(list);
					showFriends(listJson, false);
				}
				break;
			default:
				break;
			}
		};

	};
}
