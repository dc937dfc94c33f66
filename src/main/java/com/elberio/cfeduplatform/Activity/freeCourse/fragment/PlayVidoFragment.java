/*
 * Shows one course's introduction and chapter list, and starts chapter playback or reading, exams
 * and chapter downloads from them. onCreateView runs initUI and then initData, which reads the
 * course from the Activity Intent and starts background fetches. The intro result fills the header
 * through Toupdate, and the chapter result fills the shared list used by both list adapters. Taps
 * go through loadDate3, which opens the next screen only if the previous chapter's "pass" value
 * allows it. onActivityResult then reloads the chapter list, relabels the play button or submits
 * study time, depending on the request and result codes.
 */
package com.elberio.cfeduplatform.Activity.freeCourse.fragment;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.cyberplayer.sdk.BCyberPlayerFactory;
import com.baidu.cyberplayer.sdk.BEngineManager;
import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.ExamQuestionActivity;
import com.elberio.cfeduplatform.Activity.WenbenDetailActivity;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.adapter.SelectChapterAdapter;
import com.elberio.cfeduplatform.asynctask.AsyncBitmapLoader;
import com.elberio.cfeduplatform.entity.CourseEntity_New;
import com.elberio.cfeduplatform.entity.Curriculum;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseBaseInfoEntity;
import com.elberio.cfeduplatform.util.Detector;
import com.elberio.cfeduplatform.util.PublicDialog;
import com.elberio.cfeduplatform.util.SDCardUtils;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.util.freeCourse.FileDownloadUtil;
import com.elberio.cfeduplatform.video.VideoPlayingNewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 播放视频的碎片列表
 */
public class PlayVidoFragment extends Fragment implements View.OnClickListener {
    /**
     * Static, as is the play button below, so the static engine listener can reach them; each
     * holds the view from the most recent onCreateView.
     */
    private static ImageView imView;// 背景图片的ImageView
    /**
     * Starts disabled in initUI and is enabled once chapters load, the engine installs, or
     * loadDate3 runs for course type 2103.
     */
    private static TextView imageView;// 播放按钮（文字图片）---学习、播放
    private TextView text11, text22, text33;// 每个文字说明
    private TextView text_name;// 课程名称
    private TextView text_tname;// 主讲人名称
    private TextView text1;// 课程简介文字
    private TextView text2;// 课程列表文字
    private TextView textViewShiJian = null;//时间
    private RelativeLayout relaLayoutLineleft, relaLayoutLineRight;// 第一行和第二行的底线
    private RelativeLayout rLayout;// 背景
    private RelativeLayout rLayout2;// 阴影
    private RelativeLayout bottomLayout;// 播放控制显示
    private ScrollView leftAbstract;// 左边课程简介的布
    private ListView listView;// 课程列表
    private TextView downLoad;//文件下载按钮

    private AsyncBitmapLoader asyncBitmapLoader;
    /**
     * Chapter id concatenated with its title, e.g. id "7" and title "Intro" give "7Intro". It is
     * passed as the download id when a download is confirmed.
     */
    private String FILEID;//文件ID，由章节id和标题组成

    private RelativeLayout downchapters;//选中下载的界面
    private ListView chaptersList;//选中下载的列表
    private TextView downSelected;//下载选中章节的按钮
    private SelectChapterAdapter chapterAdapter;

    private ConnectivityManager cwjManager;
    private String jid;
    private DownloadManager manager;
    private FileDownloadUtil fileDownloadUtil;
    private CourseEntity_New entity_New;
    private int courseType;
    private AppContext mAppContext;

    private BCyberPlayerFactory bCyberPlayerFactory;
    private static BEngineManager mgr;
    // 播放器安全信息
    private String AK = "YOUR_BAIDU_AK";
    private String SK = "YOUR_BAIDU_SK";
    private String downName;
    private String downUrl;
    /**
     * cid and pid come from the Intent's course entity in initData and are sent with every fetch
     * and with every Bundle that opens another screen.
     */
    private int cid, pid, courseStatus;// 课程id、课程计划id、课程状态
    /**
     * Filled by Toupdate from the first intro entry and sent as "sid" when the play button opens
     * the exam screen.
     */
    private int courseSid;
    /**
     * Message.what value that marks a successful fetch in the AsyncTasks; -1 marks an AppException
     * carried in msg.obj.
     */
    private int SERVICE = 1;
    /**
     * Accumulates every intro fetch result, but only element 0 is ever read, so the first
     * successful fetch decides the header.
     */
    private ArrayList<Curriculum> array = new ArrayList<Curriculum>();
    /**
     * Each row is a map read with the keys "id", "title", "url", "cvid", "pass", "ctime", "etime",
     * "sid" and "exam". Fetches clear and refill this same instance instead of replacing it, which
     * keeps SelectChapterAdapter, built on it in initUI, in step.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();// 课程列表传值
    private String exam = "";// 考试id
    private String vid = null;// 播放条目的id
    /**
     * Static so the static engine listener and dialog helper have a Context to build dialogs with.
     */
    private static Context context1;
    private String uid;
    /**
     * Both flags turn true once the matching fetch returns, and the tab handlers in onClick use
     * them to decide whether the spinner should still show.
     */
    private boolean abstracts;// 简介加载后状态
    private boolean chapter;// 章节列表加载后状态
    private View v;// 加载的动画
    /**
     * Makes loadDate request the chapter list only the first time it runs.
     */
    private boolean fal = true;// 课程列表只在首次加载
    /**
     * 0 means the intro tab is showing and 1 the chapter tab; a fetch hides the spinner only if
     * its own tab is the current one.
     */
    private int menuitem;// 当前页面加载
    /**
     * Keyed by chapter position in list; filled by the selection adapter's callback and read when
     * the selected chapters are downloaded.
     */
    private Map<Integer, Map<String, Object>> selectedList = new HashMap<Integer, Map<String, Object>>();//选中的章节
    private String courseExamid = "0";// 课程考试id，默认值为0

    /**
     * State 0 from the install callback enables the play button. Any other state disables it and
     * shows a dialog whose confirm button calls installEngine again. The remaining callbacks do
     * nothing beyond returning fixed values.
     */
    private static BEngineManager.OnEngineListener onEngineListener = new BEngineManager.OnEngineListener() {

        @Override
        public void onInstalled(int state) {
            // 内核安装回调
            if (state == 0) {
                imageView.setEnabled(true);
            } else {
                imageView.setEnabled(false);
                dailog3(context1);
            }

        }

        @Override
        public int onPreInstall() {
            // 内核下载开始安装前的回调
            return 0;
        }

        @Override
        public int onDownload(int percent, int size) {
            // 下载内核的进度回调
            return 0;
        }

        @Override
        public boolean onPrepare() {
            // 准备安装播放内核之前的回调
            return true;
        }
    };
    /**
     * Passed into the AppContext fetch calls. what 1 and 100 show network toasts, and 12345 and
     * 12350 carry intro and chapter data. Those two cases do the same work as the onPostExecute
     * bodies of loadDate and loadDate1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:// 网络不稳定
                    ToastUtil.getInstance(getActivity()).showToast("当前网络不稳定，请重新连接！");
                    break;
                case 100:// 网络不可用
                    Util.showMsg(getActivity(), "网络不可用");
                    break;
                case 12345:// 课程简介数据
                    abstracts = true;
                    if (menuitem == 0) {
                        v.setVisibility(View.GONE);
                    }
                    if (msg.obj != null) {
                        ArrayList<Curriculum> arrs = (ArrayList<Curriculum>) msg.obj;
                        array.addAll(arrs);
                        // Reads index 0 after addAll, so a later message does not change the
                        // picture shown once array has any entry.
                        String url = array.get(0).getCurr_pic();
                        // A non-null return is applied at once, both to the picture and as the
                        // rLayout background. Otherwise the callback sets only the picture once
                        // loaded, and the background stays unchanged.
                        Bitmap bitmap = asyncBitmapLoader.loadBitmap(imView, url,
                                new AsyncBitmapLoader.ImageCallBack() {
                                    @Override
                                    public void imageLoad(ImageView imageView,
                                                          Bitmap bitmap) {
                                        imageView.setImageBitmap(bitmap);
                                    }
                                }, 140, 120, false);
                        if (bitmap != null) {
                            imView.setImageBitmap(bitmap);
                            rLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
                            rLayout2.getBackground().setAlpha(250);
                        }
                        Toupdate(array);
                    }
                    break;
                case 12350:// 课程列表数据
                    if (menuitem == 1) {
                        v.setVisibility(View.GONE);
                    }
                    chapter = true;
                    list.clear();
                    list.addAll((List<Map<String, Object>>) msg.obj);
                    listView.setAdapter(new MyAdapter(list, context1));
                    if (list != null && list.size() > 0) {
                        imageView.setEnabled(true);
                        // Defaults the download URL to the first row, then looks for a row whose
                        // "id" equals the first row's "cvid". For example, with cvid "12" and the
                        // row with id "12" at index 3, downName and downUrl come from index 3. If
                        // no row matches, downName is left as it was.
                        downUrl = String.valueOf(list.get(0).get("url").toString());
                        int count = list.size();
                        vid = String.valueOf(list.get(0).get("cvid").toString());
                        FILEID = String.valueOf(list.get(0).get("id").toString()) + String.valueOf(list.get(0).get("title").toString());
                        // Does not break on a match, so if several rows share that id the last one
                        // wins.
                        for (int i = 0; i < count; i++) {
                            if (vid.equals(list.get(i).get("id").toString())) {
                                downName = String.valueOf(list.get(i).get("title").toString());
                                downUrl = String.valueOf(list.get(i).get("url").toString());
                            }
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initUI must come before initData, because initData writes text_name and sets the
        // listView listener. The player factory is initialised before createEngineManager is asked
        // for the manager.
        View view = View.inflate(getActivity(), R.layout.playvideo, null);
        BCyberPlayerFactory.init(getActivity());
        initUI(view);
        mAppContext = (AppContext) getActivity().getApplicationContext();
        initData();
        context1 = getActivity();
        // Assigned after initData has started loadDate. This is still in time, because
        // onPostExecute runs on the main thread only after onCreateView returns.
        asyncBitmapLoader = AsyncBitmapLoader.getInstance(getActivity().getApplicationContext());
        mgr = BCyberPlayerFactory.createEngineManager();
        // Only course type 2103 needs the playback plugin, so only then is Detector consulted; if
        // it reports false, the install dialog is offered.
        if (courseType == 2103) {
            Detector detec = new Detector(context1);
            if (!detec.dete()) {
                imageView.setEnabled(true);
                dailog(getActivity());
            }
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 销毁Toast
        ToastUtil.getInstance(getActivity()).cancelToast();
    }

    private void initUI(View view) {
        textViewShiJian = (TextView) view.findViewById(R.id.text_date);
        leftAbstract = (ScrollView) view.findViewById(R.id.scroll_video_abstracts);
        imView = (ImageView) view.findViewById(R.id.imageView_tp);
        imageView = (TextView) view.findViewById(R.id.image_bf);
        imageView.setOnClickListener(this);// 播放按钮
        imageView.setEnabled(false);
        text11 = (TextView) view.findViewById(R.id.text1);
        text22 = (TextView) view.findViewById(R.id.text2);
        text33 = (TextView) view.findViewById(R.id.text3);
        downLoad = (TextView) view.findViewById(R.id.download_fragment);
        downLoad.setOnClickListener(this);
        text_name = (TextView) view.findViewById(R.id.text_name);
        text_tname = (TextView) view.findViewById(R.id.text_lect_name);
        listView = (ListView) view.findViewById(R.id.noScrollListView1);
        text1 = (TextView) view.findViewById(R.id.textV_jj);// 简介
        text2 = (TextView) view.findViewById(R.id.text_lb);// 列表
        text2.setOnClickListener(this);
        text1.setOnClickListener(this);
        relaLayoutLineleft = (RelativeLayout) view.findViewById(R.id.text_xh1);// 第一行下面的线
        relaLayoutLineRight = (RelativeLayout) view.findViewById(R.id.text_xh2);// 第二行下面的线
        bottomLayout = (RelativeLayout) view.findViewById(R.id.playvideo_bottom);//播放控制
        downchapters = (RelativeLayout) view.findViewById(R.id.downloadFile);
        chaptersList = (ListView) view.findViewById(R.id.listview_chapters);
        downSelected = (TextView) downchapters.findViewById(R.id.down_chapters);

        // Shares list with the fragment, so the checkbox panel shows whatever chapters are
        // currently loaded.
        chapterAdapter = new SelectChapterAdapter(getActivity(), list);
        // id is the row position. Any old entry is removed first and re-added only when checked,
        // so checking row 2 stores list.get(2) and unchecking removes it.
        chapterAdapter.setCallback(new SelectChapterAdapter.Callback() {
            @Override
            public void changeState(boolean state, int id) {
                boolean flag = selectedList.containsKey(id);
                if (flag){
                    selectedList.remove(id);
                }
                if (state){
                    selectedList.put(id,list.get(id));
                }
            }
        });
        chaptersList.setAdapter(chapterAdapter);
        downSelected.setOnClickListener(this);
        downSelected.setOnClickListener(this);
        rLayout = (RelativeLayout) view.findViewById(R.id.Relati_back);
        rLayout2 = (RelativeLayout) view.findViewById(R.id.Relati_alpha);
        // Alpha 250 of 255 makes the shade layer almost opaque over the course picture; the intro
        // handlers reapply it after changing the background.
        rLayout2.getBackground().setAlpha(250);// 背景阴影
        text1.setTextColor(getResources().getColor(R.color.select_text_color));
        relaLayoutLineleft.setVisibility(View.VISIBLE);
        relaLayoutLineRight.setVisibility(View.GONE);
        v = view.findViewById(R.id.chapters_progress);
    }

    /**
     * Expects an Intent extra "bundle" holding a serializable "entity" and an int "type"; if
     * "bundle" is missing, getBundleExtra returns null and this line throws.
     */
    private void initData() {
        Intent intent = getActivity().getIntent();
        entity_New = (CourseEntity_New) intent.getBundleExtra("bundle").getSerializable("entity");
        courseType = intent.getBundleExtra("bundle").getInt("type");
        text_name.setText(entity_New.getCoursename());
        pid = entity_New.getPlanid();
        cid = entity_New.getCourseid();
        uid = Util.getstrPrefarence(getActivity(), "Uid", "");
        jid = Util.getstrPrefarence(getActivity(), "jid", "");
        manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        // FILEID is still null here, because no chapters have loaded; the real id is set per
        // download through setDL_ID in downLoadFile.
        fileDownloadUtil = new FileDownloadUtil(getActivity(), manager, FILEID);
        // Intro fetch; loadDate also starts the one-time chapter fetch.
        loadDate(jid, String.valueOf(cid), String.valueOf(pid), uid);// 课程简介数据

        // A row tap opens that chapter through loadDate3 only when an active network exists;
        // otherwise Util.setNetworkMethod is called.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mesh()) {
                    loadDate3(position);
                } else {
                    Util.setNetworkMethod(context1);
                }

            }
        });
    }

    /**
     * Uses the static manager set in the most recent onCreateView and reports through
     * onEngineListener.
     */
    private static void installEngine() {
        mgr.installAsync(onEngineListener);
    }

    /**
     * Confirming copies the bundled plugin APK out and opens the system installer; cancelling does
     * nothing.
     */
    private void dailog(Context context) {
        PublicDialog publicDialog = new PublicDialog(context, "缺少播放插件!", "安装", "取消", true, 2);
        publicDialog.showDialog(new PublicDialog.DialogCallBack1() {
            @Override
            public void confirm() {
                installAPK();
            }

            @Override
            public void cancle() {
            }
        });
    }

    /**
     * Copies the asset "baiplay.apk" into an apk folder under the app's SD-card path, deleting any
     * earlier copy, then opens it with ACTION_VIEW and the package-archive MIME type. If the copy
     * throws, it returns before the installer is started. The finally block closes both streams
     * before the installer starts.
     */
    private void installAPK() {
        String path = SDCardUtils.getFilePath(context1) + File.separator + getActivity().getPackageName() + File.separator + "apk";
        // 生成的APK文件
        File fileapk = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            // 打开输入流
            is = getActivity().getAssets().open("baiplay.apk");
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }

            fileapk = new File(file, "baiplay.apk");
            // 如果APK文件存在，则删除它
            if (fileapk.exists()) {
                fileapk.delete();
            }

            fileapk.createNewFile();
            // 将输入流写入APK文件
            fos = new FileOutputStream(fileapk);
            byte[] temp = new byte[1024];
            int i = 0;
            // read returns -1 at end of stream, so the loop copies in chunks of up to 1024 bytes
            // until then.
            while ((i = is.read(temp)) > 0) {
                fos.write(temp, 0, i);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Intent intent = new Intent();
        // Needed because startActivity may be asked to open an Activity outside this app's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(fileapk.getPath())), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Single-button dialog shown after a failed engine install; confirming retries installEngine.
     */
    private static void dailog3(Context context) {
        PublicDialog publicDialog = new PublicDialog(context, "插件下载失败！！", "重新下载", 1);
        publicDialog.showDialogOne(new PublicDialog.DialogCallBack2() {

            @Override
            public void confirm() {
                installEngine();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_bf:// 播放视频按钮
                // Status 3 opens the exam screen with type 101 and request code 2012, whose 2013
                // result can relabel the play button. Any other status plays from the first
                // chapter.
                if (courseStatus == 3) {
                    Intent intent = new Intent(getActivity(), ExamQuestionActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("course", 1);
                    bundle.putInt("type", 101);
                    bundle.putInt("pid", pid);
                    bundle.putInt("cid", cid);
                    bundle.putString("exam", courseExamid);
                    bundle.putString("sid", String.valueOf(courseSid));
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 2012);
                } else {
                    // With no chapters loaded yet, the tap does nothing.
                    if (!list.isEmpty()) {
                        if (mesh()) {
                            loadDate3(0);
                        } else {
                            Util.setNetworkMethod(context1);
                        }
                    }
                }
                break;
            case R.id.download_fragment:
                // Only an empty string is refused; a null downUrl still opens the selection panel.
                if (!"".equals(downUrl)) {
                    downChapters();
                } else {
                    ToastUtil.getInstance(getActivity()).showToast("暂不支持下载");
                }
                break;
            case R.id.textV_jj:// 课程简介显示
                // Switches to the intro tab: highlights its label and underline, shows the scroll
                // view and hides the chapter list.
                menuitem = 0;
                text1.setTextColor(getResources().getColor(R.color.select_text_color));
                relaLayoutLineleft.setVisibility(View.VISIBLE);
                relaLayoutLineRight.setVisibility(View.GONE);
                text2.setTextColor(Color.BLACK);
                leftAbstract.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                if (abstracts) {
                    this.v.setVisibility(View.GONE);
                } else {
                    this.v.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.down_chapters:// 下载选中的章节
                // Each selected chapter overwrites the download fields and calls downLoadFile,
                // which copies them into its own dialog. With two chapters checked, two dialogs
                // appear, each keeping its own name and URL. The order follows HashMap iteration.
                for (Map<String, Object> chapter : selectedList.values()) {
                    downName = chapter.get("title").toString();
                    downUrl = chapter.get("url").toString();
                    FILEID = chapter.get("id").toString() + downName;
                    downLoadFile();
                }
                // Hides the selection panel and restores the bottom play controls that
                // downChapters hid.
                downchapters.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.text_lb:// 课程列表显示
                // Mirror of the intro tab case for the chapter list, with the spinner state taken
                // from the chapter flag.
                menuitem = 1;
                text2.setTextColor(getResources().getColor(R.color.select_text_color));
                relaLayoutLineRight.setVisibility(View.VISIBLE);
                relaLayoutLineleft.setVisibility(View.GONE);
                text1.setTextColor(Color.BLACK);
                leftAbstract.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                if (chapter) {
                    this.v.setVisibility(View.GONE);
                } else {
                    this.v.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Fetches intro entries for this course and plan off the main thread. An AppException is
     * carried back as what -1 and shown as a toast.
     */
    private void loadDate(final String jid, final String cid, final String pid, final String uid) {
        new AsyncTask<Void, Void, Message>() {

            @Override
            protected Message doInBackground(Void... params) {
                Message msg = new Message();
                try {
                    ArrayList<Curriculum> arraym = mAppContext.getCurrArrayList(mAppContext, jid, cid, pid, uid, handler, false, true);
                    msg.what = SERVICE;
                    msg.obj = arraym;
                } catch (AppException e) {
                    msg.what = -1;
                    msg.obj = e;
                }
                return msg;
            }


            @Override
            protected void onPostExecute(Message msg) {
                // Set even when the fetch failed, so the intro tab stops showing the spinner
                // either way.
                abstracts = true;
                if (menuitem == 0) {
                    v.setVisibility(View.GONE);
                }
                if (msg.what == -1) {
                    AppException exception = (AppException) msg.obj;
                    exception.makeToast(getActivity());
                } else if (msg.obj != null && msg.what == SERVICE) {
                    ArrayList<Curriculum> arrs = (ArrayList<Curriculum>) msg.obj;
                    array.addAll(arrs);
                    String url = array.get(0).getCurr_pic();
                    Bitmap bitmap = asyncBitmapLoader.loadBitmap(imView, url, new AsyncBitmapLoader.ImageCallBack() {
                        @Override
                        public void imageLoad(ImageView imageView, Bitmap bitmap) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }, 140, 120, false);
                    if (bitmap != null) {
                        imView.setImageBitmap(bitmap);
                        rLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
                        rLayout2.getBackground().setAlpha(250);
                    }
                    Toupdate(array);
                }

            }
        }.execute();

        // loadDate1 also runs from onActivityResult for reloads, so only this first call depends
        // on the flag.
        if (fal) {
            loadDate1(String.valueOf(cid));
            fal = false;
        }


    }

    /**
     * Fetches the chapter rows for this course and plan. It runs on first load and again when a
     * screen opened with request code 2010 returns result 2011.
     */
    private void loadDate1(final String cid) {
        new AsyncTask<Void, Void, Message>() {

            @Override
            protected Message doInBackground(Void... params) {

                Message msg = new Message();

                List<Map<String, Object>> arraym = mAppContext.getCurriclumlists(mAppContext, cid, String.valueOf(pid), handler, false, true);
                msg.what = SERVICE;
                msg.obj = arraym;

                return msg;
            }


            @Override
            protected void onPostExecute(Message msg) {
                if (msg.what == SERVICE) {
                    if (menuitem == 1) {
                        v.setVisibility(View.GONE);
                    }
                    chapter = true;
                    // Refills the shared list in place; the chapter ListView gets a new MyAdapter
                    // each time, while the selection adapter keeps its instance.
                    list.clear();
                    list.addAll((List<Map<String, Object>>) msg.obj);
                    listView.setAdapter(new MyAdapter(list, context1));

                    if (list != null && list.size() > 0) {
                        imageView.setEnabled(true);
                        downUrl = String.valueOf(list.get(0).get("url").toString());
                        int count = list.size();
                        vid = String.valueOf(list.get(0).get("cvid").toString());
                        FILEID = String.valueOf(list.get(0).get("id").toString()) + String.valueOf(list.get(0).get("title").toString());
                        for (int i = 0; i < count; i++) {
                            if (vid.equals(list.get(i).get("id").toString())) {
                                downName = String.valueOf(list.get(i).get("title").toString());
                                downUrl = String.valueOf(list.get(i).get("url").toString());
                            }
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Collects every chapter's URL and "pass" value into arrays for the next screen. The chapter's
     * "etime" is sent as "vid", and the screen to open depends on courseType.
     */
    private void loadDate3(int position) {
        String data[] = new String[list.size()];
        String passState[] = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            data[i] = list.get(i).get("url").toString();
            passState[i] = list.get(i).get("pass").toString();
        }
        String vid = list.get(position).get("etime").toString();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("order", position);
        bundle.putInt("pid", pid);
        bundle.putInt("cid", cid);
        bundle.putString("vid", vid);
        bundle.putInt("type",1);
        // 2103 opens the video player; 2105 and 2106 open the text detail screen; other types do
        // nothing.
        switch (courseType) {
            case 2103:
                String title[] = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    title[i] = list.get(i).get("title").toString();
                }
                imageView.setEnabled(true);
                bundle.putStringArray("data", data);
                bundle.putStringArray("pass", passState);
                bundle.putInt("position", position);
                bundle.putStringArray("title", title);
                // The engine keys are set each time, before the player Activity is started.
                mgr.initCyberPlayerEngine(AK, SK);
                intent.setClass(getActivity(), VideoPlayingNewActivity.class);
                intent.putExtras(bundle);
                // The first chapter is always open. Any later one is gated on the previous row's
                // "pass": "1" opens it, "2" and "3" show a toast, and other values do nothing.
                if (position == 0) {
                    list.get(position).get("pass").toString();
                    Detector detec = new Detector(context1);
                    if (!detec.dete()) {
                        dailog(getActivity());
                    } else {
                        startActivityForResult(intent, 2010);
                    }
                } else {
                    // E.g. tapping position 2 reads row 1; if row 1 is "1", the player opens with
                    // request code 2010.
                    String pass = list.get(position - 1).get("pass").toString();
                    if ("".equals(pass) || pass == null) {
                        ToastUtil.getInstance(getActivity()).showToast("");
                    } else if ("1".equals(pass)) {
                        Detector detec = new Detector(context1);
                        if (!detec.dete()) {
                            dailog(getActivity());
                        } else {
                            startActivityForResult(intent, 2010);
                        }
                    } else if ("2".equals(pass)) {
                        ToastUtil.getInstance(getActivity()).showToast("上一节未通过考核！");
                    } else if ("3".equals(pass)) {
                        ToastUtil.getInstance(getActivity()).showToast("上一节学习时间未满足！");
                    }
                }

                break;
            // 2105 passes the chapter URL in the Bundle as "uri", while 2106 stores it in the
            // "bundle_data" preference instead.
            case 2105:
            case 2106:
                intent.setClass(getActivity(), WenbenDetailActivity.class);
                if (courseType == 2105) {
                    bundle.putString("uri", list.get(position).get("url").toString());
                } else if (courseType == 2106) {
                    Util.saveStrPreference(getActivity(), "bundle_data", data[position]);
                }
                bundle.putInt("courseType", courseType);
                bundle.putString("chapterName", list.get(position).get("title").toString());
                // Unlike the 2103 branch, which uses putExtras, the Bundle is nested under the
                // extra name "bundle" here.
                intent.putExtra("bundle", bundle);
                // Same rule as for 2103 on the previous row's "pass" value, without the plugin
                // check.
                if (position == 0) {
                    list.get(position).get("pass").toString();
                    startActivityForResult(intent, 2010);
                } else {
                    String pass = list.get(position - 1).get("pass").toString();
                    if ("".equals(pass) || pass == null) {
                        ToastUtil.getInstance(getActivity()).showToast("");
                    } else if ("1".equals(pass)) {
                        startActivityForResult(intent, 2010);
                    } else if ("2".equals(pass)) {
                        ToastUtil.getInstance(getActivity()).showToast("上一节未通过考核！");
                    } else if ("3".equals(pass)) {
                        ToastUtil.getInstance(getActivity()).showToast("上一节学习时间未满足！");
                    }
                }

                break;

            default:
                break;
        }


    }

    /**
     * Fills the header from the first intro entry. It also stores the sid and exam id that the
     * play button later sends to the exam screen.
     */
    private void Toupdate(ArrayList<Curriculum> arrs) {
        text11.setText("课程名称：" + arrs.get(0).getCurr_Name());
        text22.setText("主讲人：" + arrs.get(0).getCurr_tName());
        text33.setText("课程简介：" + arrs.get(0).getCurr_jj());
        text_tname.setText(arrs.get(0).getCurr_tName());
        textViewShiJian.setText(changeDate(arrs.get(0).getShijian()));
        courseSid = arrs.get(0).getSid();
        courseExamid = arrs.get(0).getExamid();
    }

    /**
     * Turns a minute count into hours and minutes: 135 gives "2小时15分钟", 120 gives "2小时" and 45
     * gives "45分钟".
     */
    private String changeDate(int d) {
        StringBuffer sb = new StringBuffer();
        if (d >= 60) {
            sb.append(d / 60 + "小时");
            if (d % 60 != 0) {
                sb.append(d % 60 + "分钟");
            }
        } else {
            sb.append(d + "分钟");
        }
        return new String(sb);
    }

    /**
     * Renders each chapter row as a numbered title and a status cell; it reads the same list
     * instance it is given.
     */
    class MyAdapter extends BaseAdapter {
        private Context context;
        private List<Map<String, Object>> list;

        public MyAdapter(List<Map<String, Object>> list, Context context) {
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Object getItem(int position) {
            return this.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView through a tag-stored holder, so a recycled row has its text and click
         * listener overwritten.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            viewHolder mholder;
            if (convertView == null) {
                mholder = new viewHolder();
                convertView = View.inflate(this.context, R.layout.item_gridview, null);
                mholder.textView = (TextView) convertView.findViewById(R.id.textView_bf);
                mholder.textview1 = (TextView) convertView.findViewById(R.id.textView_tm);
                convertView.setTag(mholder);
            } else {
                mholder = (viewHolder) convertView.getTag();
            }
            // Throws NumberFormatException if "ctime" is not an integer. It is shown as whole
            // sixties and remainder, each padded to two digits: 125 gives "02:05", 45 gives
            // "00:45" and 9 gives "00:09".
            String ctimeText = this.list.get(position).get("ctime").toString();
            int ctime = Integer.parseInt(ctimeText);
            String time;
            if (ctime >= 60) {
                // A remainder of 10 or more already has two digits, so the extra "0" is added only
                // below 10.
                if (ctime % 60 / 10 > 0) {
                    time = "0" + ctime / 60 + ":" + ctime % 60;
                } else {
                    time = "0" + ctime / 60 + ":0" + ctime % 60;
                }
            } else {
                if (ctime / 10 > 0) {
                    time = "00:" + ctime;
                } else {
                    time = "00:0" + ctime;
                }
            }
            mholder.textView.setText((position + 1) + ". " + this.list.get(position).get("title").toString());
            final String pass = this.list.get(position).get("pass").toString();
            // "1" shows 通过 and "2" shows 考核; an empty value or "3" shows the duration.
            if ("".equals(pass) || pass == null) {
                mholder.textview1.setText(time);
            } else if ("1".equals(pass)) {
                mholder.textview1.setText("通过");
            } else if ("2".equals(pass)) {
                mholder.textview1.setText("考核");
            } else if ("3".equals(pass)) {
                mholder.textview1.setText(time);
            }
            final String sid = this.list.get(position).get("sid").toString();
            final int p = position;
            // Only a "2" row reacts to a tap. It opens the exam screen with type 100, the row's
            // exam id and sid, and request code 2010; a 2011 result then reloads the chapters.
            mholder.textview1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("".equals(pass) || pass == null) {
                        return;
                    } else if ("1".equals(pass)) {
                        return;
                    } else if ("2".equals(pass)) {
                        Intent intent = new Intent(getActivity(), ExamQuestionActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("course", 1);
                        bundle.putInt("type", 100);
                        bundle.putInt("pid", pid);
                        bundle.putInt("cid", cid);
                        String pass = list.get(p).get("pass").toString();
                        if ("2".equals(pass)) {
                            exam = list.get(p).get("exam").toString();
                        }
                        bundle.putString("exam", exam);
                        bundle.putString("sid", sid);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 2010);
                    } else if ("3".equals(pass)) {
                        return;
                    }

                }
            });
            return convertView;
        }

        class viewHolder {
            private TextView textView;
            private TextView textview1;
        }

    }

    /**
     * If a file named downName already exists in the app's file folder on external storage, the
     * user may open it instead. Otherwise, with network type 0 the user is sent to
     * Util.setNetworkMethod, and with any other type a download is confirmed first.
     */
    private void downLoadFile() {
        if (new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "com.elberio.cfeduplatform" + File.separator + "file"
                + File.separator + downName).exists()) {
            PublicDialog pdialog = new PublicDialog(getActivity(), "文件已存在，是否打开？", "确定", "取消", true, 2);
            pdialog.showDialog(new PublicDialog.DialogCallBack1() {
                @Override
                public void confirm() {
                    Util.openFile(getActivity(), downName);
                }

                @Override
                public void cancle() {

                }
            });
        } else {
            if (mAppContext.getNetworkType() == 0) {
                Util.setNetworkMethod(getActivity());
            } else {
                //弹窗提示下载
                final String dialogTitle = getString(R.string.download) + "文件" + "?";
                // Snapshots the fields into locals so each dialog keeps the chapter it was opened
                // for, even after the selection loop moves on.
                final String downName = this.downName, downUrl = this.downUrl, FILEID = this.FILEID;
                final PublicDialog dialog = new PublicDialog(getActivity(), dialogTitle, getString(R.string.sure), getString(R.string.cancel), false, 2);
                dialog.showDialog(new PublicDialog.DialogCallBack1() {
                    @Override
                    public void confirm() {
                        // Without a chapter name, the course name becomes the file name and the
                        // course id becomes the download id.
                        if (downName != null && !"".equals(downName)) {
                            fileDownloadUtil.setFileName(downName);
                        } else {
                            fileDownloadUtil.setFileName(entity_New.getCoursename());
                        }
                        if (downName != null && !"".equals(downName)) {
                            fileDownloadUtil.setDL_ID(FILEID);
                        } else {
                            fileDownloadUtil.setDL_ID(String.valueOf(entity_New.getCourseid()));
                        }
                        fileDownloadUtil.executeDownloadFile(downUrl, false);
                        dialog.dismiss();
                    }

                    @Override
                    public void cancle() {

                    }
                });
            }
        }
    }

    /**
     * True whenever any active network is reported, whether or not it can reach the server.
     */
    private boolean mesh() {
        cwjManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cwjManager.getActiveNetworkInfo() != null) {
            return true;
        }
        return false;
    }

    /**
     * Swaps the bottom controls for the checkbox panel and refreshes its adapter so rows reflect
     * the latest list.
     */
    private void downChapters() {
        // 显示章节下载选择界面
        if (list != null) {
            bottomLayout.setVisibility(View.GONE);
            downchapters.setVisibility(View.VISIBLE);
            chapterAdapter.notifyDataSetChanged();
        } else ToastUtil.getInstance(getActivity()).showToast("暂不支持下载！");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2010 with result 2011 reloads the chapters. Request 2012 with result 2013 reads
        // the boolean "pass" extra. Request 2010 with result 2110 submits study time for the "id"
        // extra.
        if (2010 == requestCode && 2011 == resultCode) {
            // 更新列表数据(考核)
            loadDate1(String.valueOf(cid));
        } else if (2012 == requestCode && 2013 == resultCode) {
            // 更新学习状态(评卷)
            boolean pass = data.getBooleanExtra("pass", false);
            if (pass) {
                imageView.setText("学习");
            }
        } else if (2010 == requestCode && 2110 == resultCode) {
            String id = data.getStringExtra("id");
            //提交视频时长
            submitLearnTime(id);
        }
    }

    /**
     * 提交课程学习的时长
     */
    private void submitLearnTime(final String studylogid) {
        // Calls AppContext.setFreeEndTimeWithCache with the study-log id on a background thread;
        // no UI change follows, whatever it returns.
        new AsyncTask<Void, Void, Message>() {

            @Override
            protected Message doInBackground(Void... voids) {
                Message msg = new Message();
                FreeCourseBaseInfoEntity endTimeEntity = mAppContext.setFreeEndTimeWithCache(mAppContext, studylogid, false, true);
                msg.obj = endTimeEntity;
                return msg;
            }
        }.execute();
    }


}
