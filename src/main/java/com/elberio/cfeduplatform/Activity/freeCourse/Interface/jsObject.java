package com.elberio.cfeduplatform.Activity.freeCourse.Interface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.elberio.cfeduplatform.Activity.Loadimg;
import com.elberio.cfeduplatform.video.VideoPlayingNewActivity;

/**
 * 富文本WebView中的JavaScript对象(以"jsObject"注册)：点击图片查看大图，点击音视频用百度播放器播放
 */
public class jsObject {

	private Context context;

	public jsObject(Context context) {
		this.context = context;
	}

	/**
	 * 网页中点击图片：打开网络图片查看界面
	 * @param imgurl 图片地址
	 */
	@JavascriptInterface
	public void showImage(String imgurl) {
		Intent intent = new Intent(context, Loadimg.class);
		intent.putExtra("path", imgurl);
		start(intent);
	}

	/**
	 * 网页中点击音频或视频
	 * @param mediaurl 媒体地址
	 */
	@JavascriptInterface
	public void playMedia(String mediaurl) {
		playNetMediaByBCyberPlayer(mediaurl);
	}

	/**
	 * 用百度播放器(VideoPlayingNewActivity)播放网络音视频，地址作为Intent的data传入
	 * @param url 媒体地址
	 */
	public void playNetMediaByBCyberPlayer(String url) {
		Intent intent = new Intent(context, VideoPlayingNewActivity.class);
		intent.setData(Uri.parse(url));
		start(intent);
	}

	private void start(Intent intent) {
		// 非Activity的context(如Application)启动界面需要新任务栈
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
