/*
 * Plays one video in a BVideoView under a control overlay from VideoManager, moves through a
 * course's video list, and reports watch time and completion through AppContext. onCreate picks
 * one of three sources from the intent extras, resolves the URI into mVideoSource and builds the
 * views. onResume then posts EVENT_PLAY to a background HandlerThread, which waits on SYNC_Playing
 * until the player is idle before starting it. Player callbacks move mPlayerStatus between idle,
 * preparing and prepared and wake that waiting thread. A polling thread feeds position updates to
 * mUIHandler, and once playback is prepared a Timer task sends a time report each time playback
 * gets 60 position units past its last mark.
 */
package com.elberio.cfeduplatform.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.baidu.cyberplayer.sdk.BVideoView;
import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.entity.CourseStudyEntity;
import com.elberio.cfeduplatform.entity.MoocLearnOver;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class VideoPlayingNewActivity extends BaseActivity implements BVideoView.OnPreparedListener,
		BVideoView.OnCompletionListener, BVideoView.OnErrorListener,
		BVideoView.OnInfoListener, BVideoView.OnPlayingBufferCacheListener,
		VideoManager.VideoPalyCallback {

	private static final String POWER_LOCK = "VideoViewPlayingActivity";
	private RelativeLayout videoviewcor;
	private RelativeLayout videoviewholder;
	private AsyncTask<Void, Void, Message> learnOver;
	private VideoManager videoManager;
	/**
	 * Whether the control overlay is showing; setShow flips it and the position updates can only
	 * turn it off.
	 */
	private boolean isShow = true;
	/**
	 * Counts position-update messages since the last user action; at 20 (about four seconds of 200
	 * ms polling) the overlay hides itself.
	 */
	private int count = 0;
	private String[] title;
	private String[] passState;
	private Timer timer;
	private AppContext appContextp;
	private String vid;
	private int cid;
	private int pid;
	private int order;
	private String[] data;
	private VideoType videoType;
	private String mVideoSource = null;
	/**
	 * Position saved in onPause and applied by the next EVENT_PLAY, which then clears it so a
	 * later replay starts from the beginning.
	 */
	private int mLastPos = 0;
	/**
	 * Goes IDLE to PREPARING in EVENT_PLAY, to PREPARED in onPrepared, and back to IDLE in
	 * onCompletion or onError.
	 */
	private PLAYER_STATUS mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
	private BVideoView mVV = null;
	private Uri uriPath;
	/**
	 * Monitor shared by the play thread, which waits on it, and the completion and error
	 * callbacks, which notify it.
	 */
	private final Object SYNC_Playing = new Object();
	private PowerManager.WakeLock mWakeLock = null;
	private boolean mIsHwDecode = false;
	private HandlerThread mHandlerThread;
	private EventHandler mEventHandler;
	/**
	 * EVENT_PLAY goes to mEventHandler; the UI_ values go to mUIHandler, so the overlap of 0 to 3
	 * between the two sets never collides.
	 */
	private final int EVENT_PLAY = 0;
	private final int UI_EVENT_UPDATE_CURRPOSITION = 1;
	private final int UI_EVENT_UPDATE_CURRPOSITION_CHONG = 2;
	private final int UI_EVENT_UPDATE_CURRPOSITION_OVER = 3;
	private String singleTitle = "";
	/**
	 * preTime is the position of the last report mark, fuZhu1 the position seen one tick earlier,
	 * and leiJiFuZhu the ticks counted since the last report.
	 */
	private long preTime = 0;
	private long fuZhu1 = 0;
	private long leiJiFuZhu = 0;
	private boolean isFuZhuFlag = true;
	private GestureDetector mGestureDetector;
	/**
	 * Set from the pass state of the opened position; while false, seek-bar dragging and
	 * horizontal swipes can seek.
	 */
	private boolean isCanKuaiJin = false;
	private boolean isOver = false;
	private Thread uiThread;
	/**
	 * True after playback reaches its end; it stops the polling thread from posting updates and
	 * keeps single taps from hiding the end controls.
	 */
	private boolean isBoFangOver = false;
	private boolean isClickPre = false;
	private boolean isShowLearnOver=false;

	private enum VideoType {
		VIDEOTYPE_SHIPINGLIEBIAO, VIDEOTYPE_MOOCORFREECOURSE, VIDEOTYPE_OTHER
	}

	private enum PLAYER_STATUS {
		PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED
	}

	/**
	 * Runs on mHandlerThread, so the blocking wait below never stalls the UI thread.
	 */
	class EventHandler extends Handler {
		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVENT_PLAY:
				// This blocks the handler thread until onCompletion or onError calls notify. Every
				// path that posts EVENT_PLAY while not idle must therefore stop playback first, or
				// this thread waits forever.
				// wait for playing stop
				synchronized (SYNC_Playing) {
					if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
						try {
							SYNC_Playing.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// mVideoSource 可以是本地视频文件的绝对路径，也可以是 http/https 或 rtsp 地址
				mVV.setVideoPath(mVideoSource);
				// Seeks to the saved position after setting the path and before start, so a
				// resumed video continues where onPause left it.
				if (mLastPos > 0) {
					mVV.seekTo(mLastPos);
					mLastPos = 0;
				}
				mVV.showCacheInfo(true);
				mVV.start();
				mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;
				break;

			default:
				break;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_palying_new);
		appContextp = (AppContext) getApplicationContext();
		// 使用 WakeLock 对象，可以使Activity在没有执行完全或跳转至别的Activity之前都保持唤醒状态
		PowerManager pm = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		// Acquired in onResume and released in onPause and onDestroy, so the screen stays on only
		// while the activity is in front.
		mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, POWER_LOCK);
		// 识别滑屏事件
		mGestureDetector = new GestureDetector(this,
				new VedioPlayGestureControl(this));
		// 初始化HandlerThread 播放视频耗时，使用另外一个子线程来处理
		mHandlerThread = new HandlerThread("event handler thread",
				Process.THREAD_PRIORITY_BACKGROUND);
		// The thread must be started before its Looper is read, or the handler would get a null
		// looper.
		mHandlerThread.start();
		mEventHandler = new EventHandler(mHandlerThread.getLooper());
		
		Bundle bun = getIntent().getExtras();
		if (bun != null) {
			// Extras without the key come from the video list: arrays of sources, titles and pass
			// states indexed by order.
			if (!bun.containsKey("titlemooc")) {
				videoType = VideoType.VIDEOTYPE_SHIPINGLIEBIAO;
				data = bun.getStringArray("data");// 数据源
				order = bun.getInt("order");// 位置
				pid = bun.getInt("pid");
				cid = bun.getInt("cid");
				vid = bun.getString("vid");
				title = bun.getStringArray("title");
				passState = bun.getStringArray("pass");// 通过状态
				int position = bun.getInt("position");
				// A position outside the pass-state array leaves seeking enabled, the field's
				// default.
				if (position >= 0 && position <= passState.length - 1) {
					String pass = passState[position];
					if ("1".equals(pass)) {
						isCanKuaiJin = false;
					} else {
						isCanKuaiJin = true;
					}
				}
				// prePosition tracks the list entry now playing, used by pre, next and the title
				// lookup in initUI.
				prePosition = order;
				initDataOnLine(
						Util.getstrPrefarence(this, "Uid", ""),
						Util.getstrPrefarence(this, "jid", ""), cid + "",
						pid + "", vid, false, false);
				uriPath = Uri.parse(data[order]);
			} else {
				isShowLearnOver=true;
				videoType = VideoType.VIDEOTYPE_MOOCORFREECOURSE;// 免费课程或者在线网校
				singleTitle = bun.getString("titlemooc");
				// The MOOC or free-course path plays the URI from the intent data and asks
				// VideoManager to offer the learn-over action.
				uriPath = getIntent().getData();
				pid = bun.getInt("pid");
				cid = bun.getInt("cid");
				vid = bun.getString("vid");
				getFreeStartTime(appContextp, vid, pid + "", cid + "");
			}
		} else {
			videoType = VideoType.VIDEOTYPE_OTHER;// 其他方式过来
			uriPath = getIntent().getData();
		}
		// With no URI mVideoSource stays null until one is set.
		if (uriPath != null) {
			getPath(uriPath);
		}
		initUI();
		// initUI leaves mVV null only when the player constructor threw, so the activity closes
		// instead of working with no player.
		if (mVV == null) {
			finish();
			return;
		}
		registerCallbackForControl();
		// Polls every 200 ms until onDestroy sets isOver, asking the UI thread to refresh the
		// position display.
		uiThread = new Thread(new Runnable() {

			@Override
			public void run() {
				while (!isOver) {
					if (!isBoFangOver) {
						// Reads the handler into a local once, since onDestroy may null the field
						// between the check and the send.
						Handler uiHandler = mUIHandler;
						if (uiHandler!=null) {
							uiHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
							
						}
					}
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		uiThread.start();
	}

	private void initUI() {
		videoviewholder = (RelativeLayout) findViewById(R.id.videoviewholder);
		videoviewcor = (RelativeLayout) findViewById(R.id.videoviewcor);
		// A NullPointerException here is treated as the player plugin being absent; the toast asks
		// the user to install it from the video course.
		try {
			mVV = new BVideoView(this);
		} catch (NullPointerException e) {
			ToastUtil.getInstance(getApplication()).showToast(
					"请进入视频课程安装插件后再试");
			return;
		}
		switch (videoType) {
		case VIDEOTYPE_SHIPINGLIEBIAO:
			singleTitle = title[prePosition];
			break;
		default:
			break;
		}
		videoManager = new VideoManager(this, singleTitle,
				isShowLearnOver);
		videoManager.setVideoPalyCallback(this);
		videoviewholder.addView(mVV);
		videoviewcor.addView(videoManager.getView());
		mVV.setOnPreparedListener(this);
		mVV.setOnCompletionListener(this);
		mVV.setOnErrorListener(this);
		mVV.setOnInfoListener(this);
		// 0：硬解码，1：软解码
		mVV.setDecodeMode(mIsHwDecode ? 0 : 1);
	}

	private void registerCallbackForControl() {
		// When seeking is allowed the seek bar gets osbc1; otherwise VideoManager.setSeekBar is
		// called in its place.
		if (!isCanKuaiJin) {
			videoManager.setOnSeekBarChangeListener(osbc1);
		} else {
			videoManager.setSeekBar();
		}
	}

	private SeekBar.OnSeekBarChangeListener osbc1 = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			videoManager.updateTextViewWithTimeFormat(
					videoManager.getCurrentPosition(), progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Stops pending position refreshes while the thumb is held, so they do not pull the
			// bar back under the finger.
			mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int iseekPos = seekBar.getProgress();
			// The seek-bar progress is passed straight to seekTo, so its scale must match the
			// player's position units.
			mVV.seekTo(iseekPos);
			mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Only a prepared player has a meaningful position; stopping while preparing loses nothing
		// to resume.
		if (mPlayerStatus == PLAYER_STATUS.PLAYER_PREPARED) {
			mLastPos = mVV.getCurrentPosition();
		}
		if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
			// The completion message from this stop only clears the end-of-playback flag.
			isClickPre = true;
			mVV.stopPlayback();
		}
		if (null != mWakeLock && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (null != mWakeLock && (!mWakeLock.isHeld())) {
			mWakeLock.acquire();
		}
		// Posted on every resume, including the first, so playback always starts from here rather
		// than from onCreate.
		mEventHandler.sendEmptyMessage(EVENT_PLAY);// 播放视频
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != mWakeLock && (mWakeLock.isHeld())) {
			mWakeLock.release();
		}
		// Quitting the looper drops any queued EVENT_PLAY.
		mHandlerThread.quit();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Ends the study-time loop, which a cancelled timer does not stop.
		isFuZhuFlag = false;
		if (mUIHandler != null) {
			mUIHandler = null;
		}
		isOver = true;
		if (uiThread != null) {
			uiThread = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Does not call super, so leaving always goes through submitResult and may return a result
		// to the caller.
		submitResult();
	}

	@Override
	public boolean onInfo(int what, int extra) {
		return true;
	}

	@Override
	public void onPlayingBufferCache(int percent) {
		// 卡顿影响因子 卡顿程度 暂留
	}

	@Override
	public boolean onError(int what, int extra) {
		// 发生错误，关闭定时器
		try {
			// Setting idle and notifying lets a play request waiting on SYNC_Playing go ahead
			// after a failed video.
			synchronized (SYNC_Playing) {
				mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
				SYNC_Playing.notify();
			}

			mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	@Override
	public void onCompletion() {
		// 播放完毕，唤醒等待的播放线程并通知界面
		synchronized (SYNC_Playing) {
			mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
			SYNC_Playing.notify();
		}
		// Stops the polling thread from refreshing the position once the video has ended.
		isBoFangOver = true;
		try {
			mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION_OVER);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPrepared() {
		mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARED;
		// Refreshes the display at once instead of waiting for the next 200 ms poll.
		mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
		// Playing has begun: each minute watched is submitted as study time.
		startTime();
	}

	Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UI_EVENT_UPDATE_CURRPOSITION:
				// 获取当前视频观看进度
				if (videoManager != null) {
					// Each poll pushes current position and duration to the overlay.
					videoManager.updateDate(mVV.getCurrentPosition(), mVV.getDuration());
				}
				count++;
				// isShow is set false here whatever its value, so this only hides; after hiding,
				// count keeps restarting but nothing changes until setShow.
				if (count >= 20) {
					count = 0;
					if (videoManager != null) {
						if (isShow) {
							isShow = isShow ? false : true;
							videoManager.setShow(isShow, 0);
						}
					}
				}
				break;
			case UI_EVENT_UPDATE_CURRPOSITION_CHONG:
				// Hides the overlay in mode 1 after a new start or replay.
				videoManager.setShow(false, 1);
				break;
			case UI_EVENT_UPDATE_CURRPOSITION_OVER:
				// The first completion message after a stop by startNew or onPause only clears the
				// flag and turns position updates back on. Otherwise the end-of-playback controls
				// are shown.
				if (isClickPre) {
					isClickPre = false;
					isBoFangOver=false;
				}else{
					videoManager.setShow(true, 1);
				}
				break;
			default:
				break;
			}
		}
	};

	private int prePosition = 0;

	@Override
	public void pre() {
		if (!isShow) {
			setShow();
		}
		switch (videoType) {
		case VIDEOTYPE_SHIPINGLIEBIAO:
			// prePosition past the end means no entry is playing, so stepping back is refused.
			if (prePosition > passState.length - 1) {
				ToastUtil.getInstance(this).showToast("没有可以播放的视频了！");
				return;
			}
			if (prePosition < 0) {
				ToastUtil.getInstance(this).showToast("已经是最新的一个视频了！");
				return;
			} else {
				// Steps back first and checks after; from 0 it reaches -1, is restored to 0 and
				// the toast says this is already the latest video.
				prePosition--;
			}
			if (prePosition >= 0) {
				uriPath = Uri.parse(data[prePosition]);
				if (uriPath != null) {
					getPath(uriPath);
				}
				videoManager.setTitleTextView(title[prePosition]);
				startNew();
			}else{
				// 已是第一个视频，保持当前位置
				prePosition++;
				ToastUtil.getInstance(this).showToast("已经是最新的一个视频了！");
				return;
			}
			break;
		case VIDEOTYPE_MOOCORFREECOURSE:
			// Single-source types have nothing earlier, so pre restarts the same mVideoSource.
			startNew();
			break;
		case VIDEOTYPE_OTHER:
			startNew();
			break;
		default:
			break;
		}
	}

	@Override
	public void next() {
		if (!isShow) {
			setShow();
		}
		switch (videoType) {
		case VIDEOTYPE_SHIPINGLIEBIAO:
			if (prePosition > passState.length - 1) {
				ToastUtil.getInstance(this).showToast("没有可以播放的视频了！");
				return;
			}
			// Moving forward needs the current entry's pass state to be "1"; any other value shows
			// the not-passed toast.
			if ("1".equals(passState[prePosition])) {
				prePosition++;
				if (prePosition <= passState.length - 1) {
					uriPath = Uri.parse(data[prePosition]);
					if (uriPath != null) {
						getPath(uriPath);
					}
					videoManager.setTitleTextView(title[prePosition]);
					startNew();
				} else {
					// From the last entry, e.g. length 3 and index 2 moving to 3, the index is
					// restored and the same not-passed toast is shown.
					prePosition--;
					ToastUtil.getInstance(this).showToast("本节未通过考核！");
				}

			} else {
				ToastUtil.getInstance(this).showToast("本节未通过考核！");
			}
			
			break;
		case VIDEOTYPE_MOOCORFREECOURSE:
			ToastUtil.getInstance(this).showToast("没有可以播放的视频了！");
			break;
		case VIDEOTYPE_OTHER:
			ToastUtil.getInstance(this).showToast("没有可以播放的视频了！");
			break;
		default:
			break;
		}
	}

	@Override
	public void startOrPaused() {
		// Pauses or resumes, then reads isPlaying back so the play button shows the player's real
		// state.
		if (mVV.isPlaying()) {
			mVV.pause();
		} else {
			mVV.resume();
		}
		videoManager.setStartOrPaused(mVV.isPlaying());
		if (!isShow) {
			setShow();
		}
	}

	@Override
	public void back() {
		submitResult();
	}

	@Override
	public void chongXin() {
		// Replays the current source: stop, drop any queued play request so only one is waiting,
		// then queue a fresh one.
		if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
			mVV.stopPlayback();
		}
		if (mEventHandler.hasMessages(EVENT_PLAY)) {
			mEventHandler.removeMessages(EVENT_PLAY);
		}
		mEventHandler.sendEmptyMessage(EVENT_PLAY);
		count = 0;
		isBoFangOver=false;
		mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION_CHONG);
		if (!isShow) {
			setShow();
		}

	}

	@Override
	public void tuiChu() {
		submitResult();
	}

	@Override
	public void learnOver() {
		submitLearnOver(cid + "", pid + "", vid,
				Util.getstrPrefarence(this, "Uid", ""),
				Util.getstrPrefarence(this, "jid", ""), true, false);
	}

	private void submitLearnOver(final String cid, final String pid,
			final String vid, final String uid, final String jid,
			final boolean isRefresh, final boolean isReadDB) {
		// Kept in a field so onPostExecute can check whether it was cancelled.
		learnOver = new AsyncTask<Void, Void, Message>() {
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				try {
					MoocLearnOver learnOver;
					learnOver = appContextp
							.submitLearnOver(appContextp, cid, pid, vid, uid,
									jid, isReadDB, isRefresh, mHandlers);
					msg.what = 1;
					msg.obj = learnOver;
				} catch (Exception e) {
					msg.what = -1;
					msg.obj = e;
				}
				return msg;
			}

			@Override
			protected void onPostExecute(Message msg) {
				// A cancelled task does nothing; an exception from the submit shows the failure
				// toast.
				if (learnOver != null && learnOver.isCancelled()) {
				} else {
					if (msg.what == -1) {
						ToastUtil.getInstance(VideoPlayingNewActivity.this).showToast(
								"操作失败！");
					} else {
						MoocLearnOver learnOver = (MoocLearnOver) msg.obj;
						String message = learnOver.getMessage();
						// Only the exact success text from the server closes the activity; any
						// other message shows the failure toast.
						if ("修改成功！".equals(message)) {
							submitResult();
						} else {
							ToastUtil.getInstance(VideoPlayingNewActivity.this).showToast(
									"操作失败！");
						}
					}
				}
			}
		};
		learnOver.execute();
	}

	/**
	 * Passed to AppContext.submitLearnOver; what 100 shows is network unavailable, what 1 shows is
	 * an unstable connection.
	 */
	Handler mHandlers = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 100:
				Util.showMsg(VideoPlayingNewActivity.this, "网络不可用");
				break;
			case 1:
				ToastUtil.getInstance(VideoPlayingNewActivity.this).showToast(
						"当前网络不稳定，请重新连接！");
				break;
			default:
				break;
			}

		}
	};

	private void submitResult() {
		// An empty or null study log id closes the activity with no result; otherwise result code
		// 2110 carries the id back.
		String id = getStudyLogId();
		if (id != null && !"".equals(id)) {
			Intent intent = new Intent();
			intent.putExtra("id", getStudyLogId());
			setResult(2110, intent);
			finish();
		} else {
			finish();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// All touches go to the gesture detector, which handles taps and swipes for the whole
		// screen.
		return mGestureDetector.onTouchEvent(event);
	}

	class VedioPlayGestureControl extends
			GestureDetector.SimpleOnGestureListener {
		private Context context;
		private int screenWidth = 0;
		private int screenHeight = 0;

		public VedioPlayGestureControl(Context context) {
			this.context = context;
			screenWidth = ScreenUtils.getScreenWidth(context);
			screenHeight = ScreenUtils.getScreenHeight(context);
		}

		private FillpingKind curOperationKind;

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			count = 0;
			double moveDistance = getDistanceBetweenTwoPoint(e1.getX(),
					e1.getY(), e2.getX(), e2.getY());
			// A swipe is classified while it is within 50 px of its start point, then acted on
			// once it passes that; for example a move of (30, 40) is exactly 50 and still only
			// classifies.
			int maxMoveDistance = 50;
			if (moveDistance <= maxMoveDistance) {
				// More horizontal than vertical means seeking; otherwise the left half of the
				// screen means volume and the right half brightness.
				if (Math.abs(e1.getX() - e2.getX())
						- Math.abs(e1.getY() - e2.getY()) > 0) {
					curOperationKind = FillpingKind.EN_DURATION;
				} else if (e1.getX() < screenWidth / 2) {
					curOperationKind = FillpingKind.EN_VOLUME;
				} else if (e1.getX() >= screenWidth / 2) {
					curOperationKind = FillpingKind.EN_BRITNESS;
				}
			} else {
				if (curOperationKind != null) {
					// Only the seek kind has an action; volume and brightness swipes are
					// classified but change nothing.
					switch (curOperationKind) {
					case EN_DURATION:
						if (!isCanKuaiJin) {
							int progress = videoManager.getSeekBar()
									.getProgress();
							// distanceX is the previous X minus the current X, so a positive value
							// is a leftward move and steps back 10.
							if (distanceX > 0) {
								progress -= 10;
							} else {
								progress += 10;
							}
							// SeekBar clamps progress to its range, so seekTo is given the clamped
							// value read back rather than the raw sum.
							videoManager.getSeekBar().setProgress(progress);
							mVV.seekTo(videoManager.getSeekBar().getProgress());
							mUIHandler
									.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
							videoManager
									.updateTextViewWithTimeFormat(videoManager
											.getCurrentPosition(), videoManager
											.getSeekBar().getProgress());
						}
						break;

					default:
						break;
					}
				}
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (mVV.isPlaying()) {
				mVV.pause();
			} else {
				mVV.resume();
			}
			videoManager.setStartOrPaused(mVV.isPlaying());
			if (!isShow) {
				setShow();
			}
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// After the end of playback the end controls stay up and a single tap does not toggle
			// them.
			if (!isBoFangOver) {
				setShow();
			}
			return super.onSingleTapConfirmed(e);
		}

		public double getDistanceBetweenTwoPoint(float p1x, float p1y,
				float p2x, float p2y) {
			// Euclidean distance between the two points.
			return Math.sqrt(Math.pow(p1x - p2x, 2)
					+ Math.pow(p1y - p2y, 2));
		}
	}

	private enum FillpingKind {
		EN_VOLUME, EN_BRITNESS, EN_DURATION
	}

	private void startNew() {
		// Read before stopping, since stopPlayback leads to onCompletion setting the status idle.
		boolean switching = mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE;
		if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
			mVV.stopPlayback();
		}
		// Dropping a queued request keeps only one EVENT_PLAY waiting, as each blocks the play
		// thread until the player is idle.
		if (mEventHandler.hasMessages(EVENT_PLAY)) {
			mEventHandler.removeMessages(EVENT_PLAY);
		}
		mEventHandler.sendEmptyMessage(EVENT_PLAY);
		count = 0;
		isBoFangOver=false;
		// When a video was stopped here, marks that the next completion message comes from this
		// stop and not from the end of the new video.
		isClickPre=switching;
		mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION_CHONG);
	}

	private void setShow() {
		count = 0;
		isShow = isShow ? false : true;
		videoManager.setShow(isShow, 0);
	}

	private void initDataOnLine(final String uid, final String jid,
			final String cid, final String pid, final String vid,
			final boolean isReadDb, final boolean isRefresh) {
		// Fetches the course study record; an empty course shows the server message and closes,
		// otherwise the study start time is requested.
		new AsyncTask<Void, Void, Message>() {
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				CourseStudyEntity surveyentity = appContextp.getCourseStudy(
						appContextp, uid, jid, cid, pid, vid, isReadDb,
						isRefresh, baseHandler);
				msg.obj = surveyentity;
				return msg;
			}

			@Override
			protected void onPostExecute(Message msg) {
				CourseStudyEntity surveyentity = (CourseStudyEntity) msg.obj;
				if (surveyentity != null) {
					String course = surveyentity.getCourse();
					// The null check comes second but "".equals(null) is false, so a null course
					// still reaches it and closes the activity.
					if ("".equals(course) || course == null) {
						ToastUtil.getInstance(VideoPlayingNewActivity.this).showToast(
								surveyentity.getMessage());
						submitResult();
					} else {
						getFreeStartTime(appContextp, vid, pid, cid);
					}
				}
			}
		}.execute();
	}

	/**
	 * The timer field is checked so repeated onPrepared calls start the loop only once; the task
	 * then loops every second on the timer thread instead of being rescheduled.
	 */
	private void startTime() {
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					while (isFuZhuFlag) {
						int temp = mVV.getCurrentPosition();
						// A jump of more than 5 since the last tick is taken as a seek: the mark
						// moves so the ticks already counted are kept. With mark 100, position 130
						// and 30 ticks, a seek to 400 sets the mark to 370, so 30 more units of
						// playback reach 430 and trigger a report.
						if (Math.abs(temp - fuZhu1) > 5) {
							preTime = mVV.getCurrentPosition() - leiJiFuZhu;
						}
						fuZhu1 = temp;
						// Reaching 60 past the mark sends a report and moves the mark to the
						// current position with the tick count reset.
						if ((temp - preTime) >= 60l) {
							leiJiFuZhu = 0;
							preTime = temp;
							SubTime(Util.getstrPrefarence(
									VideoPlayingNewActivity.this, "Uid", ""),
									Util.getstrPrefarence(VideoPlayingNewActivity.this,
											"jid", ""), cid + "", pid + "", vid,
									false, true);
						} else {
							leiJiFuZhu++;
						}
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}, 1000);
		}
	}

	private void SubTime(final String uid, final String jid, final String cid,
			final String pid, final String vid, final boolean isReadDb,
			final boolean isRefresh) {
		// Sends the watch-time report; any non-null answer re-resolves uriPath into mVideoSource,
		// which only affects the next play request.
		new AsyncTask<Void, Void, Message>() {
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				CourseStudyEntity surveyentity = appContextp.getTimeControl(
						appContextp, uid, jid, cid, pid, vid, isReadDb,
						isRefresh, baseHandler);
				msg.obj = surveyentity;
				return msg;
			}

			@Override
			protected void onPostExecute(Message msg) {
				CourseStudyEntity surveyentity = (CourseStudyEntity) msg.obj;
				if (surveyentity != null) {
					if (uriPath != null) {
						getPath(uriPath);
					}
				}
			}
		}.execute();
	}

	private void getPath(Uri uri) {
		String scheme = uri.getScheme();
		if (scheme != null
				&& (scheme.equals("http") || scheme.equals("https") || scheme
						.equals("rtsp"))) {
			mVideoSource = uri.toString();
		} else {
			mVideoSource = uri.getPath();
		}
	}
}
