/*
 * Shows the current user's sub-item scores for a free course as a list. onCreate builds the views,
 * reads the course and plan extras to get a chapter id and a plan id, and starts a background
 * load. That load fetches a ProjectGrade through AppContext and turns its sub-item JSON, weight
 * JSON and score JSON into RealdEntity rows, returned in a Message. On the main thread,
 * onPostExecute either shows the AppException as a toast or, for what 0, refills gradeArrayList
 * and rebinds the adapter. onDestroy clears and nulls both lists and cancels any toast still
 * showing.
 */
package com.elberio.cfeduplatform.Activity.freeCourse;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.adapter.MyGradeAdapter;
import com.elberio.cfeduplatform.entity.CourseEntity_New;
import com.elberio.cfeduplatform.entity.ProjectGrade;
import com.elberio.cfeduplatform.entity.RealdEntity;
import com.elberio.cfeduplatform.entity.RealdresultEntity;
import com.elberio.cfeduplatform.entity.WeightEntity;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseEntity;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 子项分-我的成绩
 */
public class FreeCourseMyGradeActivity extends FreeCourseBaseActivity implements View.OnClickListener {
    private ListView scorelist;
    MyGradeAdapter adapter;
    /**
     * Set in initData and used both by the background load and for error toasts, so initData must
     * run before initDataOnLine.
     */
    private AppContext appContextp;
    private CourseEntity_New firstData;
    private FreeCourseEntity thirdData;
    private RelativeLayout freeTopBack;
    private TextView freeTopTitle;
    /**子项分集合**/
    List<List<RealdresultEntity>> allRealdlist = new ArrayList<List<RealdresultEntity>>();
    /**
     * Backing list handed to the adapter and refilled in place on each successful load; onDestroy
     * sets it to null, which is why the success branch checks for null.
     */
    List<RealdEntity> gradeArrayList = new ArrayList<RealdEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPortraitScreen();
        setTranslucentStatus();
        setContentView(R.layout.activity_freecourse_mygrade);

        // initView has to come first because initData writes the title into the TextView that
        // initView looks up.
        initView();
        initData();
        // The launching intent must carry an extras bundle; either serialized entry may be
        // missing, in which case its id stays an empty string.
        Bundle bundle = this.getIntent().getExtras();
        thirdData = (FreeCourseEntity) bundle.getSerializable("FC_DATA");
        firstData = (CourseEntity_New) bundle.getSerializable("CC_DATA");
        String cid = "";
        if (null != thirdData) {
            cid = thirdData.getId();
        }
        String pid = "";
        if (null != firstData) {
            pid = firstData.getPlanid()+"";
        }
        // Uid and jid come from stored preferences with empty defaults; pageNo "1" and isRefresh
        // true with isReadDb false ask for fresh data, and what 0 routes the result to the
        // list-filling case in onPostExecute.
        initDataOnLine(cid, Util.getstrPrefarence(this, "Uid", ""), Util.getstrPrefarence(this, "jid", ""), pid, "1", false, true, 0);

        initOnClick();
    }

    private void initView() {
        freeTopBack = (RelativeLayout) findViewById(R.id.comm_relativelayout);
        freeTopTitle = (TextView) findViewById(R.id.hand_textView1_text);
        freeTopTitle.setVisibility(View.VISIBLE);

        scorelist = (ListView) findViewById(R.id.free_courseoperate_mygradelistView);
        adapter = new MyGradeAdapter(this);
        scorelist.setAdapter(adapter);

    }

    private void initData() {
        appContextp = (AppContext) getApplicationContext();
        freeTopTitle.setText("我的成绩");
    }

    private void initOnClick() {
        // 返回
        freeTopBack.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.comm_relativelayout:
                finish();
                break;

        }
    }

    /**
     * Runs the fetch and parse off the main thread; the what argument becomes msg.what on success
     * and selects the branch taken in onPostExecute.
     */
    private void initDataOnLine(final String chapterid, final String uid, final String jid, final String pid,
            final String pageNo, final boolean isReadDb, final boolean isRefresh, int what) {

        //分数成绩列表
        new AsyncTask<Void, Void, Message>() {

            @Override
            protected Message doInBackground(Void... params) {
                Message msg = new Message();
                try {

                    // Any AppException from this call skips all parsing and is reported through
                    // the -1 branch.
                    ProjectGrade projectGrade = appContextp.getTeamAcoreList(appContextp, chapterid, uid, jid, pid, pageNo, isReadDb, isRefresh, baseHandler);
                    String teacher = "";
                    String oneself = "";
                    String student = "";
                    // Stays an empty list when projectGrade is null, so the screen then shows no
                    // rows instead of failing.
                    List<RealdEntity> realdEntitys = new ArrayList<RealdEntity>();
                    if (projectGrade != null) {
                        //子项分
                        String reald = projectGrade.getReald();
                        realdEntitys = FastJsonTool.getObjects(reald, RealdEntity.class);
                        //权重
                        String weight = projectGrade.getWeight();
                        if (!"".equals(weight) || weight != null) {
                            // The weight JSON yields teacher, self and peer weights that are
                            // copied onto every sub-item entity below.
                            WeightEntity weightEntity = FastJsonTool.getObject(weight, WeightEntity.class);
                            if (weightEntity != null) {
                                teacher = weightEntity.getTeacher();
                                oneself = weightEntity.getOneself();
                                student = weightEntity.getStudent();
                            }
                        }
                        //打的分数
                        String realdresult = projectGrade.getRealdresult();
                        if (!"".equals(realdresult) && realdEntitys != null&& !"".equals(realdresult)&&realdresult!=null) {
                            // realdresult is a JSON object keyed by sub-item id, each value an
                            // array of score records; e.g.
                            // {"7":[{"types":"1","score":"90","xscore":"88"}]} gives the entity
                            // with id 7 a teacher score of 90 and an xscore of 88.
                            JSONObject objectJson = new JSONObject(realdresult);
                            int realdsize = realdEntitys.size();
                            for (int i = 0; i < realdsize; i++) {
                                RealdEntity entity = realdEntitys.get(i);

                                if (entity != null) {
                                    String id = entity.getId();
                                    entity.setTeacher(teacher);
                                    entity.setOneself(oneself);
                                    entity.setStudent(student);
                                    // optJSONArray returns null for an id with no scores, leaving
                                    // that entity's score fields unset.
                                    JSONArray realdresultArray = objectJson.optJSONArray(id);
                                    if (realdresultArray != null) {
                                        int length = realdresultArray.length();
                                        for (int j = 0; j < length; j++) {
                                            // Each array element must be an object with types,
                                            // score and xscore; a missing key throws
                                            // JSONException, which abandons the whole load.
                                            JSONObject object = (JSONObject) realdresultArray.get(j);
                                            String types = object.getString("types");
                                            if ("1".equals(types)) {
                                                //教师
                                                entity.setTeacherscore(object.getString("score") + "");

                                            } else if ("2".equals(types)) {
                                                //组内
                                                entity.setTeamrscore(object.getString("score") + "");

                                            } else if ("3".equals(types)) {
                                                //自评
                                                entity.setSelfscore(object.getString("score") + "");

                                            }
                                            // xscore is overwritten by every record, so the last
                                            // record in the array decides it.
                                            entity.setXscore(object.getString("xscore") + "");
                                        }
                                    }
                                }
                            }
                        }
                    }

                    msg.what = what;
                    msg.obj = realdEntitys;

                } catch (AppException e) {
                    msg.what = -1;
                    msg.obj = e;
                    e.printStackTrace();

                } catch (JSONException e) {
                    // Unlike the AppException branch, obj is left null here, so onPostExecute
                    // shows no toast for a parse failure.
                    msg.what = -1;
                    e.printStackTrace();
                }

                return msg;
            }

            @Override
            protected void onPostExecute(Message msg) {
                super.onPostExecute(msg);
                @SuppressWarnings("unchecked")
                List<RealdEntity> resultlist = msg.obj instanceof List ? (List<RealdEntity>) msg.obj : new ArrayList<RealdEntity>();
                for (int i = 0; i < resultlist.size(); i++) {


                }
                switch (msg.what) {

                    case -1:
                        // Only the AppException branch puts the exception in obj; a JSON failure
                        // reaches this case with nothing to show.
                        if (msg.obj instanceof AppException) {
                            ((AppException) msg.obj).makeToast(appContextp);
                        }
                        break;
                    case 0:
                        // The load can finish after onDestroy has nulled the list; breaking here
                        // avoids touching a destroyed screen.
                        if (gradeArrayList == null) {
                            break;
                        }
                        // Clearing before addAll replaces the rows rather than appending, so
                        // repeated loads do not duplicate entries.
                        gradeArrayList.clear();
                        gradeArrayList.addAll(resultlist);
                        adapter.data(gradeArrayList);
                        // Setting the adapter again makes the ListView rebuild its rows from the
                        // refilled data.
                        scorelist.setAdapter(adapter);
                        break;

                    default:
                        break;
                }
            }

        }.execute();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the lists here is what makes a late onPostExecute skip the update through the
        // null check in case 0.
        if (allRealdlist != null) {
            allRealdlist.clear();
            allRealdlist = null;
        }
        if (gradeArrayList != null) {
            gradeArrayList.clear();
            gradeArrayList = null;
        }

        // Cancels the shared toast so an error message does not stay on screen after the activity
        // closes.
        ToastUtil.getInstance(this).cancelToast();
    }

}
