package com.elberio.cfeduplatform.function.weibo.activity.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.BaseFragment;
import com.elberio.cfeduplatform.entity.InFormationEntity;
import com.elberio.cfeduplatform.function.weibo.activity.AollectActivity;
import com.elberio.cfeduplatform.function.weibo.activity.Comment;
import com.elberio.cfeduplatform.function.weibo.activity.FindMe;
import com.elberio.cfeduplatform.function.weibo.activity.Praise;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.Util;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: InformationFrament
 * @Description: 消息首页
 * 
 */

public class InformationFrament extends BaseFragment implements View.OnClickListener {

	private FrameLayout back;
	private TextView title;
	private AppContext appContext;
	private RelativeLayout comment_RL, find_me_RL, shouchang_RL, praise_RL;// 评论，@我的，收藏,赞
	private ImageView infoImage;
	private TextView inputs;
	private FrameLayout comment_newMsg, atme_newMsg;
	private ImageView lastCommentPic, lastAtmePic;
	private TextView lastCommentCount, lastAtmeCount;
    /**
     * Keys whose stored counts checkNewMsg reads, in this order; only "atme" and "weibo_comment"
     * are matched there, so any other key is read but changes no badge.
     */
    ArrayList<String>keys=new ArrayList<String>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.information, null);
		initWidget(view);
        initData();
        // Set only after initWidget, because checkNewMsg returns early until this is true and
        // would otherwise touch badge views that are not yet assigned.
        isVisible=true;
		return view;
	}
	
	/**
	 * Runs every time the fragment comes back to the front, so the badges always show the counts
	 * stored at that moment.
	 */
	@Override
	public void onResume() {
		super.onResume();
		checkNewMsg();
	}
	
	

	@Override
	protected void initData() {
		keys.add("atme");
		keys.add("weibo_comment");
	}

	@Override
	protected void initWidget(View view) {

		appContext = (AppContext) getActivity().getApplicationContext();

		back = (FrameLayout) view.findViewById(R.id.hand_beck_LinearLayout);
		back.setOnClickListener(this);

		title = (TextView) view.findViewById(R.id.hand_textView1_name);
		title.setText(R.string.informatioc);

		comment_RL = (RelativeLayout) view
				.findViewById(R.id.information_comment_RelativeLayout);
		find_me_RL = (RelativeLayout) view
				.findViewById(R.id.information_find_me_RelativeLayout);
		praise_RL = (RelativeLayout) view
				.findViewById(R.id.information_praise_RelativeLayout);
		shouchang_RL = (RelativeLayout) view
				.findViewById(R.id.information_shouc_RelativeLayout);
		
		comment_newMsg = (FrameLayout) view.findViewById(R.id.comment_newMsg);
		lastCommentPic = (ImageView) view.findViewById(R.id.information_commentimageView);
		lastCommentCount = (TextView) view.findViewById(R.id.inputsnum_comment);
		atme_newMsg = (FrameLayout) view.findViewById(R.id.atme_newMsg);
		lastAtmePic = (ImageView) view.findViewById(R.id.information_findmeimageView);
		lastAtmeCount = (TextView) view.findViewById(R.id.inputsnum_atme);

		comment_RL.setOnClickListener(this);
		find_me_RL.setOnClickListener(this);
		shouchang_RL.setOnClickListener(this);
		praise_RL.setOnClickListener(this);

		inputs = (TextView) view
				.findViewById(R.id.information_inputs_textView);
		inputs.setText("@我的");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hand_beck_LinearLayout://返回
			getActivity().finish();
			break;
		case R.id.information_comment_RelativeLayout://评论
			Util.intent(getActivity(), Comment.class);
			break;

		case R.id.information_find_me_RelativeLayout://@我的
			Util.intent(getActivity(), FindMe.class);
			break;

		case R.id.information_shouc_RelativeLayout://收藏
			Util.intent(getActivity(), AollectActivity.class);
			break;
		case R.id.information_praise_RelativeLayout://赞
			Util.intent(getActivity(), Praise.class);
			
			break;

		default:
			break;
		}
	}
	
	  private void initDataOnLine(){
			new AsyncTask<Void, Void, Message>() {
				@Override
				protected Message doInBackground(Void... params) {
					 Message msg = new Message();
						String jsonstring = null;
						try {
							jsonstring = appContext.getInformationCount(appContext,Util.getstrPrefarence(getActivity(), "Uid", ""),networkHandler);
						} catch (Exception e) {
							e.printStackTrace();
						}
					 	msg.what=0;
						msg.obj=(Object)jsonstring;
						return msg;
				}
				@Override
				protected void onPostExecute(Message result) {
					super.onPostExecute(result);
	
					if(result.obj!=null){
						switch (result.what) {
						case 0:
							String jsonstring=(String)result.obj;
							if (!("".equals(jsonstring)||jsonstring == null)) {
								try {
									JSONObject root = new JSONObject(jsonstring);
									String status = root.getString("status");
									String message = root.getString("message");
									String list=root.getString("list");
									InFormationEntity tokenUserEntities=FastJsonTool.getObject(list, InFormationEntity.class);
								if(tokenUserEntities!=null){
										String weibo_comment=tokenUserEntities.getWeibo_comment();
										if(!(("".equals(weibo_comment)||weibo_comment==null))&&!"0".equals(weibo_comment)){
											comment_newMsg.setVisibility(View.VISIBLE);
											lastCommentCount.setText(weibo_comment);
										}else {
												comment_newMsg.setVisibility(View.GONE);
										  }
										
										
										
										String atme=tokenUserEntities.getAtme();
										if(!(("".equals(atme)||atme==null))&&!"0".equals(atme)){
										}
										
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							break;
						default:
							break;
						}
					}
				}

			}.execute();
		}



	/**
	 * Both arguments are ignored; the badges are rebuilt from the stored counts by going through
	 * onResume, which calls checkNewMsg.
	 */
	public void mesNotice(String key,int cou){
		onResume();
	}
	
	 /**
	  * Stays false until onCreateView has inflated the view and found the badge widgets.
	  */
	 private boolean isVisible=false;
    /**
     * Shows a badge with the count when the stored count is above 0, capped for display: 7 shows
     * "7", 99 shows "99", 150 shows "99+". A count of 0 or below hides the badge.
     */
    private void checkNewMsg(){
    	if(!isVisible)return;
    	if(keys!=null&&keys.size()>0){
    		Iterator<String>it=keys.iterator();
    		while(it.hasNext()){
    			String tempkey=it.next();
    			int tempcou=Util.mesnoticeByKey(getActivity(),tempkey);
    			if(tempkey.equals("atme")){
    				if(tempcou>0){
    					atme_newMsg.setVisibility(View.VISIBLE);
    					if(tempcou<=99){
    						lastAtmeCount.setText(tempcou+"");
    					}else {
    						lastAtmeCount.setText("99+");
    					 }
    				}else {
    					// INVISIBLE rather than GONE, so the row keeps its layout whether or not a
    					// badge is shown.
    					atme_newMsg.setVisibility(View.INVISIBLE);
    					}
    				
    			}else if(tempkey.equals("weibo_comment")){
    				if(tempcou>0){
    					comment_newMsg.setVisibility(View.VISIBLE);
    					if(tempcou<=99){
    						lastCommentCount.setText(tempcou+"");
    					}else {
    						lastCommentCount.setText("99+");
    					 }
    				}else {
    					comment_newMsg.setVisibility(View.INVISIBLE);
    					}
    			}
    		}
    	}
    }

}
