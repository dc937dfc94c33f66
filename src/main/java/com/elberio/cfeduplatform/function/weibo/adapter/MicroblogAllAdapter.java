/*
 * Binds a list of MicroblogUser posts to rows of the microblog_all_item layout for a ListView.
 * Callers supply the list through data or empty it with clearDate1, and each of these ends in
 * notifyDataSetChanged so that getView runs again. getView reuses each row through a ViewHolder
 * kept as the view tag, then fills in the author, the text, the media and an optional forwarded
 * post. Taps go to the TrasmitCallBack with a numeric action code, to the OthersUserIinfo screen,
 * to media playback or to an AsynckTaskZan. The type string given at construction changes how the
 * text and author taps behave, and the ConnectivityManager decides for each row whether remote
 * images and media listeners are set up.
 */
package com.elberio.cfeduplatform.function.weibo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.ClientHttpApi.Url;
import com.elberio.cfeduplatform.Activity.freeCourse.Interface.jsObject;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.asynctask.AsyncBitmapLoader;
import com.elberio.cfeduplatform.asynctask.AsynckTaskZan;
import com.elberio.cfeduplatform.entity.MicroblogUser;
import com.elberio.cfeduplatform.function.weibo.activity.OthersUserIinfo;
import com.elberio.cfeduplatform.util.ImageUtils;
import com.elberio.cfeduplatform.util.ParseEmojiMsgUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.util.UtilDensity;
import com.elberio.cfeduplatform.view.AutoListView;
import com.elberio.cfeduplatform.view.CustomTextView;

import java.util.ArrayList;

public class MicroblogAllAdapter extends BaseAdapter{
	/**
	 * Pixel size of 200 dip, set only by the Activity constructor; the other constructor leaves it
	 * at 0.
	 */
	int size=0;
	   
	ArrayList<MicroblogUser> array=new ArrayList<MicroblogUser>();
	/**
	 * Holds the holder of the row bound most recently and is overwritten on every getView call, so
	 * click handlers read their views from tags or captured locals rather than from this field.
	 */
	ViewHolder vh=null;
	private LruCache<String, Bitmap> mLruCache;
	
	private Context context;
	Handler handler;
	/**
	 * Compared with "2" in getView to decide whether a suffix is added to the text, and with "3"
	 * to decide whether the author views get profile listeners.
	 */
	String type;
	ConnectivityManager cwjManager;
	private AsyncBitmapLoader asyncBitmapLoader;
	private AppContext mAppContext;
	/**
	 * data(array, 1) resets maxPosition to 0 and isFirst to true; ScrollClass clears isFirst on
	 * the first scroll that reports visible rows.
	 */
	int maxPosition = 0;
	boolean isFirst = false;

	/**
	 * This constructor leaves mAppContext null and only stores the other arguments, apart from
	 * fetching the shared AsyncBitmapLoader.
	 */
	public MicroblogAllAdapter(Activity context,Handler handler,String type,ConnectivityManager cwjManager,ListView listview) {
		this.context=context;
		this.handler=handler;
		this.type=type;
		this.cwjManager=cwjManager;
		this.isFirst = true;
		asyncBitmapLoader = AsyncBitmapLoader.getInstance(context.getApplicationContext());
		size=UtilDensity.dip2px(context, 200);
		
	}
	
	/**
	 * This constructor leaves size and isFirst at their defaults. getView calls
	 * asyncBitmapLoader for every row whose pic is non-empty.
	 */
	public MicroblogAllAdapter(Context context,Handler handler,String type,ConnectivityManager cwjManager,AppContext mAppContext) {
		
		this.context=context;
		this.handler=handler;
		this.type=type;
		this.cwjManager=cwjManager;
		this.mAppContext = mAppContext;
		asyncBitmapLoader = AsyncBitmapLoader.getInstance(context.getApplicationContext());
		
	}
	
	/**
	 * The adapter keeps the caller's list itself rather than a copy, so later changes the caller
	 * makes to it appear on the next refresh.
	 */
	public void data(ArrayList<MicroblogUser> array) {
		this.array=array;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows, so the ListView asks for no views.
		return array!=null ?array.size():0;
	}
	
    public void clearDate1()
    {
        // This empties the same list object that was passed to data, so the caller's list is
        // cleared as well.
        array.clear();
        notifyDataSetChanged();
    }

	@Override
	public Object getItem(int position) {
		// Returns null on an empty list; otherwise the position must be inside the list.
		return array.size()==0? null:array.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row inflates the layout and looks up every child view once; a recycled row takes
		// its holder back from the tag set here.
		if(convertView==null) {
			vh=new ViewHolder();
			convertView=View.inflate(context, R.layout.microblog_all_item, null);
			vh.fase=(ImageView)convertView.findViewById(R.id.microblog_item_fase_imageView1);
			vh.name=(TextView)convertView.findViewById(R.id.microblog_item_nema_textView);
			vh.verify=(ImageView)convertView.findViewById(R.id.microblog_item_verify_imageView2);
			vh.gfpic=(ImageView)convertView.findViewById(R.id.microblog_item_gfpic_imageView2);
			vh.from2=(TextView)convertView.findViewById(R.id.microblog_item_from2_TextView);
			
			vh.time=(TextView)convertView.findViewById(R.id.microblog_item_tiem_textView1);
			vh.content=(TextView)convertView.findViewById(R.id.tmicroblog_item_content_extView1);
			vh.contentpic=(ImageView)convertView.findViewById(R.id.microblog_item_contentpic_imageView1);
			vh.transmit=(RelativeLayout)convertView.findViewById(R.id.transmitRelativeLayout);
			vh.comment=(RelativeLayout)convertView.findViewById(R.id.weibao_commentRelativeLayout);
			vh.praise=(ImageView)convertView.findViewById(R.id.microblog_item_praise_imageView4);
			vh.praiseRL=(RelativeLayout)convertView.findViewById(R.id.praiseRelativeLayout);
			vh.comment_num=(TextView)convertView.findViewById(R.id.microblog_item_comment_num_textView1);
			vh.praise_num=(TextView)convertView.findViewById(R.id.microblog_item_praise_num_textView1);
			vh.transmit_num=(TextView)convertView.findViewById(R.id.microblog_item_transmit_num_textView1);
			
			vh.tname=(TextView)convertView.findViewById(R.id.tmicroblog_item_Tname_textView1);
			vh.tpic=(ImageView)convertView.findViewById(R.id.tmicroblog_item_Tcontent_Pic_imageView1);
			vh.tgfpic=(ImageView)convertView.findViewById(R.id.tmicroblog_item_Tgpic_imageView1);
			vh.tverify=(ImageView)convertView.findViewById(R.id.tmicroblog_item_Tvpic_imageView1);
			vh.tcontent=(TextView)convertView.findViewById(R.id.tmicroblog_item_Tcontent_TextView);
			vh.transmit_ll=(LinearLayout)convertView.findViewById(R.id.tmicroblog_item_transmit_LinearLayout);
			
			vh.music=(ImageView)convertView.findViewById(R.id.microblog_item_voide_imageView1);
			vh.Tmusic=(ImageView)convertView.findViewById(R.id.tmicroblog_item_Tmusic_imageView1);
			vh.content_ll=(LinearLayout)convertView.findViewById(R.id.tmicroblog_item_content_LinearLayout);
			vh.pop=(ImageView)convertView.findViewById(R.id.microblog_del);
			
			
			convertView.setTag(vh);
		}else {
			vh=(ViewHolder)convertView.getTag();
		}
		
        // With an empty list no row data is bound, and the recycled view is hidden instead.
        if(array.size()==0)
        {
            convertView.setVisibility(View.GONE);
        }else
        {
    		convertView.setVisibility(View.VISIBLE);
    		UtilDensity.dip2px(context, 200);
    		final MicroblogUser user=array.get(position);
    		vh.name.setText(user.getUname()+"");
    		vh.time.setText(user.getCtime());
    		
    		// Recycled rows may still show the previous post's picture, so it is hidden first and
    		// shown again only for a type "1" post that has a picurl.
    		vh.contentpic.setVisibility(View.GONE);
    		
    		// The avatar is cleared to the default image and its tag reset, so a recycled row
    		// never shows the previous user's face while loading.
    		vh.fase.setTag(null);
    		vh.fase.setImageResource(R.drawable.default_userimg);
    		if (!"".equals(user.getPic()) && user.getPic()!=null) {
    			String url;
    			// A full address is used as given; otherwise the base is prepended, so a pic of
    			// "a.jpg" becomes Url.userInfo + "a.jpg".
    			if (user.getPic().contains(Url.userInfo)) {
    				url = user.getPic();
    			} else {
    				url = Url.userInfo + user.getPic();
    			}
    			// The tag marks which picture this ImageView is waiting for; the callback below
    			// draws only if the tag still equals this user's pic, so a row recycled for
    			// another user ignores the late bitmap.
    			vh.fase.setTag(user.getPic());
    			Bitmap bitmap = asyncBitmapLoader.loadBitmap(vh.fase, url,
    					new AsyncBitmapLoader.ImageCallBack() {

    						@Override
    						public void imageLoad(ImageView imageView, Bitmap bitmap) {
    							if (user.getPic().equals(imageView.getTag())) {
    								imageView.setImageBitmap(
    										ImageUtils.toRoundBitmap(bitmap));
    							}
    						}
    					},
    					40, 40, true);
    			
    			// A non-null return means the bitmap was ready at once; it is drawn rounded and
    			// the tag is set to "1".
    			if (bitmap != null) {
    				if (user.getPic().equals(vh.fase.getTag())) {
    					vh.fase.setImageBitmap(ImageUtils.toRoundBitmap(bitmap));
    					vh.fase.setTag("1");
    				}
    				vh.fase.postInvalidate();
    			}

    		}
    		
        
    		vh.comment_num.setText(user.getComment());
    		vh.praise_num.setText(user.getPreised());
    		vh.transmit_num.setText(user.getTranspond());
    		// The verify and gfpic badges are shown only when their strings are neither null nor
    		// empty; gfpic also switches the name colour between two resource colours.
    		if (!"".equals(user.getVfpic()) && user.getVfpic()!=null) {
    			vh.verify.setVisibility(View.VISIBLE);
    		} else {
    			vh.verify.setVisibility(View.GONE);
    		}
    		if (!"".equals(user.getGfpic()) && user.getGfpic()!=null) {
    			vh.gfpic.setVisibility(View.VISIBLE);
    			vh.name.setTextColor(context.getResources().getColor(R.color.guanfang_textbg));
    		} else {
    			vh.gfpic.setVisibility(View.GONE);
    			vh.name.setTextColor(context.getResources().getColor(R.color.weibo_name));
    		}
    		// A from2 of "1" picks the first fixed label; any other value, null included, picks
    		// the second.
    		if ("1".equals(user.getFrom2())) {
    			vh.from2.setText("来自电脑");
    		} else {
    			vh.from2.setText("来自手机");
    		}
    		// The text is cleared first so a recycled row does not keep old text when this post
    		// has none.
    		vh.content.setText("");
    		if(!"".equals(user.getContent()) && user.getContent()!=null) {
    			
    			// When the adapter type is "2", the fixed suffix is appended to the text before
    			// ParseEmojiMsgUtil turns it into a SpannableString.
    			if ("2".equals(type)) {
    				SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(context,user.getContent()+"@我", user.getUid());            
    				vh.content.setText(spannableString);    
    				
				} else {
					SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(context,user.getContent(), user.getUid());            
					vh.content.setText(spannableString);
				}
    			
    			
    			vh.contentpic.setVisibility(View.GONE);
    			vh.content.setMovementMethod(CustomTextView.LocalLinkMovementMethod.getInstance_2());
    			vh.music.setVisibility(View.GONE);
    			
    		}
    		
    		// Post type "1" with a picurl shows the thumbnail; types "4" and "3" show the music
    		// view with the audio or voidimg drawable instead; other types leave both as set
    		// above.
    		if ("1".equals(user.getType())) {
    			
    			if (!"".equals(user.getPicurl()) && user.getPicurl()!=null) {
    				vh.contentpic.setVisibility(View.VISIBLE);
        			vh.music.setVisibility(View.GONE);
    				AppContext.setimge(vh.contentpic, Url.userInfo + user.getThumburl(), context);
    			}

			} else if ("4".equals(user.getType())) {
    			if (!"".equals(user.getPicurl()) && user.getPicurl()!=null) {
    				vh.contentpic.setVisibility(View.GONE);
        			vh.music.setVisibility(View.VISIBLE);
    				vh.music.setImageResource(R.drawable.audio);
    			}
			} else if ("3".equals(user.getType())) {
				
				if (!"".equals(user.getPicurl()) && user.getPicurl()!=null) {
    				vh.contentpic.setVisibility(View.GONE);
        			vh.music.setVisibility(View.VISIBLE);
        			vh.music.setImageResource(R.drawable.voidimg);
    			}
			}
    		
    		// An ispraised of "0" gives one icon; any other value, null included, gives the other.
    		if ("0".equals(user.getIspraised())) {
    			vh.praise.setImageResource(R.drawable.incondianzanzhove);
			} else {
				vh.praise.setImageResource(R.drawable.incondianzan);
			}
    		
    		// The forwarded block is hidden when transpond_id is null or "0"; otherwise its name,
    		// badges, text and media are filled in the same way as the main post.
    		if ("0".equals(user.getTranspond_id()) || user.getTranspond_id()==null) {
    			vh.transmit_ll.setVisibility(View.GONE);
			} else {
				
				vh.transmit_ll.setVisibility(View.VISIBLE);
				vh.tname.setText(user.getTname());
				
				if (!"".equals(user.getTvfpic()) && user.getTvfpic()!=null) {
	    			vh.tverify.setVisibility(View.VISIBLE);
	    		} else {
	    			vh.tverify.setVisibility(View.GONE);
	    		}
				
				if (!"".equals(user.getTgfpic()) && user.getTgfpic()!=null) {
	    			vh.tgfpic.setVisibility(View.VISIBLE);
	    			vh.tname.setTextColor(context.getResources().getColor(R.color.guanfang_textbg));
	    		} else {
	    			vh.tgfpic.setVisibility(View.GONE);
	    			vh.tname.setTextColor(context.getResources().getColor(R.color.weibo_name));
	    		}
				
				if(!"".equals(user.getTconent()) && user.getTconent()!=null) {
					
					SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(context,user.getTconent(), user.getUid());            
		    		vh.tcontent.setText(spannableString);       
	    			
	    			vh.tpic.setVisibility(View.GONE);
	    			vh.tcontent.setMovementMethod(LinkMovementMethod.getInstance());
	    			vh.Tmusic.setVisibility(View.GONE);
	    			
	    		}
				
	    		// Uses the same type codes as the main post, read from ttype and ttypepic, with
	    		// the thumbnail loaded from tthumburl.
	    		if ("1".equals(user.getTtype())) {
	    			
	    			if (!"".equals(user.getTtypepic()) && user.getTtypepic()!=null) {
	    				vh.Tmusic.setVisibility(View.GONE);
	    				vh.tpic.setTag(user.getTtypepic());
	    				vh.tpic.setVisibility(View.VISIBLE);
	    				AppContext.setimge(vh.tpic, Url.userInfo + user.getTthumburl(), context);
	    				
	    			}

				} else if ("4".equals(user.getTtype())) {
	    			if (!"".equals(user.getTtypepic()) && user.getTtypepic()!=null) {
	    				vh.tpic.setVisibility(View.GONE);
	        			vh.Tmusic.setVisibility(View.VISIBLE);
	    				vh.Tmusic.setImageResource(R.drawable.audio);
	    			}
				} else if ("3".equals(user.getTtype())) {
					
					if (!"".equals(user.getTtypepic()) && user.getTtypepic()!=null) {
						vh.tpic.setVisibility(View.GONE);
	        			vh.Tmusic.setVisibility(View.VISIBLE);
	        			vh.Tmusic.setImageResource(R.drawable.voidimg);
	    			}
				}
				
				
			}
    		// Action codes sent to the callback: 2 for the transmit area, 1 for comment, 3 for the
    		// content area or text, 4 for the pop view and 5 for the forwarded text.
    		vh.transmit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					callBack.open(2, user, position);
					
				}
			});

    		vh.comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callBack.open(1, user, position);
				}
			});
    		vh.content_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callBack.open(3, user, position);
				}
			});
    		vh.content.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.e("TAG", "onClick");
					callBack.open(3, user, position);
					
				}
			});
    		
    		vh.tcontent.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Copies the forwarded fields into a new MicroblogUser, with tid as uid and
					// tweibo_id as weibo_id, so the callback gets the forwarded post as if it were
					// a main post, with position fixed at 0.
					MicroblogUser muser = user;
					MicroblogUser tuser = new MicroblogUser();
					tuser.setUid(muser.getTid());
					tuser.setWeibo_id(muser.getTweibo_id());
					tuser.setUname(muser.getTname());
					tuser.setCtime(muser.getTtime());
					tuser.setFrom2(muser.getTfrom());
					tuser.setContent(muser.getTconent());
					tuser.setType(muser.getTtype());
					tuser.setPicurl(muser.getTtypepic());
					tuser.setPic(muser.getTpic());
					tuser.setVfpic(muser.getTvfpic());
					tuser.setGfpic(muser.getTgfpic());
					tuser.setThumburl(muser.getTthumburl());
					
					callBack.open(5, tuser, 0);
					
				}
			});
    		
    		// Stores this row's user and views in the praise layout's tag, so the click handler
    		// acts on the row it belongs to even though vh changes with every getView call.
    		final dianzan zanTag = new dianzan();
    		zanTag.praiserl= vh.praiseRL;
    		zanTag.user=user;
    		zanTag.praise=vh.praise;
    		zanTag.praise_num=vh.praise_num;
    		vh.praiseRL.setTag(zanTag);
    		
    		vh.praiseRL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The layout stops taking taps before the task starts; it is passed to
					// AsynckTaskZan as praiserl together with the weibo id and an empty second
					// argument.
					v.setClickable(false);
					dianzan tag=(dianzan) v.getTag();
					AsynckTaskZan taskzan=new AsynckTaskZan(MicroblogAllAdapter.this, context, tag.praise, tag.user, tag.praise_num,tag.praiserl);
					taskzan.execute(tag.user.getWeibo_id(),"");
				}
			});
    		// When the adapter type is "3", the avatar, name and time get no profile listener from
    		// this call.
    		if(!"3".equals(type))
    		{
    			vh.fase.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					// Opens OthersUserIinfo with the author's uid under key "Uid" inside a
    					// Bundle stored as extra "bundle"; the name and time listeners below do
    					// the same.
    					Intent intent=new Intent(context, com.elberio.cfeduplatform.function.weibo.activity.OthersUserIinfo.class);
    					Bundle bundle=new Bundle();
    					bundle.putString("Uid", user.getUid());
    					intent.putExtra("bundle",bundle);
    					context.startActivity(intent);
    				}
    			});
    			vh.name.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					Intent intent=new Intent(context, com.elberio.cfeduplatform.function.weibo.activity.OthersUserIinfo.class);
    					Bundle bundle=new Bundle();
    					bundle.putString("Uid", user.getUid());
    					intent.putExtra("bundle",bundle);
    					context.startActivity(intent);
    				}
    			});
    			vh.time.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					Intent intent=new Intent(context, com.elberio.cfeduplatform.function.weibo.activity.OthersUserIinfo.class);
    					Bundle bundle=new Bundle();
    					bundle.putString("Uid", user.getUid());
    					intent.putExtra("bundle",bundle);
    					context.startActivity(intent);
    				}
    			});
    		}
    		// Opens the same profile screen for the forwarded author, passing tid instead of uid.
    		vh.tname.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context, com.elberio.cfeduplatform.function.weibo.activity.OthersUserIinfo.class);
					Bundle bundle=new Bundle();
					bundle.putString("Uid", user.getTid());
					intent.putExtra("bundle",bundle);
					context.startActivity(intent);
					
				}
			});
    		vh.pop.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				callBack.open(4, user, position);
    				
    			}
    		});
    		// Remote pictures load and media listeners are attached only when there is an active
    		// network; otherwise the message is shown again on each row bound while offline.
    		if (cwjManager.getActiveNetworkInfo()!=null)
    		{
    		    // Both addresses are built from Url.userInfo plus picurl or ttypepic, even for
    		    // rows whose pictures are hidden.
    		    AppContext.showImage(context, vh.contentpic, Url.userInfo +user.getPicurl());
    		    
    		    AppContext.showImage(context, vh.tpic, Url.userInfo +user.getTtypepic());
    		    
    			// Type "4" plays the media address through jsObject, type "3" hands it to any app
    			// that takes ACTION_VIEW, and other types do nothing on tap.
    			vh.music.setOnClickListener(new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					String url;
    					if("4".equals(user.getType())){
    						new jsObject(context).playNetMediaByBCyberPlayer(Util.mediaUrl(user.getPicurl()));
    					}else if("3".equals(user.getType())){
    						url =  Util.mediaUrl(user.getPicurl());
    						Uri uri = Uri.parse(url);
        					Intent m_intent = new Intent(Intent.ACTION_VIEW,uri);
        					context.startActivity(m_intent);
    					}
    					
    				
    				}
    			});
    			
    			vh.Tmusic.setOnClickListener(new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					String url;
    					if("4".equals(user.getTtype())){
    						new jsObject(context).playNetMediaByBCyberPlayer(Util.mediaUrl(user.getTtypepic()));
    					}else if("3".equals(user.getTtype())){
    						url =  Util.mediaUrl(user.getTtypepic());
    						Uri uri = Uri.parse(url);
        					Intent m_intent = new Intent(Intent.ACTION_VIEW,uri);
        					context.startActivity(m_intent);
    					}
    				
    				}
    			});
    		}else
    		{
    			Util.showMsg(context, "网络不可用");
    		}    
    	
    	  }
        return convertView;
	}

	
	public TrasmitCallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(TrasmitCallBack callBack) {
		this.callBack = callBack;
	}

	private TrasmitCallBack callBack;

	/**
	 * Lets the host handle row actions; open gets the action code listed in getView, the post and
	 * its row position.
	 */
	public interface TrasmitCallBack {
		public void open(int type, MicroblogUser user, int position);

	}
	

	/**
	 * Caches the child views of one inflated row so getView looks them up only once per row.
	 */
	class ViewHolder {
		
		private ImageView fase;
		private TextView name;
		private ImageView verify;
		private ImageView gfpic;
		private TextView from2;
		
		private TextView time;
		private TextView content;
		
		private ImageView pop;
		private ImageView contentpic;
		
		private RelativeLayout transmit;
		private RelativeLayout comment;
		private ImageView praise;
		private RelativeLayout praiseRL;
		private TextView comment_num;
		private TextView praise_num;
		private TextView transmit_num;
		
		private TextView tname;
		private ImageView tpic;
		private ImageView tgfpic;
		private ImageView tverify;
		private TextView tcontent;
		private LinearLayout transmit_ll;
		private ImageView music;
		private ImageView Tmusic;
		private LinearLayout content_ll;

	}
	/**
	 * Bundle stored as the praise layout's tag, carrying what AsynckTaskZan needs for one row.
	 */
	class dianzan
	{
		private RelativeLayout praiserl;
		public MicroblogUser user;
		public ImageView praise;
		public TextView praise_num;
	}
	
	/**
	 * Like data(array), but an x of 1 also resets isFirst to true and maxPosition to 0; other
	 * values of x only replace the list.
	 */
	public void data(ArrayList<MicroblogUser> array, int x) {
		
		this.array=array;
		
		if (x == 1) {
			isFirst = true;
			maxPosition = 0;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Records the first visible row and the visible count on each scroll, and clears isFirst the
	 * first time visible rows are reported.
	 */
	private class ScrollClass implements AutoListView.OnSelfDefineCallBack {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

			mfirstVisibleItem = firstVisibleItem;
			mvisibleItemCount = visibleItemCount;
			
			if (isFirst && visibleItemCount > 0) {
				
				isFirst = false;
			}


		}

	}
	
	/**
	 * Last values reported by ScrollClass.onScroll.
	 */
	int mfirstVisibleItem;
	int mvisibleItemCount;
}
