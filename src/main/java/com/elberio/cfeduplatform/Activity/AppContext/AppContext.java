/*
 * Acts as the Android Application object and as the shared data layer for the app's screens.
 * onCreate sets up crash reporting, the toast helper, the RongIM client and its event hooks,
 * DemoContext, the HttpApiCache in cache and the static image loader, so it must finish before any
 * other member is used. Most instance methods wrap one HttpApi call: they build a cache key from
 * their own name and arguments, choose between a cached JSON string and a fresh request, save what
 * they fetch, and parse the string with FastJsonTool or JsonUtil into an entity. getNetworkType
 * drives that choice, with 0 meaning offline, and most methods then post code 100 to the caller's
 * Handler. Some methods also post an older cached copy under their own message code first, so a
 * screen can draw before the request returns.
 */
package com.elberio.cfeduplatform.Activity.AppContext;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.elberio.cfeduplatform.Activity.ClientHttpApi.HttpApi;
import com.elberio.cfeduplatform.Activity.ClientHttpApi.HttpApiCache;
import com.elberio.cfeduplatform.Activity.DemoContext;
import com.elberio.cfeduplatform.Activity.RongCloudEvent;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.entity.AnswerDetailedEntity;
import com.elberio.cfeduplatform.entity.AnswerEntity;
import com.elberio.cfeduplatform.entity.ComlistUser;
import com.elberio.cfeduplatform.entity.CommentListEntity;
import com.elberio.cfeduplatform.entity.CourseListEntity;
import com.elberio.cfeduplatform.entity.CourseStudyEntity;
import com.elberio.cfeduplatform.entity.Curriculum;
import com.elberio.cfeduplatform.entity.DeleteDiscussEntity;
import com.elberio.cfeduplatform.entity.DoaddblocCommentEntity;
import com.elberio.cfeduplatform.entity.DosurveyEntity;
import com.elberio.cfeduplatform.entity.ExamEntity;
import com.elberio.cfeduplatform.entity.FansUser;
import com.elberio.cfeduplatform.entity.FieldPractice;
import com.elberio.cfeduplatform.entity.HuDongCoursePageEntity;
import com.elberio.cfeduplatform.entity.LearnCourseListEntity;
import com.elberio.cfeduplatform.entity.MicroblogUser;
import com.elberio.cfeduplatform.entity.MoocLearnOver;
import com.elberio.cfeduplatform.entity.MoocZiLiaoBean;
import com.elberio.cfeduplatform.entity.NoteListEntity;
import com.elberio.cfeduplatform.entity.PraisedUser;
import com.elberio.cfeduplatform.entity.ProjectGrade;
import com.elberio.cfeduplatform.entity.QuestionGetCourseEntity;
import com.elberio.cfeduplatform.entity.QuestionListEntity;
import com.elberio.cfeduplatform.entity.QuestionReplyListEntity;
import com.elberio.cfeduplatform.entity.RealdresultEntity;
import com.elberio.cfeduplatform.entity.ResultDel;
import com.elberio.cfeduplatform.entity.SimpleEntity;
import com.elberio.cfeduplatform.entity.SubDiscussEntity;
import com.elberio.cfeduplatform.entity.SubWorkResultEntity;
import com.elberio.cfeduplatform.entity.SurveyEntity;
import com.elberio.cfeduplatform.entity.SurveynActEntity;
import com.elberio.cfeduplatform.entity.TrackEntity;
import com.elberio.cfeduplatform.entity.UserInfoEntity;
import com.elberio.cfeduplatform.entity.Userinfo;
import com.elberio.cfeduplatform.entity.WeightEntity;
import com.elberio.cfeduplatform.entity.freeCourse.ExamTestlistEntity;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseBaseInfoEntity;
import com.elberio.cfeduplatform.entity.publishQuestionEntity;
import com.elberio.cfeduplatform.function.weibo.activity.ShowImageActivity;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.ImageUtils;
import com.elberio.cfeduplatform.util.JsonUtil;
import com.elberio.cfeduplatform.util.SDCardUtils;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.util.UtilDensity;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.bugly.crashreport.CrashReport;

import io.rong.imkit.RongIM;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.litepal.LitePalApplication;


/**
 * Holds two kinds of state: the static imageLoader and options, which initImageLoader sets and any
 * caller may use, and the per-instance cache, which stays null until onCreate assigns it. Every
 * caching method reads and writes that one HttpApiCache, so entries saved by one method can be
 * cleared by another that builds the same key, as Isattention and Cancelattention do for
 * GetUserInfo.
 */
public class AppContext extends LitePalApplication {


    /**
     * Codes that getNetworkType returns, 1 to 3; the value 0 has no constant and means no usable
     * network, and the methods below test only for that 0, never for these three codes.
     */
    public static final int NETTYPE_WIFI = 0x01;
    public static final int NETTYPE_CMWAP = 0x02;
    public static final int NETTYPE_CMNET = 0x03;
    /**
     * Short cache age limit passed to isReadDataCache and readObject: 60 * 60000 = 3,600,000 in
     * the cache's own unit. The long limit written as 604800000 in many methods is exactly 168
     * times this value.
     */
    public static final int CACHE_TIME = 60 * 60000;

    /**
     * Assigned in onCreate; every data method dereferences it, so none of them can run before
     * onCreate.
     */
    public HttpApiCache cache;
    public static ImageLoader imageLoader;
    public static DisplayImageOptions options;

    /**
     * Read as megabytes: initImageLoader multiplies by 1024 * 1024, so 4 gives a 4,194,304-byte
     * memory cache and diskCacheSize 50 gives 52,428,800 bytes.
     */
    private static int memoryCacheSize = 4;
    private static int diskCacheSize = 50;
    /**
     * Numerically equal to 604800000 / CACHE_TIME, the ratio between the long and short cache
     * limits the methods below pass.
     */
    public static final int BEISHU = 168;

    /**
     * Runs the startup steps in order; the cache assignment and initImageLoader come last, and
     * nothing in the earlier steps reads them.
     */
    @Override
    public void onCreate() {
        // Crash reporting starts first, so a failure in any later startup step can already be
        // reported; the third argument false leaves the library's debug mode off.
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
        try {
            // Class.forName loads and initializes AsyncTask on the main thread here, so its static
            // state is created on that thread before any background code can touch it first. A
            // missing class is only printed, and startup continues.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Builds the ToastUtil singleton from the application context, which lives as long as the
        // process, rather than from any one activity.
        ToastUtil.getInstance(getApplicationContext());
        // The storage path is stored under the preference key file_path, so other code can read
        // the same value from preferences without computing it again.
        String path = SDCardUtils.getFilePath(getApplicationContext());
        Util.saveStrPreference(getApplicationContext(), "file_path", path);

        // Sets up the RongIM messaging client with this application, then its event handler,
        // before any activity can open a conversation.
        RongIM.init(this);
        RongCloudEvent.init(this);

        DemoContext.init(this);

        // From here on the data methods can read and write entries; a call before this line would
        // meet a null cache field.
        cache = HttpApiCache.getInstance(this);


        // Fills the static imageLoader and options that setimge and other image code rely on.
        initImageLoader();


    }



    /**
     * Shows the pictures_no drawable at once, then loads zipFilePath into contentpic through the
     * shared loader with the static options. Only onLoadingComplete does any work: it scales the
     * bitmap to a 200 dp target width and caps the view at the scaled size, so a failed or
     * cancelled load leaves whatever image the options show for that case. Needs initImageLoader
     * to have set options first.
     */
    public static void setimge(final ImageView contentpic, String zipFilePath, final Context context) {
        contentpic
                .setImageBitmap(ImageUtils.drawableToBitmap(context.getResources()
                        .getDrawable(R.drawable.pictures_no)));
        // Runs before every display and passes a default configuration built from the inherited
        // static getContext().
        imageLoader.init(ImageLoaderConfiguration
                .createDefault(AppContext.getContext()));
        imageLoader.displayImage(zipFilePath, contentpic,
                AppContext.options,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri,
                                                 View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri,
                                                View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri,
                                                  View view, Bitmap loadedImage) {
                        // Target width for the scaled image, 200 dp converted to pixels for this
                        // screen by UtilDensity.
                        int imgwidth = UtilDensity.dip2px(
                                context, 200.0F);
                        // setDefaultScale writes the scaled size into m: the view reads m[0] as
                        // its maximum width and m[1] as its maximum height below.
                        int[] m = new int[2];
                        Matrix matrix = ImageUtils
                                .setDefaultScale(
                                        loadedImage,
                                        imgwidth, m);
                        // The matrix is set before the bitmap, so the scale applies from the first
                        // frame the new bitmap is drawn.
                        contentpic.setImageMatrix(matrix);
                        contentpic
                                .setImageBitmap(loadedImage);
                        contentpic.setMaxHeight(m[1]);
                        contentpic.setMaxWidth(m[0]);
                        // With adjustViewBounds on, the view resizes to keep the bitmap's aspect
                        // ratio inside the maxima just set.
                        contentpic.setAdjustViewBounds(true);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri,
                                                   View view) {

                    }

                });
    }

    /**
     * Builds the shared loader with three loading threads, an unlimited disk cache in the app's
     * cache directory, and memory and disk size limits taken from the static fields, then the
     * default display options: default_logo for an empty URI, pictures_no on failure, caching in
     * memory and on disk, and RGB_565 bitmaps, which take two bytes per pixel instead of four.
     */
    private void initImageLoader() {
        File cacheDir = StorageUtils.getCacheDirectory(this);
        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this).threadPoolSize(3)
                .diskCache(new UnlimitedDiscCache(cacheDir))
                .memoryCacheSize(memoryCacheSize * 1024 * 1024)
                .diskCacheSize(diskCacheSize * 1024 * 1024).build();

        // init must run before any displayImage call; options is built right after, so a caller
        // that reads options before this method has run gets null.
        imageLoader.init(config);
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_logo)
                .showImageOnFail(R.drawable.pictures_no).cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Stores a text draft under key; content and getContent read it back, and clena removes it.
     */
    public void savecon(String content, String key) {

        cache.saveObject(content, key);
    }

    /**
     * Puts a draft saved by savecon back into et; with no readable entry, as isReadDataCache
     * reports for age 0, the field is left as it was.
     */
    public void content(String key, EditText et) {
        if (cache.isReadDataCache(key, 0)) {
            String con = (String) cache.readObject(key, 0);
            et.setText(con);
            // Moves the cursor to the end of the restored text, e.g. to position 12 for a
            // 12-character draft, so typing continues after it.
            et.setSelection(et.length());
        }
    }

    /**
     * Same lookup as content but returns the draft; the empty string is returned when
     * isReadDataCache reports no entry, so that case never yields null.
     */
    public String getContent(String key) {
        String con = "";
        if (cache.isReadDataCache(key, 0)) {
            con = (String) cache.readObject(key, 0);
        }
        return con;
    }

    /**
     * Drops the single entry stored under key through clearAppCachezhding, the same call the
     * follow methods use for profile keys.
     */
    public void clena(String key) {

        cache.clearAppCachezhding(key);
    }

    /**
     * Returns the login response as raw JSON, or null when getNetworkType reports 0; in that case
     * no request is made and, unlike most methods here, no Handler message is sent, so a null
     * result is the caller's only sign of being offline.
     */
    public String getLoginList(AppContext ac, String userName, String passWorld)
            throws AppException {
        String strJson = null;
        if (this.getNetworkType() != 0) {
            try {
                strJson = HttpApi.login(ac, userName, passWorld);
            } catch (AppException e) {
                e.printStackTrace();
                // When login throws, the assignment never completes, so strJson is still null here
                // and the exception is always rethrown after being printed.
                if (strJson == null) {
                    throw e;
                }
            }
        }
        return strJson;
    }

    /**
     * Loads a profile and parses it with JsonUtil.Jsonuser. The key is GetUserInfo followed by
     * jid, an underscore and uid, e.g. jid 7 and uid 42 give GetUserInfo7_42; oid is not part of
     * it. Offline without isRefresh the cached copy is read; every other call requests, even
     * offline with isRefresh set. A failed request is printed and leaves the result null.
     */
    public Userinfo GetUserInfo(AppContext ac, String jid,
                                String uid, String oid, boolean isRefresh, Handler handler) {

        String strJson = null;
        Userinfo simpleEntity = null;
        String key = "GetUserInfo" + jid + "_" + uid;
        // Code 100 tells the caller's Handler there is no network; it is sent even though the
        // cached branch below may still return a profile.
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        // Only the offline-and-not-refreshing case reads the cache; an online call always goes to
        // the server, however recent the saved copy is.
        if (this.getNetworkType() == 0 && !isRefresh) {
            strJson = (String) cache.readObject(key, CACHE_TIME);

        } else {
            try {
                strJson = HttpApi.getUserIinfo(ac, jid, uid, oid);
                if (strJson != null) {
                    // This parse result is replaced by the parse after the branch, which reads the
                    // same string, so the returned object always comes from that later parse.
                    simpleEntity = JsonUtil.Jsonuser(strJson);
                    cache.saveObject(strJson, key);
                }
            } catch (AppException e) {
                e.printStackTrace();
            }
        }


        // Runs for both paths: the cached string when offline, or the fetched one; when neither
        // exists the method returns null.
        if (strJson != null) {
            simpleEntity = JsonUtil.Jsonuser(strJson);
        }



        return simpleEntity;
    }

    /**
     * Sends a follow request for otherid and returns the raw reply. With state equal to "1" it
     * also removes the GetUserInfo entry for jid and uid, so the next GetUserInfo call fetches a
     * fresh profile. Failures are printed and give null; offline sends 100 and makes no request.
     */
    public String Isattention(AppContext ac, String jid,
                              String uid, String otherid, String state, Handler handler) {
        String jsonString = null;
        // Built exactly as GetUserInfo builds its key, which is what lets the clear below reach
        // that method's cached profile.
        String key = "GetUserInfo" + jid + "_" + uid;
        if (this.getNetworkType() != 0) {
            try {
                jsonString = HttpApi.Isattention(ac, jid, uid, otherid);
                // The entry is cleared only after the request returned without throwing, so a
                // failed follow keeps the old profile in the cache.
                if ("1".equals(state)) {
                    cache.clearAppCachezhding(key);
                }
            } catch (AppException e) {
                e.printStackTrace();
            }

        } else {
            Util.msg(handler, 100, "");
        }
        return jsonString;
    }

    /**
     * Loads another user's posts with the same HttpApi.getUserIinfo request as GetUserInfo, but
     * stores them under its own key that also includes oid and reads them from the weibolist
     * array. Online it fetches when the entry is missing or older than CACHE_TIME or when
     * isRefresh is set; otherwise, including every offline call, it reads the cache.
     */
    public ArrayList<MicroblogUser> getUserIinfoList(AppContext ac, String jid,
                                                     String uid, String oid, boolean isRefresh,
                                                     Handler handler) throws AppException {
        String strJson = null;
        ArrayList<MicroblogUser> microblogUserList = null;
        String key = "getUserIinfoList" + jid + "_" + uid
                + "_" + oid;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");

        }
        if (this.getNetworkType() != 0 && (!cache.isReadDataCache(key, CACHE_TIME) || isRefresh)) {
            try {
                strJson = HttpApi.getUserIinfo(ac, jid, uid, oid);
                if (strJson != null) {
                    // The list is discarded; if this parse throws an unchecked exception, the save
                    // below is skipped, so a body the parser cannot read never reaches the cache.
                    JsonUtil.JsonMicroblogOtherUser(strJson, "weibolist");
                    cache.saveObject(strJson, key);
                }
            } catch (AppException e) {
                e.printStackTrace();
                // If the fetch itself threw, strJson is still null and the exception goes to the
                // caller; a string fetched before a later failure is kept and parsed below.
                if (strJson == null) {
                    throw e;
                }
            }
        } else {
            strJson = (String) cache.readObject(key, CACHE_TIME);
        }
        // A missing string yields an empty list rather than null, so the offline case with nothing
        // cached still gives the caller a list to iterate.
        if (strJson != null) {
            microblogUserList = JsonUtil.JsonMicroblogOtherUser(strJson,
                    "weibolist");
        } else {
            microblogUserList = new ArrayList<>();
        }

        return microblogUserList;
    }

    /**
     * Loads one page of learning-circle posts, keyed by jid, uid, type and page and read from the
     * wlist array. Offline without isRefresh it reads the cached page; every other call requests,
     * even offline with isRefresh set, and on success returns the freshly parsed list at once.
     */
    public ArrayList<MicroblogUser> getLearnCircleList(AppContext ac,
                                                       String jid, String type, String uid, String page,
                                                       String topicid, boolean isReadDb, boolean isRefresh,
                                                       Handler handler) throws AppException {

        String strJson = null;
        ArrayList<MicroblogUser> microblogUserList = null;
        String key = "getLearnCircleList" + jid + "_" + uid
                + "_" + type + "_" + page;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");

        }
        if (this.getNetworkType() == 0 && !isRefresh) {
            strJson = (String) cache.readObject(key, CACHE_TIME);
        } else {
            try {
                strJson = HttpApi.getLearnCircleList(ac, jid, type, uid,
                        page, topicid);
                if (strJson != null) {
                    // The response is cached only when this parse produced a list, so a body the
                    // parser rejects is not saved.
                    microblogUserList = JsonUtil.JsonMicroblogUser(strJson, "wlist");
                    if (microblogUserList != null) {
                        cache.saveObject(strJson, key);
                    }
                }
                // Returning here skips the parse at the end; the value is null when the server
                // sent no body or the parse gave nothing.
                return microblogUserList;
            } catch (AppException e) {
                e.printStackTrace();
                // On failure the saved page stands in for the fresh one, and only when none is
                // stored does the exception reach the caller.
                strJson = (String) cache.readObject(key, CACHE_TIME);
                if (strJson == null) {
                    throw e;
                }
            }
        }
        // Reached only from the offline read or the failure fallback; an absent string becomes an
        // empty list.
        if (strJson != null) {
            microblogUserList = JsonUtil.JsonMicroblogUser(strJson, "wlist");
        } else {
            microblogUserList = new ArrayList<>();
        }
        return microblogUserList;
    }

    /**
     * Sends an unfollow request for otherid and returns the raw reply; with type equal to "1" it
     * removes the same GetUserInfo entry that Isattention clears, so the next GetUserInfo call
     * refetches. Failures are printed and give null.
     */
    public String Cancelattention(AppContext ac, String jid,
                                  String uid, String otherid, String type, Handler handler) {
        String jsonString = null;
        String key = "GetUserInfo" + jid + "_" + uid;
        if (this.getNetworkType() != 0) {
            try {
                jsonString = HttpApi.Cancelattention(ac, jid, uid, otherid);
                if ("1".equals(type)) {
                    cache.clearAppCachezhding(key);
                }

            } catch (AppException e) {
                e.printStackTrace();
            }
        } else {
            Util.msg(handler, 100, "");
        }
        return jsonString;
    }

    /**
     * Returns the raw reply of an uncached request, or null offline or on a printed failure.
     * HttpApi.Fowusor takes uid before jid, the reverse of this method's parameter order.
     */
    public String GetFowusor(AppContext ac, String jid,
                             String uid, Handler handler) {
        String jsonString = null;
        if (this.getNetworkType() != 0) {
            try {
                jsonString = HttpApi.Fowusor(ac, uid, jid);
            } catch (AppException e) {
                e.printStackTrace();
            }
        } else {
            Util.msg(handler, 100, "");
        }
        return jsonString;
    }

    /**
     * Returns the raw JSON for one post, keyed by jid, uid, oid, wid and type. Online it fetches
     * when isRefresh is set or the entry is missing or older than CACHE_TIME; otherwise it returns
     * the cached string, which is null offline when nothing was stored. HttpApi.getWeiboIinfo
     * takes type before oid and wid.
     */
    public String getWeiboIinfoCList(AppContext ac, String jid,
                                     String uid, String oid, String wid, String type,
                                     Handler handler, boolean isRefresh) throws AppException {
        String strJson = null;
        String key = "getWeiboIinfoCList" + jid + "_" + uid
                + "_" + oid + "_" + wid + "_" + type;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");

        }
        if (this.getNetworkType() != 0 && (isRefresh || !cache.isReadDataCache(key, CACHE_TIME))) {
            try {
                strJson = HttpApi.getWeiboIinfo(ac, jid, uid, type, oid,
                        wid);
                if (strJson != null) {
                    cache.saveObject(strJson, key);
                }
            } catch (AppException e) {
                e.printStackTrace();
                // Only a fetch that threw before assigning leaves strJson null, so in that case
                // the failure always reaches the caller.
                if (strJson == null) {
                    throw e;
                }
            }
        } else {
            strJson = (String) cache.readObject(key, CACHE_TIME);
        }

        return strJson;
    }

    /**
     * Deletes post wid and returns the parsed ResultDel. When the status is "1", it passes the
     * text that every getLearnCircleList key begins with to clearAppwenjian, so the cached circle
     * pages go with the deleted post. Failures are printed and give null.
     */
    public ResultDel Delweibo(AppContext ac, String jid,
                              String uid, String wid, Handler handler) {
        ResultDel resultDel = null;
        if (this.getNetworkType() != 0) {
            try {
                String jsonString = HttpApi.DelTransmit(ac, jid, uid, wid);
                // A null or empty body leaves resultDel null; since the offline case returns null
                // too, the 100 message is what tells the two apart.
                if (jsonString != null && !jsonString.equals("")) {
                    resultDel = JSONObject.parseObject(jsonString, ResultDel.class);
                    String type = resultDel.getStatus();
                    if (type.equals("1")) {
                        cache.clearAppwenjian("getLearnCircleList");

                    }

                }
            } catch (AppException e) {
                e.printStackTrace();
            }
        } else {
            Util.msg(handler, 100, "");
        }
        return resultDel;
    }

    /**
     * Deletes comment cid under post pid and returns the parsed reply; no cache entry is cleared
     * here. A null or empty body, a printed failure or an offline call all give null.
     */
    public ResultDel DelCom(AppContext ac, String jid,
                            String uid, String cid, String pid, Handler handler) {
        ResultDel resultDel = null;
        if (this.getNetworkType() != 0) {
            try {
                String str = HttpApi.DelCom(ac, jid, uid, cid, pid);

                if (str != null && !str.equals("")) {
                    resultDel = JSONObject.parseObject(str, ResultDel.class);
                }
            } catch (AppException e) {
                e.printStackTrace();
            }
        } else {
            Util.msg(handler, 100, "");
        }
        return resultDel;
    }

    /**
     * Sends a like for parent_id and returns the raw reply; offline sends 100, and a failure is
     * printed, both giving null.
     */
    public String Dopraise(AppContext ac, String jid,
                           String uid, String parent_id, Handler handler) {
        String jsonString = null;
        if (this.getNetworkType() != 0) {
            try {
                jsonString = HttpApi.DOPRAISED(ac, jid, uid, parent_id);
            } catch (AppException e) {
                e.printStackTrace();
            }
        } else {
            Util.msg(handler, 100, "");
        }
        return jsonString;
    }

    /**
     * Loads a follow or fan list and parses it with Jsonfasn. Only an online call with isRefresh
     * set makes a request; every other call, online or offline, reads the cached string, so the
     * first load of a screen must pass isRefresh to get any data. HttpApi.getContfoll takes
     * national before oid.
     */
    public ArrayList<FansUser> getContfoltlist(AppContext ac, String jid,
                                               String uid, String oid, String national, Handler handler,
                                               boolean isRefresh) throws AppException {
        String strJson = null;
        ArrayList<FansUser> microblogUserList = null;
        String key = "getContfoltlist" + jid + "_" + uid
                + "_" + oid + "_" + national;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");

        }
        if (this.getNetworkType() != 0 && isRefresh) {
            try {
                strJson = HttpApi.getContfoll(ac, jid, uid, national, oid);
                if (strJson != null) {
                    // The list is thrown away; an unchecked exception from this parse skips the
                    // save below.
                    JsonUtil.Jsonfasn(strJson);
                    cache.saveObject(strJson, key);
                }
            } catch (AppException e) {
                e.printStackTrace();
                if (strJson == null) {
                    throw e;
                }
            }
        } else {
            strJson = (String) cache.readObject(key, CACHE_TIME);
        }
        // The final list comes from whichever string is in hand; with none, an empty list is
        // returned rather than null.
        if (strJson != null) {
            microblogUserList = JsonUtil.Jsonfasn(strJson);
        } else {
            microblogUserList = new ArrayList<>();
        }
        return microblogUserList;
    }

    /**
     * Loads the comments on post oid and parses them with JsonComlist. Offline without isRefresh
     * it reads the cache; every other call requests and saves. A missing string gives an empty
     * list.
     */
    public ArrayList<ComlistUser> getComlist(AppContext ac, String jid,
                                             String uid, String oid, Handler handler, boolean isRefresh)
            throws AppException {
        String strJson = null;
        ArrayList<ComlistUser> microblogUserList = null;
        String key = "getComlist" + jid + "_" + uid + "_"
                + oid;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");

        }
        if (this.getNetworkType() == 0 && !isRefresh) {
            strJson = (String) cache.readObject(key, CACHE_TIME);
        } else {
            try {
                strJson = HttpApi.getComlist(ac, jid, uid, oid);
                if (strJson != null) {
                    cache.saveObject(strJson, key);
                }
            } catch (AppException e) {
                e.printStackTrace();
                if (strJson == null) {
                    throw e;
                }
            }
        }
        if (strJson != null) {
            microblogUserList = JsonUtil.JsonComlist(strJson);
        } else {
            microblogUserList = new ArrayList<>();
        }
        return microblogUserList;
    }

    /**
     * Loads one page of posts that mention the user, from the list array. The branch choice
     * matches getComlist, but a successful fetch returns its parsed list at once and caches the
     * body before checking that the parse produced anything.
     */
    public ArrayList<MicroblogUser> getAtmeList(AppContext ac, String jid,
                                                String uid, String page, Handler handler, boolean isRefresh)
            throws AppException {
        String strJson = null;
        ArrayList<MicroblogUser> microblogUserList = null;
        String key = "getAtmeList" + jid + "_" + uid + "_"
                + page;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");

        }
        if (this.getNetworkType() == 0 && !isRefresh) {
            strJson = (String) cache.readObject(key, CACHE_TIME);
        } else {
            try {
                strJson = HttpApi.getAtmelist(ac, jid, uid, page);
                if (strJson != null) {
                    microblogUserList = JsonUtil.JsonMicroblogsearchUser(
                            strJson, "list");
                    cache.saveObject(strJson, key);
                }
                // Returning here means the final parse runs only for the offline cache read; a
                // successful fetch is parsed once.
                return microblogUserList;
            } catch (AppException e) {
                e.printStackTrace();
                if (strJson == null) {
                    throw e;
                }
            }
        }
        if (strJson != null) {
            microblogUserList = JsonUtil.JsonMicroblogsearchUser(strJson,
                    "list");
        } else {
            microblogUserList = new ArrayList<>();
        }
        return microblogUserList;
    }

    /**
     * Loads one page of favourited posts from the wlist array. Online it requests when isRefresh
     * is set or the entry is missing or older than CACHE_TIME, returning the fresh list at once;
     * otherwise it reads the cache, and a missing string gives an empty list.
     */
    public ArrayList<MicroblogUser> getAollectList(AppContext ac, String jid,
                                                   String uid, String page, Handler handler, boolean isRefresh)
            throws AppException {
        String strJson = null;
        ArrayList<MicroblogUser> microblogUserList = null;
        String key = "getAollectList" + jid + "_" + uid
                + "_" + page;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");

        }
        if (this.getNetworkType() != 0 && (isRefresh || !cache.isReadDataCache(key, CACHE_TIME))) {
            try {
                strJson = HttpApi.getAollectlist(ac, jid, uid, page);
                if (strJson != null) {
                    microblogUserList = JsonUtil.JsonMicroblogUser(strJson,
                            "wlist");
                    cache.saveObject(strJson, key);
                }
                return microblogUserList;
            } catch (AppException e) {
                e.printStackTrace();
                if (strJson == null) {
                    throw e;
                }
            }
        } else {
            strJson = (String) cache.readObject(key, CACHE_TIME);
        }
        if (strJson != null) {
            microblogUserList = JsonUtil.JsonMicroblogUser(strJson, "wlist");
        } else {
            microblogUserList = new ArrayList<>();
        }
        return microblogUserList;
    }

    /**
     * Adds post weibo_id to favourites and returns the raw reply. Offline sends 100 and returns
     * null; a failed request is always rethrown, because strJson cannot have been assigned when
     * the call threw.
     */
    public String getDofavorite(AppContext ac, String jid,
                                String uid, String weibo_id, Handler handler) throws AppException {
        String strJson = null;
        if (this.getNetworkType() != 0) {
            try {
                strJson = HttpApi.Dofavorite(ac, jid, uid, weibo_id);
            } catch (AppException e) {
                e.printStackTrace();

                if (strJson == null) {
                    throw e;
                }
            }
        } else {
            Util.msg(handler, 100, "");
        }
        return strJson;

    }

    /**
     * Removes post weibo_id from favourites; it follows the same offline and failure rules as
     * getDofavorite.
     */
    public String getExfavorite(AppContext ac, String jid,
                                String uid, String weibo_id, Handler handler) throws AppException {
        String strJson = null;
        if (this.getNetworkType() != 0) {
            try {
                strJson = HttpApi.Exfavorite(ac, jid, uid, weibo_id);
            } catch (AppException e) {
                e.printStackTrace();
                if (strJson == null) {
                    throw e;
                }
            }
        } else {
            Util.msg(handler, 100, "");
        }
        return strJson;

    }

    /**
     * Loads the users who liked parent_id and parses them with Jsonprise. Online it fetches when
     * isRefresh is set or the entry is missing or older than CACHE_TIME; otherwise it reads the
     * cache. A missing string gives an empty list.
     */
    public List<PraisedUser> getPraisedlist(AppContext ac, String jid,
                                            String uid, String parent_id, Handler handler, boolean isRefresh)
            throws AppException {
        String strJson = null;
        List<PraisedUser> microblogUserList = null;
        String key = "getPraisedlist" + jid + "_" + uid
                + "_" + parent_id;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");

        }
        if (this.getNetworkType() != 0 && (isRefresh || !cache.isReadDataCache(key, CACHE_TIME))) {
            try {
                strJson = HttpApi.getPraisedlist(ac, jid, uid, parent_id);
                if (strJson != null) {
                    cache.saveObject(strJson, key);
                }
            } catch (AppException e) {
                e.printStackTrace();
                if (strJson == null) {
                    throw e;
                }
            }
        } else {
            strJson = (String) cache.readObject(key, CACHE_TIME);
        }
        if (strJson != null) {
            microblogUserList = JsonUtil.Jsonprise(strJson);
        } else {
            microblogUserList = new ArrayList<>();
        }
        return microblogUserList;
    }

    /**
     * Returns the raw topic list from an uncached request; offline sends 100 and returns null, and
     * a failure always reaches the caller.
     */
    public String gettopiclist(AppContext ac, String jid,
                               String uid, Handler handler) throws AppException {
        String strJson = null;
        if (this.getNetworkType() != 0) {
            try {
                strJson = HttpApi.gettopiclist(ac, jid, uid);
            } catch (AppException e) {
                e.printStackTrace();
                if (strJson == null) {
                    throw e;
                }
            }
        } else {
            Util.msg(handler, 100, "");
        }
        return strJson;
    }

    /**
     * Makes the same HttpApi.gettopiclist request as gettopiclist; pageNo is not sent and appears
     * only in the cache key, e.g. getweibotopiclist7_42_3 for jid 7, uid 42 and page 3.
     */
    public String getweibotopiclist(AppContext ac, String jid,
                               String uid,String pageNo, Handler handler) throws AppException {
        String strJson = null;
        String key = "getweibotopiclist" + jid + "_" + uid + "_" + pageNo;
        if (this.getNetworkType() != 0) {
            try {
                strJson = HttpApi.gettopiclist(ac, jid, uid);
                if (strJson != null) {
                    cache.saveObject(strJson, key);
                }
            } catch (AppException e) {
                e.printStackTrace();
                if (strJson == null) {
                    throw e;
                }
            }
        } else {
            Util.msg(handler, 100, "");
        }
        return strJson;
    }

    /**
     * Searches posts by title and returns the raw reply. Code 100 is sent when offline, but the
     * request is made whatever the network check says, and any AppException it throws reaches the
     * caller.
     */
    public String getserachlist(AppContext ac, String jid,
                                String uid, String title, String page, String pagerows, Handler handler)
            throws AppException {
        String strJson = null;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        try {
            strJson = HttpApi.getserachlist(ac, jid, uid, title, page, pagerows);
        } catch (AppException e) {
            e.printStackTrace();
            if (strJson == null) {
                throw e;
            }
        }
        return strJson;
    }

    /**
     * Publishes a post with its text, picture data, type and mentioned users, and returns the raw
     * reply; offline sends 100 and returns null, and a failure always reaches the caller.
     */
    public String Dosaveweibao(AppContext ac, String jid,
                               String uid, String weibo_id, String content, String basepic, String type_data,
                               String at_users, Handler handler) throws AppException {

        String strJson = null;
        if (this.getNetworkType() != 0) {
            try {
                strJson = HttpApi.getDosaveweibao(ac, jid, uid, weibo_id,
                        content, basepic, type_data, at_users);
            } catch (AppException e) {
                e.printStackTrace();
                if (strJson == null) {
                    throw e;
                }
            }
        } else {
            Util.msg(handler, 100, "");
        }
        return strJson;

    }

    /**
     * Comments on post weibo_id with optional mentioned users, under the same offline and failure
     * rules as Dosaveweibao.
     */
    public String Docomment(AppContext ac, String jid,
                            String uid, String weibo_id, String content, String at_users,
                            Handler handler) throws AppException {
        String strJson = null;
        if (this.getNetworkType() != 0) {
            try {
                strJson = HttpApi.getDocomment(ac, jid, uid, weibo_id,
                        content, at_users);
            } catch (AppException e) {
                e.printStackTrace();
                if (strJson == null) {
                    throw e;
                }
            }
        } else {
            Util.msg(handler, 100, "");
        }
        return strJson;
    }

    /**
     * Asks for the count of new items since last_id_back. It takes no Handler, so offline it
     * returns null without any message; a failure always reaches the caller.
     */
    public String getCountnew(AppContext ac, String jid,
                              String uid, String last_id_back) throws AppException {
        String strJson = null;
        if (this.getNetworkType() != 0) {
            try {
                strJson = HttpApi.Countnew(ac, jid, uid, last_id_back);
            } catch (AppException e) {
                e.printStackTrace();
                if (strJson == null) {
                    throw e;
                }
            }
        }
        return strJson;
    }

    /**
     * Returns the raw post-count reply; offline sends 100 and returns null, and a failure always
     * reaches the caller.
     */
    public String getCountweibo(AppContext ac, String jid,
                                String uid, Handler handler) throws AppException {
        String strJson = null;
        if (this.getNetworkType() != 0) {
            try {
                strJson = HttpApi.Countweibo(ac, jid, uid);
            } catch (AppException e) {
                e.printStackTrace();

                if (strJson == null) {
                    throw e;
                }
            }
        } else {
            Util.msg(handler, 100, "");
        }
        return strJson;
    }

    /**
     * Loads one course list page into CourseListEntity, using the long age limit 604800000.
     * Online, a fresh cached copy is used when isReadDb is set; otherwise the list is fetched,
     * saved and parsed. Offline, the cached copy is read whatever isReadDb says. A failed request
     * reaches the caller with nothing read from the cache.
     */
    public CourseListEntity getAllCourses(AppContext ac, String uid, String jid,
                                          String page, String pagerows, String type, String ctype,
                                          String category, String planlist, boolean isReadDb, boolean isRefresh,
                                          Handler handler) throws AppException {

        CourseListEntity simpleEntity = null;
        String strJson = null;
        // Key parts are joined with underscores, e.g. jid 7, uid 42, type 1, ctype 2, page 3,
        // category 4 and planlist 5 give getAllCourses7_42_1_2_3_4_5.
        String key = "getAllCourses" + jid + "_" + uid + "_"
                + type + "_" + ctype + "_" + page + "_" + category + "_" + planlist;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0) {
            if (isReadDb && cache.isReadDataCache(key, 604800000)) {
                strJson = (String) cache.readObject(
                        key, 604800000);
            } else if (isRefresh || !isReadDb || !cache.isReadDataCache(key, 604800000)) {
                try {
                    strJson = HttpApi.getCoursesList(ac, uid, jid,
                            page, pagerows, type,
                            ctype, category, planlist);
                    if (strJson != null) {
                        cache.saveObject(strJson, key);
                    }
                } catch (AppException e) {
                    throw e;
                }
            }
        } else {
            strJson = (String) cache.readObject(key, 604800000);
        }
        if (strJson != null) {
            simpleEntity = FastJsonTool.getObject(strJson, CourseListEntity.class);
        }
        return simpleEntity;
    }

    /**
     * Loads a course's learning list for cid and pid into LearnCourseListEntity. Online, a cached
     * copy within CACHE_TIME is used when isReadDb is set, and otherwise the request runs and any
     * failure reaches the caller. Offline nothing is read, so after the 100 message the result is
     * null.
     */
    public LearnCourseListEntity learnCourseList(AppContext ac, String uid,
                                                 String jid, String cid, String pid, boolean isReadDb,
                                                 boolean isRefresh, Handler handler) throws AppException {

        LearnCourseListEntity simpleEntity = null;
        String strJson = null;
        String key = "learnCourseList" + jid + "_" + uid + "_"
                + cid + "_" + pid;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0) {
            if (isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {
                strJson = (String) cache.readObject(
                        key, CACHE_TIME);
            } else if (!isRefresh && isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {
                strJson = (String) cache.readObject(
                        key, CACHE_TIME);
            } else {
                try {
                    strJson = HttpApi.learnCourse(ac, uid, jid,
                            cid, pid);
                    if (strJson != null) {
                        cache.saveObject(strJson, key);
                    }
                } catch (AppException e) {
                    throw e;
                }
            }
        }
        if (strJson != null) {
            simpleEntity = FastJsonTool.getObject(strJson, LearnCourseListEntity.class);
        }
        return simpleEntity;
    }

    /**
     * Loads an interactive course page for cid and name. Online it fetches when isRefresh is set
     * or the entry is missing or older than CACHE_TIME; otherwise, and in every offline call, it
     * reads the cache. A failed request reaches the caller without a cache fallback.
     */
    public HuDongCoursePageEntity getHuDongCoursePage(AppContext ac, String uid,
                                                      String jid, String name, String cid, boolean isReadDb,
                                                      boolean isRefresh, Handler handler) throws AppException {

        HuDongCoursePageEntity simpleEntity = null;
        String strJson = null;
        String key = "getHuDongCoursePage" + jid + "_" + uid + "_"
                + cid + "_" + name;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0 && (isRefresh || (!cache.isReadDataCache(key, CACHE_TIME)))) {
            try {
                strJson = HttpApi.getHuDongCoursePage(ac, uid, jid,
                        name, cid);
                if (strJson != null) {
                    cache.saveObject(strJson, key);
                }
            } catch (AppException e) {
                throw e;
            }
        } else {
            strJson = (String) cache.readObject(key, CACHE_TIME);
        }
        if (strJson != null) {
            simpleEntity = FastJsonTool.getObject(strJson, HuDongCoursePageEntity.class);
        }
        return simpleEntity;
    }

    /**
     * Loads one page of course questions of a type into QuestionListEntity. Online it serves a
     * cached copy within CACHE_TIME when isReadDb is set, and otherwise fetches; a fetch failure
     * reaches the caller. Offline nothing is read and the result is null.
     */
    public QuestionListEntity getCourseQuestion(AppContext ac, String uid,
                                                String jid, String type, String page, String pagerows,
                                                boolean isReadDb, boolean isRefresh, Handler handler)
            throws AppException {

        QuestionListEntity simpleEntity = null;
        String strJson = null;
        String key = "getCourseQuestion" + jid + "_" + uid + "_"
                + type + "_" + page;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0) {

            if (isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {
                strJson = (String) cache.readObject(
                        key, CACHE_TIME);
            } else if (!isRefresh && isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {
                strJson = (String) cache.readObject(
                        key, CACHE_TIME);
            } else {
                try {
                    strJson = HttpApi.getCourseQuestion(ac, uid,
                            jid, type, page, pagerows);
                    if (strJson != null) {
                        // Only a backslash that begins no JSON escape is doubled, and that text is
                        // what goes into the cache. The pass below leaves it as it is, so the saved
                        // copy and a fresh response reach the parser in the same form.
                        if (strJson.contains("\\")) {
                            strJson = JsonUtil.escapeStrayBackslashes(strJson);
                        }
                        cache.saveObject(strJson, key);
                    }
                } catch (AppException e) {
                    throw e;
                }
            }

        }
        // A fetched body was already passed once before saving, and a cached body is stored
        // passed. This second pass changes neither, as escapes such as \" stay escapes, so the
        // parser sees the same text on both paths and any change to one replace must be made to
        // both.
        if (strJson != null) {
            if (strJson.contains("\\")) {
                strJson = JsonUtil.escapeStrayBackslashes(strJson);
            }
            simpleEntity = FastJsonTool.getObject(strJson, QuestionListEntity.class);
        }
        return simpleEntity;
    }

    /**
     * Searches questions by title and page. Online it fetches when isRefresh is set or the entry
     * is missing or older than CACHE_TIME; otherwise, and offline, it reads the cache. Bodies get
     * the same two backslash passes as getCourseQuestion.
     */
    public QuestionListEntity getWenda(AppContext ac, String uid,
                                       String jid, String title, String page, String pagerows, boolean isReadDb,
                                       boolean isRefresh, Handler handler) throws AppException {

        QuestionListEntity simpleEntity = null;
        String strJson = null;
        String key = "getWenda" + jid + "_" + uid + "_"
                + title + "_" + page;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0 && (isRefresh || !cache.isReadDataCache(key, CACHE_TIME))) {
            try {
                strJson = HttpApi.getWenda(ac, uid, jid, title, page, pagerows);
                if (strJson != null) {
                    if (strJson.contains("\\")) {
                        strJson = JsonUtil.escapeStrayBackslashes(strJson);
                    }
                    cache.saveObject(strJson, key);
                }
            } catch (AppException e) {
                // A failed request falls back to the saved page without printing; only when
                // nothing is stored does the exception reach the caller.
                strJson = (String) cache.readObject(
                        key, CACHE_TIME);
                if (strJson == null) {
                    throw e;
                }
            }

        } else {
            strJson = (String) cache.readObject(key, CACHE_TIME);
        }

        if (strJson != null) {
            if (strJson.contains("\\")) {
                strJson = JsonUtil.escapeStrayBackslashes(strJson);
            }
            simpleEntity = FastJsonTool.getObject(strJson, QuestionListEntity.class);
        }
        return simpleEntity;
    }

    public SimpleEntity deleteWenda(AppContext ac, String id, Handler handler) throws AppException {
        SimpleEntity entity = null;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        return entity;
    }

    /**
     * Loads one page of replies to question id, keyed only by id and page. Online it uses a cached
     * copy when isReadDb is set and the entry is within CACHE_TIME, otherwise it fetches and lets
     * failures reach the caller; offline the result is null. Bodies get the two backslash passes
     * described in getCourseQuestion.
     */
    public QuestionReplyListEntity getCourseQuestionDetail(AppContext ac,
                                                           String id, String page, String pagerows, boolean isReadDb,
                                                           boolean isRefresh, Handler handler) throws AppException {

        QuestionReplyListEntity simpleEntity = null;
        String strJson = null;
        String key = "getCourseQuestionDetail" + id + "_" + page;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }

        if (this.getNetworkType() != 0) {
            if (isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {
                strJson = (String) cache.readObject(
                        key, CACHE_TIME);
            } else if (!isRefresh && isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {
                strJson = (String) cache.readObject(
                        key, CACHE_TIME);
            } else {
                try {
                    strJson = HttpApi.getCourseQuestionDetail(ac, id,
                            page, pagerows);
                    if (strJson != null) {
                        if (strJson.contains("\\")) {
                            strJson = JsonUtil.escapeStrayBackslashes(strJson);
                        }
                        cache.saveObject(strJson, key);
                    }
                } catch (AppException e) {
                    throw e;
                }
            }
        }
        if (strJson != null) {
            if (strJson.contains("\\")) {
                strJson = JsonUtil.escapeStrayBackslashes(strJson);
            }
            simpleEntity = FastJsonTool.getObject(strJson, QuestionReplyListEntity.class);
        }
        return simpleEntity;
    }

    /**
     * Posts a new question and parses the reply into SimpleEntity. Offline sends 100 and returns
     * null; HttpApi exceptions are not caught, and a null reply gives null.
     */
    public SimpleEntity submitCourseQuestion(AppContext ac, String jid,
                                             String cid, String uid, String type, String title,
                                             String comment, Handler handler) throws AppException {
        SimpleEntity entity = null;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        } else {
            String backJson = HttpApi.submitCourseQuestion(ac, jid, cid,
                    uid, type, title, comment);
            if (backJson != null) {
                entity = FastJsonTool.getObject(backJson, SimpleEntity.class);
            }
        }
        return entity;
    }

    /**
     * Loads one page of the user's notes. Online it serves a cached copy within CACHE_TIME when
     * isReadDb is set and otherwise fetches, letting failures reach the caller; offline it returns
     * null.
     */
    public NoteListEntity getMyNotes(AppContext ac, String uid,
                                     String jid, String page, String pagerows, boolean isReadDb,
                                     boolean isRefresh, Handler handler) throws AppException {

        NoteListEntity simpleEntity = null;
        String strJson = null;
        String key = "getMyNotes" + jid + "_" + uid + "_"
                + page + "_" + pagerows;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0) {
            if (isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {
                strJson = (String) cache.readObject(
                        key, CACHE_TIME);
            } else if (!isRefresh && isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {
                strJson = (String) cache.readObject(
                        key, CACHE_TIME);
            } else {
                try {
                    strJson = HttpApi.getMyNotes(ac, uid, jid,
                            page, pagerows);
                    if (strJson != null) {
                        cache.saveObject(strJson, key);
                    }
                } catch (AppException e) {
                    throw e;
                }
            }
        }

        if (strJson != null) {
            simpleEntity = FastJsonTool.getObject(strJson, NoteListEntity.class);
        }
        return simpleEntity;
    }

    /**
     * Loads one page of notes attached to a course item identified by cid, pid and vid. The branch
     * rules match getMyNotes. HttpApi.getCourseNotes takes cid, pid and vid before page and
     * pagerows, a different order from this method's parameters.
     */
    public NoteListEntity getCourseNotes(AppContext ac, String uid,
                                         String jid, String page, String cid, String pid, String vid,
                                         String pagerows, boolean isReadDb, boolean isRefresh, Handler handler)
            throws AppException {

        NoteListEntity simpleEntity = null;
        String strJson = null;
        String key = "getCourseNotes" + jid + "_" + uid
                + "_" + page + "_" + pagerows + "_" + cid + "_" + pid
                + "_" + vid;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0) {
            if (isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {
                strJson = (String) cache.readObject(
                        key, CACHE_TIME);
            } else if (!isRefresh && isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {
                strJson = (String) cache.readObject(
                        key, CACHE_TIME);
            } else {
                try {
                    strJson = HttpApi.getCourseNotes(ac, uid, jid,
                            cid, pid, vid, page, pagerows);
                    if (strJson != null) {
                        cache.saveObject(strJson, key);
                    }
                } catch (AppException e) {
                    throw e;
                }
            }
        }

        if (strJson != null) {
            // The string goes through string2Json before it is parsed, on the fetched path and the
            // cached path alike, since the cache holds the body as the server sent it.
            strJson = FastJsonTool.string2Json(strJson);

            simpleEntity = FastJsonTool.getObject(strJson, NoteListEntity.class);

        }
        return simpleEntity;
    }

    /**
     * Sends edited note text for id and parses the reply into SimpleEntity; offline sends 100 and
     * returns null, and HttpApi exceptions reach the caller.
     */
    public SimpleEntity editNotes(AppContext ac, String id, String content,
                                  Handler handler) throws AppException {
        SimpleEntity entity = null;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        } else {
            String backJson = HttpApi.editNotes(ac, id, content);
            if (backJson != null) {
                entity = FastJsonTool.getObject(backJson, SimpleEntity.class);
            }
        }
        return entity;
    }

    /**
     * Loads one note's detail into CommentListEntity without caching; offline sends 100 and
     * returns null.
     */
    public CommentListEntity showNoteDetail(AppContext ac, String id,
                                            Handler handler) throws AppException {
        CommentListEntity entity = null;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");

        } else {
            String backJson = HttpApi.showNoteDetail(ac, id);
            if (backJson != null) {
                entity = FastJsonTool.getObject(backJson, CommentListEntity.class);
            }
        }

        return entity;
    }

    /**
     * Deletes note id and parses the reply into SimpleEntity; offline sends 100 and returns null.
     */
    public SimpleEntity deleteNotes(AppContext ac, String id, Handler handler)
            throws AppException {
        SimpleEntity entity = null;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        } else {
            String backJson = HttpApi.deleteNotes(ac, id);
            if (backJson != null) {
                entity = FastJsonTool.getObject(backJson, SimpleEntity.class);
            }
        }
        return entity;

    }

    /**
     * Loads a single note through HttpApi.showDetailNote, parsing it into NoteListEntity rather
     * than the CommentListEntity that showNoteDetail produces.
     */
    public NoteListEntity showDetailNote(AppContext ac, String id,
                                         Handler handler) throws AppException {
        NoteListEntity entity = null;

        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        } else {
            String backJson = HttpApi.showDetailNote(ac, id);
            if (backJson != null) {
                entity = FastJsonTool.getObject(backJson, NoteListEntity.class);
            }
        }
        return entity;

    }

    /**
     * Posts a reply to question qid. The reply is parsed with Object as the target type, so the
     * caller receives an untyped value and must cast it itself.
     */
    public Object submitCourseReply(AppContext ac, String jid,
                                    String uid, String qid, String com, Handler handler)
            throws AppException {
        Object entity = null;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        } else {
            String backJson = HttpApi.submitCourseReply(ac, jid, uid,
                    qid, com);
            if (backJson != null) {
                entity = FastJsonTool.getObject(backJson, Object.class);
            }
        }
        return entity;
    }

    /**
     * Saves a note on a course item and parses the reply into SimpleEntity.
     * HttpApi.submitCourseNote receives cid before pid, the reverse of this method's parameter
     * order.
     */
    public SimpleEntity submitCourseNote(AppContext ac, String jid,
                                         String uid, String pid, String cid, String vid, String ti,
                                         String cm, Handler handler) throws AppException {
        SimpleEntity entity = null;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        } else {
            String backJson = HttpApi.submitCourseNote(ac, jid, uid,
                    cid, pid, vid, ti, cm);
            if (backJson != null) {
                entity = FastJsonTool.getObject(backJson, SimpleEntity.class);
            }
        }
        return entity;
    }

    /**
     * Makes the same HttpApi.learnCourse request as learnCourseList but parses the body into
     * NoteListEntity and stores it under its own learnCourse key. Online it fetches when the entry
     * is missing or older than CACHE_TIME or isRefresh is set; otherwise, and offline, it reads
     * the cache. A failed request reaches the caller.
     */
    public NoteListEntity learnCourse(AppContext ac, String uid, String jid,
                                      String cid, String pid, boolean isReadDb, boolean isRefresh,
                                      Handler handler) throws AppException {
        NoteListEntity simpleEntity = null;
        String strJson = null;
        String key = "learnCourse" + jid + "_" + uid + "__"
                + cid + "_" + pid;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0 && (!cache.isReadDataCache(key, CACHE_TIME) || isRefresh)) {
            try {
                strJson = HttpApi.learnCourse(ac, uid, jid, cid, pid);
                if (strJson != null) {
                    cache.saveObject(strJson, key);
                }
            } catch (AppException e) {
                throw e;
            }
        } else {
            strJson = (String) cache.readObject(key, CACHE_TIME);
        }
        if (strJson != null) {
            simpleEntity = FastJsonTool.getObject(strJson, NoteListEntity.class);
        }
        return simpleEntity;
    }

    /**
     * Fetches an image and decodes it straight into a Bitmap, with no network check and no
     * caching; an exception from HttpApi.downLoadImage reaches the caller before any stream
     * exists.
     */
    public Bitmap downLoadImage(AppContext ac, String name, String url,
                                boolean isReadDb, boolean isRefresh, Handler handler) throws AppException {
        Bitmap simpleEntity = null;
        InputStream inputStream = HttpApi.downLoadImage(ac, name, url);

        try {
            // decodeStream returns null for data it cannot decode, and the finally block closes
            // the stream whether or not decoding succeeded.
            simpleEntity = BitmapFactory.decodeStream(inputStream);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return simpleEntity;
    }

    /**
     * Loads the user's course profile into UserInfoEntity. Online, a cached copy within CACHE_TIME
     * is used when isReadDb is set, and every other online call fetches, saves and lets failures
     * reach the caller. Offline the cached copy is read whatever isReadDb says.
     */
    public UserInfoEntity getUserInfoOnCourse(AppContext ac, String uid,
                                              String jid, boolean isReadDb, boolean isRefresh, Handler handler) throws AppException {

        UserInfoEntity simpleEntity = null;
        String strJson = null;
        String key = "getUserInfoOnCourse" + jid + "_" + uid;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0) {
            if (isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {
                strJson = (String) cache.readObject(
                        key, CACHE_TIME);
            } else if (isRefresh || !isReadDb || !cache.isReadDataCache(key, CACHE_TIME)) {
                try {
                    strJson = HttpApi.getUserInfoOnCourse(ac, uid, jid);
                    // This parse is replaced by the one after the branch, which reads the same
                    // string.
                    simpleEntity = FastJsonTool.getObject(strJson, UserInfoEntity.class);
                    if (strJson != null) {
                        cache.saveObject(strJson, key);
                    }
                } catch (AppException e) {
                    throw e;
                }
            }
        } else {
            strJson = (String) cache.readObject(key, CACHE_TIME);
        }

        if (strJson != null) {
            simpleEntity = FastJsonTool.getObject(strJson, UserInfoEntity.class);
        }

        return simpleEntity;
    }

    /**
     * Loads the sections of course cid, parsed with Object as the target type. Online, a cached
     * copy within CACHE_TIME is used when isReadDb is set, and otherwise it fetches; offline the
     * result is null. It declares no exception: a failed request falls back to the cached copy,
     * and with none the result is null.
     */
    public Object getCourseParagraph(AppContext ac, String uid, String jid,
                                     String cid, boolean isReadDb, boolean isRefresh, Handler handler) {

        Object simpleEntity = null;
        String strJson = null;
        String key = "getCourseParagraph" + jid + "_" + uid + "_"
                + cid;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0) {
            if (isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {
                strJson = (String) cache.readObject(
                        key, CACHE_TIME);
            } else if (!isRefresh && isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {
                strJson = (String) cache.readObject(
                        key, CACHE_TIME);
            } else {
                try {
                    strJson = HttpApi.getCourseParagraph(ac, uid, jid, cid);
                    if (strJson != null) {
                        cache.saveObject(strJson, key);
                    }
                } catch (AppException e) {
                    e.printStackTrace();

                    strJson = (String) cache.readObject(
                            key, CACHE_TIME);
                    if (strJson == null) {
                        try {
                            // The rethrow is caught at once by the catch just below, so the
                            // failure is only printed and strJson stays null.
                            throw e;
                        } catch (AppException e1) {

                            e1.printStackTrace();
                        }
                    }

                }
            }
        }

        if (strJson != null) {
            simpleEntity = FastJsonTool.getObject(strJson, Object.class);
        }

        return simpleEntity;
    }

    /**
     * Makes the same HttpApi.getCourseParagraph request as getCourseParagraph but stores it under
     * its own getCourseCatalogue key, and a failed request reaches the caller instead of falling
     * back to the cache.
     */
    public Object getCourseCatalogue(AppContext ac, String uid, String jid,
                                     String cid, boolean isReadDb, boolean isRefresh, Handler handler) throws AppException {

        Object simpleEntity = null;
        String strJson = null;
        String key = "getCourseCatalogue" + jid + "_" + uid + "_"
                + cid;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0) {
            if (isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {
                strJson = (String) cache.readObject(
                        key, CACHE_TIME);
            } else if (!isRefresh && isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {
                strJson = (String) cache.readObject(
                        key, CACHE_TIME);
            } else {
                try {
                    strJson = HttpApi.getCourseParagraph(ac, uid, jid, cid);
                    if (strJson != null) {
                        cache.saveObject(strJson, key);
                    }
                } catch (AppException e) {
                    throw e;
                }
            }
        }

        if (strJson != null) {
            simpleEntity = FastJsonTool.getObject(strJson, Object.class);
        }

        return simpleEntity;
    }

    /**
     * Loads the resources of course cid with the long limit 604800000, parsed with Object as the
     * target type; online failures reach the caller, and offline the result is null.
     */
    public Object getCourseResource(AppContext ac, String uid, String jid,
                                    String cid, boolean isReadDb, boolean isRefresh, Handler handler) throws AppException {

        Object simpleEntity = null;
        String strJson = null;
        String key = "getCourseResource" + jid + "_" + uid + "_"
                + cid;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0) {
            if (isReadDb && cache.isReadDataCache(key, 604800000)) {
                strJson = (String) cache.readObject(
                        key, 604800000);
            } else if (!isRefresh && isReadDb && cache.isReadDataCache(key, 604800000)) {
                strJson = (String) cache.readObject(
                        key, 604800000);
            } else {
                try {
                    strJson = HttpApi.getCourseResource(ac, uid, jid, cid);
                    if (strJson != null) {
                        cache.saveObject(strJson, key);
                    }
                } catch (AppException e) {
                    throw e;
                }
            }
        }

        if (strJson != null) {
            simpleEntity = FastJsonTool.getObject(strJson, Object.class);
        }

        return simpleEntity;
    }

    /**
     * Loads one page of the user's comments into CommentListEntity, with the same cache-or-fetch
     * rules as getMyNotes: a cached copy within CACHE_TIME when isReadDb is set, otherwise a
     * fetch, and null offline.
     */
    public CommentListEntity getMyComments(AppContext ac, String uid,
                                           String jid, String page, String pagerows, boolean isReadDb,
                                           boolean isRefresh, Handler handler) throws AppException {

        CommentListEntity simpleEntity = null;
        String strJson = null;
        String key = "getMyComments" + jid + "_" + uid + "_"
                + page + "_" + pagerows;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0) {
            if (isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {
                strJson = (String) cache.readObject(
                        key, CACHE_TIME);
            } else if (!isRefresh && isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {
                strJson = (String) cache.readObject(
                        key, CACHE_TIME);
            } else {
                try {
                    strJson = HttpApi.getMyComments(ac, uid, jid,
                            page, pagerows);
                    if (strJson != null) {
                        cache.saveObject(strJson, key);
                    }
                } catch (AppException e) {
                    throw e;
                }
            }
        }

        if (strJson != null) {
            simpleEntity = FastJsonTool.getObject(strJson, CommentListEntity.class);
        }
        return simpleEntity;
    }

    /**
     * Loads one page of comments matching title; the key joins jid, uid, page, pagerows and title
     * with underscores, and the branch rules match getMyComments.
     */
    public CommentListEntity getCourseComments(AppContext ac, String uid,
                                               String jid, String title, String page, String pagerows,
                                               boolean isReadDb, boolean isRefresh, Handler handler)
            throws AppException {

        CommentListEntity simpleEntity = null;
        String strJson = null;
        String key = "getCourseComments" + jid + "_" + uid + "_"
                + page + "_" + pagerows + "_" + title;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0) {
            if (isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {
                strJson = (String) cache.readObject(
                        key, CACHE_TIME);
            } else if (!isRefresh && isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {
                strJson = (String) cache.readObject(
                        key, CACHE_TIME);
            } else {
                try {
                    strJson = HttpApi.getCourseComments(ac, uid, jid,
                            title, page, pagerows);
                    if (strJson != null) {
                        cache.saveObject(strJson, key);
                    }
                } catch (AppException e) {
                    throw e;
                }
            }
        }

        if (strJson != null) {
            simpleEntity = FastJsonTool.getObject(strJson, CommentListEntity.class);
        }

        return simpleEntity;
    }

    /**
     * Posts a course comment and parses the reply into SimpleEntity; offline sends 100 and returns
     * null, and HttpApi exceptions reach the caller.
     */
    public SimpleEntity submitCourseComment(AppContext ac, String jid,
                                            String uid, String mid, String pid, String tid, String type,
                                            String comment, Handler handler) throws AppException {
        SimpleEntity entity = null;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        } else {
            String backJson = HttpApi.submitCourseComment(ac, jid, uid,
                    mid, pid, tid, type, comment);
            if (backJson != null) {
                entity = FastJsonTool.getObject(backJson, SimpleEntity.class);

            }
        }


        return entity;

    }

    /**
     * Deletes a course comment and parses the reply into SimpleEntity, under the same rules as
     * submitCourseComment.
     */
    public SimpleEntity deleteCourseComment(AppContext ac, String id,
                                            String cid, String com, Handler handler) throws AppException {
        SimpleEntity entity = null;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        } else {
            String backJson = HttpApi.deleteCourseComment(ac, id,
                    cid, com);
            if (backJson != null) {
                entity = FastJsonTool.getObject(backJson, SimpleEntity.class);

            }
        }

        return entity;

    }

    /**
     * Loads one page of practice items from the wlist array of the HttpApi.getCoursesOperate
     * reply. Online it fetches when the entry is missing or older than CACHE_TIME or isRefresh is
     * set, and returns the fresh list at once; otherwise, and offline, it parses the cached
     * string. Unlike the social lists, a missing string gives null, not an empty list.
     */
    public ArrayList<FieldPractice> getCourseList(AppContext ac,
                                                  String chapterid, String uid, String jid, String pid, String pageNo,
                                                  boolean isReadDb, boolean isRefresh, Handler handler)
            throws AppException {
        String strJson = null;
        ArrayList<FieldPractice> microblogUserList = null;
        String key = "getCourseList" + chapterid + "_" + uid
                + "_" + jid + "_" + pid + "_" + pageNo;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");

        }
        if (this.getNetworkType() != 0 && (!cache.isReadDataCache(key, CACHE_TIME) || isRefresh)) {

            try {
                strJson = HttpApi.getCoursesOperate(ac, chapterid, uid, jid,
                        pid, pageNo);
                if (strJson != null) {
                    microblogUserList = JsonUtil.JsonFieldPractice(strJson,
                            "wlist");
                }
                // Only a page with at least one item is saved, so an empty page is fetched again
                // on the next call rather than served from the cache.
                if (microblogUserList != null && microblogUserList.size() > 0) {
                    cache.saveObject(strJson, key);
                }
                return microblogUserList;
            } catch (AppException e) {
                e.printStackTrace();
                strJson = (String) cache.readObject(key, CACHE_TIME);
                // A failed request falls back to the saved page; with nothing saved, the exception
                // reaches the caller.
                if (strJson == null) {
                    throw e;
                }
            }
        } else {

            strJson = (String) cache.readObject(key, CACHE_TIME);
        }

        if (strJson != null) {
            microblogUserList = JsonUtil.JsonFieldPractice(strJson, "wlist");
        }
        return microblogUserList;
    }

    /**
     * Makes the same HttpApi.getCoursesOperate request as getCourseList but parses the whole reply
     * as one FieldPractice under its own key. It declares no exception: a failure with no cached
     * copy is printed and gives null.
     */
    public FieldPractice getCoursesOperate(AppContext ac, String chapterid,
                                           String uid, String jid, String pid, String pageNo,
                                           boolean isReadDb, boolean isRefresh, Handler handler) {
        FieldPractice fieldpractice = null;
        String strJson = null;
        String key = "getCoursesOperate" + chapterid + "_" + uid
                + "_" + jid + "_" + pid + "_" + pageNo;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0 && (!cache.isReadDataCache(key, CACHE_TIME) || isRefresh)) {
            try {
                strJson = HttpApi.getCoursesOperate(ac, chapterid, uid, jid,
                        pid, pageNo);
                if (strJson != null) {
                    cache.saveObject(strJson, key);
                }
            } catch (AppException e) {
                e.printStackTrace();
                strJson = (String) cache.readObject(key, CACHE_TIME);
                if (strJson == null) {
                    try {
                        // The rethrow is caught by the inner catch at once, so no exception leaves
                        // the method.
                        throw e;
                    } catch (AppException e1) {

                        e1.printStackTrace();
                    }
                }
            }
        } else {
            strJson = (String) cache.readObject(key, CACHE_TIME);
        }

        if (strJson != null) {
            fieldpractice = FastJsonTool.getObject(strJson, FieldPractice.class);
        }
        return fieldpractice;
    }

    /**
     * Makes the same getCoursesOperate request again and reads team scores from wlist into
     * ProjectGrade. The reply is saved when that parse is not null; a failure falls back to the
     * cache and is rethrown only when nothing is stored.
     */
    public ProjectGrade getTeamAcoreList(AppContext ac, String chapterid,
                                         String uid, String jid, String pid, String pageNo,
                                         boolean isReadDb, boolean isRefresh, Handler handler)
            throws AppException {
        String strJson = null;
        ProjectGrade microblogUserList = null;
        String key = "getTeamAcoreList" + chapterid + "_" + uid
                + "_" + jid + "_" + pid + "_" + pageNo;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");

        }
        if (this.getNetworkType() != 0 && (!cache.isReadDataCache(key, CACHE_TIME) || isRefresh)) {
            try {
                strJson = HttpApi.getCoursesOperate(ac, chapterid, uid, jid,
                        pid, pageNo);
                if (strJson != null) {
                    microblogUserList = JsonUtil.JsonProjectGrade(strJson,"wlist");
                }

                if (microblogUserList != null) {
                    cache.saveObject(strJson, key);
                }
                return microblogUserList;
            } catch (AppException e) {
                e.printStackTrace();
                strJson = (String) cache.readObject(key, CACHE_TIME);
                if (strJson == null) {
                    throw e;
                }
            }
        } else {
            strJson = (String) cache.readObject(key, CACHE_TIME);
        }
        if (strJson != null) {
            microblogUserList = JsonUtil.JsonProjectGrade(strJson, "wlist");
        }
        return microblogUserList;
    }

    /**
     * Makes the same getCoursesOperate request and reads the user's grades as a list of lists of
     * RealdresultEntity. Online it fetches when the entry is missing or older than CACHE_TIME or
     * isRefresh is set; otherwise it parses the cached string.
     */
    public List<List< RealdresultEntity >> getMyGradeList(AppContext ac,
                                             String chapterid, String uid, String jid, String pid, String pageNo,
                                             boolean isReadDb, boolean isRefresh, Handler handler)
            throws AppException {
        String strJson = null;
        List<List< RealdresultEntity >> microblogUserList = null;
        String key = "getMyGradeList" + chapterid + "_" + uid
                + "_" + jid + "_" + pid + "_" + pageNo;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");

        }
        if (this.getNetworkType() != 0 && (!cache.isReadDataCache(key, CACHE_TIME) || isRefresh)) {
            try {
                strJson = HttpApi.getCoursesOperate(ac, chapterid, uid, jid, pid, pageNo);
                if (strJson != null) {
                    microblogUserList = JsonUtil.JsonMyGradeList(strJson,"wlist");

                    // An unchecked exception from either parse of the weight data ends the method
                    // before the save below, so that reply is not cached.
                    ProjectGrade grade = FastJsonTool.getObject(strJson,ProjectGrade.class);
                    String weightJson = grade.getWeight();
                    FastJsonTool.getObjects(weightJson, WeightEntity.class);

                }
                if (microblogUserList != null) {
                    cache.saveObject(strJson, key);
                }
                return microblogUserList;
            } catch (AppException e) {
                e.printStackTrace();
                strJson = (String) cache.readObject(key, CACHE_TIME);
                if (strJson == null) {
                    throw e;
                }
            }
        } else {
            strJson = (String) cache.readObject(key, CACHE_TIME);
        }
        if (strJson != null) {
            microblogUserList = JsonUtil.JsonMyGradeList(strJson, "wlist");
        }
        return microblogUserList;
    }

    /**
     * Loads the sections of free course id with the long limit 604800000. When isReadDb is false
     * and a cached copy exists, that copy is posted first with code 12346, so the screen can draw
     * it while the request runs. With isReadDb false the method then always fetches; offline the
     * result is null.
     */
    public FreeCourseBaseInfoEntity getFreeCourseSecitons(AppContext ac, int id,
                                                           boolean isReadDb, boolean isReFresh, Handler handler) throws AppException {
        FreeCourseBaseInfoEntity entity = null;
        String strJson = null;
        String key = "getFreeCourseSecitons" + id;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0) {
            if (!isReadDb
                    && cache.isReadDataCache(key, 604800000)) {
                String cacheJson = (String) cache.readObject(key,
                        604800000);
                if (cacheJson != null) {
                    // The posted object is parsed separately from the returned one, so the screen
                    // receives two different instances for the same data.
                    Util.msg(handler, 12346,
                            FastJsonTool.getObject(cacheJson,
                                    FreeCourseBaseInfoEntity.class));
                }
            }
            if (isReadDb
                    && cache.isReadDataCache(key, 604800000)) {
                strJson = (String) cache.readObject(key,
                        604800000);
            } else if (!isReFresh && isReadDb
                    && cache.isReadDataCache(key, 604800000)) {
                strJson = (String) cache.readObject(key,
                        604800000);
            } else {
                try {
                    // A failed request reaches the caller; the copy already posted with 12346 is
                    // the only cached data the screen gets in that case.
                    strJson = HttpApi.getFreeCourseList(ac, id);
                    if (strJson != null) {
                        cache.saveObject(strJson, key);
                    }
                } catch (AppException e) {
                    throw e;
                }
            }
        }
        if (strJson != null) {
            entity = FastJsonTool.getObject(strJson, FreeCourseBaseInfoEntity.class);
        }
        return entity;
    }

    /**
     * Loads the functions of a free course category with the long limit 604800000. Online it
     * serves a fresh cached copy when isReadDb is set and otherwise fetches, letting failures
     * reach the caller; offline the result is null.
     */
    public FreeCourseBaseInfoEntity getFreeCourseFunctions(AppContext ac, String jid,
                                                           String catagoryId, boolean isReadDb, boolean isReFresh, Handler handler)
            throws AppException {
        FreeCourseBaseInfoEntity entity = null;
        String strJson = null;
        String key = "getFreeCourseFunctions" + jid + "_"
                + catagoryId;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0) {
            if (isReadDb
                    && cache.isReadDataCache(key, 604800000)) {
                strJson = (String) cache.readObject(key,
                        604800000);
            } else if (!isReFresh && isReadDb
                    && cache.isReadDataCache(key, 604800000)) {
                strJson = (String) cache.readObject(key,
                        604800000);
            } else {
                try {
                    strJson = HttpApi.getFreeCourseSecitonList(ac, jid,
                            catagoryId);
                    if (strJson != null) {
                        cache.saveObject(strJson, key);
                    }
                } catch (AppException e) {
                    throw e;
                }
            }
        }
        if (strJson != null) {
            entity = FastJsonTool.getObject(strJson, FreeCourseBaseInfoEntity.class);
        }
        return entity;
    }

    /**
     * Loads a chapter's content into FreeCourseBaseInfoEntity. Online it fetches when the entry is
     * missing or older than CACHE_TIME or isReFresh is set; otherwise, and offline, it reads the
     * cache. A failure falls back to the cache, and with nothing stored it is only printed, giving
     * null.
     */
    public FreeCourseBaseInfoEntity getFreeCourseContentWithCache(AppContext ac, String chapter_id, boolean isReFresh, String is_ceping, Handler handler) {
        FreeCourseBaseInfoEntity contentEntity = null;
        String data = null;
        // is_ceping is sent with the request but is not part of the key, so the key holds only the
        // chapter id.
        String key = "getFreeCourseContentWithCache" + chapter_id;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0 && (!cache.isReadDataCache(key, CACHE_TIME) || isReFresh)) {
            try {
                data = HttpApi.getFreeCourseContent(ac, chapter_id, is_ceping);
                if (data != null) {
                    cache.saveObject(data, key);
                }
            } catch (AppException e) {
                e.printStackTrace();
                data = (String) cache.readObject(key, CACHE_TIME);
                if (data == null) {
                    try {
                        throw e;
                    } catch (AppException e1) {

                        e1.printStackTrace();
                    }
                }
            }
        } else {
            data = (String) cache.readObject(key, CACHE_TIME);
        }
        if (data != null) {
            contentEntity = FastJsonTool.getObject(data, FreeCourseBaseInfoEntity.class);
        }
        return contentEntity;
    }


    /**
     * Loads a free course survey state keyed by every identifier passed in. It uses the same
     * fetch-unless-fresh rule and the same print-only failure handling as
     * getFreeCourseContentWithCache, so it never throws.
     */
    public FreeCourseBaseInfoEntity getFreeCourseInveState(AppContext ac, String pId, String sectionId, String userId, String jid, String user_id,
                                                           boolean isRefresh, Handler handler) {
        FreeCourseBaseInfoEntity courseEntity = null;
        String strJson = null;
        String key = "getFreeCourseInveState" + pId + "_" + userId + "_" + sectionId + "_" + userId + "_" + jid + "_" + user_id;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0
                && (!cache.isReadDataCache(key, CACHE_TIME) || isRefresh)) {
            try {
                strJson = HttpApi.getFreeCourseInveState(ac, pId, sectionId, userId, jid, user_id);
                if (strJson != null) {
                    cache.saveObject(strJson, key);
                }
            } catch (AppException e) {
                e.printStackTrace();
                strJson = (String) cache.readObject(key, CACHE_TIME);
                if (strJson == null) {
                    try {
                        throw e;
                    } catch (AppException e1) {

                        e1.printStackTrace();
                    }
                }
            }
        } else {
            strJson = (String) cache.readObject(key, CACHE_TIME);
        }
        if (strJson != null) {
            courseEntity = FastJsonTool.getObject(strJson,
                    FreeCourseBaseInfoEntity.class);
        }
        return courseEntity;
    }

    /**
     * Loads survey data from the url passed in, keyed by p_id, section_id and user_id. Online it
     * fetches when the entry is missing or older than CACHE_TIME or isRefresh is set; a failure
     * falls back to the cache and reaches the caller only when nothing is stored.
     */
    public FreeCourseBaseInfoEntity getFreeCourseInvesKeyWithCache(AppContext ac,
                                                                   String p_id, String section_id, String user_id, String url,
                                                                   boolean isRefresh, Handler handler) throws AppException {
        FreeCourseBaseInfoEntity courseEntity = null;
        String strJson = null;
        String key = "getFreeCourseInvesKeyWithCache" + p_id + "_" + section_id
                + "_" + user_id;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0
                && (!cache.isReadDataCache(key, CACHE_TIME) || isRefresh)) {
            try {
                strJson = HttpApi.getFreeCourseData(ac, p_id, section_id,
                        user_id, url);
                if (strJson != null) {
                    cache.saveObject(strJson, key);
                }
            } catch (AppException e) {

                e.printStackTrace();
                strJson = (String) cache.readObject(key, CACHE_TIME);
                if (strJson == null) {
                    throw e;
                }
            }
        } else {
            strJson = (String) cache.readObject(key, CACHE_TIME);
        }
        if (strJson != null) {
            courseEntity = FastJsonTool.getObject(strJson,
                    FreeCourseBaseInfoEntity.class);
        }
        return courseEntity;
    }

    /**
     * Submits survey answers in data and caches the reply with data itself as the key suffix, so
     * repeating an identical submission within CACHE_TIME returns the saved reply without any
     * request unless isRefresh is set.
     */
    public FreeCourseBaseInfoEntity getFreeCourseInvesSubmitResultWithCache(AppContext ac, String data, boolean isRefresh, Handler handler) throws AppException {
        FreeCourseBaseInfoEntity courseEntity = null;
        String strJson = null;
        String key = "getFreeCourseInvesSubmitResultWithCache" + data;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0
                && (!cache.isReadDataCache(key, CACHE_TIME) || isRefresh)) {
            try {
                strJson = HttpApi.submitFreeCourseInves(ac, data);
                if (strJson != null) {
                    cache.saveObject(strJson, key);
                }
            } catch (AppException e) {
                e.printStackTrace();
                strJson = (String) cache.readObject(key, CACHE_TIME);
                if (strJson == null) {
                    throw e;
                }
            }
        } else {
            strJson = (String) cache.readObject(key, CACHE_TIME);
        }
        if (strJson != null) {
            courseEntity = FastJsonTool.getObject(strJson,
                    FreeCourseBaseInfoEntity.class);
        }
        return courseEntity;
    }

    /**
     * Makes the same HttpApi.getFreeCourseData request as getFreeCourseInvesKeyWithCache, under
     * its own key and with the same fetch, fallback and rethrow rules.
     */
    public FreeCourseBaseInfoEntity getFreeCourseExamStateWithCache(AppContext ac,
                                                                    String p_id, String section_id, String user_id, String url,
                                                                    boolean isRefresh, Handler handler) throws AppException {
        FreeCourseBaseInfoEntity courseEntity = null;
        String strJson = null;
        String key = "getFreeCourseExamStateWithCache" + p_id + "_" + section_id
                + "_" + user_id;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0
                && (!cache.isReadDataCache(key, CACHE_TIME) || isRefresh)) {
            try {
                strJson = HttpApi.getFreeCourseData(ac, p_id, section_id,
                        user_id, url);
                if (strJson != null) {
                    cache.saveObject(strJson, key);
                }
            } catch (AppException e) {
                e.printStackTrace();
                strJson = (String) cache.readObject(key, CACHE_TIME);
                if (strJson == null) {
                    throw e;
                }
            }
        } else {
            strJson = (String) cache.readObject(key, CACHE_TIME);
        }
        if (strJson != null) {
            courseEntity = FastJsonTool.getObject(strJson,
                    FreeCourseBaseInfoEntity.class);
        }
        return courseEntity;
    }

    /**
     * Loads an exam for a section and user from url with the long limit 604800000. Online it
     * fetches when the entry is missing or stale or isRefresh is set; otherwise, and offline, it
     * reads the cache. Failures with no cached copy are only printed.
     */
    public FreeCourseBaseInfoEntity getFreeCourseExamWithCache(AppContext ac,
                                                               String sectionId,
                                                               String userId, String url, boolean isRefresh, Handler handler) {
        FreeCourseBaseInfoEntity courseEntity = null;
        String strJson = null;
        String key = "getFreeCourseExamWithCache" + sectionId + "_" + userId;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0
                && (!cache.isReadDataCache(key, 604800000) || isRefresh)) {
            try {
                strJson = HttpApi.getFreeCourseExam(ac, sectionId, userId, url);
                if (strJson != null) {
                    cache.saveObject(strJson, key);
                }
            } catch (AppException e) {
                e.printStackTrace();
                strJson = (String) cache.readObject(key, 604800000);
                if (strJson == null) {
                    try {
                        throw e;
                    } catch (AppException e1) {

                        e1.printStackTrace();
                    }
                }
            }
        } else {
            strJson = (String) cache.readObject(key, 604800000);
        }
        if (strJson != null) {
            courseEntity = FastJsonTool.getObject(strJson,
                    FreeCourseBaseInfoEntity.class);
        }
        return courseEntity;
    }

    /**
     * Submits a free course exam and caches the reply under a key made from all eight fields,
     * including the answers in xuan. An identical submission within CACHE_TIME therefore returns
     * the saved reply without a request unless isRefresh is set. Failures with no cached copy are
     * printed and give null.
     */
    public FreeCourseBaseInfoEntity getFreeCourseSubmitResultWithCache(AppContext ac,
                                                                       String tid, String pid, String cid, String chapterid,
                                                                       String uid, String jid, String stime, String xuan,
                                                                       boolean isRefresh, Handler handler) {
        FreeCourseBaseInfoEntity courseEntity = null;
        String strJson = null;
        String key = "getFreeCourseSubmitResultWithCache" + tid + "_"
                + pid + "_" + cid + "_" + chapterid + "_" + uid + "_"
                + jid + "_" + stime + "_" + xuan;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0
                && (!cache.isReadDataCache(key, CACHE_TIME) || isRefresh)) {
            try {
                strJson = HttpApi.submitFreeCourseExam(ac, tid, pid,
                        cid, chapterid, uid, jid, stime, xuan);
                if (strJson != null) {
                    cache.saveObject(strJson, key);
                }
            } catch (AppException e) {
                e.printStackTrace();
                strJson = (String) cache.readObject(key, CACHE_TIME);
                if (strJson == null) {
                    try {
                        throw e;
                    } catch (AppException e1) {

                        e1.printStackTrace();
                    }
                }
            }
        } else {
            strJson = (String) cache.readObject(key, CACHE_TIME);
        }
        if (strJson != null) {
            courseEntity = FastJsonTool.getObject(strJson,
                    FreeCourseBaseInfoEntity.class);
        }
        return courseEntity;
    }

    /**
     * Submits score data and parses the reply into SimpleEntity; offline sends 100 and returns
     * null, and HttpApi exceptions reach the caller.
     */
    public SimpleEntity submitScore(AppContext ac, String data,
                                    boolean isReadDb, boolean isRefresh, Handler handler)
            throws AppException {
        SimpleEntity entity = null;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        } else {
            String backJson = HttpApi.submitScore(ac, data);
            if (backJson != null) {
                entity = FastJsonTool.getObject(backJson, SimpleEntity.class);
            }
        }
        return entity;
    }

    /**
     * Submits homework text for a section and parses the reply into SubWorkResultEntity, under the
     * same rules as submitScore.
     */
    public SubWorkResultEntity submitHomeWork(AppContext ac, String p_id,
                                              String section_id, String user_id, String p_name, String content,
                                              boolean isReadDb, boolean isRefresh, Handler handler)
            throws AppException {
        SubWorkResultEntity entity = null;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        } else {
            String backJson = HttpApi.submitFreeCourseHomeWork(ac, p_id,
                    section_id, user_id, p_name, content);
            if (backJson != null) {
                entity = FastJsonTool.getObject(backJson, SubWorkResultEntity.class);
            }
        }
        return entity;
    }

    /**
     * Loads homework info for a section, user and poster into CommentListEntity. Online it fetches
     * when the entry is missing or older than CACHE_TIME or isRefresh is set; otherwise, and
     * offline, it reads the cache. Failures with no cached copy are printed and give null.
     */
    public CommentListEntity getFreeCourseHomeWorkInfo(AppContext ac,
                                                       String section_id, String user_id, String poster,
                                                       boolean isReadDb, boolean isRefresh, Handler handler)
            throws AppException {
        CommentListEntity listEntity = null;
        String strJson = null;
        String key = "getFreeCourseHomeWorkInfo" + section_id + "_" + user_id
                + "_" + poster;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0
                && (!cache.isReadDataCache(key, CACHE_TIME) || isRefresh)) {
            try {
                strJson = HttpApi.getFreeCourseHomeWorkInfo(ac, section_id,
                        user_id, poster);
                if (strJson != null) {
                    cache.saveObject(strJson, key);
                }
            } catch (AppException e) {
                e.printStackTrace();
                strJson = (String) cache.readObject(key, CACHE_TIME);
                if (strJson == null) {
                    try {
                        throw e;
                    } catch (AppException e1) {

                        e1.printStackTrace();
                    }
                }
            }
        } else {
            strJson = (String) cache.readObject(key, CACHE_TIME);
        }
        if (strJson != null) {
            listEntity = FastJsonTool.getObject(strJson, CommentListEntity.class);
        }
        return listEntity;
    }

    /**
     * Loads one page of a discussion. Online with isReadDb set, a copy within the long limit
     * 604800000 is used; every other online call fetches. On failure and when offline, the cache
     * is read with the shorter CACHE_TIME limit. Failures with no cached copy are printed and give
     * null.
     */
    public FreeCourseBaseInfoEntity getFreeCourseDiscussFirstWithCache(AppContext ac,
                                                                       String pid, String cid, String chapterid,
                                                                       String discussid, String page, String pagenum,
                                                                       String url, boolean isReadDb, boolean isRefresh, Handler handler) {
        FreeCourseBaseInfoEntity courseEntity = null;
        String strJson = null;
        String key = "getFreeCourseDiscussFirstWithCache" + pid + "_"
                + cid + "_" + chapterid + "_" + discussid + "_" + page + "_"
                + pagenum;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0) {
            if (isReadDb && cache.isReadDataCache(key, 604800000)) {
                strJson = (String) cache.readObject(key, 604800000);
            } else {
                try {
                    strJson = HttpApi.getFreeCourseDiscussFirst(ac, pid,
                            cid, chapterid, discussid, page, pagenum, url);
                    if (strJson != null) {
                        cache.saveObject(strJson, key);
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    strJson = (String) cache.readObject(key, CACHE_TIME);
                    if (strJson == null) {
                        try {
                            throw e;
                        } catch (AppException e1) {

                            e1.printStackTrace();
                        }
                    }
                }
            }
        } else {
            strJson = (String) cache.readObject(key, CACHE_TIME);
        }
        if (strJson != null) {
            courseEntity = FastJsonTool.getObject(strJson, FreeCourseBaseInfoEntity.class);
        }
        return courseEntity;
    }

    /**
     * Returns a document's raw JSON for resourceId with the long limit 604800000. Online it
     * fetches when the entry is missing or stale or isRefresh is set; otherwise, and offline, it
     * returns the cached string. A failure with nothing cached gives null.
     */
    public String getMoocFileDocCache(AppContext ac, String resourceId,
                                      boolean isRefresh, Handler handler) {
        String strJson = null;
        String key = "getMoocFileDocCache" + resourceId;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0
                && (!cache.isReadDataCache(key, 604800000) || isRefresh)) {
            try {
                strJson = HttpApi.getMoocFileDoc(ac, resourceId);
                if (strJson != null) {
                    cache.saveObject(strJson, key);
                }
            } catch (AppException e) {
                e.printStackTrace();
                strJson = (String) cache.readObject(key, 604800000);
                if (strJson == null) {
                    try {
                        throw e;
                    } catch (AppException e1) {

                        e1.printStackTrace();
                    }
                }
            }
        } else {
            strJson = (String) cache.readObject(key, 604800000);
        }
        return strJson;
    }

    /**
     * Loads a chapter's file list into FreeCourseBaseInfoEntity with the long limit, under the
     * same fetch, fallback and print-only rules as getMoocFileDocCache.
     */
    public FreeCourseBaseInfoEntity getFreeCourseFileWithCache(AppContext ac,
                                                               String chapterid, boolean isRefresh, Handler handler) {
        FreeCourseBaseInfoEntity courseEntity = null;
        String strJson = null;
        String key = "getFreeCourseFileWithCache" + chapterid;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0
                && (!cache.isReadDataCache(key, 604800000) || isRefresh)) {
            try {
                strJson = HttpApi.getFile(ac, chapterid);
                if (strJson != null) {
                    cache.saveObject(strJson, key);
                }
            } catch (AppException e) {
                e.printStackTrace();
                strJson = (String) cache.readObject(key, 604800000);
                if (strJson == null) {
                    try {
                        throw e;
                    } catch (AppException e1) {

                        e1.printStackTrace();
                    }
                }
            }
        } else {
            strJson = (String) cache.readObject(key, 604800000);
        }
        if (strJson != null) {
            courseEntity = FastJsonTool.getObject(strJson, FreeCourseBaseInfoEntity.class);

        }
        return courseEntity;
    }


    /**
     * Looks up a video URL for resId and extracts it with JsonUtil.parseVideoUrl. It takes no
     * Handler, so offline it only reads the cache. When no JSON is available it returns the empty
     * string rather than null.
     */
    public String getVideoUrlById(AppContext ac, String resId,
                                  boolean isReadDb, boolean isRefresh) throws AppException {
        String simpleEntity = "";
        String strJson = null;
        String key = "getVideoUrlById" + resId;
        if (this.getNetworkType() != 0) {
            // The cache serves the call only if isReadDataCache accepts the entry under
            // CACHE_TIME; the read itself passes the long limit 604800000.
            if (isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {
                strJson = (String) cache.readObject(
                        key, 604800000);
            } else {
                try {
                    strJson = HttpApi.getVideoUrlByResId(ac, resId);
                    if (strJson != null) {
                        cache.saveObject(strJson, key);
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    strJson = (String) cache.readObject(
                            key, 604800000);
                    if (strJson == null) {
                        try {
                            // Caught at once below, so a failure with nothing cached leaves the
                            // empty-string result.
                            throw e;
                        } catch (AppException e1) {

                            e1.printStackTrace();
                        }
                    }

                }
            }
        } else {
            strJson = (String) cache.readObject(key, 604800000);
        }

        if (strJson != null) {
            simpleEntity = JsonUtil.parseVideoUrl(strJson);

        }
        return simpleEntity;
    }

    /**
     * Posts a new discussion and parses the reply into SubDiscussEntity; offline sends 100 and
     * returns null, and HttpApi exceptions reach the caller.
     */
    public SubDiscussEntity submitDiscuss(AppContext ac, String pid,
                                          String fid, String jid, String chapterid, String uid,
                                          String title, String content, boolean isReadDb, boolean isRefresh, Handler handler)
            throws AppException {
        SubDiscussEntity entity = null;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        } else {
            String backJson = HttpApi.submitFreeCoursediscuss(ac, pid,
                    fid, jid, chapterid, uid, title, content);
            if (backJson != null) {
                entity = FastJsonTool.getObject(backJson, SubDiscussEntity.class);
            }
        }
        return entity;
    }

    /**
     * Deletes discussion id and parses the reply into DeleteDiscussEntity, under the same offline
     * and exception rules as submitDiscuss.
     */
    public DeleteDiscussEntity deleteDiscuss(AppContext ac, String id,
                                             String jid, String uid, boolean isReadDb, boolean isRefresh,
                                             Handler handler) throws AppException {
        DeleteDiscussEntity entity = null;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        } else {
            String backJson = HttpApi.deleteFreeCoursediscuss(ac, id, jid,
                    uid);
            if (backJson != null) {
                entity = FastJsonTool
                        .getObject(backJson, DeleteDiscussEntity.class);
            }
        }

        return entity;
    }

    /**
     * Saves an edited discussion and parses the reply into DeleteDiscussEntity, the same entity
     * type that deleteDiscuss returns.
     */
    public DeleteDiscussEntity saveDiscuss(AppContext ac, String postid,
                                           String jid, String uid, String title, String content,
                                           boolean isReadDb, boolean isRefresh, Handler handler)
            throws AppException {
        DeleteDiscussEntity entity = null;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        } else {
            String backJson = HttpApi.saveFreeCoursediscuss(ac, postid,
                    jid, uid, title, content);
            if (backJson != null) {
                entity = FastJsonTool
                        .getObject(backJson, DeleteDiscussEntity.class);
            }
        }

        return entity;

    }

    /**
     * Loads a chapter's folders into CommentListEntity with the long limit 604800000. Online it
     * fetches when the entry is missing or stale or isRefresh is set; otherwise, and offline, it
     * reads the cache. Failures with nothing cached give null.
     */
    public CommentListEntity getFolders(AppContext ac, String chapterid,
                                        boolean isReadDb, boolean isRefresh, Handler handler)
            throws AppException {
        CommentListEntity listEntity = null;
        String strJson = null;
        String key = "getFolders" + chapterid;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0
                && (!cache.isReadDataCache(key, 604800000) || isRefresh)) {
            try {
                strJson = HttpApi.getFolders(ac, chapterid);
                if (strJson != null) {
                    cache.saveObject(strJson, key);
                }
            } catch (AppException e) {
                e.printStackTrace();
                strJson = (String) cache.readObject(key, 604800000);
                if (strJson == null) {
                    try {
                        throw e;
                    } catch (AppException e1) {

                        e1.printStackTrace();
                    }
                }
            }
        } else {
            strJson = (String) cache.readObject(key, 604800000);
        }
        if (strJson != null) {
            listEntity = FastJsonTool.getObject(strJson, CommentListEntity.class);
        }
        return listEntity;
    }

    // 0: no network, NETTYPE_WIFI, NETTYPE_CMWAP or NETTYPE_CMNET
    public int getNetworkType() {
        // Stays 0 unless one of the branches below assigns a code, so any case they do not cover
        // counts as offline.
        int netType = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the method returns 0 at once, before the type is read.
        if (networkInfo == null) {
            return netType;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            // Mobile connections are told apart by getExtraInfo: "cmnet" in any letter case gives
            // NETTYPE_CMNET, and any other non-blank value gives NETTYPE_CMWAP. For example
            // "CMNET" gives 3 and "3gwap" gives 2. A blank or null value leaves 0, so callers
            // treat such a mobile connection as having no network.
            String extraInfo = networkInfo.getExtraInfo();
            if (!isEmptyString(extraInfo)) {
                if (extraInfo.toLowerCase().equals("cmnet")) {
                    netType = NETTYPE_CMNET;
                } else {
                    netType = NETTYPE_CMWAP;
                }
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = NETTYPE_WIFI;
        }
        // Connection types other than mobile and Wi-Fi, such as Ethernet, fall through to here
        // with 0.
        return netType;
    }

    /**
     * Reports true for null, the empty string, or text made only of spaces, tabs, carriage returns
     * and line feeds. For example " \t\n" gives true and " a" gives false at the a; other
     * whitespace, such as a form feed, counts as content.
     */
    public boolean isEmptyString(String input) {
        boolean is = true;
        if (input == null || "".equals(input)) {
            return is;
        } else {
            int i;
            for (i = 0; i < input.length(); i++) {
                char c = input.charAt(i);
                if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                    return false;
                }
            }
        }
        return is;

    }

    /**
     * Returns this app's package info. If the package manager cannot find the package, the error
     * is printed and an empty PackageInfo is returned, so callers never get null.
     */
    public PackageInfo getPackageInfo() {
        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        if (info == null) {
            info = new PackageInfo();
        }
        return info;
    }


    /**
     * Loads a curriculum list for jid, uid, cid and pid with the long limit 604800000. When
     * isReadDb is false and a cached copy exists, that copy is posted first with code 12345. With
     * isReadDb set a fresh copy is returned; every other online call fetches, and failures reach
     * the caller. Offline the result is null.
     */
    public ArrayList<Curriculum> getCurrArrayList(AppContext ac, String jid, String cid, String pid, String uid,
                                                  Handler handler, boolean isReadDb, boolean isRefresh)
            throws AppException {
        String strJson = null;
        ArrayList<Curriculum> curriculumList = null;
        String key = "getCurrArrayList" + jid + "_" + uid + "_" + cid + "_" + pid;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");

        } else {
            if (this.getNetworkType() != 0) {
                if (!isReadDb && cache.isReadDataCache(key, 604800000)) {
                    strJson = (String) cache.readObject(key, 604800000);
                    if (strJson != null) {

                        // Posts the list parsed from the older copy, so the screen can draw it
                        // before the request below finishes.
                        Util.msg(handler, 12345, (ArrayList<Curriculum>) JsonUtil.jsonCurrtoString(strJson));
                    }
                }
                if (isReadDb && cache.isReadDataCache(key, 604800000)) {
                    strJson = (String) cache.readObject(key, 604800000);
                } else if (isRefresh || !isReadDb || !cache.isReadDataCache(key, 604800000)) {
                    try {
                        strJson = HttpApi.getCurricString(ac, jid, uid, pid, cid);

                        if (strJson != null) {
                            cache.saveObject(strJson, key);

                        }
                    } catch (AppException e) {
                        e.printStackTrace();
                        throw e;
                    }
                }
            }
            // Parsed only when the network was available, since the offline branch leaves
            // curriculumList null.
            if (strJson != null) {
                curriculumList = (ArrayList<Curriculum>) JsonUtil.jsonCurrtoString(strJson);

            }
        }
        return curriculumList;
    }

    /**
     * Loads course materials for cid and vid with the long limit 604800000. With isReadDb set a
     * fresh copy is returned; every other online call fetches and saves, and failures reach the
     * caller. Offline it returns null after the 100 message.
     */
    public MoocZiLiaoBean getMoocZiLiao(AppContext ac, String cid, String vid,
                                        String perpagenum, String typeId, Handler handler, boolean isReadDb, boolean isRefresh, int operate) throws AppException {
        String strJson = null;
        MoocZiLiaoBean moocZiLiaoBean = null;
        String key = "getMoocZiLiao" + cid + "_" + vid + "_" + perpagenum + "_" + typeId;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");

        } else {
            if (this.getNetworkType() != 0) {
                // operate must be 2 for the early post: only then, with isReadDb false and a
                // cached copy present, is that copy posted with code 12347 before the request.
                if (operate == 2 && !isReadDb && cache.isReadDataCache(key, 604800000)) {
                    strJson = (String) cache.readObject(key, 604800000);
                    if (strJson != null) {

                        Util.msg(handler, 12347, FastJsonTool.getObject(strJson, MoocZiLiaoBean.class));
                    }
                }
                if (isReadDb && cache.isReadDataCache(key, 604800000)) {
                    strJson = (String) cache.readObject(key, 604800000);
                } else if (isRefresh || !isReadDb || !cache.isReadDataCache(key, 604800000)) {
                    try {
                        strJson = HttpApi.getMoocZiLiao(ac, cid, vid, perpagenum, typeId);

                        if (strJson != null) {
                            cache.saveObject(strJson, key);

                        }
                    } catch (AppException e) {
                        e.printStackTrace();
                        throw e;
                    }
                }
            }

            if (strJson != null) {
                moocZiLiaoBean = FastJsonTool.getObject(strJson, MoocZiLiaoBean.class);

            }
        }
        return moocZiLiaoBean;
    }


    /**
     * Loads the chapter list for mid and cid and returns it as maps from JsonUtil.jsonCurrlunList.
     * The uid and jid sent come from the preferences Uid and jid, not from parameters. Unlike most
     * methods it starts from an empty list, so offline it returns that empty list rather than
     * null.
     */
    public List<Map<String, Object>> getCurriclumlists(AppContext ac, String mid, String cid, Handler handler, boolean isReadDb, boolean isRefresh) {
        String key = "getCurriclumlists" + mid + "-" + cid;
        List<Map<String, Object>> mlist = new ArrayList<>();
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");

        } else {
            // With isReadDb false and a cached copy present, that copy is parsed and posted with
            // code 12350 before the request.
            if (!isReadDb && cache.isReadDataCache(key, 604800000)) {
                String strJson = (String) cache.readObject(key, 604800000);
                if (strJson != null) {

                    Util.msg(handler, 12350,
                            JsonUtil.jsonCurrlunList(strJson));
                }
            }
            String strJson;
            if (isReadDb && cache.isReadDataCache(key, 604800000)) {
                strJson = (String) cache.readObject(key, 604800000);
            } else if (!isRefresh && isReadDb && cache.isReadDataCache(key, 604800000)) {
                strJson = (String) cache.readObject(key, CACHE_TIME);
            } else {
                // Every online call not served from the cache above fetches here; the call
                // declares no checked exception, so nothing is caught.
                strJson = HttpApi.getChapterList(
                        ac,
                        Util.getstrPrefarence(ac, "Uid", ""),
                        Util.getstrPrefarence(ac, "jid", ""), mid, cid);

                if (strJson != null) {
                    cache.saveObject(strJson, key);

                }
            }

            if (strJson != null) {
                mlist = JsonUtil.jsonCurrlunList(strJson);
            }
        }
        return mlist;
    }

    /**
     * Returns the raw chapter list JSON for cid with the long limit 604800000. Offline the result
     * is the empty string, not null. Online it uses a fresh cached copy when isReadDb is set and
     * otherwise fetches and saves.
     */
    public String getChapterLists(AppContext ac, String cid, Handler handler,
                                  boolean isReadDb, boolean isRefresh) throws AppException {
        String strJson = "";
        String key = "getChapterLists" + cid;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0) {

            if (isReadDb && cache.isReadDataCache(key, 604800000)) {
                strJson = (String) cache.readObject(key, 604800000);
            } else if (!isRefresh && isReadDb && cache.isReadDataCache(key, 604800000)) {
                strJson = (String) cache.readObject(key, CACHE_TIME);
            } else {
                strJson = HttpApi.getChapterLists(ac, cid);
                if (strJson != null) {
                    cache.saveObject(strJson, key);

                }
            }
        }
        return strJson;
    }

    /**
     * Returns the URL extracted from the reply for id by JsonUtil.jsonCurrZidtoString. Any
     * exception, checked or not, is printed and gives null; offline sends 100 and returns null.
     */
    public String getCurrUrlString(AppContext ac, String id, Handler handler) {
        String strJson;
        String urlString = null;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");

        } else {
            try {
                strJson = HttpApi.getzurl(ac, id);
                if (strJson != null) {
                    urlString = JsonUtil.jsonCurrZidtoString(strJson);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return urlString;

    }


    /**
     * On a first load (operate 2, isReadDb false) a one-week cached copy is posted with code 12348
     * before the request. With isReadDb set, the cached copy is returned. Offline returns null.
     */
    public SurveyEntity getSurvey(AppContext ac, String type,
                                  String uid, String jid, String pageNo, String pagerows, boolean isReadDb, boolean isRefresh, Handler handler, int operate) throws AppException {
        String strJson = null;
        SurveyEntity entity = null;
        // Parts are joined with no separator: type, uid, jid, pagerows, then pageNo.
        String key = "getSurvey" + type + uid + jid + pagerows + pageNo;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");

        } else {

            // The early post under code 12348 uses a copy within the long limit 604800000 and is
            // parsed separately from the value returned.
            if (operate == 2 && !isReadDb && cache.isReadDataCache(key, 604800000)) {
                String cacheJson = (String) cache.readObject(key, 604800000);
                if (cacheJson != null) {

                    Util.msg(handler, 12348, FastJsonTool.getObject(cacheJson, SurveyEntity.class));
                }
            }
            if (isReadDb && cache.isReadDataCache(key, 604800000)) {
                strJson = (String) cache.readObject(key, 604800000);
            } else if (!isRefresh && isReadDb && cache.isReadDataCache(key, 604800000)) {
                strJson = (String) cache.readObject(key, 604800000);
            } else {
                try {
                    strJson = HttpApi.getSurvey(ac, type, uid, jid, pageNo,
                            pagerows);
                    if (strJson != null) {
                        cache.saveObject(strJson, key);

                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    // A failed request falls back to the saved survey list, and only when nothing
                    // is stored does the exception reach the caller.
                    strJson = (String) cache.readObject(key, 604800000);
                    if (strJson == null) {
                        throw e;
                    }
                }
            }
        }
        if (strJson != null) {
            entity = FastJsonTool.getObject(strJson, SurveyEntity.class);
        }

        return entity;
    }

    /**
     * Loads one page of answers into AnswerEntity. Online it uses a cached copy within CACHE_TIME
     * when isReadDb is set, and otherwise fetches with the two backslash passes used in
     * getCourseQuestion. A failure falls back to the cache and is rethrown only when nothing is
     * stored; offline the result is null.
     */
    public AnswerEntity getAnswerlist(AppContext ac, String type,
                                      String uid, String jid, String pageNo, String pagerows, boolean isReadDb, boolean isRefresh, Handler handler) throws AppException {
        String strJson = null;
        AnswerEntity entity = null;
        String key = "getAnswerlist" + type + uid + jid + pagerows + pageNo;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0) {

            if (isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {

                strJson = (String) cache.readObject(key, CACHE_TIME);
            } else if (!isRefresh && isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {

                strJson = (String) cache.readObject(key, CACHE_TIME);
            } else {

                try {
                    strJson = HttpApi.getAnswerlist(ac, type, uid, jid, pageNo,
                            pagerows);
                    if (strJson != null) {
                        if (strJson.contains("\\")) {
                            strJson = JsonUtil.escapeStrayBackslashes(strJson);
                        }
                        cache.saveObject(strJson, key);

                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    strJson = (String) cache.readObject(key, CACHE_TIME);
                    if (strJson == null) {
                        throw e;
                    }

                }
            }
        }
        if (strJson != null) {
            if (strJson.contains("\\")) {
                strJson = JsonUtil.escapeStrayBackslashes(strJson);
            }
            entity = FastJsonTool.getObject(strJson, AnswerEntity.class);
        }

        return entity;
    }

    /**
     * Loads an exam list from url with the long limit 604800000. With operate 2, isReadDb false
     * and a cached copy present, that copy is posted first with code 12349. Online calls without a
     * fresh isReadDb hit then fetch, and failures reach the caller; offline the result is null.
     */
    public ExamEntity getExamWithCache(AppContext ac, String url, String type,
                                       String uid, String jid, String page, String pagerows, boolean isReadDb, boolean isRefresh, Handler handler, int operate
    ) throws AppException {
        String strJson = null;
        ExamEntity entity = null;
        // Joined with underscores in the order uid, jid, pagerows, page, type; url is sent but not
        // part of the key.
        String key = "getExamWithCache_" + uid + "_" + jid + "_" + pagerows + "_" + page + "_" + type;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0) {
            if (operate == 2 && !isReadDb && cache.isReadDataCache(key, 604800000)) {

                String cacheJson = (String) cache.readObject(key, 604800000);
                if (cacheJson != null) {
                    Util.msg(handler, 12349, FastJsonTool.getObject(cacheJson, ExamEntity.class));
                }
            }
            if (isReadDb && cache.isReadDataCache(key, 604800000)) {

                strJson = (String) cache.readObject(key, 604800000);
            } else if (!isRefresh && isReadDb && cache.isReadDataCache(key, 604800000)) {

                strJson = (String) cache.readObject(key, 604800000);
            } else {

                try {
                    strJson = HttpApi.getExam(ac, url, uid, jid, page, pagerows);
                    if (strJson != null) {
                        cache.saveObject(strJson, key);

                    }
                } catch (AppException e) {
                    throw e;
                }
            }
        }
        if (strJson != null) {
            entity = FastJsonTool.getObject(strJson, ExamEntity.class);
        }

        return entity;

    }

    /**
     * Loads the score of exam id into ExamEntity with the long limit. Online it uses a fresh copy
     * when isReadDb is set and otherwise fetches; a failure falls back to the cache and is
     * rethrown only when nothing is stored. Offline the result is null.
     */
    public ExamEntity getExamScoreWithCache(AppContext ac, String id,
                                            boolean isReadDb, boolean isRefresh, Handler handler) throws AppException {
        String strJson = null;
        ExamEntity entity = null;
        String key = "getExamScoreWithCache" + id;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0) {
            if (isReadDb && cache.isReadDataCache(key, 604800000)) {

                strJson = (String) cache.readObject(key, 604800000);
            } else if (!isRefresh && isReadDb && cache.isReadDataCache(key, 604800000)) {

                strJson = (String) cache.readObject(key, 604800000);
            } else {

                try {
                    strJson = HttpApi.getExamScore(ac, id);
                    if (strJson != null) {
                        cache.saveObject(strJson, key);

                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    strJson = (String) cache.readObject(key, 604800000);
                    if (strJson == null) {
                        throw e;
                    }
                }
            }
        }
        if (strJson != null) {
            entity = FastJsonTool.getObject(strJson, ExamEntity.class);
        }

        return entity;

    }

    /**
     * Loads the questions for an exam start, keyed by isEvaluation and param joined without a
     * separator, with the same cache, fallback and offline rules as getExamScoreWithCache.
     */
    public ExamTestlistEntity getExamBeginWithCache(AppContext ac,
                                                    String isEvaluation, String param, boolean isReadDb, boolean isRefresh, Handler handler) throws AppException {
        String strJson = null;
        ExamTestlistEntity entity = null;
        String key = "getExamBeginWithCache" + isEvaluation + param;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0) {
            if (isReadDb && cache.isReadDataCache(key, 604800000)) {

                strJson = (String) cache.readObject(key, 604800000);
            } else if (!isRefresh && isReadDb && cache.isReadDataCache(key, 604800000)) {

                strJson = (String) cache.readObject(key, 604800000);
            } else {

                try {
                    strJson = HttpApi.getExamBegin(ac, isEvaluation, param);
                    if (strJson != null) {
                        cache.saveObject(strJson, key);

                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    strJson = (String) cache.readObject(key, 604800000);
                    if (strJson == null) {
                        throw e;
                    }
                }
            }
        }
        if (strJson != null) {
            entity = FastJsonTool.getObject(strJson, ExamTestlistEntity.class);
        }

        return entity;

    }

    /**
     * Submits exam answers and parses the reply into ExamEntity. The request is sent whatever
     * getNetworkType reports, after code 100 when offline, and the reply is not cached; failures
     * reach the caller.
     */
    public ExamEntity getExamSubmitWithCache(AppContext ac, String exam_id,
                                             String p_id, String sign, String stime, String answer,
                                             boolean isReadDb, boolean isRefresh, Handler handler, String pid, String cid)
            throws AppException {
        String strJson = null;
        ExamEntity entity = null;
        String key = "getExamSubmitWithCache" + exam_id + p_id + sign + stime;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        try {
            strJson = HttpApi.getExamSubmit(ac, exam_id, p_id, sign, stime,
                    answer, pid, cid);

        } catch (AppException e) {
            throw e;
        }

        if (strJson != null) {
            entity = FastJsonTool.getObject(strJson, ExamEntity.class);
        }

        return entity;

    }

    /**
     * Loads the user's learning track, keyed by the jid and Uid preferences. Online, a cached copy
     * within CACHE_TIME is posted with code 123456 whatever isReadDb is. It is then returned as
     * well when isReadDb is set; otherwise the request runs. Failures with nothing cached are
     * printed and give null.
     */
    public TrackEntity getTrackWithCache(AppContext ac, boolean isReadDb,
                                         boolean isRefresh, Handler handler) {
        String strJson = null;
        TrackEntity entity = null;
        String key = "getTrackWithCache" + Util.getstrPrefarence(ac, "jid", "") + "_" + Util.getstrPrefarence(ac, "Uid", "");
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0) {
            if (cache.isReadDataCache(key, CACHE_TIME)) {
                String cacheJson = (String) cache.readObject(key, CACHE_TIME);
                if (cacheJson != null) {
                    // entity is assigned here only to carry the posted copy; it is assigned again
                    // from strJson at the end, and stays as this copy only if strJson ends null.
                    entity = FastJsonTool.getObject(cacheJson, TrackEntity.class);

                    Util.msg(handler, 123456, entity);
                }
            }
            if (isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {

                strJson = (String) cache.readObject(key, CACHE_TIME);
            } else if (!isRefresh && isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {

                strJson = (String) cache.readObject(key, CACHE_TIME);
            } else {

                try {
                    strJson = HttpApi.getTrack(ac);
                    if (strJson != null) {
                        cache.saveObject(strJson, key);

                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    strJson = (String) cache.readObject(key, CACHE_TIME);
                    if (strJson == null) {
                        try {
                            throw e;
                        } catch (AppException e1) {

                            e1.printStackTrace();
                        }
                    }
                }
            }
        }
        if (strJson != null) {
            entity = FastJsonTool.getObject(strJson, TrackEntity.class);
        }

        return entity;
    }

    /**
     * Loads the answers to question askid for jid and uid into AnswerDetailedEntity. Online it
     * uses a cached copy within CACHE_TIME when isReadDb is set and otherwise fetches. Failures
     * with nothing cached are printed and give null; offline the result is null.
     */
    public AnswerDetailedEntity getAnswerDetailed(AppContext ac, String askid,
                                                  String jid, String uid,
                                                  boolean isReadDb, boolean isRefresh, Handler handler) {
        String strJson = null;
        AnswerDetailedEntity entity = null;
        String key = "AnswerDetailedEntity" + askid + jid + uid;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0) {
            if (isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {

                strJson = (String) cache.readObject(key, CACHE_TIME);
            } else if (!isRefresh && isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {

                strJson = (String) cache.readObject(key, CACHE_TIME);
            } else {

                try {

                    strJson = HttpApi.getQuestionAnswerlist(ac, askid, jid, uid);
                    if (strJson != null) {
                        cache.saveObject(strJson, key);

                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    strJson = (String) cache.readObject(key, CACHE_TIME);
                    if (strJson == null) {
                        try {
                            throw e;
                        } catch (AppException e1) {

                            e1.printStackTrace();
                        }
                    }
                }
            }
        }
        if (strJson != null) {
            entity = FastJsonTool.getObject(strJson, AnswerDetailedEntity.class);
        }

        return entity;
    }

    /**
     * Reports that item vid of cid and pid was learned, and caches the reply under a key made from
     * all five ids. With isReadDb set and a fresh entry, the report is not sent again and the
     * saved reply is returned. Failures with nothing cached give null.
     */
    public MoocLearnOver submitLearnOver(AppContext ac, String cid, String pid,
                                         String vid, String uid, String jid, boolean isReadDb,
                                         boolean isRefresh, Handler handler) {
        String strJson = null;
        MoocLearnOver entity = null;
        String key = "submitLearnOver" + cid + pid + vid + uid + jid;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0) {
            if (isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {

                strJson = (String) cache.readObject(key, CACHE_TIME);
            } else if (!isRefresh && isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {

                strJson = (String) cache.readObject(key, CACHE_TIME);
            } else {

                try {

                    // HttpApi.submitLearnOver takes uid and jid first, then cid, pid and vid, a
                    // different order from this method's parameters.
                    strJson = HttpApi.submitLearnOver(ac, uid, jid, cid, pid, vid);
                    if (strJson != null) {
                        cache.saveObject(strJson, key);

                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    strJson = (String) cache.readObject(key, CACHE_TIME);
                    if (strJson == null) {
                        try {
                            throw e;
                        } catch (AppException e1) {

                            e1.printStackTrace();
                        }
                    }
                }
            }
        }
        if (strJson != null) {
            entity = FastJsonTool.getObject(strJson, MoocLearnOver.class);
        }

        return entity;
    }

    /**
     * Deletes answer aid and returns the raw reply; offline sends 100, and failures are printed,
     * both giving null.
     */
    public String getDeleteAnswer(AppContext ac, String aid, Handler handler) {
        String strJson = null;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0) {
            try {
                strJson = HttpApi.getDeleteAnswer(ac, aid);
            } catch (AppException e) {
                e.printStackTrace();
            }
        }
        return strJson;
    }

    /**
     * Sends edited answer text for id and returns the raw reply, under the same rules as
     * getDeleteAnswer.
     */
    public String getEditAnswer(AppContext ac, String id, String content,
                                Handler handler) {
        String strJson = null;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0) {
            try {
                strJson = HttpApi.getEditAnswer(ac, id, content);
            } catch (AppException e) {
                e.printStackTrace();
            }
        }
        return strJson;
    }

    /**
     * Fetches a token for uid and clientid with the long limit 604800000 and parses it into
     * NoteListEntity. Online, a fresh copy is used when isReadDb is set, and every other online
     * call fetches and lets failures reach the caller. Offline the cached copy is read whatever
     * isReadDb says.
     */
    public NoteListEntity gettoken(AppContext ac, String uid, String clientid,
                                   boolean isReadDb, boolean isRefresh, Handler handler) throws AppException {
        NoteListEntity simpleEntity = null;
        String strJson = null;
        String key = "gettoken" + clientid + "_" + uid;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0) {
            if (isReadDb && cache.isReadDataCache(key, 604800000)) {
                strJson = (String) cache.readObject(
                        key, 604800000);
            } else if (isRefresh || !isReadDb || !cache.isReadDataCache(key, 604800000)) {
                try {
                    strJson = HttpApi.gettoken(ac, uid, clientid);

                    if (strJson != null) {
                        cache.saveObject(strJson, key);

                    }
                } catch (AppException e) {
                    throw e;
                }
            }
        } else {
            strJson = (String) cache.readObject(key, 604800000);
        }
        if (strJson != null) {
            simpleEntity = FastJsonTool.getObject(strJson, NoteListEntity.class);


        }
        return simpleEntity;


    }

    /**
     * Loads the list of all users for uid into NoteListEntity. Online, isReadDb serves the cache
     * when isReadDataCache accepts the entry under CACHE_TIME, and the read passes the long limit;
     * every other online call fetches. Offline the cache is read with CACHE_TIME.
     */
    public NoteListEntity getalluser(AppContext ac, String uid, boolean isReadDb, boolean isRefresh, Handler handler) throws
            AppException {
        NoteListEntity simpleEntity = null;
        String strJson = null;
        String key = "getalluser" + uid;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0) {
            if (isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {
                strJson = (String) cache.readObject(
                        key, 604800000);
            } else if (isRefresh || !isReadDb || !cache.isReadDataCache(key, CACHE_TIME)) {
                try {
                    strJson = HttpApi.getalluser(ac, uid);

                    if (strJson != null) {
                        cache.saveObject(strJson, key);

                    }
                } catch (AppException e) {
                    throw e;
                }
            }
        } else {
            strJson = (String) cache.readObject(key, CACHE_TIME);
        }
        if (strJson != null) {
            simpleEntity = FastJsonTool.getObject(strJson, NoteListEntity.class);
        }
        return simpleEntity;


    }

    /**
     * Sends a friend request built from content and returns the raw reply; offline sends 100 and
     * returns null, and HttpApi exceptions reach the caller.
     */
    public String addNewFriend(AppContext ac, String content, Handler handler) throws AppException {
        String simpleEntity = null;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");

        } else {
            simpleEntity = HttpApi.addNewFriend(ac, content);
        }
        return simpleEntity;

    }

    /**
     * Loads the user's groups into NoteListEntity, with the same mix of CACHE_TIME checks and
     * long-limit reads as getalluser.
     */
    public NoteListEntity getallGroups(AppContext ac, String uid, boolean isReadDb, boolean isRefresh, Handler handler) throws
            AppException {
        NoteListEntity simpleEntity = null;
        String strJson = null;
        String key = "getallGroups" + uid;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0) {
            if (isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {
                strJson = (String) cache.readObject(
                        key, 604800000);
            } else if (isRefresh || !isReadDb || !cache.isReadDataCache(key, CACHE_TIME)) {
                try {
                    strJson = HttpApi.getallGroups(ac, uid);

                    if (strJson != null) {
                        cache.saveObject(strJson, key);

                    }
                } catch (AppException e) {
                    throw e;
                }
            }
        } else {
            strJson = (String) cache.readObject(key, CACHE_TIME);
        }
        if (strJson != null) {
            simpleEntity = FastJsonTool.getObject(strJson, NoteListEntity.class);
        }
        return simpleEntity;

    }

    /**
     * Loads the provider data for ulid and uid with the long limit 604800000. Online it uses a
     * fresh copy when isReadDb is set and otherwise fetches; offline it reads the cache whatever
     * isReadDb says. Failures reach the caller.
     */
    public NoteListEntity getUserProvider(AppContext ac, String uid, String ulid, boolean isReadDb, boolean isRefresh, Handler handler) throws
            AppException {
        NoteListEntity simpleEntity = null;
        String strJson = null;
        String key = "getUserProvider" + ulid + "_" + uid;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0) {
            if (isReadDb && cache.isReadDataCache(key, 604800000)) {
                strJson = (String) cache.readObject(
                        key, 604800000);
            } else if (isRefresh || !isReadDb || !cache.isReadDataCache(key, 604800000)) {
                try {
                    strJson = HttpApi.getUserProvider(ac, uid, ulid);
                    if (strJson != null) {
                        cache.saveObject(strJson, key);
                    }
                } catch (AppException e) {
                    throw e;
                }
            }
        } else {
            strJson = (String) cache.readObject(key, 604800000);
        }
        if (strJson != null) {
            simpleEntity = FastJsonTool.getObject(strJson, NoteListEntity.class);
        }
        return simpleEntity;


    }

    /**
     * Publishes a question and caches the reply under a key made from uid, jid, type and the
     * comment text. With isReadDb set, an identical post within CACHE_TIME returns the saved reply
     * without sending anything. A failure falls back to the cache and is rethrown only when
     * nothing is stored.
     */
    public publishQuestionEntity getSubmitMainact(
            AppContext ac, String uid, String jid, String type,
            String comment, boolean isReadDb, boolean isRefresh, Handler handler)
            throws AppException {
        String strJson = null;
        publishQuestionEntity entity = null;
        String key = "getSubmitMainact" + uid + jid + type + comment;

        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0) {
            if (isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {

                strJson = (String) cache.readObject(key, CACHE_TIME);
            } else if (!isRefresh && isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {

                strJson = (String) cache.readObject(key, CACHE_TIME);
            } else {
                try {
                    strJson = HttpApi.getSubmitMainact(ac, uid, jid, type, comment);
                    if (strJson != null) {
                        cache.saveObject(strJson, key);
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    strJson = (String) cache.readObject(key, CACHE_TIME);
                    if (strJson == null) {
                        throw e;
                    }
                }
            }
        }
        if (strJson != null) {
            entity = FastJsonTool.getObject(strJson, publishQuestionEntity.class);
        }
        return entity;
    }

    /**
     * Bodies get the same backslash pass as getCourseQuestion, once before saving and once
     * before parsing. Failures fall back to the cache and are only logged.
     */
    public DoaddblocCommentEntity getDoaddblocComment(AppContext ac, String type, String uid, String pid, String ip,
                                                      String type_data, boolean isReadDb, boolean isRefresh, Handler handler) {
        String strJson = null;
        DoaddblocCommentEntity entity = null;
        // The five parts are joined with no separator, so the key is the plain concatenation of
        // their text.
        String key = "getDoaddblocComment" + type + uid + pid + ip + type_data;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0) {
            if (isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {

                strJson = (String) cache.readObject(key, CACHE_TIME);
            } else if (!isRefresh && isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {

                strJson = (String) cache.readObject(key, CACHE_TIME);
            } else {

                try {
                    strJson = HttpApi.getDoaddbloccomment(ac, type, uid, pid, ip, type_data);
                    if (strJson != null) {

                        if (strJson.contains("\\")) {
                            strJson = JsonUtil.escapeStrayBackslashes(strJson);
                        }
                        cache.saveObject(strJson, key);
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    // A failed request falls back to the saved copy; with none, the inner catch
                    // prints the rethrow and the result is null.
                    strJson = (String) cache.readObject(key, CACHE_TIME);
                    if (strJson == null) {
                        try {
                            throw e;
                        } catch (AppException e1) {

                            e1.printStackTrace();
                        }
                    }
                }
            }
        }
        if (strJson != null) {
            if (strJson.contains("\\")) {
                strJson = JsonUtil.escapeStrayBackslashes(strJson);
            }
            entity = FastJsonTool.getObject(strJson, DoaddblocCommentEntity.class);
        }
        return entity;
    }

    /**
     * Submits data through the one-argument HttpApi.getSubmitMainact overload and parses the reply
     * into SurveynActEntity, with no caching; offline sends 100 and returns null.
     */
    public SurveynActEntity subMainact(AppContext ac, String data, boolean isReadDb, boolean isRefresh, Handler handler) throws AppException {
        SurveynActEntity entity = null;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        } else {
            String backJson = HttpApi.getSubmitMainact(ac, data);
            if (backJson != null) {
                entity = FastJsonTool.getObject(backJson, SurveynActEntity.class);
            }
        }
        return entity;
    }

    /**
     * Loads the survey to fill in for pid, uid and jid with the long limit 604800000. Online it
     * uses a fresh copy when isReadDb is set and otherwise fetches; a failure falls back to the
     * cache and is rethrown only when nothing is stored. Offline the result is null.
     */
    public DosurveyEntity getDosurvey(AppContext ac, String pid, String uid, String jid, boolean isReadDb, boolean
            isRefresh, Handler handler) throws AppException {
        String strJson = null;
        DosurveyEntity entity = null;
        String key = "getDosurvey" + pid + uid + jid;

        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0) {
            if (isReadDb && cache.isReadDataCache(key, 604800000)) {

                strJson = (String) cache.readObject(key, 604800000);
            } else if (!isRefresh && isReadDb && cache.isReadDataCache(key, 604800000)) {

                strJson = (String) cache.readObject(key, 604800000);
            } else {
                try {
                    strJson = HttpApi.getDosurvey(ac, pid, uid, jid);
                    if (strJson != null) {
                        cache.saveObject(strJson, key);
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    strJson = (String) cache.readObject(key, 604800000);
                    if (strJson == null) {
                        throw e;
                    }
                }
            }
        }
        if (strJson != null) {
            entity = FastJsonTool.getObject(strJson, DosurveyEntity.class);
        }
        return entity;

    }

    /**
     * Loads the courses a user can ask about, with CACHE_TIME and the same cache, fallback and
     * rethrow rules as getDosurvey.
     */
    public QuestionGetCourseEntity getQuestionCourse(AppContext ac, String uid, String jid, boolean isReadDb, boolean
            isRefresh, Handler handler) throws AppException {
        String strJson = null;
        QuestionGetCourseEntity entity = null;
        String key = "getQuestionCourse" + uid + jid;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0) {
            if (isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {

                strJson = (String) cache.readObject(key, CACHE_TIME);
            } else if (!isRefresh && isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {

                strJson = (String) cache.readObject(key, CACHE_TIME);
            } else {
                try {
                    strJson = HttpApi.getQuestionCourse(ac, uid, jid);
                    if (strJson != null) {
                        cache.saveObject(strJson, key);
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    strJson = (String) cache.readObject(key, CACHE_TIME);
                    if (strJson == null) {
                        throw e;
                    }
                }
            }
        }
        if (strJson != null) {
            entity = FastJsonTool.getObject(strJson, QuestionGetCourseEntity.class);
        }
        return entity;
    }

    /**
     * Records or fetches the start time for cid, mid and pid. It takes no Handler, so offline it
     * returns null without any message. Online it uses a cached copy within CACHE_TIME when
     * isReadDb is set and otherwise fetches; failures with nothing cached give null.
     */
    public FreeCourseBaseInfoEntity getFreeStartTimeWithCache(AppContext ac,
                                                              String mid, String pid, String cid, boolean isReadDb,
                                                              boolean isRefresh) {
        FreeCourseBaseInfoEntity entity = null;
        String strJson = null;
        String key = "getFreeStartTimeWithCache" + cid + "_" + mid + "_" + pid;
        if (this.getNetworkType() != 0) {
            if (isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {
                strJson = (String) cache.readObject(key, CACHE_TIME);
            } else if (!isRefresh && isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {
                strJson = (String) cache.readObject(key, CACHE_TIME);
            } else {
                try {
                    strJson = HttpApi.getFreeStartTime(ac, mid, pid, cid);
                    if (strJson != null) {
                        cache.saveObject(strJson, key);
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    strJson = (String) cache.readObject(key, CACHE_TIME);
                    if (strJson == null) {
                        try {
                            throw e;
                        } catch (AppException e1) {

                            e1.printStackTrace();
                        }
                    }
                }
            }
        }
        if (strJson != null) {
            entity = FastJsonTool.getObject(strJson, FreeCourseBaseInfoEntity.class);
        }
        return entity;
    }

    /**
     * Sends the end time for pid and returns the parsed reply. Offline it returns null at once
     * with no message; online it follows the rules of getFreeStartTimeWithCache.
     */
    public FreeCourseBaseInfoEntity setFreeEndTimeWithCache(
            AppContext ac, String pid, boolean isReadDb,
            boolean isRefresh) {
        FreeCourseBaseInfoEntity entity = null;
        String strJson = null;
        String key = "setFreeEndTimeWithCache" + pid;
        if (this.getNetworkType() == 0) {
            entity = null;
        } else {
            if (this.getNetworkType() != 0) {
                if (isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {
                    strJson = (String) cache.readObject(key, CACHE_TIME);
                } else if (!isRefresh && isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {
                    strJson = (String) cache.readObject(key, CACHE_TIME);
                } else {
                    try {
                        strJson = HttpApi.setFreeEndTime(ac, pid);
                        if (strJson != null) {
                            cache.saveObject(strJson, key);
                        }
                    } catch (AppException e) {
                        e.printStackTrace();
                        strJson = (String) cache.readObject(key, CACHE_TIME);
                        if (strJson == null) {
                            try {
                                throw e;
                            } catch (AppException e1) {

                                e1.printStackTrace();
                            }
                        }
                    }
                }
            }
            if (strJson != null) {
                entity = FastJsonTool.getObject(strJson, FreeCourseBaseInfoEntity.class);
            }
        }
        return entity;
    }

    /**
     * Loads study progress for a course item identified by cid, pid and vid. Online it uses a
     * cached copy within CACHE_TIME when isReadDb is set and otherwise fetches. Failures with
     * nothing cached are printed and give null, as does an offline call.
     */
    public CourseStudyEntity getCourseStudy(AppContext ac, String uid, String jid, String cid, String pid, String vid, boolean isReadDb, boolean isRefresh, Handler handler) {
        String strJson = null;
        CourseStudyEntity entity = null;
        String key = "getCourseStudy" + uid + "_" + jid + "_" + cid
                + "_" + pid + "_" + vid;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0) {
            if (isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {

                strJson = (String) cache.readObject(key, CACHE_TIME);
            } else if (!isRefresh && isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {

                strJson = (String) cache.readObject(key, CACHE_TIME);
            } else {
                try {
                    strJson = HttpApi.getCourseStudy(ac, uid, jid, cid, pid, vid);
                    if (strJson != null) {
                        cache.saveObject(strJson, key);
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    strJson = (String) cache.readObject(key, CACHE_TIME);
                    if (strJson == null) {
                        try {
                            throw e;
                        } catch (AppException e1) {

                            e1.printStackTrace();
                        }
                    }
                }
            }
        }
        if (strJson != null) {
            entity = FastJsonTool.getObject(strJson, CourseStudyEntity.class);
        }
        return entity;
    }

    /**
     * Loads timing rules for the same item through HttpApi.getTimeControl into CourseStudyEntity,
     * under a key and rules that mirror getCourseStudy.
     */
    public CourseStudyEntity getTimeControl(AppContext ac, String uid, String jid, String cid, String pid, String vid, boolean isReadDb, boolean isRefresh, Handler handler) {
        String strJson = null;
        CourseStudyEntity entity = null;
        String key = "getTimeControl" + uid + "_" + jid + "_" + cid
                + "_" + pid + "_" + vid;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0) {
            if (isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {

                strJson = (String) cache.readObject(key, CACHE_TIME);
            } else if (!isRefresh && isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {

                strJson = (String) cache.readObject(key, CACHE_TIME);
            } else {
                try {
                    strJson = HttpApi.getTimeControl(ac, uid, jid, cid, pid, vid);
                    if (strJson != null) {
                        cache.saveObject(strJson, key);
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    strJson = (String) cache.readObject(key, CACHE_TIME);
                    if (strJson == null) {
                        try {
                            throw e;
                        } catch (AppException e1) {

                            e1.printStackTrace();
                        }
                    }
                }
            }
        }
        if (strJson != null) {
            entity = FastJsonTool.getObject(strJson, CourseStudyEntity.class);
        }
        return entity;

    }


    /**
     * Loads an exam paper with the long limit 604800000, keyed by all seven identifiers joined
     * without separators. Online it uses a fresh copy when isReadDb is set and otherwise fetches;
     * failures with nothing cached give null, as does an offline call.
     */
    public ExamTestlistEntity getExam(AppContext ac, String chapterid,
                                      String jid, String uid, String cid, String pid, String paper_id, String operate, boolean isReadDb, boolean isRefresh, Handler handler) {
        String strJson = null;
        ExamTestlistEntity entity = null;
        String key = "getExam" + chapterid + jid + uid + cid + pid + paper_id + operate;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0) {
            if (isReadDb && cache.isReadDataCache(key, 604800000)) {

                strJson = (String) cache.readObject(key, 604800000);
            } else if (!isRefresh && isReadDb && cache.isReadDataCache(key, 604800000)) {

                strJson = (String) cache.readObject(key, 604800000);
            } else {
                try {
                    strJson = HttpApi.getExam(ac, chapterid, jid, uid, cid, pid, paper_id, operate);
                    if (strJson != null) {
                        cache.saveObject(strJson, key);
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    strJson = (String) cache.readObject(key, 604800000);
                    if (strJson == null) {
                        try {
                            throw e;
                        } catch (AppException e1) {

                            e1.printStackTrace();
                        }
                    }
                }
            }
        }

        if (strJson != null) {
            entity = FastJsonTool.getObject(strJson, ExamTestlistEntity.class);
        }
        return entity;
    }

    /**
     * Submits course exam answers and parses the reply into ExamEntity, with no caching; offline
     * sends 100 and returns null, and HttpApi exceptions reach the caller.
     */
    public ExamEntity subCourseExam(AppContext ac, String enumber, String sid,
                                    String signature, String stime, String jid, String uid, String types,
                                    String data, boolean isReadDb, boolean isRefresh, Handler handler)
            throws AppException {
        ExamEntity entity = null;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        } else {
            String backJson = HttpApi.getSubmitCourseExam(ac, enumber, sid, signature, stime, jid, uid, types, data);
            if (backJson != null) {
                entity = FastJsonTool.getObject(backJson, ExamEntity.class);
            }
        }
        return entity;
    }


    /**
     * Returns the raw analysis JSON for jid and uid. Online, a cached copy within CACHE_TIME is
     * posted with code 123457 whatever isReadDb is; it is then returned when isReadDb is set, and
     * otherwise a request runs and its failure reaches the caller. Offline the result is null.
     */
    public String getAnalysisc(AppContext ac, String uid, String jid,
                               boolean isReadDb, boolean isRefresh, Handler handler) throws AppException {
        String strJson = null;

        String key = "getAnalysisc" + jid + "_" + uid;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0) {
            if (cache.isReadDataCache(key, CACHE_TIME)) {
                String cacheStr = (String) cache.readObject(key, CACHE_TIME);

                // The message is sent whenever isReadDataCache accepts the entry, even if
                // readObject returned null.
                Util.msg(handler, 123457, cacheStr);
            }

            if (isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {

                strJson = (String) cache.readObject(key, CACHE_TIME);
            } else if (!isRefresh && isReadDb && cache.isReadDataCache(key, CACHE_TIME)) {

                strJson = (String) cache.readObject(key, CACHE_TIME);
            } else {
                try {
                    strJson = HttpApi.getAnalysisc(ac, uid, jid);
                    if (strJson != null) {
                        cache.saveObject(strJson, key);
                    }
                } catch (AppException e) {

                    throw e;
                }

            }
        }
        return strJson;

    }

    /**
     * Makes iv open ShowImageActivity with the image url when tapped. c must be an Activity: the
     * click handler casts it to start the activity and to set the slide transition.
     */
    public static void showImage(Context c, View iv, final String url) {
        final Context context = c;
        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShowImageActivity.class);
                intent.putExtra("url", url);
                ((Activity) context).startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_min_out,
                        R.anim.slide_max_in);

            }
        });
    }


    /**
     * Loads one page of users of the given type and returns the raw JSON. Online it always
     * requests and saves the reply under a key without type; offline it returns the cached page
     * within CACHE_TIME. A failed request always reaches the caller.
     */
    public String getAllUserlist(AppContext ac, String jid, String uid, String page, String type, Handler handler,
                                 boolean isRefresh) throws AppException {
        String strJson = null;
        String key = "getAllUserlist" + jid + "_" + uid + "_" + page;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0) {
                try {
                    strJson = HttpApi.getAllUser(ac, jid, uid, type, page);
                    if (strJson != null) {
                        cache.saveObject(strJson, key);
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    if (strJson == null) {
                        throw e;
                    }
                }
        } else {
            strJson = (String) cache.readObject(key, CACHE_TIME);
        }
        return strJson;
    }

    /**
     * Returns the raw message-count reply for uid, saving it under getInformationCount_ plus uid;
     * offline sends 100 and returns null, and a failed request always reaches the caller.
     */
    public String getInformationCount(AppContext ac, String uid, Handler handler) throws AppException {
        String strJson = null;
        String key = "getInformationCount_" + uid;
        if (this.getNetworkType() == 0) {
            Util.msg(handler, 100, "");
        }
        if (this.getNetworkType() != 0) {
            try {
                strJson = HttpApi.getCount(ac, uid);
                if (strJson != null) {
                    cache.saveObject(strJson, key);
                }
            } catch (AppException e) {
                e.printStackTrace();
                if (strJson == null) {
                    throw e;
                }
            }

        }
        return strJson;
    }

	/**
	 * Returns the raw student-count reply for jid, chapterid and pid with no caching; offline
	 * sends 100 and returns null, and HttpApi exceptions reach the caller.
	 */
	public String getOperatorStudentCount(AppContext ac,String jid,String chapterid,String pid,Handler handler )throws AppException{
		String strJson=null;
		if (this.getNetworkType()==0) {
			Util.msg(handler, 100, "");
		}else {
			strJson = HttpApi.getOperatorStudentCount(ac, jid, chapterid, pid);
		}
		return strJson;
	}
}
