/*
 * Runs a three-tab question-and-answer screen built on a ViewPager. A tab header click, a swipe,
 * or a return from the ask screen each end in setFragment, which highlights one header and shows
 * its indicator. The field type remembers the selected tab as 1 to 3, so that tab can be restored
 * after the pager adapter is rebuilt. onCreate must call initView before initData and initOnlick,
 * because both use the views it looks up.
 */
package com.elberio.cfeduplatform.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.adapter.MyPagerAdapter;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.entity.QuestionsAnswerEntity;
import com.elberio.cfeduplatform.util.ToastUtil;

import java.util.ArrayList;

/**
 * Acts as its own click listener and page-change listener, so header taps and swipes both come
 * back to this class.
 */
public class QuestionsActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private RelativeLayout allqueRl;
    private TextView allquestions;
    private RelativeLayout coursequeRl;
    private TextView coursequestion;
    private RelativeLayout generalqueRl;
    private TextView generalquestions;
    private RelativeLayout back;
    private TextView headaction;
    private RelativeLayout relativeLayout_left;
    private RelativeLayout relativeLayout_midller;
    private RelativeLayout relativeLayout_right;
    private ViewPager viewPager;
    private TextView topTitle;
    private MyPagerAdapter adapter;
    /**
     * Cleared and set to null on a UI-hidden memory trim and on destroy, so any code that reads it
     * must allow null.
     */
    private ArrayList<QuestionsAnswerEntity> ServerList = new ArrayList<QuestionsAnswerEntity>();
    /**
     * Selected tab, counted from 1 (1 all, 2 course, 3 general), so it equals the pager page index
     * plus one; it starts at 1 to match the pager's first page.
     */
    private int type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        setContentView(R.layout.activity_questionsanswers);
        initView();
        initData();
        initOnlick();
    }

    private void initView() {
        //标签
        relativeLayout_left = (RelativeLayout) findViewById(R.id.relativeLayout_left);
        relativeLayout_midller = (RelativeLayout) findViewById(R.id.relativeLayout_midller);
        relativeLayout_right = (RelativeLayout) findViewById(R.id.relativeLayout_right);
        //设置头部
        topTitle = (TextView) findViewById(R.id.hand_textView1_text);
        topTitle.setVisibility(View.VISIBLE);
        // initData replaces this title with the question string, so the survey text never stays on
        // screen after onCreate.
        topTitle.setText(getString(R.string.survey));
        //返回按钮
        back = (RelativeLayout) findViewById(R.id.comm_relativelayout);

        //右侧提问按钮
        headaction = (TextView) findViewById(R.id.hand_textView1_action);

        //全部问答
        allqueRl = (RelativeLayout) findViewById(R.id.activity_allquestionsRelativeLayout);
        allquestions = (TextView) findViewById(R.id.activity_questions_allquestions);

        //课程问答
        coursequeRl = (RelativeLayout) findViewById(R.id.activity_coursequestionRelativeLayout);
        coursequestion = (TextView) findViewById(R.id.activity_questions_coursequestion);

        //常见问题
        generalqueRl = (RelativeLayout) findViewById(R.id.activity_generalquestionsRelativeLayout);
        generalquestions = (TextView) findViewById(R.id.activity_questions_generalquestions);

        //viewPager
        viewPager = (ViewPager) findViewById(R.id.activity_questions_viewpager);
        // Registering here lets swipes update the header highlight through onPageSelected.
        viewPager.setOnPageChangeListener(this);
    }

    private void initData() {
        topTitle.setText(getString(R.string.question));
        headaction.setText(getString(R.string.ask));
        // The adapter is built here and built again in onActivityResult; each new instance gives
        // the pager a fresh set of pages.
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
    }

    private void initOnlick() {
        back.setOnClickListener(this);
        headaction.setOnClickListener(this);
        allqueRl.setOnClickListener(this);
        coursequeRl.setOnClickListener(this);
        generalqueRl.setOnClickListener(this);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when the request code is the 2006 used to launch AskQuestionActivity and the
        // result code is 2008; any other result leaves the current pages in place.
        if (2006 == requestCode && resultCode == 2008) {
            // Setting a new adapter puts the pager back on its first page, so the switch below
            // returns to the tab saved in type; for example, type 3 restores page 2 and highlights
            // the general header.
            adapter = new MyPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(adapter);
            switch (type) {
                case 1:
                    viewPager.setCurrentItem(0);
                    setFragment(0);
                    break;
                case 2:
                    viewPager.setCurrentItem(1);
                    setFragment(1);
                    break;
                case 3:
                    viewPager.setCurrentItem(2);
                    setFragment(2);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comm_relativelayout:
                this.finish();
                break;
            case R.id.hand_textView1_action:
                Intent intent = new Intent(this, AskQuestionActivity.class);
                startActivityForResult(intent, 2006);
                break;
            case R.id.activity_allquestionsRelativeLayout:
                // setFragment is also called directly because the pager fires onPageSelected only
                // when the page actually changes, so tapping the tab already shown would otherwise
                // skip the header update.
                viewPager.setCurrentItem(0);
                setFragment(0);
                break;
            case R.id.activity_coursequestionRelativeLayout:
                viewPager.setCurrentItem(1);
                setFragment(1);
                break;
            case R.id.activity_generalquestionsRelativeLayout:
                viewPager.setCurrentItem(2);
                setFragment(2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        switch (arg0) {
            case 0:
                setFragment(0);
                break;
            case 1:
                setFragment(1);
                break;
            case 2:
                setFragment(2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    //释放内存
    @Override
    public void onTrimMemory(int level) {
        switch (level) {
            // Only TRIM_MEMORY_UI_HIDDEN releases the list; every level still reaches the
            // superclass afterwards.
            case TRIM_MEMORY_UI_HIDDEN:
                // The list is dropped only when it has entries, so an empty list keeps its
                // reference.
                if (ServerList != null && !ServerList.isEmpty()) {
                    ServerList.clear();
                    ServerList = null;
                }
                break;
        }
        super.onTrimMemory(level);
    }

    @Override
    protected void onDestroy() {
        // Cancels any toast still pending from ToastUtil so it is not left showing after this
        // screen closes.
        ToastUtil.getInstance(this).cancelToast();
        if (ServerList != null && !ServerList.isEmpty()) {
            ServerList.clear();
            ServerList = null;
        }
        super.onDestroy();
    }

    /**
     * 设置不同的fragment
     */
    private void setFragment(int id) {
        // Takes the zero-based page index, gives that header the selected color and the other two
        // the unselected color, shows only its indicator layout, and stores the index plus one in
        // type; any other index changes nothing.
        switch (id) {
            case 0:
                allquestions.setTextColor(getResources().getColor(R.color.select_text_color));
                coursequestion.setTextColor(getResources().getColor(R.color.unselect_text_color));
                generalquestions.setTextColor(getResources().getColor(R.color.unselect_text_color));
                relativeLayout_left.setVisibility(View.VISIBLE);
                relativeLayout_midller.setVisibility(View.INVISIBLE);
                relativeLayout_right.setVisibility(View.INVISIBLE);
                type = 1;
                break;
            case 1:
                allquestions.setTextColor(getResources().getColor(R.color.unselect_text_color));
                coursequestion.setTextColor(getResources().getColor(R.color.select_text_color));
                generalquestions.setTextColor(getResources().getColor(R.color.unselect_text_color));
                relativeLayout_left.setVisibility(View.INVISIBLE);
                relativeLayout_midller.setVisibility(View.VISIBLE);
                relativeLayout_right.setVisibility(View.INVISIBLE);
                type = 2;
                break;
            case 2:
                allquestions.setTextColor(getResources().getColor(R.color.unselect_text_color));
                coursequestion.setTextColor(getResources().getColor(R.color.unselect_text_color));
                generalquestions.setTextColor(getResources().getColor(R.color.select_text_color));
                type = 3;
                relativeLayout_left.setVisibility(View.INVISIBLE);
                relativeLayout_midller.setVisibility(View.INVISIBLE);
                relativeLayout_right.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
