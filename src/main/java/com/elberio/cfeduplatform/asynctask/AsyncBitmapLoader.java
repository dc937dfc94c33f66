/*
 * Loads images by checking a memory cache, then a file cache, then the network, behind one shared
 * instance. getInstance builds that instance with both caches the first time it gets a non-null
 * context. getBitmap turns .big.jpg and .middle.jpg names into .original.jpg and looks the image
 * up under a key made of path, width and height. On a miss in both caches, or when reload is set,
 * loadImgOnline fetches the image on a new thread and hands the bitmap to the main-thread handler.
 * The handler passes it to the ImageCallBack and stores it in both caches.
 */
package com.elberio.cfeduplatform.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.elberio.cfeduplatform.util.UtilBitmap;
import com.elberio.cfeduplatform.util.UtilHttp;

import java.io.IOException;
import java.io.InputStream;

//用于从网络加载图片并处理缓存

/**
 * 单例设计模式，只存在一个AsyncBitmapLoader
 * ImageMem/FileCache也只有一个
 *
 */
public class AsyncBitmapLoader {
    public static AsyncBitmapLoader instance = null;
    /**
     * Holds the context used by the file cache and by decoding; it is set on each getInstance call
     * that finds no instance, so the context from the creating call is kept.
     */
    private static Context contexts;
    private ImageMemoryCache memoryCache;
    private ImageFileCache fileCache;

    private AsyncBitmapLoader(ImageMemoryCache memoryCache, ImageFileCache fileCache) {
        this.memoryCache = memoryCache;
        this.fileCache = fileCache;
    }

    /**
     * A null context returns null without building the loader, and a later call with a real
     * context will create it.
     */
    public static AsyncBitmapLoader getInstance(Context context) {
        if (instance == null) {
            contexts = context;
            if (context != null) {
                instance = new AsyncBitmapLoader(new ImageMemoryCache(context), new ImageFileCache(context));
            }
        }
        return instance;
    }

    /**
     * Clearing instance makes the next getInstance build new caches with the context it is given;
     * any Throwable is only printed.
     */
    public void destoreAsync() {

        try {
            instance.finalize();
            instance = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    public Bitmap getBitmap(String url, ImageView imageView, ImageCallBack imageCallBack, int reqWidth, int reqHeight, boolean reload) {
        String imagePath = url;
        // For example, "a.big.jpg" has ".big.jpg" cut off and ".original.jpg" added, giving
        // "a.original.jpg", so all sizes share one cached original.
        if (url.endsWith(".big.jpg")) {
            int endIndex = imagePath.length() - ".big.jpg".length();
            imagePath = imagePath.substring(0, endIndex) + ".original.jpg";
        } else if (url.endsWith(".middle.jpg")) {
            int endIndex = imagePath.length() - ".middle.jpg".length();
            imagePath = imagePath.substring(0, endIndex) + ".original.jpg";
        }

        Bitmap bitmap = null;
        // The key appends the requested size as digits, so "a.original.jpg" at 200 by 100 is
        // cached as "a.original.jpg200100", and each size is cached on its own.
        bitmap = memoryCache.getBitmapFromCache(imagePath + reqWidth + reqHeight);

        // A recycled bitmap cannot be drawn, so it counts as a cache miss.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = fileCache.getImage(contexts, imagePath, reqWidth, reqHeight);

            if (bitmap == null || bitmap.isRecycled()) {
                loadImgOnline(imageView, imagePath, imageCallBack, reqWidth, reqHeight);
            } else {
                // A file-cache hit is promoted to memory; with reload set, the cached copy is
                // returned now and the fresh one arrives later through the callback.
                memoryCache.addBitmapToCache(imagePath + reqWidth + reqHeight, bitmap);
                if (reload) {
                    loadImgOnline(imageView, imagePath, imageCallBack, reqWidth, reqHeight);
                }
            }
        } else {
            if (reload) {
                loadImgOnline(imageView, imagePath, imageCallBack, reqWidth, reqHeight);
            }
        }
        // Null means a network load is pending and the image will only reach the caller through
        // imageCallBack.
        return bitmap;
    }

    public Bitmap loadBitmap(ImageView imageView, String imageURL, ImageCallBack imageCallBack, int reqWidth, int reqHeight, boolean reload) {
        Bitmap bitmap = getBitmap(imageURL, imageView, imageCallBack, reqWidth, reqHeight, reload);
        return bitmap;
    }

    private void loadImgOnline(final ImageView imageView,
                               final String imageURL, final ImageCallBack imageCallBack, final int reqWidth, final int reqHeight) {
        // The handler binds to the calling thread's Looper, so getBitmap must be called from a
        // thread with a Looper, normally the main thread, and the callback runs there.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // An IOException while decoding ends up here; nothing is cached and the
                    // callback is not called.
                    case -1:
                        break;
                    case 0:
                        // Paths coming from getBitmap already end in .original.jpg, so this
                        // normalization leaves them unchanged.
                        String imagePath = imageURL;
                        if (imageURL.endsWith(".big.jpg")) {
                            int endIndex = imagePath.length() - ".big.jpg".length();
                            imagePath = imagePath.substring(0, endIndex) + ".original.jpg";
                        } else if (imageURL.endsWith(".middle.jpg")) {
                            int endIndex = imagePath.length() - ".middle.jpg".length();
                            imagePath = imagePath.substring(0, endIndex) + ".original.jpg";
                        }
                        // A null decode result skips the callback and both caches.
                        if ((Bitmap) msg.obj != null) {
                            imageCallBack.imageLoad(imageView, (Bitmap) msg.obj);
                            fileCache.saveBitmap(contexts, (Bitmap) msg.obj, imagePath);
                            memoryCache.addBitmapToCache(imagePath + reqWidth + reqHeight, (Bitmap) msg.obj);
                        }
                        break;
                }
            }
        };

        // Each network load starts its own thread; the decoded bitmap goes back to the handler as
        // message 0.
        new Thread() {
            public void run() {
                InputStream bitmapIs = UtilHttp.getStreamFromURL(imageURL);
                try {
                    Bitmap bitmap = UtilBitmap.getimageFromStream(contexts, bitmapIs, reqWidth, reqHeight);
                    Message msg = handler.obtainMessage(0, bitmap);
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    Message msg = handler.obtainMessage(-1);
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    // 完成图片的异步加载还得通知相应的Activity显示该图片
    public interface ImageCallBack {
        /**
         * Called on the handler's thread with the downloaded bitmap once it has been decoded and
         * before it is cached.
         */
        void imageLoad(ImageView imageView, Bitmap bitmap);
    }
}
