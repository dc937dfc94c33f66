/*
 * Builds a full-screen action popup for one microblog post or comment and wires each row to an
 * action: favourite toggle, follow toggle, delete, or, for type "1" and "2", opening the reply or
 * forward screen. The constructor inflates the layout, shows it in a separate PopupWindow, and
 * picks row visibility and labels by comparing the post's uid and the comment author's uid with
 * the stored "Uid" preference. The follow and favourite rows run AsyncTasks that pick the server
 * call from the row's current label, parse the reply into ResultFans, and write its tmpy flag back
 * into the label and the model objects. setCuser re-applies the delete-row rule after
 * construction. setAdapter needs to be called before a type "4" favourite toggle finishes, because
 * that path refreshes the adapter.
 */
package com.elberio.cfeduplatform.function.weibo.activity.PopupWindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.MyBaseActivity;
import com.elberio.cfeduplatform.entity.ComlistUser;
import com.elberio.cfeduplatform.entity.MicroblogUser;
import com.elberio.cfeduplatform.entity.ResultFans;
import com.elberio.cfeduplatform.function.weibo.activity.ReplyComment;
import com.elberio.cfeduplatform.function.weibo.activity.Transmit;
import com.elberio.cfeduplatform.function.weibo.adapter.MicroblogAllAdapter;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;

import java.util.ArrayList;

public class WeiBoAddPopWindow extends PopupWindow {

	private Activity context;
	private View conentView;
	private MicroblogUser user;
	private LinearLayout del_ll;
	private FrameLayout fl;
	private MicroblogAllAdapter adapter;
	private AppContext mAppContext;
	/**
	 * Shared list of posts: after a follow change, every entry whose uid matches the post author
	 * is updated, and for type "4" the entry at position is removed.
	 */
	ArrayList<MicroblogUser> miclist;
	private int position;
	/**
	 * Gets a what=2 message carrying miclist after a type "4" removal, and is also passed to the
	 * Util delete dialogs.
	 */
	Handler handler;
	private TextView attention_tv;
	private TextView collect_tv;
	/**
	 * Read once from the "Uid" preference; matching it against a uid marks content as the viewer's
	 * own.
	 */
	String selfUid;
	/**
	 * Comment author, assigned only through setCuser.
	 */
	private ComlistUser cuser;
	/**
	 * "1" and "2" turn the rows into reply, comment and forward actions; "3" and "4" get extra
	 * handling in the callbacks; any other value uses the favourite and follow labels.
	 */
	private String type;
	public WeiBoAddPopWindow(final Activity context, MicroblogUser user,
			View parent, final AppContext mAppContext, Handler handler,
			int position,String type,ArrayList<MicroblogUser> miclist) {
		this.context = context;
		this.mAppContext = mAppContext;
		this.user = user;
		this.type=type;
		this.miclist = miclist;
		this.position = position;
		this.handler = handler;
		this.selfUid = Util.getstrPrefarence(context, "Uid", "");
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.add_popup_dialog, null);
		// The popup shown is this new PopupWindow, and every listener below dismisses this
		// instance. MATCH_PARENT lets FrameLayout1 cover the screen so a tap outside the rows
		// reaches its dismiss listener.
		final PopupWindow popupwindon = new PopupWindow(conentView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupwindon.setBackgroundDrawable(new BitmapDrawable());
		popupwindon.showAtLocation(parent, Gravity.CENTER, 0, 0);
		popupwindon.setFocusable(true);
		popupwindon.setOutsideTouchable(true);
		popupwindon.update();
		LinearLayout collect_ll = (LinearLayout) conentView
				.findViewById(R.id.collect_ll);
		LinearLayout gauznhu_ll = (LinearLayout) conentView
				.findViewById(R.id.gauznhu_ll);
		del_ll = (LinearLayout) conentView.findViewById(R.id.del_ll);
		fl = (FrameLayout) conentView.findViewById(R.id.FrameLayout1);
		attention_tv = (TextView) conentView
				.findViewById(R.id.guanzhu_textView2);
		collect_tv = (TextView) conentView.findViewById(R.id.collect_textView1);
		// For the viewer's own post, delete is shown and follow hidden; for anyone else's post,
		// follow is shown instead.
		if (user != null) {
			if (user.getUid().equals(selfUid)) {
				del_ll.setVisibility(View.VISIBLE);
				gauznhu_ll.setVisibility(View.GONE);
				collect_ll.setVisibility(View.VISIBLE);
			} else {

				del_ll.setVisibility(View.GONE);
				gauznhu_ll.setVisibility(View.VISIBLE);
				collect_ll.setVisibility(View.VISIBLE);
			}
		} else {
			// cuser is assigned only by setCuser, so during construction getCuser() returns null
			// and the else branch runs; setCuser corrects the delete row later.
			if (getCuser() != null && getCuser().getUid().equals(
					Util.getstrPrefarence(context, "Uid", ""))) {
				del_ll.setVisibility(View.VISIBLE);
				gauznhu_ll.setVisibility(View.GONE);
				collect_ll.setVisibility(View.GONE);

			} else {
				del_ll.setVisibility(View.GONE);
				gauznhu_ll.setVisibility(View.VISIBLE);
			}

		}
		// Type checks run after the ownership rules and override them. Type "2" relabels the
		// collect row as comment but then hides it along with follow.
		if (type.equals("2")) {
			this.collect_tv.setText("评论");
			collect_ll.setVisibility(View.GONE);
			gauznhu_ll.setVisibility(View.GONE);
		} else if(type.equals("1")) {
			this.collect_tv.setText("回复");
			del_ll.setVisibility(View.VISIBLE);
			gauznhu_ll.setVisibility(View.GONE);
			if (user != null) {
				if (user.getUid().equals(selfUid)) {
					del_ll.setVisibility(View.VISIBLE);
				} else {
					if (cuser!=null) {
						if (cuser.getUid().equals(selfUid)) {
							del_ll.setVisibility(View.VISIBLE);

						} else {
							del_ll.setVisibility(View.GONE);
						}
					}else {
						del_ll.setVisibility(View.GONE);
					}

				}
			}
		}else {
			// The favourite label comes from iscollect "1" or "0"; any other value keeps the
			// layout's default text.
			if (user.getIscollect().equals("1")) {
				this.collect_tv.setText("取消收藏");

			} else if (user.getIscollect().equals("0")) {
				this.collect_tv.setText("收藏");

			}
		}
		if (type.equals("2")|| type.equals("1")) {
			this.attention_tv.setText("转发");
		}else {

			// isattention "1" and "2" both mean already followed and give the unfollow label; "0"
			// and "3" give the follow label.
			if ("2".equals(user.getIsattention())) {
				this.attention_tv.setText("取消关注");
			} else if ("3".equals(user.getIsattention())) {
				this.attention_tv.setText("+关注");
			}else if("1".equals(user.getIsattention())){			
				this.attention_tv.setText("取消关注");	
			
			}else if("0".equals(user.getIsattention())){				
				this.attention_tv.setText("+关注");	
			
			}	
		}
		// For types "1" and "2" this opens ReplyComment with the comment author under key "User"
		// and request code 21; otherwise it toggles the favourite.
		collect_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (type.equals("1")||type.equals("2")) {
					Intent intent = new Intent(context, ReplyComment.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("User", getCuser());
					intent.putExtra("bundle", bundle);
					context.startActivityForResult(intent, 21);
				} else
					loadIscollect();
				popupwindon.dismiss();
			}
		});
		del_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The popup is dismissed before the confirmation dialog so the dialog is not left
				// under it.
				popupwindon.dismiss();
				if (type.equals("1")) {
					// Comment delete passes both the comment's weibo id and the post's weibo id;
					// post delete passes only the post id. Both pass position and handler so the
					// caller can update its list.
					Util.Cdialog(mAppContext, context,
							getCuser().getWeibo_id(), user.getUid(),
							Util.getstrPrefarence(context, "jid", ""), user
									.getWeibo_id(), position, handler);
				} else {
					Util.Tdialog(mAppContext, context, user.getWeibo_id(),
							user.getUid(),
							Util.getstrPrefarence(context, "jid", ""), position, handler);
				}
			}
		});
		gauznhu_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type.equals("1")||type.equals("2")) {
					// The post user goes under key "user" in lower case, unlike the "User" key
					// ReplyComment receives.
					Intent intent = new Intent(context, Transmit.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("user",user);
					intent.putExtra("bundle", bundle);
					context.startActivityForResult(intent, 21);
				} else
					loadattention();
				popupwindon.dismiss();
			
			}
		});
		fl.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				popupwindon.dismiss();
				
			}
		});
	}
	/**
	 * Sends a follow or unfollow request based on the label text, then syncs the label and every
	 * matching model with the server's answer.
	 */
	private void loadattention() {
		new AsyncTask<Void, Void, Message>() {
			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				try {
					String jsonString=null;
					// The label decides the call: the follow label calls Isattention and the
					// unfollow label calls Cancelattention, both with flag "1".
					if (attention_tv.getText().equals("+关注")) {
						jsonString = mAppContext.Isattention(mAppContext,
								Util.getstrPrefarence(context, "jid", ""),
								Util.getstrPrefarence(context, "Uid", ""),
								user.getUid(), "1",
								((MyBaseActivity) context).networkHandler);
					} else 
						if(attention_tv.getText().equals("取消关注")) {
						jsonString = mAppContext.Cancelattention(
								mAppContext,
								Util.getstrPrefarence(context,
										"jid", ""), Util.getstrPrefarence(
										context, "Uid", ""), user.getUid(),
								"1",
								((MyBaseActivity) context).networkHandler);
					}
					ResultFans fans = JSONObject.parseObject(
							jsonString, ResultFans.class);
					msg.what = 1;
					msg.obj = fans;
				} catch (Exception e) {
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
					case -1:
						if (msg.obj instanceof AppException)
							((AppException) msg.obj).makeToast(mAppContext);
						break;
					case 1:
						ResultFans fan = (ResultFans) msg.obj;
						ToastUtil.getInstance(context).showToast(fan.getMessage());
						// Every post by the same author is updated. For example, tmpy "2" sets
						// each matching entry to "2" and shows the unfollow label.
						for (MicroblogUser  muser: miclist) {
							if (muser.getUid().equals(user.getUid())) {
								if ("2".equals(fan.getTmpy())) {
									attention_tv.setText("取消关注");
									muser.setIsattention("2");
								
								} else if ("3".equals(fan.getTmpy())) {
									attention_tv.setText("+关注");
									muser.setIsattention("3");
								
								}else if("1".equals(fan.getTmpy())){			
									attention_tv.setText("取消关注");
									muser.setIsattention("1");
									
								}else if("0".equals(fan.getTmpy())){
									attention_tv.setText("+关注");	
									muser.setIsattention("0");							
								
								}							
							}
						}
						// For type "3" the post user object is updated as well, since it is not
						// changed through the list loop.
						if ("3".equals(type)) {
							if ("2".equals(fan.getTmpy())) {
								attention_tv.setText("取消关注");
								user.setIsattention("2");
							
							} else if ("3".equals(fan.getTmpy())) {
								attention_tv.setText("+关注");
								user.setIsattention("3");
							
							}else if("1".equals(fan.getTmpy())){			
								attention_tv.setText("取消关注");	
								user.setIsattention("1");
							}else if("0".equals(fan.getTmpy())){
								attention_tv.setText("+关注");	
								user.setIsattention("0");			
							
							}						
						}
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
	/**
	 * Sends a favourite or unfavourite request for this post's weibo id, chosen by the label, and
	 * applies the returned tmpy.
	 */
	private void loadIscollect() {
		new AsyncTask<Void, Void, Message>() {
			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				try {
					String jsonString=null;
					if (collect_tv.getText().equals("收藏")) {
						jsonString = mAppContext.getDofavorite(mAppContext,
								Util.getstrPrefarence(context, "jid", ""),
								Util.getstrPrefarence(context, "Uid", ""),
								user.getWeibo_id(),
								((MyBaseActivity) context).networkHandler);
					} else if (collect_tv.getText().equals("取消收藏")) {
						jsonString = mAppContext.getExfavorite(
								mAppContext,
								Util.getstrPrefarence(context,
										"jid", ""), Util.getstrPrefarence(
										context, "Uid", ""), user
										.getWeibo_id(),
								((MyBaseActivity) context).networkHandler);
					}
					ResultFans fans = JSONObject.parseObject(
							jsonString, ResultFans.class);
					msg.what = 1;
					msg.obj = fans;
				} catch (Exception e) {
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
					case -1:
						if (msg.obj instanceof AppException)
							((AppException) msg.obj).makeToast(mAppContext);
						break;
					case 1:
						ResultFans fan = (ResultFans) msg.obj;						
						// tmpy "1" means now favourited and "0" means not; any other value leaves
						// the label and model unchanged.
						if ("1".equals(fan.getTmpy())) {
							collect_tv.setText("取消收藏");
							user.setIscollect("1");
						} else if ("0".equals(fan.getTmpy())) {
							collect_tv.setText("收藏");
							user.setIscollect("0");
						}
						ToastUtil.getInstance(context).showToast(fan.getMessage());
						// In type "4" the post at position is removed, so with position 3 the
						// fourth entry goes. The list is then sent to the handler as what=2 and
						// the adapter is refreshed.
						if ("4".equals(type)) {
							miclist.remove(position);
							Message listmsg=new Message();
							listmsg.obj=miclist;
							listmsg.what=2;
							handler.sendMessage(listmsg);
							getAdapter().notifyDataSetChanged();
						}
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
	public ComlistUser getCuser() {
		return cuser;
	}
	/**
	 * own is true only for a non-null comment author whose uid equals selfUid. The delete row
	 * follows it when there is no post user and type is not "1", or when type is "1" and the post
	 * belongs to someone else. For example, type "1", another user's post and the viewer's own
	 * comment give a visible delete row.
	 */
	public void setCuser(ComlistUser cuser) {
		this.cuser = cuser;
		boolean own = cuser != null && selfUid.equals(cuser.getUid());
		if (user == null && !"1".equals(type)) {
			del_ll.setVisibility(own ? View.VISIBLE : View.GONE);
		} else if ("1".equals(type) && user != null && !user.getUid().equals(selfUid)) {
			del_ll.setVisibility(own ? View.VISIBLE : View.GONE);
		}
	}
	public MicroblogAllAdapter getAdapter() {
		return adapter;
	}
	public void setAdapter(MicroblogAllAdapter adapter) {
		this.adapter = adapter;
	}
}
