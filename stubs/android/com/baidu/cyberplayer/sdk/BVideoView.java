/*
 * Stand-in for the Baidu CyberPlayer SDK, which no registry serves: the video view. It decodes
 * nothing; it keeps a play state and a position so the app's player screen runs as with a real
 * player. Positions and durations are in seconds (the app feeds them to a seek bar and formats
 * them as seconds).
 * - setVideoPath(path) loads a source (position 0; a seekTo before start sets the start point).
 * - start() opens the source: after OPEN_DELAY_MS onPrepared() is called and play begins; an
 *   empty path or a local file that does not exist gives onError(MEDIA_ERROR_UNKNOWN, 0) instead.
 *   With showCacheInfo(true) onInfo reports buffering start/end around the opening.
 * - The duration is the "duration" query parameter of the path in seconds (e.g.
 *   "http://host/a.mp4?duration=95"), else DEFAULT_DURATION (600 s); getDuration() is 0 until
 *   prepared. While playing the position advances with SystemClock.uptimeMillis(); when it
 *   reaches the duration, play stops and onCompletion() is called.
 * - pause()/resume() stop and restart the clock; stopPlayback() ends an opened source and, like
 *   the end of play, calls onCompletion().
 * Listener callbacks for prepare, errors and the end of play arrive on the main thread.
 */
package com.baidu.cyberplayer.sdk;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

public class BVideoView extends View {

	public interface OnPreparedListener {
		void onPrepared();
	}

	public interface OnCompletionListener {
		void onCompletion();
	}

	public interface OnErrorListener {
		boolean onError(int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(int what, int extra);
	}

	public interface OnPlayingBufferCacheListener {
		void onPlayingBufferCache(int percent);
	}

	private static final int DEFAULT_DURATION = 600;
	private static final long OPEN_DELAY_MS = 200;

	private enum State {
		IDLE, PREPARING, PLAYING, PAUSED, COMPLETED
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnPreparedListener onPreparedListener;
	private OnCompletionListener onCompletionListener;
	private OnErrorListener onErrorListener;
	private OnInfoListener onInfoListener;
	private String path;
	private State state = State.IDLE;
	private int duration;
	/** Position in milliseconds at clockStart (or the current one when not playing). */
	private long basePositionMs;
	private long clockStart;
	private boolean showCacheInfo;
	private int decodeMode;

	private final Runnable prepareTask = new Runnable() {
		@Override
		public void run() {
			onOpened();
		}
	};

	private final Runnable endTask = new Runnable() {
		@Override
		public void run() {
			checkEnd();
		}
	};

	public BVideoView(Context context) {
		super(context);
	}

	public BVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		onPreparedListener = l;
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		onCompletionListener = l;
	}

	public void setOnErrorListener(OnErrorListener l) {
		onErrorListener = l;
	}

	public void setOnInfoListener(OnInfoListener l) {
		onInfoListener = l;
	}

	/** 0: hardware decoding, 1: software decoding; both play the same here. */
	public synchronized void setDecodeMode(int mode) {
		decodeMode = mode;
	}

	public synchronized void showCacheInfo(boolean show) {
		showCacheInfo = show;
	}

	public synchronized void setVideoPath(String videoPath) {
		cancelTasks();
		path = videoPath;
		state = State.IDLE;
		duration = 0;
		basePositionMs = 0;
	}

	public void start() {
		boolean buffering;
		synchronized (this) {
			if (state == State.PAUSED) {
				resume();
				return;
			}
			if (state != State.IDLE && state != State.COMPLETED) {
				return;
			}
			if (state == State.COMPLETED) {
				basePositionMs = 0;
			}
			state = State.PREPARING;
			buffering = showCacheInfo;
			mainHandler.postDelayed(prepareTask, OPEN_DELAY_MS);
		}
		if (buffering) {
			postInfo(MediaPlayer.MEDIA_INFO_BUFFERING_START);
		}
	}

	private void onOpened() {
		boolean failed;
		boolean buffering;
		synchronized (this) {
			if (state != State.PREPARING) {
				return;
			}
			failed = !sourceExists(path);
			if (failed) {
				state = State.IDLE;
			} else {
				duration = durationOf(path);
				basePositionMs = Math.min(basePositionMs, duration * 1000L);
				startClock();
			}
			buffering = showCacheInfo;
		}
		if (failed) {
			if (onErrorListener != null) {
				onErrorListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
			return;
		}
		if (buffering && onInfoListener != null) {
			onInfoListener.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
		}
		if (onPreparedListener != null) {
			onPreparedListener.onPrepared();
		}
	}

	public synchronized void pause() {
		if (state == State.PLAYING) {
			basePositionMs = positionMs();
			mainHandler.removeCallbacks(endTask);
			state = State.PAUSED;
		}
	}

	public synchronized void resume() {
		if (state == State.PAUSED) {
			startClock();
		}
	}

	public void stopPlayback() {
		synchronized (this) {
			if (state == State.IDLE || state == State.COMPLETED) {
				return;
			}
			cancelTasks();
			state = State.IDLE;
			duration = 0;
			basePositionMs = 0;
		}
		if (onCompletionListener != null) {
			onCompletionListener.onCompletion();
		}
	}

	public synchronized void seekTo(int position) {
		int target = Math.max(0, position);
		if (duration > 0) {
			target = Math.min(target, duration);
		}
		basePositionMs = target * 1000L;
		if (state == State.PLAYING) {
			mainHandler.removeCallbacks(endTask);
			startClock();
		} else if (state == State.COMPLETED) {
			state = State.PAUSED;
		}
	}

	public synchronized int getCurrentPosition() {
		return (int) (positionMs() / 1000);
	}

	public synchronized int getDuration() {
		return duration;
	}

	public synchronized boolean isPlaying() {
		return state == State.PLAYING;
	}

	private long positionMs() {
		if (state != State.PLAYING) {
			return basePositionMs;
		}
		return Math.min(basePositionMs + SystemClock.uptimeMillis() - clockStart, duration * 1000L);
	}

	private void startClock() {
		clockStart = SystemClock.uptimeMillis();
		state = State.PLAYING;
		mainHandler.postDelayed(endTask, duration * 1000L - basePositionMs);
	}

	private void checkEnd() {
		synchronized (this) {
			if (state != State.PLAYING) {
				return;
			}
			if (positionMs() < duration * 1000L) {
				mainHandler.postDelayed(endTask, duration * 1000L - positionMs());
				return;
			}
			basePositionMs = duration * 1000L;
			state = State.COMPLETED;
		}
		if (onCompletionListener != null) {
			onCompletionListener.onCompletion();
		}
	}

	private void cancelTasks() {
		mainHandler.removeCallbacks(prepareTask);
		mainHandler.removeCallbacks(endTask);
	}

	private void postInfo(final int what) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (onInfoListener != null) {
					onInfoListener.onInfo(what, 0);
				}
			}
		});
	}

	/** Network sources are taken as reachable; a local path must name an existing file. */
	private static boolean sourceExists(String source) {
		if (source == null || source.length() == 0) {
			return false;
		}
		String scheme = Uri.parse(source).getScheme();
		if (scheme != null && !"file".equals(scheme)) {
			return true;
		}
		String file = scheme == null ? stripQuery(source) : Uri.parse(source).getPath();
		return file != null && new File(file).exists();
	}

	private static int durationOf(String source) {
		int q = source.indexOf('?');
		if (q >= 0) {
			for (String pair : source.substring(q + 1).split("&")) {
				if (pair.startsWith("duration=")) {
					try {
						int seconds = Integer.parseInt(pair.substring("duration=".length()));
						if (seconds > 0) {
							return seconds;
						}
					} catch (NumberFormatException e) {
						// not a number: the default applies
					}
				}
			}
		}
		return DEFAULT_DURATION;
	}

	private static String stripQuery(String source) {
		int q = source.indexOf('?');
		return q >= 0 ? source.substring(0, q) : source;
	}
}
