/*
 * Renders rich-text HTML in one of two ways. The first parses it with Html.fromHtml on a worker
 * thread, fetching each image over HTTP, and posts the result to a TextView. The second configures
 * a WebView and rebuilds the HTML with Jsoup: it injects scripts and replaces audio and video
 * embeds with clickable icons that call the jsObject bridge. It then loads the page, caching the
 * rebuilt page by the view's tag. All state is static and shared across views: htmlCache, lastHtml
 * (reloaded after a load error), fileName (set when a link is intercepted and read when a download
 * starts) and the lazily fetched appContext and downloadManager.
 */
package com.elberio.cfeduplatform.util.freeCourse;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.freeCourse.Interface.jsObject;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 富文本解析工具类
 */
public class RichText {
	
	//静态对象管理html加快速度
	private static Map<String, String> htmlCache = Collections.synchronizedMap(new HashMap<String, String>());
	
    /**
     * Fetched lazily from the first context that needs a network-type check, then reused for every
     * later view.
     */
    private static AppContext appContext;
    
	/**
	 * Replaced by a new instance on each download.
	 */
	private static FileDownloadUtil downloadUtil;

	/**
	 * Looked up from the system service once and kept for all later downloads.
	 */
	private static DownloadManager downloadManager;

	/**
	 * Last page handed to a WebView, written after each load and by the background build;
	 * onReceivedError reloads it.
	 */
	private static String lastHtml;
	
	 /**
	  * Set by shouldOverrideUrlLoading and read by downloadFile, so a download takes the name from
	  * the most recently intercepted fileurl link, or "" if none was seen.
	  */
	 private static String fileName = "";
	 
	 
	/**
	 * 解析富文本
	 * @param context
	 * @param html
	 * @param richText
	 */
	public static void RichTextHtml(Context context, final String html , final TextView richText){
		// 图片要联网取，在后台解析后回到界面线程显示
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Html.fromHtml calls the ImageGetter synchronously for every img tag, so each
				// network fetch runs on this worker thread and not on the UI thread.
				final CharSequence charSequence = Html.fromHtml(html,new Html.ImageGetter() {
				    @Override public Drawable getDrawable(String source) {
				          InputStream is = null;  
			              Drawable drawable = null;
			              DefaultHttpClient client = new DefaultHttpClient();
			                try {  
			                    is = client.execute(new HttpGet(source)).getEntity().getContent();  
			                    Bitmap b = BitmapFactory.decodeStream(is);  
			                    drawable = new BitmapDrawable(b);  
			                    // Every image gets fixed 200x300 bounds, whatever its real size.
			                    drawable.setBounds(0, 0, 200, 300);  
			                } catch (Exception e) {  
			                    e.printStackTrace();  
			                } finally {
			                    if (is != null) {
			                        try { is.close(); } catch (IOException e) { e.printStackTrace(); }
			                    }
			                    client.getConnectionManager().shutdown();
			                }  
			                // Stays null when the request, stream or decode throws.
			                return drawable;  
				    }
				}, null);
				
				// Views may only be changed on the UI thread, so the parsed text is posted back to
				// the TextView.
				richText.post(new Runnable() {
					@Override
					public void run() {
						richText.setText(charSequence);
						// Without LinkMovementMethod, links in the spanned text would not react to
						// taps.
						richText.setMovementMethod(LinkMovementMethod.getInstance());
					}
				});
			}
		}).start();
	}
	
	/**
	 * 使用WebView实现
	 * @param context
	 * @param html
	 * @param richText
	 */
	public static void RichTextByWebview(final Context context, String html ,  WebView richText){
		
		try{
	   		// Callers may pass URL-encoded HTML, such as the output of Tools.encodeUTF8. If
	   		// decoding fails (for example a malformed % sequence), html is used as passed in.
	   		html = URLDecoder.decode(html,"utf-8");
	   	}catch(UnsupportedEncodingException e){
	   	   	e.printStackTrace();
	   	}catch (IllegalArgumentException e) {
	   		 System.out.println("URL非法字符异常");
	   		 e.printStackTrace();
	   	}
		
		final WebSettings webSettings = richText.getSettings();
        webSettings.setJavaScriptEnabled(true);//允许加载javascript
        richText.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        richText.setHorizontalScrollBarEnabled(false);// 设置WebView水平的滚动条是否显示	
        richText.setVerticalScrollBarEnabled(false); // 垂直
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setNeedInitialFocus(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);        
        webSettings.setDatabasePath(RootDir()+"js");
        webSettings.setAppCachePath(RootDir()+"js");
        
        
        richText.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            	
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }
       });
        
        richText.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.contains("fileurl=")) {
                    int start = url.indexOf("fileurl=")+8;
                    int end = url.indexOf("&", start);
                    String mUrl = url.substring(start, end < 0 ? url.length() : end);
                    String encodeFileName = url.substring(url.lastIndexOf("&")+1);
                    try {
                    	String decodeName = URLDecoder.decode(encodeFileName,"utf-8");
                    	if(decodeName.contains("filename=")){
                    		fileName = decodeName.substring(decodeName.lastIndexOf("=")+1);
                    	}else{
                    		fileName = mUrl.substring(mUrl.lastIndexOf("/")+1);
                    	}
						// Loads the extracted file URL in this same view. If the server answers
						// with a download, onDownloadStart picks it up using the fileName set
						// here.
						view.loadUrl(mUrl);
	                    return super.shouldOverrideUrlLoading(view, mUrl);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
                }
                // Any other link, or a fileurl link whose name fails to decode, goes to an
                // external app. Returning true keeps the WebView from loading it. NEW_TASK is
                // needed because context may not be an Activity.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }

        	@Override
        	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        		super.onReceivedError(view, errorCode, description, failingUrl);
				// Leaves the error page and redraws the last good HTML. A network type of 0 shows
				// null_http_toast, and any other value shows error_http_toast.
				view.goBack();
				view.loadDataWithBaseURL(null,lastHtml,"text/html","utf8",null);
            	if (appContext == null)
        			appContext = (AppContext) context.getApplicationContext();
        		if (appContext.getNetworkType() != 0){	
        			ToastUtil.getInstance(context).showToast(context.getString(R.string.error_http_toast));
        		}else{
        			ToastUtil.getInstance(context).showToast(context.getString(R.string.null_http_toast));
        		}
        	}
        });
        
        
        richText.setDownloadListener(new DownloadListener(){
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            	if (appContext == null)
        			appContext = (AppContext) context.getApplicationContext();
        		// Downloads start only when the network type is not 0.
        		if (appContext.getNetworkType() != 0){
        			downloadFile(context, url);
        		}else{
        			ToastUtil.getInstance(context).showToast(context.getString(R.string.null_http_toast));
        		}
            }
       }); 
        // Registered under the name that the ShowImage and PlayMedia functions injected by
        // createHtml call into.
        richText.addJavascriptInterface(new jsObject(context),"jsObject");
        
        // Pages with resource-id videos need network lookups, so they are built off the UI thread.
        // Other pages are built inline, or taken from htmlCache when the view's tag was already
        // cached. If createHtml throws, the cached branch loads "" and the untagged branch loads
        // null.
        if(html.contains("edui-faked-resource")){
        	// 按资源id取视频地址要联网，这样的html在后台合成
        	loadHtmlAsync(context,html,richText);
        }else if(richText.getTag() != null){
        	String nhtml="";
        	String key=(String) richText.getTag();
        	if(htmlCache!=null&&htmlCache.containsKey(key)){
        		nhtml=htmlCache.get(key);
        	}else{
        		try { nhtml=createHtml(context,html,richText); } catch (AppException e) {e.printStackTrace();}
        	}
        	lastHtml = nhtml;
			richText.loadDataWithBaseURL(null,nhtml,"text/html","utf8",null);
        }else{
        	String nhtml = null;
			try {
				nhtml = createHtml(context, html, richText);
			} catch (AppException e) {
				e.printStackTrace();
			}
        	lastHtml = nhtml;
			richText.loadDataWithBaseURL(null,nhtml,"text/html","utf8",null);
		}
        
        richText.setBackgroundColor(Color.parseColor("#ffffff"));
	}
	
    /**
     * 获取HTML根目录
     * @return
     */
    public final static String RootDir() {
        return "/android_asset/";
    }

    /**
     * 后台合成html后在界面线程加载
     */
    private static void loadHtmlAsync(final Context context, final String html, final WebView richText) {
        // Runs createHtml, including its blocking video-URL lookups, on a worker thread. Only the
        // load step and the lastHtml update are posted back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String nhtml = null;
                try { nhtml = createHtml(context, html, richText); } catch (AppException e) { e.printStackTrace(); }
                final String result = nhtml;
                richText.post(new Runnable() {
                    @Override
                    public void run() {
                        lastHtml = result;
                        richText.loadDataWithBaseURL(null,result,"text/html","utf8",null);
                    }
                });
            }
        }).start();
    }
	
	/**
	 * 合成html解析用于webview
	 * @param context
	 * @param html
	 * @param richText 其标签用作缓存的键
	 * @return
	 * @throws AppException 
	 */
	 private static String createHtml(final Context context, String html, WebView richText) throws AppException {
		//点击显示图片
        String functionShowImage ="function ShowImage(imgurl){jsObject.showImage(imgurl);}";
        //方法播放视频
        String functionPlayMedia ="function PlayMedia(mediaurl){jsObject.playMedia(mediaurl);}";
        String audioserver = "http://";
        // Each page-break marker becomes a bundled page-break image.
        html = html.replaceAll("_ueditor_page_break_tag_", "<p><img src=\"file://" + RootDir() + "_ueditor_page_break_tag_.png\" style=\"max-width:100%;height:auto;\"></p>");
        final Document document = Jsoup.parse(html);
        //format Html
        final Elements head = document.getElementsByTag("head");
        // Jsoup.parse always creates a head element, so get(0) exists. jQuery is loaded from
        // assets, and ShowImage and PlayMedia forward to the jsObject bridge.
        head.get(0).appendElement("script").attr("src", "file://" + RootDir() + "jquery-1.11.2.min.js");
        head.get(0).appendElement("script").attr("type", "text/javascript").appendText(functionShowImage + "\n" + functionPlayMedia);
        final Elements imgs = document.getElementsByTag("img");
        for (Element img : imgs) {
            img.attr("style", "max-width:100%;height:auto;");
            String imgsrc = img.attr("src");
            if (!img.hasAttr("a"))
                if(imgsrc.startsWith("http://")){
                	if(!imgsrc.startsWith("http://img.baidu.com/hi/")){
                		img.attr("onClick", "ShowImage('" + jsStringLiteral(imgsrc) + "')");
                	}
                }
        }
        final Elements audios = document.getElementsByTag("embed");
        for (final Element audio : audios) {
            String audiourl=null;
            if(audio.hasAttr("class")){
            	if(audio.attr("class").equalsIgnoreCase("edui-faked-music")){
                    String[] src = audio.attr("src").split("&");
                    for(String s : src){
                        if(s.startsWith("url=http://")){
                        	//组装音频链接
                            audiourl = s.substring(11);
                        }
                    }
            	}
            }
            final Element parent = audio.parent();
            audio.remove();
            if(audiourl != null){
            	 parent.appendElement("img").attr("src", "file://" + RootDir() + "audio.png").attr("onClick", "PlayMedia('"+ jsStringLiteral(audioserver + audiourl) +"')");
            }
        }
        // 按资源id获取地址的视频
        final Elements videos = document.getElementsByAttributeValue("class","edui-faked-resource");
        for(final Element video : videos){
        	//组装视频链接
        	final String width = video.attr("_width");
        	final String height = video.attr("_height");
        	final String resId = video.attr("resourceid");
        	// The sizing and id attributes are read before they are removed, and inline scripts
        	// are stripped, so only the appended icon remains.
        	video.removeAttr("style").removeAttr("class").removeAttr("resourceid").removeAttr("_width").removeAttr("_height");
        	video.getElementsByTag("script").remove();
        	if(resId!=null && !resId.isEmpty()){
        		// The lookup runs in its own thread, but join blocks until it finishes. This way
        		// the icon is appended before the document is serialised below. If the lookup
        		// throws, no icon is added.
        		Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						String videoUrl;
						try {
								videoUrl = ((AppContext) context.getApplicationContext()).getVideoUrlById(((AppContext) context.getApplicationContext()), resId, true, false);
								 video.appendElement("img").attr("src", "file://" + RootDir() + "video.png").attr("width", width)
						         .attr("height", height).attr("style", "max-width:100%;height:auto;").attr("onClick", "PlayMedia('" + jsStringLiteral(videoUrl) +"')");
						} catch (AppException e) {
							e.printStackTrace();
						}
					}
				});
        		thread.start();
        		try {
					thread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
        	}
        }
        
        // 直接带地址的视频
        final Elements videoResources = document.getElementsByAttributeValue("class", "edui-video-resource");
        // Videos that carry their address in a url attribute get the same icon with no lookup. An
        // empty url leaves the element with no icon.
        for(final Element video : videoResources){
        	//组装视频链接
            final String width = video.attr("_width");
            final String height = video.attr("_height");
            final String videoUrl = video.attr("url");
            video.removeAttr("style").removeAttr("class").removeAttr("url").removeAttr("_width").removeAttr("_height");
            final Elements scriptTag = video.getElementsByTag("script");
            for(final Element script : scriptTag){
            	script.remove();
            }
            if(videoUrl != null && ! videoUrl.isEmpty()){
            	video.appendElement("img").attr("src", "file://" + RootDir() + "video.png").attr("width", width)
                .attr("height", height).attr("style", "max-width:100%;height:auto;").attr("onClick", "PlayMedia('" + jsStringLiteral(videoUrl) +"')");
            }
        }
       
         //缓存解析出来的Html,下一次直接采用
         if(richText.getTag() != null){
        	 htmlCache.put((String)richText.getTag(),document.html());
         }
        return document.html();
    }
	 
	 /**
	  * 转义为单引号JavaScript字符串内容
	  */
	private static String jsStringLiteral(String value) {
		// Null becomes an empty string.
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| "/:.?=&%_-~+,;@#".indexOf(c) >= 0) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	 /**
	  * 具体的下载文件
	  */
	private static void downloadFile(Context context, String url) {
		 try{
			// If anything fails, including a missing DOWNLOAD_SERVICE, the user sees the
			// no-network toast.
			if(downloadManager == null){
				downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			}
			downloadUtil = new FileDownloadUtil(context, downloadManager, url);
			downloadUtil.setFileName(fileName);
			downloadUtil.executeDownloadFile(url,false);
		}catch (Exception e) {
			ToastUtil.getInstance(context).showToast(context.getString(R.string.null_http_toast));
			e.printStackTrace();
		}
    }     

}
