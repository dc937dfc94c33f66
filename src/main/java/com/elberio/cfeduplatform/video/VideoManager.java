/*
 * Builds a video control overlay by inflating video_manager_view_group_layout and looking up its
 * buttons, seek bar, time labels, title and the learn-over, textView1 and textView2 labels. Clicks
 * on those controls are passed to a single VideoPalyCallback registered with setVideoPalyCallback.
 * The player side pushes state back through updateDate, setStartOrPaused and setShow, which change
 * labels, the seek bar, the play icon and visibility. The title and the learn-over flag are set
 * once in the constructor and read by init and setShow. The inflated view must be added to a
 * container by the caller through getView.
 */
package com.elberio.cfeduplatform.video;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elberio.cfeduplatform.R;

public class VideoManager implements View.OnClickListener {
	private ImageButton mPlaybtn = null;
	private ImageButton mPrebtn = null;
	private ImageButton mForwardbtn = null;
	private LinearLayout mController = null;
	private RelativeLayout back=null;
	private SeekBar mProgress = null;
	private TextView mDuration = null;
	private TextView mCurrPostion = null;
	private TextView textViewTitle=null;
	private TextView textViewLearnOver=null;
	private String title="";
	/**
	 * Fixed at construction; decides whether the learn-over label may appear in init and in each
	 * setShow call.
	 */
	private boolean isShowLearnOVer=false;
	
	private View view;
	private TextView  chongXinBoFang=null;
	private TextView tuiChuBoFnag=null;
	
	
	//回调
	private VideoPalyCallback videoPalyCallback;

	/**
	 * 视频控制回调
	 *
	 */
	public interface VideoPalyCallback {

		public void startOrPaused();

		public void pre();

		public void next();
		
		public void back();
		
		public void learnOver();
		
		public void tuiChu();
		public void chongXin();

	}

	/**
	 * The title and flag are assigned before init because init reads both of them.
	 */
	public VideoManager(Context context,String title,boolean isLearnOver) {
		this.title=title;
		this.isShowLearnOVer=isLearnOver;
		init(context);
	}
	public View getView(){
		return view;
	}
	/**
	 * 初始化
	 * 
	 * @param context
	 */
	private void init(Context context) {
		// Inflated without a parent, so the overlay is not attached anywhere until the caller adds
		// getView() to a layout.
		view = View.inflate(context,
				R.layout.video_manager_view_group_layout, null);
		this.mPlaybtn = (ImageButton) view
				.findViewById(R.id.play_btn);
		this.mPrebtn = (ImageButton) view
				.findViewById(R.id.pre_btn);
		this.mForwardbtn = (ImageButton) view
				.findViewById(R.id.next_btn);
		this.mController = (LinearLayout) view
				.findViewById(R.id.controlbar);
		back=(RelativeLayout) view.findViewById(R.id.back);
		this.mProgress = (SeekBar) view
				.findViewById(R.id.media_progress);
		this.mDuration = (TextView) view
				.findViewById(R.id.time_total);
		this.mCurrPostion = (TextView) view
				.findViewById(R.id.time_current);
		textViewTitle=(TextView)view.findViewById(R.id.titletextview);
		textViewLearnOver=(TextView)view.findViewById(R.id.learnover_shipin);
		textViewTitle.setText(title);
		textViewLearnOver.setOnClickListener(this);
		// When the flag is false the label keeps whatever visibility the layout gives it.
		if (isShowLearnOVer)
		{
			textViewLearnOver.setVisibility(View.VISIBLE);
		}
		
		chongXinBoFang = (TextView) view.findViewById(R.id.textView1);
		tuiChuBoFnag = (TextView) view.findViewById(R.id.textView2);
		// These two labels stay hidden until setShow is called with a non-zero type.
		chongXinBoFang.setVisibility(View.INVISIBLE);
		tuiChuBoFnag.setVisibility(View.INVISIBLE);
	
		back.setOnClickListener(this);
		mPlaybtn.setOnClickListener(this);
	
		mPrebtn.setOnClickListener(this);
		mForwardbtn.setOnClickListener(this);
		chongXinBoFang.setOnClickListener(this);
		tuiChuBoFnag.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Each case does nothing when no callback is registered yet, so clicks made before
		// setVideoPalyCallback are dropped; the control bar container and the seek bar have no
		// click listener here.
		switch (v.getId()) {
		case R.id.textView2:
			if (videoPalyCallback != null) {
				videoPalyCallback.tuiChu();
			}
			break;
		case R.id.textView1:
			if (videoPalyCallback != null) {
				videoPalyCallback.chongXin();
			}
			break;
		
		case R.id.back:
			if (videoPalyCallback != null) {
				videoPalyCallback.back();
			}
			break;
		case R.id.learnover_shipin:
			if (videoPalyCallback != null) {
				videoPalyCallback.learnOver();
			}
			break;
		case R.id.pre_btn:
			if (videoPalyCallback != null) {
				videoPalyCallback.pre();
			}
			break;
		case R.id.play_btn:
			if (videoPalyCallback != null) {
				videoPalyCallback.startOrPaused();
			}
			break;
		case R.id.next_btn:
			if (videoPalyCallback != null) {
				videoPalyCallback.next();
			}
			break;
		}
	}

	/**
	 * 控制显示和隐藏
	 * 
	 * @param isShow
	 */
	public void setShow(boolean isShow,int type) {
		// Type 0 never touches the textView1 and textView2 labels, while any other type shows and
		// hides them with the rest. On hiding, the learn-over label is only changed when the flag
		// is true, because with the flag false the show branch has already hidden it.
		if(type==0){
			if (isShow ) {
				mController.setVisibility(View.VISIBLE);
				back.setVisibility(View.VISIBLE);
				textViewTitle.setVisibility(View.VISIBLE);
				if (isShowLearnOVer)
				{
					textViewLearnOver.setVisibility(View.VISIBLE);
				}
				else {
					// Type 0 uses INVISIBLE here, which keeps the label's space, while the other
					// branch uses GONE.
					textViewLearnOver.setVisibility(View.INVISIBLE);
				}
				
				
			} else {
				mController.setVisibility(View.INVISIBLE);
				back.setVisibility(View.INVISIBLE);
				textViewTitle.setVisibility(View.INVISIBLE);
				if (isShowLearnOVer)
				{
					textViewLearnOver.setVisibility(View.GONE);
				}

			}
		}
		else {
			if (isShow ) {
				mController.setVisibility(View.VISIBLE);
				back.setVisibility(View.VISIBLE);
				textViewTitle.setVisibility(View.VISIBLE);
				chongXinBoFang.setVisibility(View.VISIBLE);
				tuiChuBoFnag.setVisibility(View.VISIBLE);
				if (isShowLearnOVer)
				{
					textViewLearnOver.setVisibility(View.VISIBLE);
				}
				else {
					textViewLearnOver.setVisibility(View.GONE);
				}
				
			} else {
				mController.setVisibility(View.INVISIBLE);
				back.setVisibility(View.INVISIBLE);
				textViewTitle.setVisibility(View.INVISIBLE);
				chongXinBoFang.setVisibility(View.INVISIBLE);
				tuiChuBoFnag.setVisibility(View.INVISIBLE);
				if (isShowLearnOVer)
				{
					textViewLearnOver.setVisibility(View.GONE);
				}

			}
		}
		
		
	}

	public SeekBar getSeekBar() {
		return mProgress;
	}

	
	

	/**
	 * 设置拖动条不可编辑
	 */
	public void setSeekBar() {
		// Only blocks user dragging; updateDate can still move the progress.
		mProgress.setEnabled(false);
	}

	public TextView getCurrentPosition() {
		return mCurrPostion;
	}

	/**
	 * 
	 * 设置进度条监听器
	 * 
	 * @param osbc1
	 */
	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener osbc1) {
		mProgress.setOnSeekBarChangeListener(osbc1);
	}

	/**
	 * 传入秒数，按 时:分:秒（不足一小时为 分:秒）的格式显示，
	 * 不足两位时用0填充，如 01:10:56
	 * @param textView
	 * @param second
	 */
	public void updateTextViewWithTimeFormat(TextView textView, int second) {
		// Splits whole seconds into parts, e.g. 3725 gives hh=1, mm=2, ss=5 and shows "01:02:05",
		// while 125 gives hh=0 and shows "02:05".
		int hh = second / 3600;
		int mm = (second % 3600) / 60;
		int ss = second % 60;
		String strTemp = null;
		if (0 != hh) {
			strTemp = String.format("%02d:%02d:%02d", hh, mm, ss);
		} else {
			strTemp = String.format("%02d:%02d", mm, ss);
		}

		textView.setText(strTemp);
	}

	/**
	 * 设置播放打开按钮
	 * 
	 * @param isStart
	 *            ,ture is start
	 */
	public void setStartOrPaused(boolean isStart) {
		// true selects the play_btn_style drawable and false selects pause_btn_style.
		if (isStart) {
			this.mPlaybtn.setImageResource(R.drawable.play_btn_style);
		} else {
			this.mPlaybtn.setImageResource(R.drawable.pause_btn_style);
		}
	}

	/**
	 * Both values go through the seconds formatter and also become the seek bar range, so the bar
	 * counts in the same units. The max is set before the progress so a new position is not
	 * clamped against an older, smaller max.
	 */
	public void updateDate(int currPosition, int duration) {
		updateTextViewWithTimeFormat(this.mCurrPostion, currPosition);
		updateTextViewWithTimeFormat(this.mDuration, duration);
		mProgress.setMax(duration);
		mProgress.setProgress(currPosition);

	}

	public void setVideoPalyCallback(VideoPalyCallback videoPalyCallback) {
		this.videoPalyCallback = videoPalyCallback;
	}
	/**
	 * Changes only the label; the title field keeps the value given to the constructor.
	 */
	public void setTitleTextView(String title){
		if (textViewTitle!=null)
		{
			textViewTitle.setText(title);
		}
	}
	
}
