/*
 * Wraps RongCloud IM calls for friends, groups, discussions, conversations and connecting, and
 * reports every outcome to one RongClientcallBack through an integer code. The codes are 1 for
 * quit group or discussion, 2 for connect, 3 for join, 4 for sync, 5 for add friend, 6 to 9 for
 * discussion edits and lookup, 10 for create discussion and 11 for remove conversation. getToken
 * fetches a token in the background, stores it and connects; on success it loads each group's
 * members from preferences and fetches groups, which then syncs them. Member lists go to
 * DemoContext and are persisted with LitePal on a worker thread. setSortLetter, removeItemById and
 * addTags prepare a user list for a lettered contact index.
 */
package com.elberio.cfeduplatform.Activity;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.asyncinterface.AsyncTaskInterface;
import com.elberio.cfeduplatform.asynctask.AsyncTaskAlluser;
import com.elberio.cfeduplatform.asynctask.AsyncTaskToken;
import com.elberio.cfeduplatform.entity.Jiaarr;
import com.elberio.cfeduplatform.entity.NoteListEntity;
import com.elberio.cfeduplatform.entity.TokenEntity;
import com.elberio.cfeduplatform.entity.TokenUserEntity;
import com.elberio.cfeduplatform.sqlitebean.User;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.PinyinComparator;
import com.elberio.cfeduplatform.util.PinyinHelper;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.CreateDiscussionCallback;
import io.rong.imlib.RongIMClient.ErrorCode;
import io.rong.imlib.RongIMClient.OperationCallback;
import io.rong.imlib.RongIMClient.ResultCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.litepal.crud.DataSupport;

public class RongClient {
	private Context context;
	/**
	 * Receives every result code; set it with setBack before starting any operation, since only
	 * the connect-success path checks it for null.
	 */
	private RongClientcallBack back;
	// 记录索引值
	public SparseIntArray sparseIntArray = new SparseIntArray();

	public RongClient(Context context){
		this.context=context;
	}

	// 添加好友；data 说明谁加谁为好友
	public void addNewFriend(Context context, final String data){
		final Context c = context;
		final AppContext appContext = (AppContext) context.getApplicationContext();
		// The network call runs in doInBackground and returns a Message with what 0 for success or
		// -1 with the AppException in obj; onPostExecute runs on the UI thread and reports code 5.
		AsyncTask<Void, Void, Message> task = new AsyncTask<Void, Void, Message>(){

			@Override
			protected Message doInBackground(Void... params) {
				Message msg=new Message();
				try {
					// The server result is kept in msg.obj, but the listener only receives an
					// empty string.
					String result = appContext.addNewFriend(appContext, data, null);
					msg.what=0;
					msg.obj=result;
				} catch (AppException e) {
					msg.what=-1;
					msg.obj=e;
				}
				return msg;
			}
			@Override
			protected void onPostExecute(Message msg) {
				switch (msg.what) {
				case -1:
					AppException e=(AppException) msg.obj;
					e.makeToast(c);
					back.onFailed(5);
					break;
				case 0:
					back.onSuccess(5, "");
					break;
				}
			}
		};
		task.execute();
	}

	// 加入群组
	public void joinGroup(final String groupId,final String groupName){
		// Notifies code 3 first, then records the group in DemoContext so the local group list
		// matches the server.
		RongIM.getInstance().getRongIMClient().joinGroup(groupId,groupName, new OperationCallback() {
			@Override
			public void onSuccess() {
				back.onSuccess(3, "");
				// 本地增加一个群组信息
				Group group = new Group(groupId, groupName, null);
				DemoContext.getInstance().addGroup(group);
			}
			@Override
			public void onError(ErrorCode errorCode) {
				back.onFailed(3);
			}
		});
	}
	// 退出群组
	public void quitGroup(final String groupId) {
		RongIM.getInstance().getRongIMClient().quitGroup(groupId, new OperationCallback() {
			@Override
			public void onSuccess() {
				back.onSuccess(1, "");
				DemoContext.getInstance().removeGroup(groupId);
			}
			@Override
			public void onError(ErrorCode errorCode) {
				back.onFailed(1);
			}
		});
	}
	// 同步群组
	public void syncGroups() {
		// The cast requires DemoContext to hold an ArrayList; when it is null nothing is synced
		// and the listener hears nothing.
		ArrayList<Group> groups = (ArrayList<Group>) DemoContext.getInstance().getGroups();
		if (groups != null) {
			RongIM.getInstance().getRongIMClient().syncGroup(groups, new OperationCallback() {
				@Override
				public void onError(ErrorCode errorCode) {
					back.onFailed(4);
				}
				@Override
				public void onSuccess() {
					back.onSuccess(4,"");
				}
			});
		}
	}
	// 获取token
	public void getToken(final Context context,boolean isReadDb,boolean isRefresh){
		final AsyncTaskToken asyncTaskToken = new AsyncTaskToken(context, isReadDb, isRefresh);
		asyncTaskToken.setCallback(new AsyncTaskInterface() {

			@Override
			public void callback(boolean interfaceback, Object callObject, AppException e) {
				if(e!=null){
					e.makeToast(context);
				}else if(interfaceback){
					// The entity's token field is itself JSON for a TokenEntity whose token is the
					// RongCloud token; if either level is empty, nothing happens, with no toast
					// and no callback.
					NoteListEntity entity = (NoteListEntity) callObject;
					String token = entity.getToken();
					if(token!=null&&!"".equals(token)){
						TokenEntity tokenEntity = FastJsonTool.getObject(token, TokenEntity.class);
						if(tokenEntity!=null){
							final String rongyunToken = tokenEntity.getToken();
							if(rongyunToken!=null&&!"".equals(rongyunToken)){
								Util.saveStrPreference(context, "token", rongyunToken);
								//链接融云服务器
								RongIM.connect(rongyunToken, new RongIMClient.ConnectCallback() {
									// Token 错误
									@Override
									public void onTokenIncorrect() {
										ToastUtil.getInstance(context).showToast("无效的Token!");
									}
									@Override
									public void onSuccess(String rongid) {
										//获取群组成员
										getJituanList(context);
										//获取群组信息
										getGroups(context, rongid, false, true, null);
										Util.saveStrPreference(context, "Uid", rongid);
										Util.saveStrPreference(context, "rongid", rongid);
										Util.savePrefarence(context, "other_login", false);
										Util.savePrefarence(context, "is_connect", true);
										//设置其他监听
										RongCloudEvent.getInstance().setOtherListener();
										if(back!=null){
											back.onSuccess(2, "");
										}
									}
									@Override
									public void onError(ErrorCode errorCode) {
										// A connect error only clears the is_connect flag; the
										// listener is not called.
										Util.savePrefarence(context, "is_connect", false);
									}
								});
							}
						}
					}
				}else{
					ToastUtil.getInstance(context).showToast("获取Token失败!");
				}
			}
		});
		// The task receives the saved Uid and jid preferences, each defaulting to "".
		asyncTaskToken.execute(Util.getstrPrefarence(context, "Uid", ""),Util.getstrPrefarence(context, "jid", ""));
	}
	// 获取群组（集团）
	public void getJituanList(Context context){
		final Context c = context;
		// Each stored entry has the form "jid/name", so "12/Math" gives jid "12" and name "Math";
		// an entry without "/" throws ArrayIndexOutOfBoundsException at user[1].
		HashSet<String> sets =Util.getSetPrefarence(context, "jall");//获取所有集团
		ArrayList<Jiaarr> arr = new ArrayList<Jiaarr>();
		if(sets!=null&&sets.size()>0){
			for(String s:sets){
				if(s!=null&&!"".equals(s)){
					String[] user = s.split("/");
					Jiaarr entity =new Jiaarr();
					entity.setName(user[1]);
					entity.setJid(user[0]);
					arr.add(entity);
				}
			}
		}
		// Each group starts its own AsyncTaskAlluser, so member lists arrive independently and in
		// no fixed order.
		for(Jiaarr entity:arr){
			loadUsersByJid(c, entity);
		}
	}
	// 获取指定群组（集团）成员信息
	private void loadUsersByJid(Context context,final Jiaarr jiaarr){
		final Context c=context;
		final AsyncTaskAlluser asyncTaskAlluser = new AsyncTaskAlluser(context, false, true);
		asyncTaskAlluser.setCallback(new AsyncTaskInterface() {

			@Override
			public void callback(boolean interfaceback, Object callObject, AppException e) {
				if(e!=null){
					e.makeToast(c);
				}else if(interfaceback){
					NoteListEntity entity = (NoteListEntity) callObject;
					String list = entity.getList();
					if(list!=null&&!"".equals(list)){
						final ArrayList<TokenUserEntity> arrlist = new ArrayList<TokenUserEntity>();
						// The JSON list is parsed once and converted twice: into UserInfo for IM
						// display and into User rows for the database.
						arrlist.addAll(FastJsonTool.getObjects(list, TokenUserEntity.class));
						final ArrayList<UserInfo>userInfos = new ArrayList<UserInfo>();
						userInfos.addAll(getUserInfo(arrlist));
						final ArrayList<User>userArray = new ArrayList<User>();
						userArray.addAll(getUserFromTokenEntity(arrlist));
						if(DemoContext.getInstance()!=null){
							DemoContext.getInstance().setUserInfos(userInfos);
							DemoContext.getInstance().setUsersOnJid(jiaarr.getJid(), userArray);
						}
						// Database work runs off the UI thread: each user matching a stored uid
						// and jid inherits that row's date, then the whole group is rewritten.
						new Thread(new Runnable() {
							@Override
							public void run() {
								int count = userArray.size();
								for(int i=0;i<count;i++){
									User user = userArray.get(i);
									// The int uid is turned into a String by appending "" so it
									// can be a query argument.
									List<User> dblist = DataSupport.where("uid=? and jid=?",user.getUid()+"",user.getJid()).find(User.class);
									if(dblist!=null&&dblist.size()>0){
										//保留数据库中已保存的日期
										User db_user = dblist.get(0);
										user.setDate(db_user.getDate());
										// Removing and re-adding at index i puts the same object
										// back, so order and size are unchanged.
										userArray.remove(i);
										userArray.add(i, user);
									}
								}
								// Deleting before saving makes the group's stored rows equal the
								// latest server list, so members the server no longer returns are
								// dropped.
								DataSupport.deleteAll(User.class, "jid=?",jiaarr.getJid());
								DataSupport.saveAll(userArray);
							}
						}).start();

					}
				}
			}
		});
		asyncTaskAlluser.execute(jiaarr.getJid());
	}
	//获取TokenUserEntity中的id，name，headimg
	private ArrayList<UserInfo> getUserInfo(List<TokenUserEntity> list){
		ArrayList<UserInfo> userlist = new ArrayList<UserInfo>();
		if(list!=null&&list.size()>0){
			for(TokenUserEntity s:list){
				// Uri.parse is applied to the avatar string as given.
				UserInfo user = new UserInfo(s.getUid(), s.getRename(), Uri.parse(s.getUserface()));
				userlist.add(user);
			}
		}
		return userlist;
	}
	// 获取群组信息
	private ArrayList<Group> getGroups(Context context,final String uid,final boolean isReadDB,final boolean isRequest,final Handler handler){
		final AppContext appContext = (AppContext) context.getApplicationContext();
		final ArrayList<Group> ls=new ArrayList<Group>();
		AsyncTask<String, Void, Message>task = new AsyncTask<String, Void, Message>(){
			@Override
			protected Message doInBackground(String... params) {
				Message msg=new Message();
				try {
					appContext.getallGroups(appContext, uid, isReadDB,isRequest,handler);
					msg.what=1;
				} catch (AppException e) {
					msg.obj=e;
					msg.what=-1;
				}
				return msg;
			}
			@Override
			protected void onPostExecute(Message msg) {
				switch (msg.what) {
				case -1:
					AppException e=(AppException) msg.obj;
					e.makeToast(appContext);
					break;
				case 1:
					// After a successful fetch the group map is set to null, and syncGroups then
					// reports code 4 or its failure.
					DemoContext.getInstance().setGroupMap(null);
					syncGroups();
					break;
				}
				super.onPostExecute(msg);
			}
		};
		task.execute();
		return ls;
	}
	//通过TokenUserEntity转User
	public ArrayList<User> getUserFromTokenEntity(List<TokenUserEntity> list) {
		ArrayList<User> userlist = new ArrayList<User>();
		if(list!=null&&list.size()>0){
			for(TokenUserEntity s:list){
				// Integer.valueOf throws NumberFormatException for a non-numeric uid; the "1"
				// marks real users, while header rows made in addTags use "0".
				User user = new User(Integer.valueOf(s.getUid())	, s.getRename(), s.getJid(), s.getUserface(),"1");
				userlist.add(user);
			}
		}
		return userlist;
	}
	public void setSortLetter(Context context,List<User> sourceDateList,String uid){
		String pinyin = null;
		if(sourceDateList!=null&&sourceDateList.size()>0){
			for(int i=0;i<sourceDateList.size();i++){
				User user = sourceDateList.get(i);
				String name = user.getName();
				// Takes the first character of the trimmed name's pinyin and maps it to a section
				// letter, for example 'z' (122) minus 32 gives 'Z' (90).
				pinyin = PinyinHelper.getInstance(context).getPinyins(name.trim(),"");
				char firstChar = '#';
				if(pinyin!=null&&pinyin.length()>0){
					firstChar=pinyin.charAt(0);
					if(firstChar<'A'||firstChar>'Z'){
						if(firstChar>='a'&&firstChar<='z'){
							firstChar-=32;
						}else if(firstChar=='★'){
							// Keeps '★' as its own section; without this branch it would fall
							// through to '#'.
							firstChar='★';
						}else{
						//其他 数字符号
						firstChar='#';
						}
					}
				}
				// A null or empty pinyin leaves the default '#'.
				String char1 = String.valueOf(firstChar);
				user.setSortLetters(char1);
				sourceDateList.remove(i);
				sourceDateList.add(i, user);
			}
			// 根据a-z进行排序
			Collections.sort(sourceDateList, new ChineseCharComp());
			Collections.sort(sourceDateList, new PinyinComparator());
			// The list must be an ArrayList for this cast; the current user is removed after
			// sorting.
			removeItemById((ArrayList<User>) sourceDateList, uid);
		}
	}
	//删除群组中自己
	public String removeItemById(ArrayList<User>lists,String id){
		String name="";
		if(lists!=null&&lists.size()>0&&!"".equals(id)){
			int count = lists.size();
			for(int i=0;i<count;i++){
				User user = lists.get(i);
				if(user.getUid()==Integer.valueOf(id)){
					name = user.getName();
					lists.remove(i);
					break;
				}
			}
		}
		return name;
	}
	// 按中文名称排序
	public static class ChineseCharComp implements Comparator {
		public int compare(Object o1, Object o2) {
			// Compares names with a Locale.CHINA Collator and clamps the result to -1, 0 or 1.
			Collator myCollator = Collator.getInstance(Locale.CHINA);
			return (myCollator.compare(((User) o1).getName(), ((User) o2).getName())) < 0 ? -1: ((myCollator.compare(((User) o1).getName(), ((User) o2).getName())) > 0 ? 1: 0);
		}
	}
	// 给列表添加首字母类型
	public void addTags(List<User> lists){
		int count=0;
		int position=0;
		List<User>users=new ArrayList<User>();
		if(lists!=null&&lists.size()>0){
			String sortLetters = lists.get(0).getSortLetters();
			// Only the first section gets a synthetic header (uid 0, name set to the letter, jid
			// "-1"); each later section's first user is itself marked type 1 instead.
			User user = new User(0, sortLetters, "-1", "","0");
			user.setType(1);
			user.setPosition(position);
			count+=1;
			user.setSelection(sortLetters.charAt(0));
			// Each sortLetters must be non-empty because charAt(0) is read; setSortLetter always
			// sets one character.
			sparseIntArray.put(sortLetters.charAt(0), position);
			users.add(user);
			for (User user2 : lists) {
				if(sortLetters.equals(user2.getSortLetters())){
					user2.setType(0);
					user2.setPosition(position);
					count+=1;
					user2.setSelection(sortLetters.charAt(0));
				}else{
					// count equals the number of rows already added, so position becomes this
					// user's index in the output list.
					position = count;
					sortLetters=user2.getSortLetters();
					user2.setType(1);
					user2.setPosition(position);
					count+=1;
					user2.setSelection(sortLetters.charAt(0));
					sparseIntArray.put(sortLetters.charAt(0), position);
				}
				users.add(user2);
			}
			// 刷新列表
			lists.clear();
			lists.addAll(users);
		}
	}
	// 创建讨论组聊天
	public void createDiscussChat(Context context,ArrayList<String> lists,final String discussName){
		// If the client is null, nothing is created and no callback fires.
		RongIMClient rongIMClient = RongIM.getInstance().getRongIMClient();
		if(rongIMClient!=null){
			rongIMClient.createDiscussion(discussName, lists, new CreateDiscussionCallback() {
				@Override
				public void onSuccess(String inviteDisscussionId) {
					// The listener receives the id and name joined by '&', for example "d1&Team"
					// for id "d1" and name "Team".
					back.onSuccess(10, inviteDisscussionId+"&"+discussName);
				}
				@Override
				public void onError(ErrorCode errorCode) {
					back.onFailed(10);
				}
			});
		}
	}
	// 获取指定的消息类型列表
	public List<Conversation>getConversionList(ConversationType type){
		List<Conversation>lists=new ArrayList<Conversation>();
		RongIMClient rongIMClient = RongIM.getInstance().getRongIMClient();
		if(rongIMClient!=null){
			// Always returns a new list, which is empty when the client or its result is null.
			ArrayList<Conversation> orginals = (ArrayList<Conversation>) rongIMClient.getConversationList(type);
			if(orginals!=null){
				lists.addAll(orginals);
			}
		}
		return lists;
	}
	// 退出讨论组
	public void quitDiscussion(Context context,final String discussionId){
		RongIMClient rongIMClient = RongIM.getInstance().getRongIMClient();
		rongIMClient.quitDiscussion(discussionId, new OperationCallback() {
			@Override
			public void onSuccess() {
				// Reuses code 1 from quitGroup, so the listener cannot tell the two operations
				// apart by code.
				back.onSuccess(1, "");
			}
			@Override
			public void onError(ErrorCode errorCode) {
				back.onFailed(1);
			}
		});
	}
	// 讨论组踢人
	public void removeMemberFromDiscussion(String discussionId,final String userId){
		RongIMClient rongIMClient = RongIM.getInstance().getRongIMClient();
		rongIMClient.removeMemberFromDiscussion(discussionId, userId, new OperationCallback() {
			@Override
			public void onSuccess() {
				back.onSuccess(6, "");
			}
			@Override
			public void onError(ErrorCode errorCode) {
				back.onFailed(6);
			}
		});
	}
	// 讨论组改名
	public void setDiscussionName(final String discussionName,final String duscussionId){
		RongIMClient rongIMClient = RongIM.getInstance().getRongIMClient();
		rongIMClient.setDiscussionName(duscussionId, discussionName, new OperationCallback() {
			@Override
			public void onSuccess() {
				back.onSuccess(7, "");
			}
			@Override
			public void onError(ErrorCode errorCode) {
				back.onFailed(7);
			}
		});
	}
	// 讨论组加人
	public void addMemberToDiscussion(String discussionId,List<String> userIdList){
		RongIMClient rongIMClient = RongIM.getInstance().getRongIMClient();
		rongIMClient.addMemberToDiscussion(discussionId, userIdList, new OperationCallback() {
			@Override
			public void onSuccess() {
				back.onSuccess(8, "");
			}
			@Override
			public void onError(ErrorCode errorCode) {
				back.onFailed(8);
			}
		});
	}
	//获取讨论组信息
	public void getDiscussion(String discussionId){
		// A null id does nothing and reports nothing.
		if(discussionId!=null){
			RongIMClient rongIMClient = RongIM.getInstance().getRongIMClient();
			rongIMClient.getDiscussion(discussionId, new ResultCallback<Discussion>() {
				@Override
				public void onError(ErrorCode errorCode) {
					back.onFailed(9);
				}
				@Override
				public void onSuccess(Discussion discussion) {
					// Unlike most codes, code 9 carries the Discussion object.
					back.onSuccess(9,discussion);
				}
			});

		}
	}
	public RongClientcallBack getBack() {
		return back;
	}
	public void setBack(RongClientcallBack back) {
		this.back = back;
	}

	/**
	 * object is "" for most codes, a Discussion for 9, an "id&name" String for 10 and a Boolean
	 * for 11.
	 */
	public interface RongClientcallBack{
		public void onSuccess(int what,Object object);
		public void onFailed(int failed);
	}
	public void deleteFriend(){

	}
	//删除本地会话消息
	public void removeConversation(Context context,ConversationType type,String targetId){
		RongIMClient rongIMClient = RongIM.getInstance().getRongIMClient();
		// Both onFail and onError report code 11.
		rongIMClient.removeConversation(type, targetId, new ResultCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				back.onSuccess(11, result);
			}
			@Override
			public void onFail(ErrorCode errorCode) {
				super.onFail(errorCode);
				back.onFailed(11);
			}
			@Override
			public void onError(ErrorCode errorCode) {
				back.onFailed(11);
			}
		});
	}
}
