/*
 * Shows one course as a ViewPager of pages: a first course page chosen by course type, then notes,
 * questions and comments pages, kept in step with a bottom RadioGroup and a title bar. onCreate
 * reads the launching Intent's nested "bundle" extra through getDataFromUpper. For type 2108 it
 * starts a background chapter load and puts off initData, initOnClick and dealTitle until that
 * load succeeds; other types run them at once. indexFreeCourse is the shared page state: radio and
 * swipe callbacks write it, and dealTitle and onClick read it to pick the title text and the
 * fragment action. A drop-down popup of chapter titles tells the course fragment which chapter to
 * show, and onActivityResult refreshes or updates the questions fragment.
 */
package com.elberio.cfeduplatform.Activity.freeCourse;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.freeCourse.Interface.FreeCourseGetDataResourse;
import com.elberio.cfeduplatform.Activity.freeCourse.Interface.FreeCourseInit;
import com.elberio.cfeduplatform.Activity.freeCourse.fragment.FreeCourseCommentFragment;
import com.elberio.cfeduplatform.Activity.freeCourse.fragment.FreeCourseKeChengFragment;
import com.elberio.cfeduplatform.Activity.freeCourse.fragment.FreeCourseNodeFrament;
import com.elberio.cfeduplatform.Activity.freeCourse.fragment.FreeCourseWenDaFragment;
import com.elberio.cfeduplatform.Activity.freeCourse.fragment.MoocCourseNewFragment;
import com.elberio.cfeduplatform.Activity.freeCourse.fragment.PlayVidoFragment;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.adapter.FreeSectionsListAdapter;
import com.elberio.cfeduplatform.asynctask.AsyncTaskWenda;
import com.elberio.cfeduplatform.entity.CourseEntity_New;
import com.elberio.cfeduplatform.entity.QuestionListEntity;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseBaseInfoEntity;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseEntity;
import com.elberio.cfeduplatform.function.weibo.adapter.MyFragmentPagerAdapter;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.view.CustomPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：免费课程
 */
public class FreeCourseActivity extends FreeCourseBaseActivity implements
        FreeCourseInit, View.OnClickListener, FreeCourseGetDataResourse,
        RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
    /**
     * Index of the page shown, 0 to 3. onCheckedChanged and onPageSelected write it; dealTitle and
     * onClick read it to choose the header text and which fragment's add action the right-hand
     * button runs.
     */
    private int indexFreeCourse = 0;
    private ViewPager viewPager;
    private RadioButton radioButton1, radioButton2, radioButton3, radioButton4;
    private RadioGroup rg_free_main;
    private MyFragmentPagerAdapter fragmentPagerAdapter;
    private PlayVidoFragment playVidoFragment;
    /**
     * Pages handed to the pager adapter in this order. A page's position in the list is the index
     * the radio buttons and indexFreeCourse use, so the order built in initData must match the
     * bottom bar.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private FreeCourseKeChengFragment freeCourseKeChengFragment;
    private FreeCourseNodeFrament freeCourseNodeFrament;
    private FreeCourseWenDaFragment freeCourseWenDaFragment;
    private FreeCourseCommentFragment freeCourseCommentFragment;
    private MoocCourseNewFragment moocCourseNewFragment;
    private ImageView arrow_top_bar;
    private RelativeLayout relativeLayoutTitle, relativeLayoutType,
            relativeLayoutBack;
    private TextView freeTopTitle, freeTopType;
    private CustomPopup populwindow;
    /**
     * Chapter list, only assigned after the type 2108 background load succeeds. It feeds the
     * course fragment through firstData and the popup list.
     */
    private List<FreeCourseEntity> freeCourseEntities;
    /**
     * typed:free course
     */
    private CourseEntity_New firstData;
    /**
     * For types 2103, 2105 and 2106 it comes from the "SC_DATA" extra; for 2108 it is the result
     * of the background load.
     */
    private FreeCourseBaseInfoEntity secondBaseData;
    /**
     * Kept so onDestroy can cancel the load and onPostExecute can check whether it was cancelled.
     */
    private AsyncTask<Void, Void, Message> asyncChapters;
    private RelativeLayout loadLayout;
    /**
     * For 2108 it comes from the extras first; dealTitle replaces it with firstData's course name
     * whenever page 0 is shown. onActivityResult passes it as the first argument to
     * AsyncTaskWenda.
     */
    private String courseName;
    // 课程类型，-1 表示未传入；2108 时章节需异步加载
    private int courseType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPortraitScreen();
        // 沉浸状态栏
        setTranslucentStatus();
        setContentView(R.layout.free_course_main);
        initView();
        // Must run after initView, because it writes to freeTopTitle, freeTopType and the arrow,
        // and loadChapters later shows results through loadLayout.
        getDataFromUpper();
        // For type 2108 the loading layout stays visible and the setup calls are skipped here;
        // onPostExecute hides the layout and makes the same three calls once the chapters arrive.
        if (courseType != 2108) {
            loadLayout.setVisibility(View.INVISIBLE);
            initData();
            initOnClick();
            dealTitle();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The pre-draw listener caps the title at the container width minus 110 px. For example,
        // a 720 px container gives a 610 px maximum. It sets it only when it changes, since
        // setMaxWidth asks for another layout and so another frame. Returning true lets the draw
        // go ahead.
        ViewTreeObserver vto = relativeLayoutTitle.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                int width = relativeLayoutTitle.getWidth();
                if (freeTopTitle.getMaxWidth() != width - 110) {
                    freeTopTitle.setMaxWidth(width - 110);
                }
                return true;
            }
        });
    }

    @Override
    public void initView() {
        // Created before the type is known, so the type 2108 branch of initData and the popup
        // click handler always have an instance to use.
        freeCourseKeChengFragment = new FreeCourseKeChengFragment();
        arrow_top_bar = (ImageView) findViewById(R.id.arrow_top_bar);
        viewPager = (ViewPager) findViewById(R.id.free_course_viewpager);
        viewPager.setOnPageChangeListener(this);
        radioButton1 = (RadioButton) findViewById(R.id.free_course_bottombar_index);
        radioButton2 = (RadioButton) findViewById(R.id.free_course_bottombar_notes);
        radioButton3 = (RadioButton) findViewById(R.id.free_course_bottombar_asks);
        radioButton4 = (RadioButton) findViewById(R.id.free_course_bottombar_comments);
        rg_free_main = (RadioGroup) findViewById(R.id.rg_weibo_focus_main);
        relativeLayoutBack = (RelativeLayout) findViewById(R.id.back_notes);
        freeTopTitle = (TextView) findViewById(R.id.freecourse_text1);
        freeTopType = (TextView) findViewById(R.id.freecourse_text2);
        relativeLayoutTitle = (RelativeLayout) findViewById(R.id.freecourse_relativelayout1);
        relativeLayoutType = (RelativeLayout) findViewById(R.id.freecourse_relativelayout2);
        // initView runs before getDataFromUpper, so courseType is still the initial -1 here and
        // the else branch runs; getDataFromUpper then makes the arrow visible for type 2108.
        if (courseType == 2108) {
            arrow_top_bar.setVisibility(View.VISIBLE);
        } else {
            arrow_top_bar.setVisibility(View.INVISIBLE);
        }
        loadLayout = (RelativeLayout) findViewById(R.id.loading);
    }

    @Override
    public void initData() {
        // typed:free course
        populwindow = new CustomPopup(this);
        // Only the first page depends on the type. 2108 gets the course fragment, 2109 a
        // MoocCourseNewFragment, and 2103, 2105 and 2106 a PlayVidoFragment that also gets the
        // type. Each receives firstData under the key "ceshi2".
        if (courseType != -1) {
            if (courseType == 2108) {
                if (freeCourseEntities != null) {
                    // With an empty chapter list no first page is added and a toast is shown;
                    // initPopulwindowList then finishes the activity for the same empty list.
                    if (freeCourseEntities.size() > 0) {
                        Bundle bundle1 = new Bundle();
                        // setList stores the chapters inside firstData, so they reach the fragment
                        // as part of the one serialized entity.
                        firstData.setList(freeCourseEntities);
                        bundle1.putSerializable("ceshi2", firstData);
                        freeCourseKeChengFragment.setArguments(bundle1);
                        fragments.add(freeCourseKeChengFragment);
                    } else {
                        ToastUtil.getInstance(getApplicationContext())
                                .showToast(getString(R.string.free_course_toast));
                    }
                }
            } else if (courseType == 2109) {
                moocCourseNewFragment = new MoocCourseNewFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("ceshi2", firstData);
                moocCourseNewFragment.setArguments(bundle);
                fragments.add(moocCourseNewFragment);
            } else if (courseType == 2103) {
                playVidoFragment = new PlayVidoFragment();
                Bundle bundle1 = new Bundle();
                firstData.setList(freeCourseEntities);
                bundle1.putSerializable("ceshi2", firstData);
                bundle1.putInt("type", courseType);
                playVidoFragment.setArguments(bundle1);
                fragments.add(playVidoFragment);
            } else if (courseType == 2105
                    || courseType == 2106) {
                playVidoFragment = new PlayVidoFragment();
                Bundle bundle1 = new Bundle();
                firstData.setList(freeCourseEntities);
                bundle1.putSerializable("ceshi2", firstData);
                bundle1.putInt("type", courseType);
                playVidoFragment.setArguments(bundle1);
                fragments.add(playVidoFragment);
            }

            // The notes page gets the course and plan ids from firstData, with vid fixed at 0.
            freeCourseNodeFrament = new FreeCourseNodeFrament();
            Bundle bundle2 = new Bundle();
            bundle2.putInt("cid", firstData.getCourseid());
            bundle2.putInt("pid", firstData.getPlanid());
            bundle2.putInt("vid", 0);
            freeCourseNodeFrament.setArguments(bundle2);
            freeCourseWenDaFragment = new FreeCourseWenDaFragment();
            Bundle bundle3 = new Bundle();
            bundle3.putString("title", firstData.getCoursename());
            bundle3.putBoolean("flag", true);
            freeCourseWenDaFragment.setArguments(bundle3);

            freeCourseCommentFragment = new FreeCourseCommentFragment();
            Bundle bundle4 = new Bundle();
            bundle4.putString("title", firstData.getCoursename());
            bundle4.putInt("cid", firstData.getCourseid());
            bundle4.putInt("pid", firstData.getPlanid());
            freeCourseCommentFragment.setArguments(bundle4);
        }
        // Appended after the first page, so when a first page exists these three sit at positions
        // 1, 2 and 3 and match radio buttons two to four.
        fragments.add(freeCourseNodeFrament);
        fragments.add(freeCourseWenDaFragment);
        fragments.add(freeCourseCommentFragment);
        fragmentPagerAdapter = new MyFragmentPagerAdapter(
                getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragmentPagerAdapter);
        // A limit equal to the page count keeps every page alive while switching tabs. The
        // fragment fields therefore stay the instances that onClick and onActivityResult call.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setCurrentItem(0);// 初始显示第一页
        // The popup is built only from a non-null list. For types other than 2108 the list stays
        // null, so no popup content is made.
        initPopulwindowList(freeCourseEntities);
    }

    @Override
    public void initOnClick() {
        // These listeners are attached after initData has built the fragments they call; for type
        // 2108 that means after the background load.
        rg_free_main.setOnCheckedChangeListener(this);
        relativeLayoutBack.setOnClickListener(this);
        relativeLayoutTitle.setOnClickListener(this);
        relativeLayoutType.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_notes:
                // The MOOC fragment is stopped and released before the activity finishes;
                // onBackPressed and onDestroy do the same.
                if (moocCourseNewFragment != null) {
                    moocCourseNewFragment.setStop();
                    moocCourseNewFragment = null;
                }
                finish();
                break;
            // Tapping the title opens the chapter popup only on page 0 and only for type 2108, the
            // one type whose popup has content.
            case R.id.freecourse_relativelayout1:
                switch (indexFreeCourse) {
                    case 0:
                        if (courseType == 2108) {
                            showPopulwindowList();
                        }
                        break;
                    default:
                        break;
                }
                break;
            // The right-hand button runs the add action of the current page's fragment. Page 0 has
            // no action, and dealTitle hides this button there.
            case R.id.freecourse_relativelayout2:
                switch (indexFreeCourse) {
                    case 1:
                        freeCourseNodeFrament.addNote();
                        break;
                    case 2:
                        freeCourseWenDaFragment.addNewQuestion();
                        break;
                    case 3:
                        freeCourseCommentFragment.addNewComment();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the fragment, adapter and list references when the activity is destroyed.
        if (moocCourseNewFragment != null) {
            moocCourseNewFragment.setStop();
            moocCourseNewFragment = null;
        }
        freeCourseKeChengFragment = null;
        freeCourseNodeFrament = null;
        freeCourseWenDaFragment = null;
        freeCourseCommentFragment = null;
        fragmentPagerAdapter = null;
        if (freeCourseEntities != null) {
            freeCourseEntities.clear();
            freeCourseEntities = null;
        }
        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }
        if (asyncChapters != null) {
            // Cancelling with true may interrupt the worker thread. A cancelled AsyncTask delivers
            // to onCancelled instead of onPostExecute, so the deferred setup never runs on a
            // destroyed activity.
            asyncChapters.cancel(true);
            asyncChapters = null;
        }
        ToastUtil.getInstance(this).cancelToast();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Radio choice drives the pager. setCurrentItem triggers onPageSelected, which checks the
        // same button again; the loop stops because re-checking a button that is already checked
        // raises no change.
        switch (checkedId) {
            case R.id.free_course_bottombar_index:
                indexFreeCourse = 0;
                viewPager.setCurrentItem(0);
                // The arrow marks the chapter popup, so it shows only on page 0 of type 2108. For
                // type 2109 its visibility is left as it was.
                if (courseType == 2108) {
                    arrow_top_bar.setVisibility(View.VISIBLE);
                } else if (courseType == 2103) {
                    arrow_top_bar.setVisibility(View.INVISIBLE);
                } else if (courseType == 2105
                        || courseType == 2106) {
                    arrow_top_bar.setVisibility(View.INVISIBLE);
                }
                dealTitle();
                break;
            case R.id.free_course_bottombar_notes:
                indexFreeCourse = 1;
                viewPager.setCurrentItem(1);
                arrow_top_bar.setVisibility(View.INVISIBLE);
                dealTitle();
                break;
            case R.id.free_course_bottombar_asks:
                indexFreeCourse = 2;
                viewPager.setCurrentItem(2);
                arrow_top_bar.setVisibility(View.INVISIBLE);
                dealTitle();
                break;
            case R.id.free_course_bottombar_comments:
                indexFreeCourse = 3;
                viewPager.setCurrentItem(3);
                arrow_top_bar.setVisibility(View.INVISIBLE);
                dealTitle();
                break;
            default:
                break;
        }
    }

    @Override
    public void getDataFromUpper() {
        // Reads a Bundle nested under "bundle" in the extras. If it is absent, courseType stays -1
        // and firstData stays null.
        Bundle bundle = getIntent().getExtras().getBundle("bundle");
        if (bundle != null) {
            firstData = (CourseEntity_New) bundle.getSerializable("entity");
            courseType = bundle.getInt("type");
            // Every type keeps the entity and type. 2103, 2105 and 2106 also read "SC_DATA". 2108
            // fills the header from "courseName", hides the type label and starts the chapter
            // load.
            switch (courseType) {
                case 2103:
                    secondBaseData = (FreeCourseBaseInfoEntity) bundle
                            .getSerializable("SC_DATA");
                    break;
                case 2105:
                case 2106:
                    secondBaseData = (FreeCourseBaseInfoEntity) bundle
                            .getSerializable("SC_DATA");
                    break;
                case 2108:
                    courseName = bundle.getString("courseName");
                    freeTopTitle.setText(courseName);
                    freeTopType.setVisibility(View.GONE);
                    arrow_top_bar.setVisibility(View.VISIBLE);
                    loadChapters(courseType);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageScrolled(int position, float arg1, int arg2) {

    }

    @Override
    public void onBackPressed() {
        // The super call already finishes the activity; the MOOC fragment is then stopped as on
        // the back button.
        super.onBackPressed();
        if (moocCourseNewFragment != null) {
            moocCourseNewFragment.setStop();
            moocCourseNewFragment = null;
        }
        finish();
    }

    @Override
    public void onPageSelected(int position) {
        // A swipe checks the matching radio button, which fires onCheckedChanged. The header is
        // then refreshed for the new page.
        switch (position) {
            case 0:
                indexFreeCourse = 0;
                radioButton1.setChecked(true);
                break;
            case 1:
                indexFreeCourse = 1;
                radioButton2.setChecked(true);
                break;
            case 2:
                indexFreeCourse = 2;
                radioButton3.setChecked(true);
                break;
            case 3:
                indexFreeCourse = 3;
                radioButton4.setChecked(true);
                break;
            default:
                break;
        }
        dealTitle();
    }

    private void showPopulwindowList() {
        populwindow.showAsDropDown(relativeLayoutTitle, 0, 0);
    }

    private void dealTitle() {
        switch (indexFreeCourse) {
            case 0:
                // Page 0 shows the course name and hides the right-hand button. Pages 1 to 3 show
                // fixed titles with a button label, and make freeTopType visible again after
                // getDataFromUpper set it to GONE for type 2108.
                courseName = firstData.getCoursename();
                freeTopTitle.setText(courseName);
                relativeLayoutType.setVisibility(View.INVISIBLE);
                break;
            case 1:
                freeTopTitle.setText("笔记");
                freeTopType.setText("添加");
                freeTopType.setVisibility(View.VISIBLE);
                relativeLayoutType.setVisibility(View.VISIBLE);
                break;
            case 2:
                freeTopTitle.setText("问答");
                freeTopType.setText("提问");
                freeTopType.setVisibility(View.VISIBLE);
                relativeLayoutType.setVisibility(View.VISIBLE);
                break;
            case 3:
                freeTopTitle.setText("评论");
                freeTopType.setText("发表");
                freeTopType.setVisibility(View.VISIBLE);
                relativeLayoutType.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    // 初始化弹出列表
    private void initPopulwindowList(List<FreeCourseEntity> freeCourseEntities) {
        if (freeCourseEntities != null) {
            final FreeSectionsListAdapter adapter;
            View view = getLayoutInflater().inflate(
                    R.layout.free_course_populwindow_list, null);
            ListView listView = (ListView) view
                    .findViewById(R.id.popwindow_freecourselistView);
            // Each row map holds a chapter title under "EX_CONTENT" and a state under "EX_STATE",
            // where "1" marks the selected chapter. For three chapters the states start as "1",
            // "0", "0", because the first row is selected below.
            final List<Map<String, String>> data = new ArrayList<Map<String, String>>();
            Map<String, String> map;
            for (int i = 0, j = freeCourseEntities.size(); i < j; i++) {
                map = new HashMap<String, String>();
                map.put("EX_CONTENT", freeCourseEntities.get(i).getCdetailtitle());
                map.put("EX_STATE", "0");
                data.add(map);
            }
            if (freeCourseEntities.size() > 0) {
                map = data.get(0);
                map.remove("EX_STATE");
                map.put("EX_STATE", "1");
                data.set(0, map);
            } else {
                ToastUtil.getInstance(getApplicationContext()).showToast(
                        getString(R.string.mismatch_type_toast));
                finish();
            }
            adapter = new FreeSectionsListAdapter(FreeCourseActivity.this,
                    data);
            listView.setAdapter(adapter);
            populwindow.addView(view, false);
            // On a tap, every state is reset to "0" and the tapped row is set to "1". For example,
            // tapping position 2 of three rows gives "0", "0", "1". The handler then redraws the
            // list, moves the course fragment to that chapter, sets window alpha back to 1 and
            // dismisses the popup.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0,
                                        View view, int position, long id) {
                    int datasize = data.size();
                    for (int i = 0; i < datasize; i++) {
                        Map<String, String> map = data.get(i);
                        map.remove("EX_STATE");
                        map.put("EX_STATE", "0");
                        data.set(i, map);
                    }
                    Map<String, String> map = data.get(position);
                    if (map.get("EX_STATE").equals("0")) {
                        map.remove("EX_STATE");
                        map.put("EX_STATE", "1");
                        data.set(position, map);
                    }
                    adapter.notifyDataSetChanged();
                    freeCourseKeChengFragment.setItem(position);
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                    populwindow.dismiss(true);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. Request 5 reloads the questions list, but only when the
        // questions fragment exists and its flag is set.
        if (requestCode == 5 && resultCode == -1) {
            if (freeCourseWenDaFragment != null && freeCourseWenDaFragment.flag) {
                freeCourseWenDaFragment.listView
                        .setResultSize(-1);
                AsyncTaskWenda asyncTaskWenda = new AsyncTaskWenda(this, freeCourseWenDaFragment.listView.getAutoListView(),
                        false, true);
                asyncTaskWenda
                        .setCallback(new AsyncTaskWenda.WendaListCallback() {
                            // When the result comes back at position 2 with state 0, the list is
                            // moved to position view 2. Every result is then passed to
                            // showCourseWenda.
                            @Override
                            public void callback(int state, int position,
                                                 QuestionListEntity entity) {
                                if ((position == 2)
                                        && (state == 0)) {
                                    freeCourseWenDaFragment.listView
                                            .setPositionView(2);
                                }
                                freeCourseWenDaFragment.showCourseWenda(state,
                                        entity);
                            }
                        });
                asyncTaskWenda
                        .execute(new String[]{courseName,
                                "1",
                                "0"});
            }
        } else if (requestCode == 10 && resultCode == 10
                && freeCourseWenDaFragment.flag) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                bundle = bundle.getBundle("bundle");
                Message message = freeCourseWenDaFragment.handler
                        .obtainMessage();
                message.what = 1;
                message.obj = bundle;
                freeCourseWenDaFragment.handler.sendMessage(message);
            }
        }
    }

    private void loadChapters(final int courseType) {
        // The application object is cast to AppContext, which performs the chapter request.
        final AppContext appContext = (AppContext) getApplicationContext();
        asyncChapters = new AsyncTask<Void, Void, Message>() {
            @Override
            protected Message doInBackground(Void... params) {
                Message msg = new Message();
                // Only type 2108 is fetched. Success returns what 0 with the entity, and an
                // AppException returns what -1 with the exception. Any other type returns an empty
                // Message that onPostExecute ignores.
                switch (courseType) {
                    case 2108:
                        FreeCourseBaseInfoEntity resultEntity3 = null;
                        try {
                            resultEntity3 = appContext.getFreeCourseSecitons(
                                    appContext, firstData.getCourseid(), true,
                                    false, baseHandler);
                            msg.what = 0;
                            msg.obj = resultEntity3;
                        } catch (AppException e) {
                            msg.what = -1;
                            msg.obj = e;
                        }
                        break;
                    default:
                        break;
                }
                return msg;
            }

            @Override
            protected void onPostExecute(Message result) {
                // onPostExecute runs on the UI thread, so it can touch views and run the deferred
                // setup. The check skips all work for a cancelled task.
                if (!asyncChapters.isCancelled()) {
                    loadLayout.setVisibility(View.INVISIBLE);
                    switch (courseType) {
                        case 2108:
                            switch (result.what) {
                                case 0:
                                    // The chapter list in the result is converted with
                                    // FastJsonTool into FreeCourseEntity objects. It is then used
                                    // by the same setup sequence that onCreate runs for other
                                    // types.
                                    secondBaseData = (FreeCourseBaseInfoEntity) result.obj;
                                    freeCourseEntities = FastJsonTool
                                            .getObjects(
                                                    secondBaseData.getChapterlist(),
                                                    FreeCourseEntity.class);
                                    initData();
                                    initOnClick();
                                    dealTitle();
                                    break;
                                case -1:
                                    // On failure the exception shows its own toast. The loading
                                    // layout is already hidden and no pages or listeners are set
                                    // up.
                                    if (result.obj instanceof AppException) {
                                        ((AppException) result.obj)
                                                .makeToast(getApplicationContext());
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        // Runs on the AsyncTask executor. The result is delivered back through onPostExecute.
        asyncChapters.execute();
    }
}
