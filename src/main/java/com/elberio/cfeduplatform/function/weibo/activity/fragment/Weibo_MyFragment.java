/*
 * Shows the signed-in user's microblog profile page and routes taps on it to the related screens.
 * onCreateView inflates the layout, keeps the application context and calls initWidget. initWidget
 * binds every view to this click listener and starts loadUser. loadUser fetches the profile off
 * the UI thread, stores it in the user field and hands it to satdata, which fills the name and
 * counters. The avatar comes from the "pic" preference rather than from user, so it can show even
 * when the profile load fails.
 */
package com.elberio.cfeduplatform.function.weibo.activity.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.ClientHttpApi.Url;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.BaseFragment;
import com.elberio.cfeduplatform.asynctask.AsyncBitmapLoader;
import com.elberio.cfeduplatform.asynctask.AsyncBitmapLoader.ImageCallBack;
import com.elberio.cfeduplatform.entity.Userinfo;
import com.elberio.cfeduplatform.function.weibo.activity.Comment;
import com.elberio.cfeduplatform.function.weibo.activity.Fans;
import com.elberio.cfeduplatform.function.weibo.activity.FindMe;
import com.elberio.cfeduplatform.function.weibo.activity.MyMicroblogList;
import com.elberio.cfeduplatform.function.weibo.activity.Praise;
import com.elberio.cfeduplatform.function.weibo.activity.Topic;
import com.elberio.cfeduplatform.function.weibo.activity.Weibo_My_Means;
import com.elberio.cfeduplatform.util.ImageUtils;
import com.elberio.cfeduplatform.util.Util;

public class Weibo_MyFragment extends BaseFragment implements OnClickListener{
   //个人信息
    private AsyncBitmapLoader asyncBitmapLoader;
	private AppContext mAppContext;
	/**
	 * Null until the first load succeeds. It is written from the background thread in
	 * doInBackground and again on the UI thread in onPostExecute.
	 */
	private Userinfo user = null;
	
	private ImageView back;
	private ImageView face;
	private TextView name;
	private TextView mine;
	private TextView fasn_num;
	private TextView attention_num;
	private TextView web_num;
	private RelativeLayout zan;//赞
	private RelativeLayout pinglun;//评论
	private RelativeLayout atme;//@我
	private RelativeLayout zili;//资历
	private RelativeLayout topic;//话题
	LinearLayout weibo,fans,attention;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_weibo_my, null);
		// This must be set before initWidget runs, because the task started there calls
		// GetUserInfo on it and uses it for error toasts.
		mAppContext = (AppContext) getActivity()
				.getApplicationContext();
		initWidget(view);
		return view;
		
	}
	
	@Override
	protected void initData() {

	}

	@Override
	protected void initWidget(View parentView) {
		
		back = (ImageView) parentView.findViewById(R.id.back_imageView2);
		face = (ImageView) parentView.findViewById(R.id.user_info_userface);
		name = (TextView) parentView.findViewById(R.id.user_name_textView2);
		attention_num = (TextView) parentView.findViewById(R.id.user_info__attention_tv);
		fasn_num=(TextView) parentView.findViewById(R.id.user_info_fasn_tv);
		web_num= (TextView) parentView.findViewById(R.id.user_info_web_num_textView2);
		
		mine=(TextView)parentView.findViewById(R.id.mine2);
		mine.setText("@我的");
		zili=(RelativeLayout)parentView.findViewById(R.id.weibo_my_zili);
		zan=(RelativeLayout)parentView.findViewById(R.id.weibo_my_zan);
		atme=(RelativeLayout)parentView.findViewById(R.id.weibo_my_atme);
		pinglun=(RelativeLayout)parentView.findViewById(R.id.weibo_my_pinglun);
		topic=(RelativeLayout)parentView.findViewById(R.id.weibo_my_topic);
		weibo=(LinearLayout)parentView.findViewById(R.id.my_weibo_LinearLayout1);
		fans=(LinearLayout)parentView.findViewById(R.id.fans_LinearLayout);
		attention=(LinearLayout)parentView.findViewById(R.id.attention_LinearLayout);
		
		attention_num.setOnClickListener(this);
		fasn_num.setOnClickListener(this);
		web_num.setOnClickListener(this);
		zili.setOnClickListener(this);
		zan.setOnClickListener(this);
		atme.setOnClickListener(this);
		pinglun.setOnClickListener(this);
		topic.setOnClickListener(this);
		back.setOnClickListener(this);
		weibo.setOnClickListener(this);
		fans.setOnClickListener(this);
		attention.setOnClickListener(this);
		
		// Uses the stored "jid" and "Uid" preferences, with empty strings when they are missing,
		// and asks for page "1" with isRefresh true.
		loadUser(Util.getstrPrefarence(getActivity(), "jid", ""),Util.getstrPrefarence(getActivity(), "Uid", ""), "1", false, true);
		
	}

	public  void initView(){
		
	}
   
	
	/**
	 * 为控件设置值
	 * @param user
	 */
	private void satdata(Userinfo user){
		//加载缓存图片
		 asyncBitmapLoader = AsyncBitmapLoader.getInstance(getActivity());
		// Whichever path delivers the bitmap, either the immediate return value or the later
		// callback, rounds it with toRoundBitmap at 70x70.
		Bitmap bitmap = asyncBitmapLoader.loadBitmap(face,Url.userInfo+Util.getstrPrefarence(getActivity(), "pic", "") ,
				new ImageCallBack() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						imageView.setImageBitmap(ImageUtils.toRoundBitmap(bitmap));

					}
				}, 70, 70, false);
		if (bitmap != null) {
			face.setImageBitmap(ImageUtils.toRoundBitmap(bitmap));
			face.postInvalidate();
		}
		//显示用户信息
		if(user!=null){
			name.setText(user.getUname());
			web_num.setText(user.getWebcount()+"");
			attention_num.setText(user.getAttentioncount()+"");
			fasn_num.setText(user.getFanscount()+"");
		}
		
	}
	
	@Override
	public void onClick(View v) {
		
		// Each count label and its surrounding block share a target. For example, both
		// user_info_fasn_tv and fans_LinearLayout open Fans.
		switch (v.getId()) {
		case R.id.weibo_my_zili:
			//资历
			Intent i=new Intent(getActivity(),Weibo_My_Means.class);
			Bundle b=new Bundle();
			// Passes whatever user holds at tap time, which is still null if loadUser has not
			// finished.
			b.putSerializable("user", user);
			i.putExtra("bundle", b);
			getActivity().startActivity(i);
			break;
		case R.id.weibo_my_zan:
			//赞
			Util.intent(getActivity(), Praise.class);
			break;	
		case R.id.weibo_my_atme:
			//@我
			Util.intent(getActivity(), FindMe.class);
			break;
		case R.id.weibo_my_pinglun:
			//评论
			Util.intent(getActivity(), Comment.class);
			break;	
		case R.id.weibo_my_topic:
			//话题
			Util.intent(getActivity(), Topic.class);
			break;
		case R.id.my_weibo_LinearLayout1:
			//我的微博
			Util.intent(getActivity(), MyMicroblogList.class);
			break;
		case R.id.back_imageView2:
			//返回
			onDestroy();
			// Finishes the whole host activity, not only this fragment.
			getActivity().finish();
			break;
		case R.id.user_info_web_num_textView2:
			Util.intent(getActivity(), MyMicroblogList.class);
			break;
		case R.id.fans_LinearLayout:
			//我的粉丝
			Intent intent = new Intent(getActivity(), Fans.class);
			Bundle bundle = new Bundle();
			bundle.putString("type", "2");
			bundle.putString("uid",Util.getstrPrefarence(getActivity(),"Uid",""));
			intent.putExtra("bundle", bundle);
			getActivity().startActivity(intent);
			break;
		case R.id.user_info_fasn_tv:
			//我的粉丝
			Intent intent3 = new Intent(getActivity(), Fans.class);
			Bundle bundle3 = new Bundle();
			bundle3.putString("type", "2");
			bundle3.putString("uid",Util.getstrPrefarence(getActivity(),"Uid",""));
			intent3.putExtra("bundle", bundle3);
			getActivity().startActivity(intent3);
			break;
		case R.id.attention_LinearLayout:
			//我关注的
			Intent intent5 = new Intent(getActivity(), Fans.class);
			Bundle bundle5 = new Bundle();
			bundle5.putString("type", "1");
			bundle5.putString("uid",Util.getstrPrefarence(getActivity(),"Uid",""));
			intent5.putExtra("bundle", bundle5);
			getActivity().startActivity(intent5);
			break;
		case R.id.user_info__attention_tv:
			//我关注的
			Intent intent4 = new Intent(getActivity(), Fans.class);
			Bundle bundle4 = new Bundle();
			bundle4.putString("type", "1");
			bundle4.putString("uid",Util.getstrPrefarence(getActivity(),"Uid",""));
			intent4.putExtra("bundle", bundle4);
			getActivity().startActivity(intent4);
			break;
		default:
			break;
		}
		
	}
	
	/** 
     * 根据查看 获取数据
     */  
	public void loadUser(final String jid,final String uid, final String pageNo,
			final boolean isReadDb, final boolean isRefresh) {
		// The result or the exception travels in a Message: what 1 means success with obj holding
		// the Userinfo, and -1 means failure with obj holding the exception. onPostExecute reads
		// it on the UI thread.
		new AsyncTask<Void, Void, Message>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				try {
					user = mAppContext.GetUserInfo(mAppContext, jid,uid, pageNo,
							isRefresh, networkHandler);
					msg.obj = user;
					msg.what = 1;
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
				// If GetUserInfo returns null, obj is null and nothing is shown. A failure that is
				// not an AppException is only printed to the stack trace.
				if (msg.obj != null) {
					if (msg.what == 1) {
						user = (Userinfo) msg.obj;
						satdata(user);

					} else if (msg.what == -1
							&& msg.obj instanceof AppException) {
						((AppException) msg.obj).makeToast(mAppContext);
					}

				}
			}
		}.execute();
	}
}
