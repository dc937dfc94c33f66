/*
 * Shows the user's footprint records and study statistics on two tabs in one screen. Tapping a tab
 * header switches which views are visible and starts an AsyncTask that asks AppContext for data.
 * The result goes to dealDateLeft, which fills the year-grouped ExpandableListView, or to
 * dealDateRight, which fills the counter TextViews. The shared handler is passed into those
 * AppContext calls and sends its messages to the same two rendering methods. A load always begins
 * with start(), which shows the loading layout, and each rendering path ends with stop(), which
 * hides it.
 */
package com.elberio.cfeduplatform.Activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.freeCourse.Interface.FreeCourseInit;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.adapter.TrackAdapter;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.entity.TrackEntity;
import com.elberio.cfeduplatform.entity.TrackLeftEntity;
import com.elberio.cfeduplatform.entity.TrackRearEntity;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.JsonUtil;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的足迹
 */
public class TrackActivity extends BaseActivity implements FreeCourseInit, View.OnClickListener, ExpandableListView.OnGroupClickListener {
    /**
     * Clickable area of the common header bar; onClick closes the activity when it is tapped.
     */
    private RelativeLayout trackBack;
    /**
     * Tab headers; clicking one selects that tab and reloads its data.
     */
    private RelativeLayout mLeftLayout, mRightLayout;
    /**
     * Tab labels; the selected one gets select_text_color and the other gets unselect_text_color.
     */
    private TextView mLeftText, mRightText;
    /**
     * Underline indicators for the two tabs. The unselected one is made INVISIBLE rather than GONE
     * so the header keeps its layout.
     */
    private RelativeLayout relativeLayoutLeft, relativeLayoutRight;
    /**
     * Statistics container, visible only while the right tab is selected.
     */
    private LinearLayout countLayout;

    private RelativeLayout loadLayout;
    /**
     * "No data" hint. It is hidden on every tab switch, and only dealDateLeft makes it visible
     * again.
     */
    private RelativeLayout hintRelativeLayout;

    private ExpandableListView listView;
    private TextView topTitle;

    /**
     * Footprint list task. dealDateLeft ignores results once this is null or cancelled.
     */
    private AsyncTask<Void, Void, Message> asyncTask;

    private TrackAdapter adapter;

    private AppContext appContext;
    /**
     * Statistic fields filled by dealDateRight from a parsed TrackLeftEntity.
     */
    private TextView countTime, countCourse, countTest, countHomework,
            countSurvey, countDiscuss, countOperate, countFlash, countSystem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the layout must be set before initView looks up views, and initData
        // needs those views and starts the first load.
        super.onCreate(savedInstanceState);


        setTranslucentStatus();
        setContentView(R.layout.track_main);
        initView();
        initData();
        initOnClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comm_relativelayout:
                finish();
                break;
            case R.id.track_left_layout:
                setMiddleLeftView();
                break;
            case R.id.track_right_layout:
                setMiddleRightView();
                break;
        }

    }

    /**
     * Selects the footprint tab and always refetches with isReadDb false and isRefresh true.
     */
    private void setMiddleLeftView() {
        mLeftText.setTextColor(getResources().getColor(R.color.select_text_color));
        mRightText.setTextColor(getResources().getColor(R.color.unselect_text_color));
        relativeLayoutRight.setVisibility(View.INVISIBLE);
        relativeLayoutLeft.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        countLayout.setVisibility(View.GONE);
        hintRelativeLayout.setVisibility(View.GONE);//初始隐藏没有数据提示的布局
        initDataOnLine(false, true);
    }

    /**
     * Selects the statistics tab and starts getUserDatile with isReadDB false and isRefresh true.
     */
    private void setMiddleRightView() {
        mRightText.setTextColor(getResources().getColor(R.color.select_text_color));
        mLeftText.setTextColor(getResources().getColor(R.color.unselect_text_color));
        listView.setVisibility(View.GONE);
        countLayout.setVisibility(View.VISIBLE);
        relativeLayoutRight.setVisibility(View.VISIBLE);
        relativeLayoutLeft.setVisibility(View.INVISIBLE);
        hintRelativeLayout.setVisibility(View.GONE);//初始隐藏没有数据提示的布局
        getUserDatile(false, true);

    }

    @Override
    public void initView() {

        hintRelativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout_hint_message);
        listView = (ExpandableListView) findViewById(R.id.track_listview);
        topTitle = (TextView) findViewById(R.id.hand_textView1_text);
        //二个文字,点击事件
        mLeftLayout = (RelativeLayout) findViewById(R.id.track_left_layout);
        mLeftText = (TextView) findViewById(R.id.track_left_txt);
        mLeftText.setText(getString(R.string.my_track));
        mRightLayout = (RelativeLayout) findViewById(R.id.track_right_layout);
        mRightText = (TextView) findViewById(R.id.track_right_txt);
        mRightText.setText(getString(R.string.my_statistics));
        countLayout = (LinearLayout) findViewById(R.id.track_static);
        countTime = (TextView) findViewById(R.id.track_count_time);
        countCourse = (TextView) findViewById(R.id.track_count_course);
        countTest = (TextView) findViewById(R.id.track_count_test);
        countHomework = (TextView) findViewById(R.id.track_count_homework);
        countSurvey = (TextView) findViewById(R.id.track_count_survey);
        countDiscuss = (TextView) findViewById(R.id.track_count_discuss);
        countOperate = (TextView) findViewById(R.id.track_count_operation);
        countFlash = (TextView) findViewById(R.id.track_count_flash);
        countSystem = (TextView) findViewById(R.id.track_count_system);
        trackBack = (RelativeLayout) findViewById(R.id.comm_relativelayout);
        loadLayout = (RelativeLayout) findViewById(R.id.loading);
        relativeLayoutRight = (RelativeLayout) findViewById(R.id.relativeLayout_right);
        relativeLayoutLeft = (RelativeLayout) findViewById(R.id.relativeLayout_left);
    }

    @Override
    public void initData() {
        // The application object is cast to AppContext, which provides the data-fetching methods
        // used by both tasks.
        appContext = (AppContext) getApplicationContext();
        topTitle.setText(getString(R.string.track));
        // The adapter is attached before setMiddleLeftView runs, because dealDateLeft reads it
        // back through listView.getExpandableListAdapter().
        adapter = new TrackAdapter(this);
        listView.setAdapter(adapter);
        // Opening on the left tab is what triggers the first footprint load.
        setMiddleLeftView();

    }

    private void start() {
        loadLayout.setVisibility(View.VISIBLE);
    }

    private void stop() {
        loadLayout.setVisibility(View.GONE);
    }

    /**
     * 在线的获得方式
     */
    private void initDataOnLine(final boolean isReadDb, final boolean isRefresh) {
        // A new task replaces the field on each call. The two flags and the handler are passed
        // unchanged to getTrackWithCache on the background thread, and the TrackEntity comes back
        // in msg.obj with what left at 0.
        asyncTask = new AsyncTask<Void, Void, Message>() {

            @Override
            protected Message doInBackground(Void... params) {
                Message msg = new Message();
                TrackEntity trackEntity = appContext.getTrackWithCache(appContext, isReadDb, isRefresh, handler);
                msg.obj = trackEntity;
                return msg;
            }

            protected void onPostExecute(Message msg) {
                dealDateLeft(msg);
            }

            protected void onPreExecute() {
                super.onPreExecute();
                start();
            }

            // After cancellation onPostExecute does not run, so the loading layout is hidden here
            // instead.
            protected void onCancelled() {
                super.onCancelled();
                stop();
            }

        };
        asyncTask.execute();
    }

    private void dealDateLeft(Message msg) {
        // Handler deliveries also arrive here. Once onDestroy has cancelled asyncTask and set it
        // to null, late results are dropped instead of touching views.
        if (asyncTask == null || asyncTask.isCancelled()) {
            return;
        }

        ArrayList<String> years = new ArrayList<String>();
        ArrayList<ArrayList<TrackRearEntity>> parentRear = new ArrayList<ArrayList<TrackRearEntity>>();
        ArrayList<String> recieve = new ArrayList<String>();

        if (msg.obj != null) {
            TrackEntity trackEntity = (TrackEntity) msg.obj;
            JSONObject strRear;
            try {
                // The rear JSON is an object keyed by year, and each value is an array of entries.
                // The keys are first collected in iterator order.
                strRear = new JSONObject(trackEntity.getRear());
                Iterator<String> keys = strRear.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    years.add(key);
                }
                int length = years.size();
                for (int i = 0; i < length; i++) {
                    // Years are read from the last collected key to the first. For example, keys
                    // "2015","2016" produce the group "2016" followed by the year string, then
                    // 2015.
                    JSONArray array = strRear.getJSONArray(years.get(length - 1 - i));
                    int len = array.length();
                    // Years with an empty array are skipped, so recieve and parentRear grow
                    // together and their indexes stay aligned.
                    if (len > 0) {
                        ArrayList<TrackRearEntity> childRear = new ArrayList<TrackRearEntity>();
                        for (int j = 0; j < len; j++) {
                            String rear = ((JSONObject) array.get(j)).toString();
                            TrackRearEntity rearEntity = FastJsonTool.getObject(rear,
                                    TrackRearEntity.class);
                            childRear.add(rearEntity);
                        }
                        parentRear.add(childRear);
                        recieve.add(years.get(length - 1 - i) + getString(R.string.year));
                    }
                }
            } catch (JSONException e) {
                // On a parse error, groups added before the failure are kept and still shown.
                e.printStackTrace();
            }
        }
        // A missing msg.obj, no keys, or only empty years all leave parentRear empty, so the hint
        // is shown.
        if (years.size() == 0 || parentRear.size() == 0) {
            hintRelativeLayout.setVisibility(View.VISIBLE);
        }
        // The adapter is updated even when the lists are empty, which clears groups from an
        // earlier load.
        adapter.update(recieve, parentRear);
        int i = 0;
        int count = listView.getExpandableListAdapter().getGroupCount();
        // Every group is expanded so that all entries are visible without tapping.
        while (i < count) {
            listView.expandGroup(i);
            i++;
        }
        stop();
    }

    @Override
    public void initOnClick() {
        mLeftLayout.setOnClickListener(this);
        mRightLayout.setOnClickListener(this);
        listView.setOnGroupClickListener(this);
        trackBack.setOnClickListener(this);
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        // The arrow image is looked up in the clicked group view.
        ImageView view = (ImageView) v.findViewById(R.id.track_group_drop);
        // The adapter keeps a per-group flag. Each tap flips it and swaps the arrow: true becomes
        // false and shows sanjiao_down, false becomes true and shows sanjiao.
        if (adapter.getFlag(groupPosition)) {
            adapter.setFlag(false, groupPosition);
            view.setImageResource(R.drawable.sanjiao_down);
        } else {
            adapter.setFlag(true, groupPosition);
            view.setImageResource(R.drawable.sanjiao);
        }
        // Returning false lets ExpandableListView apply its default expand/collapse for the tapped
        // group.
        return false;
    }


    /**
     * Builds a span per digit character rather than per number. For "3天12小时5分", the characters 3,
     * 1, 2 and 5 each get their own red span. Returns null for null or empty input, and callers
     * check for that.
     */
    public SpannableString setColorForNumber(String content) {
        if (null!=content&&content.length() > 0) {
            SpannableString string = new SpannableString(content);
            /* 所有转换字体的位置置0 */
            int i = 0;
            int length = content.length();
            for (i = 0; i < length; i++) {
                char c = content.charAt(i);
                boolean isNum = Character.isDigit(c);
                if (isNum) {

                    string.setSpan(new ForegroundColorSpan(Color.RED), i, i + 1,
                            SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            return string;
        }
        return null;
    }

    /**
     * Statistics task, kept separate from asyncTask so the two tabs load independently.
     */
    private AsyncTask<Void, Void, Message> trackAsync;

    private void getUserDatile(final boolean isReadDB, final boolean isRefresh) {
        // A statistics task that is still alive is cancelled first, so at most one tracked request
        // is running.
        if (null != trackAsync && !trackAsync.isCancelled()) {
            trackAsync.cancel(true);
            trackAsync = null;
        }
        trackAsync = new AsyncTask<Void, Void, Message>() {

            @Override
            protected Message doInBackground(Void... params) {
                Message message = new Message();
                try {
                    // The user and session ids come from preferences under "Uid" and "jid", with
                    // "" as the default.
                    String analysisc = appContext.getAnalysisc(
                            appContext,
                            Util.getstrPrefarence(getApplicationContext(), "Uid", ""),
                            Util.getstrPrefarence(getApplicationContext(), "jid", ""), isReadDB,
                            isRefresh, handler
                    );
                    // what 0 carries the raw JSON string and what -1 carries the AppException, and
                    // dealDateRight branches on that.
                    message.what = 0;
                    message.obj = analysisc;
                } catch (AppException e) {
                    message.what = -1;
                    message.obj = e;
                }
                return message;
            }

            @Override
            protected void onPostExecute(Message result) {
                dealDateRight(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                start();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                stop();
            }

        };
        trackAsync.execute();

    }


    private void dealDateRight(Message result) {
        switch (result.what) {
            // On failure the exception shows its own toast and the counters keep their previous
            // text.
            case -1:
                if (result.obj instanceof AppException)
                    ((AppException) result.obj).makeToast(appContext);
                break;
            case 0:
                // The parsed result is also kept in the trackLeftEntity field.
                trackLeftEntity = JsonUtil
                        .JsonTrackLeftEntity((String) result.obj);
                if (null != trackLeftEntity) {

                    // Day, hour and minute are joined with their units so that setColorForNumber
                    // reddens only the digits.
                    SpannableString spanString = setColorForNumber(trackLeftEntity.getDay() + "天"
                            + trackLeftEntity.getHour() + "小时"
                            + trackLeftEntity.getMinute() + "分");
                    SpannableString spanString1 = setColorForNumber(trackLeftEntity.getSumcourse() + "个");
                    if (spanString != null) {
                        countTime.setText(spanString);
                    } else {
                        countTime.setText("学习时间为空");
                    }
                    if (spanString1 != null) {
                        countCourse.setText(spanString1);
                    } else {
                        countCourse.setText("学习课程为空");
                    }
                    countTest.setText(trackLeftEntity.getTests());
                    countHomework.setText(trackLeftEntity.getWorks());
                    countSurvey.setText(trackLeftEntity.getSurvey());
                    countDiscuss.setText(trackLeftEntity.getDiscuss());
                    countOperate.setText(trackLeftEntity.getSitenow());
                    countFlash.setText(trackLeftEntity.getFlash());
                    countSystem.setText(trackLeftEntity.getSysdeal());

                } else {
                    // When parsing yields no entity, zero time and course counts are shown, and
                    // the other counters keep their earlier text.
                    SpannableString spanString = setColorForNumber("0天0小时0分");
                    SpannableString spanString1 = setColorForNumber("0个");
                    if (spanString != null) {
                        countTime.setText(spanString);
                    } else {
                        countTime.setText("学习时间为空");
                    }
                    if (spanString1 != null) {
                        countCourse.setText(spanString1);
                    } else {
                        countCourse.setText("学习课程为空");
                    }
                }
                break;
        }
        // This runs for every what value, so the loading layout is hidden even on errors or
        // unrecognized codes.
        stop();
    }

    /**
     * This handler is created during activity construction on the main thread, so its messages are
     * handled where views may be changed.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Footprint data delivered this way skips the AsyncTask but still passes through
                // dealDateLeft's cancellation check.
                case 123456:
                    dealDateLeft(msg);
                    break;
                case 123457:
                    // what is reset to 0 because dealDateRight renders only that case; obj is then
                    // cast to the statistics JSON string.
                    msg.what = 0;
                    dealDateRight(msg);
                    break;
            }

        }
    };

    /**
     * Last statistics entity parsed by dealDateRight.
     */
    private TrackLeftEntity trackLeftEntity;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared toast is cancelled so that it does not stay on screen after the activity
        // closes.
        ToastUtil.getInstance(TrackActivity.this).cancelToast();
        // Both tasks are cancelled and set to null, which also makes any later dealDateLeft call
        // return early.
        if (null != asyncTask && !asyncTask.isCancelled()) {
            asyncTask.cancel(true);
            asyncTask = null;
        }
        if (null != trackAsync && !trackAsync.isCancelled()) {
            trackAsync.cancel(true);
            trackAsync = null;
        }
        stop();
    }


}
