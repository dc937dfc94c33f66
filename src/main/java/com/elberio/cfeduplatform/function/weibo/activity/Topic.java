/*
 * Shows two TopicListFragment pages, built with 1 and 2, in a ChildViewPager under a two-tab title
 * bar. A drop-down menu (linearlayout) switches to WeiboActivity views. The page listener, the tab
 * clicks and setMiddleLeftView/setMiddleRightView keep the highlighted tab matched to the current
 * page. Each place that changes the menu's visibility also sets vp_main.setIntercept: true when
 * the menu is shown, false when it is hidden or gone. Both the header back button and system back
 * relaunch WeiboActivity when this activity is the task root, and then finish.
 */
package com.elberio.cfeduplatform.function.weibo.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.MyBaseActivity;
import com.elberio.cfeduplatform.function.weibo.activity.fragment.TopicListFragment;
import com.elberio.cfeduplatform.function.weibo.adapter.MyFragmentPagerAdapter;
import com.elberio.cfeduplatform.util.PublicDialog;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.ChildViewPager;

import java.util.ArrayList;

public class Topic extends MyBaseActivity implements View.OnClickListener {
    boolean netSataus = true;
    private ConnectivityManager cwjManager;
    public PublicDialog loading;
    private RelativeLayout back_IV = null;
    private TextView weibo_tv = null;
    private ChildViewPager vp_main;
    /**
     * fragment1 becomes page 0 and fragment2 page 1. fragment1 is later cast to TopicListFragment
     * so that a scroll callback can be attached to it.
     */
    private Fragment fragment1 = new TopicListFragment(1);
    private Fragment fragment2 = new TopicListFragment(2);
    private LinearLayout linearlayout, linearlayoutAll, linearlayoutMy,
            linearlayoutHuaTi;
    private RelativeLayout relativeLayoutHelp;
    /**
     * The order in which fragments are added to this list sets the page index used by
     * onPageSelected and setCurrentItem.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private RelativeLayout mLeftLayout;
    private RelativeLayout mRightLayout;
    private TextView mLeftText;
    private TextView mRightText;
    private RelativeLayout relativeLayoutRight;
    private RelativeLayout relativeLayoutLeft;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Translucent status is requested before the layout is inflated.
    	setTranslucentStatus();
        setContentView(R.layout.topicmsg);
        initview();
    }

    /**
     * 设置标题栏左边部分的样式
     */
    private void setMiddleLeftView() {
        mLeftText.setTextColor(getResources().getColor(R.color.select_text_color));
        mRightText.setTextColor(getResources().getColor(R.color.unselect_text_color));
        relativeLayoutRight.setVisibility(View.INVISIBLE);
        relativeLayoutLeft.setVisibility(View.VISIBLE);
    }

    /**
     * 设置标题栏右边部分的样式
     */
    private void setMiddleRightView() {
        mRightText.setTextColor(getResources().getColor(R.color.select_text_color));
        mLeftText.setTextColor(getResources().getColor(R.color.unselect_text_color));
        relativeLayoutRight.setVisibility(View.VISIBLE);
        relativeLayoutLeft.setVisibility(View.INVISIBLE);
    }

    private void initview() {

        loading = new PublicDialog(this, getString(R.string.loading_text), 0);
        loading.show();
        linearlayout = (LinearLayout) findViewById(R.id.linearlayout);
        linearlayoutAll = (LinearLayout) findViewById(R.id.microblog_all_microblog_LinearLayout);
        linearlayoutMy = (LinearLayout) findViewById(R.id.microblog_all_mymicroblog_LinearLayout);
        linearlayoutHuaTi = (LinearLayout) findViewById(R.id.microblog_all_topic_LinearLayout);
        relativeLayoutHelp = (RelativeLayout) findViewById(R.id.new_relativelayout);

        mLeftLayout = (RelativeLayout) findViewById(R.id.track_left_relative);
        mLeftLayout.setOnClickListener(this);
        mLeftText = (TextView) findViewById(R.id.track_left_txt);
        mLeftText.setText("最新话题");
        mRightLayout = (RelativeLayout) findViewById(R.id.track_right_relative);
        mRightLayout.setOnClickListener(this);
        mRightText = (TextView) findViewById(R.id.track_right_txt);
        mRightText.setText("推荐话题");
        relativeLayoutRight = (RelativeLayout) findViewById(R.id.relativeLayout_right);
        relativeLayoutLeft = (RelativeLayout) findViewById(R.id.relativeLayout_left);


        cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        cwjManager.getActiveNetworkInfo();
        back_IV = (RelativeLayout) findViewById(R.id.microblog_all_hand_imageView1);// 返回按钮
        weibo_tv = (TextView) findViewById(R.id.microblogall_textView);// 标题

        weibo_tv.setText("话题");

        vp_main = (ChildViewPager) findViewById(R.id.vp_topic_answer);
        vp_main.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {

            @Override
            public void onSingleTouch() {
            }

            // Only a true value acts on the menu: it hides it with GONE and releases interception.
            // false is ignored.
            public void changeShow(boolean isCouldSlide) {
                if (isCouldSlide == true) {
                    linearlayout.setVisibility(View.GONE);
                    vp_main.setIntercept(false);
                }
            }

        });

        // 添加第一、第二页
        fragments.add(fragment1);
        fragments.add(fragment2);
        vp_main.setAdapter(new MyFragmentPagerAdapter(
                getSupportFragmentManager(), fragments));

        weibo_tv.setOnClickListener(this);

        back_IV.setOnClickListener(this);// 返回
        linearlayoutAll.setOnClickListener(this);
        linearlayoutMy.setOnClickListener(this);
        linearlayoutHuaTi.setOnClickListener(this);
        // Marks the pager as the parent that can intercept touch events from its children.
        vp_main.setIsParent(true);// 拦截父控件的触摸事件

        vp_main.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrollStateChanged(int arg0) {

            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            // Only positions 0 and 1 exist, and each sets the matching tab style. A swipe also
            // closes an open menu so that the pager is no longer blocked.
            public void onPageSelected(int position) {
                if (position == 0) {
                    setMiddleLeftView();
                } else if (position == 1) {
                    setMiddleRightView();
                }

                if (linearlayout.isShown()) {
                    linearlayout.setVisibility(View.INVISIBLE);
                    vp_main.setIntercept(false);// 设置父控件拦截不了触摸事件
                }
            }

        });

        // Toggles the menu the same way a click on the title does.
        relativeLayoutHelp.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (linearlayout.isShown()) {
                    linearlayout.setVisibility(View.INVISIBLE);
                    vp_main.setIntercept(false);// 设置父控件拦截不了触摸事件
                } else {
                    linearlayout.setVisibility(View.VISIBLE);
                    vp_main.setIntercept(true);// 设置父控件拦截触摸事件
                }

            }

        });
        ((TopicListFragment) fragment1)
                .setSelfScrollClass(new TopicListFragment.SelfScrollClass() {

                    public void scroll() {
                        linearlayout.setVisibility(View.INVISIBLE);
                        vp_main.setIntercept(false);// 设置父控件拦截不了触摸事件
                    }

                });
    }

    /**
     * Tab clicks apply the style directly, because setCurrentItem on the page already shown does
     * not fire onPageSelected.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.track_left_relative:
                setMiddleLeftView();
                vp_main.setCurrentItem(0);
                break;
            case R.id.track_right_relative:
                setMiddleRightView();
                vp_main.setCurrentItem(1);
                break;
            case R.id.microblog_all_hand_imageView1:// 返回按钮
                // With no activity below this one in the task, WeiboActivity is started as a
                // launcher entry with "root" set to true. Finishing then leaves that screen in
                // place instead of an empty task.
                if(this.isTaskRoot())
                {
                	Intent intent = new Intent(Intent.ACTION_MAIN);
                	intent.addCategory(Intent.CATEGORY_LAUNCHER);
                	intent.setClass(getApplicationContext(), WeiboActivity.class);
                	intent.putExtra("root",true);
                	startActivity(intent);
                }
                finish();
                break;
            case R.id.microblogall_textView:// 头部标题可点击按钮
                if (linearlayout.isShown()) {
                    linearlayout.setVisibility(View.INVISIBLE);
                    vp_main.setIntercept(false);// 设置父控件拦截不了触摸事件
                } else {
                    linearlayout.setVisibility(View.VISIBLE);
                    vp_main.setIntercept(true);// 设置父控件拦截触摸事件
                }
                break;
            // The view type "2" is sent to WeiboActivity both in the "bundle" extra and in the
            // stored "ttype" preference. This screen then finishes, so it is replaced and not
            // stacked.
            case R.id.microblog_all_microblog_LinearLayout:// 微博点击
                Intent intent2 = new Intent(this, WeiboActivity.class);
                Bundle mybundle = new Bundle();
                mybundle.putString("Ttype", "2");
                intent2.putExtra("bundle", mybundle);
                Util.saveStrPreference(this, "ttype", "2");
                startActivity(intent2);
                finish();
                break;
            // Same as the case above, but with type "3".
            case R.id.microblog_all_mymicroblog_LinearLayout:// 我的微博
                Intent intent3 = new Intent(this,WeiboActivity.class);
                Bundle mybundle1 = new Bundle();
                mybundle1.putString("Ttype", "3");
                intent3.putExtra("bundle", mybundle1);
                Util.saveStrPreference(this, "ttype", "3");
                startActivity(intent3);
                finish();
                break;
            // This screen is already the topic view, so choosing it only closes the menu.
            case R.id.microblog_all_topic_LinearLayout:// 话题
                linearlayout.setVisibility(View.INVISIBLE);
                vp_main.setIntercept(false);// 设置父控件拦截不了触摸事件
                break;
        }
    }

	@Override
	public void onBackPressed() {
		// The base class handles back first, and the task-root check then follows the same
		// relaunch rule as the header back button.
		super.onBackPressed();
		if (this.isTaskRoot()) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setClass(getApplicationContext(), WeiboActivity.class);
			intent.putExtra("root", true);
			startActivity(intent);
		}
		finish();
	}

	@Override
	protected void initWidget() {
		
	}
	@Override
	protected void initData() {
		
	}

	@Override
	protected void onDestroy() {
		// The fragment list and both fragment references are released, and onDestroyView is called
		// on each fragment, before the base class's onDestroy runs.
		if (fragments != null) {
			fragments.clear();
			fragments = null;
		}
		if (fragment1 != null) {
			fragment1.onDestroyView();
			fragment1 = null;
		}
		if (fragment2 != null) {
			fragment2.onDestroyView();
			fragment2 = null;
		}
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When both the request code and the result code are 21, the pager returns to page 0.
		// onPageSelected then restyles the left tab if the page changed.
		if (requestCode == 21 && resultCode == 21) {
			vp_main.setCurrentItem(0);
		}
	}
    
    
}
