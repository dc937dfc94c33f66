/*
 * Shows a full-screen, swipeable preview of the local image paths passed in the intent, with one
 * zoomable page per path and a checkbox that keeps or drops the picture on the current page.
 * initView reads the extras and builds one GestureImageView per path through initListViews. It
 * then gives those views to the adapter and wires up the checkbox, page-change and button
 * listeners. The checkbox handler and the page listener share the location index and the
 * checkedPic list. Back copies the full path list into PicSelActivity's static field when that
 * activity's reference is set, and the done button returns checkedPic with result code 10.
 */
package com.elberio.cfeduplatform.function.weibo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.MyBaseActivity;
import com.elberio.cfeduplatform.function.weibo.adapter.PicGalleryAdapter;
import com.elberio.cfeduplatform.function.weibo.util.ViewPagerFixed;
import com.elberio.cfeduplatform.util.Constant;
import com.elberio.cfeduplatform.util.ImageDispose;
import com.elberio.cfeduplatform.weight.GestureImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

/**
 * 照片预览/浏览
 *
 */
public class PicGalleryActivity extends MyBaseActivity implements View.OnClickListener {
    // 存放图片的显示view
    private ArrayList<View> listViews = null;

    // 切换图片时的viewPager
    private ViewPagerFixed pager;

    // 切换图片的适配器
    private PicGalleryAdapter adapter;

    // 存放图片路径的集合
    private ArrayList<String> selectedPicture = new ArrayList<String>();

    private String select;
    // 图片资源选择器
    CheckBox cb;

    // 上一页
    private FrameLayout back;

    // 保存，确认按钮
    private TextView button;

    // 显示当前第几页，一共多少页
    private TextView page;
    // 全局变量
    static Activity activity;

    Bitmap bitmap;

    /**
     * Starts as a copy of every incoming path, so each picture opens checked; it holds the paths
     * the done button returns.
     */
    private ArrayList<String> checkedPic = new ArrayList<String>();

    /**
     * Index of the page on screen, first taken from the "ID" extra and then from onPageSelected;
     * the checkbox handler uses it to pick which path to add or remove.
     */
    private int location = 0;

    // 图片显示组件的加载设置
    DisplayImageOptions options = null;

    ImageLoader imageLoader = ImageLoader.getInstance();

    // 设置图片显示尺寸的参数
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);


    /**
     * With "/" as separator, PATH is "/com.elberio.cfeduplatform/" and PICTURE_PATH is
     * "/com.elberio.cfeduplatform/image/".
     */
    public static final String PATH = File.separator + "com.elberio.cfeduplatform"
            + File.separator;
    public static final String PICTURE_PATH = PATH + "image" + File.separator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picgallery);
        initView();
    }

    protected void initView() {
        // 初始化图片显示组件加载的设置
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pictures_no)
                .showImageForEmptyUri(R.drawable.pictures_no)
                .showImageOnFail(R.drawable.pictures_no)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();

        // 设置图片显示组件
        imageLoader.init(ImageLoaderConfiguration
                .createDefault(PicGalleryActivity.this));

        // Holds this instance in a static field so that other code can reach the running gallery.
        activity = PicGalleryActivity.this;
        // 获取传入的值
        Intent it = getIntent();
        selectedPicture = it.getStringArrayListExtra("路径");
        location = it.getIntExtra("ID", 0);
        // checkedPic is a separate list, so unchecking changes only checkedPic while
        // selectedPicture keeps indexing the pages.
        checkedPic.addAll(selectedPicture);
        select = it.getStringExtra("预览");
        back = (FrameLayout) findViewById(R.id.hand_beck_LinearLayout);
        button = (TextView) findViewById(R.id.hand_textView1_action);
        page = (TextView) findViewById(R.id.hand_textView1_name);
        // The counter is 1-based: an "ID" of 2 with 5 paths shows "3/5".
        page.setText((location + 1) + "/" + selectedPicture.size());
        button.setVisibility(View.VISIBLE);
        button.setText("完成");
        cb = (CheckBox) findViewById(R.id.showpic_pic_checkBox1);
        cb.setVisibility(View.VISIBLE);
        cb.setChecked(true);
        cb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (selectedPicture != null && selectedPicture.size() > 0) {
                    // Looks up the path for the page on screen; location stays in range because it
                    // comes from the "ID" extra or from a page the pager selected.
                    String item = selectedPicture.get(location);
                    if (cb.isChecked()) {
                        // 选中时加入当前图片，避免重复
                        if (checkedPic != null && !checkedPic.contains(item)) {
                            checkedPic.add(item);
                        }
                    } else {
                        if (checkedPic != null && checkedPic.size() > 0) {
                            // Scans checkedPic and removes the entry that equals the path of the
                            // current page.
                            for (int i = 0; i < checkedPic.size(); i++) {
                                if (item.equals(checkedPic.get(i))) {
                                    checkedPic.remove(i);
                                }
                            }
                        }
                    }
                }
            }
        });
        pager = (ViewPagerFixed) findViewById(R.id.showpic_pic_imageView1);
        // Views are built in path order, so page index i always shows selectedPicture.get(i).
        for (int i = 0; i < selectedPicture.size(); i++) {
            initListViews(selectedPicture.get(i));
        }

        adapter = new PicGalleryAdapter(listViews);
        pager.setAdapter(adapter);
        int id = it.getIntExtra("ID", 0);
        // Opens on the page named by "ID"; location already holds that index, so the checkbox acts
        // on this page even before any swipe.
        pager.setCurrentItem(id);
        back.setOnClickListener(this);
        button.setOnClickListener(this);
        cb.setChecked(true);
        button.setClickable(true);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // location is updated before anything else so that later checkbox clicks act on
                // the newly selected page.
                location = arg0;
                // The checkbox shows whether this page's path is still in checkedPic; for example,
                // after page 2 is unchecked and the user swipes away and back, it shows unchecked.
                boolean ischecked = false;
                if (selectedPicture != null && selectedPicture.size() > 0) {

                    String item = selectedPicture.get(arg0);
                    if (checkedPic != null && checkedPic.size() > 0) {
                        for (int i = 0; i < checkedPic.size(); i++) {
                            if (item.equals(checkedPic.get(i))) {
                                ischecked = true;
                            }
                        }
                    }
                    cb.setChecked(ischecked);
                }

                page.setText((arg0 + 1) + "/" + selectedPicture.size());
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                Log.d("arg", arg0 + "");
            }
        });
    }

    @Override
    protected void initWidget() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hand_beck_LinearLayout:
                // Back hands the whole selectedPicture list, not checkedPic, to PicSelActivity's
                // static field, so unchecks made here do not carry over; it then closes without
                // setting a result.
                if (PicSelActivity.picactivity != null) {
                    PicSelActivity.selectedPicture=selectedPicture;
                }
                finish();
                break;
            case R.id.hand_textView1_action:
                Intent intent = new Intent();
                try {
                    // Done returns the checked paths under the same "路径" key with result code 10,
                    // which the caller reads in onActivityResult.
                    intent.putExtra("路径", checkedPic);
                    setResult(10, intent);
                } catch (Exception e) {
                }

                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 初始化页面的数据
     */
    private void initListViews(String url) {
        if (listViews == null)
            listViews = new ArrayList<View>();
        // The rotation in degrees is read from the file before loading and is captured as a final
        // so the load callback can apply it.
        final int i = ImageDispose.readPictureDegree(url);
        final GestureImageView iv = new GestureImageView(this);
        iv.setLayoutParams(params);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);

        iv.setMinScale(0.5f);
        iv.setMaxScale(10f);
        iv.setStrict(false);
        if (iv.isHardwareAccelerated()) {
            iv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        iv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        if (!url.startsWith("file://")) {
            url = "file://"+url ;
        }

        // The load runs asynchronously through AppContext's shared loader rather than the
        // imageLoader field. The view is added to listViews straight away and only gets its bitmap
        // on completion; if loading fails, it stays blank because the failure callback does
        // nothing.
        AppContext.imageLoader.loadImage(url, new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_logo)
                .showImageOnFail(R.drawable.pictures_no).cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565).build(), new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Rotates the decoded bitmap by the degree read earlier, so that the file's stored
                // orientation is shown upright.
                Bitmap bt = ImageDispose.rotaingImageView(i, loadedImage);
                iv.setImageBitmap(bt);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
        listViews.add(iv);
    }

    /**
     * 获取图片的存储地址
     */
    public static String Path() {
        // Returns an empty string when external storage is not mounted. Otherwise it returns the
        // storage root plus Constant.PICTURE_PATH and creates that directory first if it does not
        // exist.
        String SDState = Environment.getExternalStorageState();
        String sdPath = "";
        if (SDState.equals(Environment.MEDIA_MOUNTED)) {
            sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            sdPath += Constant.PICTURE_PATH;
            File file = new File(sdPath);
            if (!file.exists()) // 构造File对象判断是否存在此目录
            {// 如果不存在新建该目录
                file.mkdirs();
            }
        }
        return sdPath;
    }
}
