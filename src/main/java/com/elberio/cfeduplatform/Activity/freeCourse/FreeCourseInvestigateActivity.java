/*
 * Runs a course survey. On start it asks AppContext in the background whether the survey was
 * completed, then places either the answering fragment or the result fragment in a single
 * container. The type field records which screen is shown (-1 before the reply, 1 answering, 2
 * results) and steers both the top bar back button and the system back key. Submitting through the
 * answering fragment's JiaoQuanCallBack swaps in the result fragment and sets isSubmit, so leaving
 * afterwards returns result code 2006 with the study log id. A null reply closes the activity.
 */
package com.elberio.cfeduplatform.Activity.freeCourse;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.freeCourse.fragment.FreeCourseInvestigateFragment;
import com.elberio.cfeduplatform.Activity.freeCourse.fragment.FreeCourseInvestigateResultFragment;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.entity.CourseEntity_New;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseBaseInfoEntity;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseEntity;
import com.elberio.cfeduplatform.util.Util;

public class FreeCourseInvestigateActivity extends BaseActivity implements
        OnClickListener {

    private FrameLayout topBarBack;
    private TextView topBarHandPaper;
    private TextView topBarTitle;

    private RelativeLayout loading;

    private FreeCourseInvestigateFragment freeCourseInvestigateFragment;

    private FreeCourseInvestigateResultFragment freeCourseInvestigateResultFragment;

    /**
     * Identifiers from the starting intent's extras, passed unchanged to the survey state query.
     */
    private String pid;

    private String chapterid;

    private String cid;

    private AppContext mAppContext;

    private CourseEntity_New firstData;
    private FreeCourseEntity secondData;

    private int type = -1;

    /**
     * Set only when the survey is submitted on this screen; a survey already completed on arrival
     * leaves it false, so no result is returned.
     */
    private boolean isSubmit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.fragment_free_course_exam_layout);
        topBarBack = (FrameLayout) findViewById(R.id.hand_beck_LinearLayout);
        topBarBack.setOnClickListener(this);
        topBarTitle = (TextView) findViewById(R.id.hand_textView1_name);
        topBarHandPaper = (TextView) findViewById(R.id.hand_textView1_action);
        loading = (RelativeLayout) findViewById(R.id.loading);
        mAppContext = (AppContext) getApplication();
        Bundle mBundle = getIntent().getExtras();
        firstData = (CourseEntity_New) mBundle.getSerializable("firstData");
        secondData = (FreeCourseEntity) mBundle.getSerializable("secondData");
        pid = mBundle.getString("pid");
        chapterid = mBundle.getString("chapterid");
        cid = mBundle.getString("cid");
        // jid and Uid come from stored preferences and default to empty strings when absent.
        String jid = Util.getstrPrefarence(this, "jid", "");
        String uid = Util.getstrPrefarence(this, "Uid", "");
        // secondData is passed as the function entity, so it ends up under both FC_DATA and
        // SC_DATA.
        getFreeInveState(pid, cid, chapterid, jid, uid, secondData);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The submit label only gets this listener in survey mode; the fragment decides how
            // submission proceeds and reports back through JiaoQuanCallBack.
            case R.id.hand_textView1_action:
                if (freeCourseInvestigateFragment != null) {
                    freeCourseInvestigateFragment.subimtInvestigateResult();
                }


                break;
            case R.id.hand_beck_LinearLayout:

                // In survey mode the fragment's back() handles leaving; otherwise the log id goes
                // back to the caller only if this screen submitted.
                if (type == 1) {
                    if (freeCourseInvestigateFragment != null) {
                        freeCourseInvestigateFragment.back();
                    } else {
                        finish();
                    }
                } else {
                    if (isSubmit) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("TIME_LOG_ID",
                                freeCourseInvestigateResultFragment.getStudyLogId());
                        intent.putExtras(bundle);
                        setResult(2006, intent);
                    }

                    finish();
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors the top bar back button: before the reply (type -1), or when no page opened,
        // back simply finishes.
        if (type == 1) {
            if (freeCourseInvestigateFragment != null) {
                freeCourseInvestigateFragment.back();
            } else {
                finish();
            }
        } else {
            // Unlike the top bar handler, this path also checks the result fragment for null
            // before reading the log id.
            if (freeCourseInvestigateResultFragment != null) {
                if (isSubmit) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("TIME_LOG_ID",
                            freeCourseInvestigateResultFragment.getStudyLogId());
                    intent.putExtras(bundle);
                    setResult(2006, intent);
                }
            }
            finish();
        }
    }

    private void getFreeInveState(final String pid, final String cid,
                                  final String chapterid, final String jid, final String uid,
                                  final FreeCourseEntity function) {

        // The query runs off the main thread, and onPostExecute then changes views and fragments
        // on the main thread.
        new AsyncTask<Void, Void, Message>() {

            @Override
            protected Message doInBackground(Void... params) {

                Message msg = new Message();

                FreeCourseBaseInfoEntity entity = mAppContext.getFreeCourseInveState(
                        mAppContext, pid, cid, chapterid, jid, uid, true,
                        baseHandler);

                // The Message only carries the entity back to onPostExecute; it is never sent to a
                // handler.
                msg.obj = entity;

                return msg;
            }

            @Override
            protected void onPostExecute(Message result) {
                super.onPostExecute(result);
                // A null entity closes the screen; a non-null entity with null completeSurveys
                // hides the spinner but opens no fragment, so type stays -1.
                if (result.obj != null) {
                    loading.setVisibility(View.GONE);
                    FreeCourseBaseInfoEntity resultEntity = (FreeCourseBaseInfoEntity) result.obj;
                    if (resultEntity.getCompleteSurveys() != null) {
                        // A value of 0 opens the survey for answering; any other value, for
                        // example 1, opens the results.
                        if (FreeCourseBaseActivity.intF(resultEntity.getCompleteSurveys()) == 0) {
                            openFunctionActivity(
                                    1,
                                    function, secondData, firstData);
                        } else {
                            openFunctionActivity(
                                    2,
                                    function, secondData, firstData);
                        }
                    }
                } else {
                    finish();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

        }.execute();

    }

    /**
     * requestType为1时显示问卷并可交卷，否则显示问卷结果
     */
    private void openFunctionActivity(int requestType,
                                      FreeCourseEntity firstType, FreeCourseEntity secondType,
                                      CourseEntity_New thirdType) {
        type = requestType;
        // The same bundle serves both fragments, including the result fragment created later on
        // submit.
        Bundle bundle = new Bundle();
        bundle.putSerializable("FC_DATA", firstType);
        bundle.putSerializable("SC_DATA", secondType);
        bundle.putSerializable("CC_DATA", thirdType);
        if (type == 1) {
            // Both branches hook the fragment's TitleCallBack, so the fragment, not the activity,
            // sets the top bar title.
            topBarHandPaper.setText("交卷");
            topBarHandPaper.setTextColor(getResources().getColor(
                    R.color.title_click_text_color));
            topBarHandPaper.setOnClickListener(this);
            freeCourseInvestigateFragment = new FreeCourseInvestigateFragment();
            freeCourseInvestigateFragment
                    .setTitleCallBack(new FreeCourseInvestigateFragment.TitleCallBack() {
                        @Override
                        public void setTitleName(String value) {
                            topBarTitle.setText(value);
                        }
                    });
            freeCourseInvestigateFragment
                    .setJiaoQuanCallBack(new FreeCourseInvestigateFragment.JiaoQuanCallBack() {
                        @Override
                        public void jiaoQuan() {
                            // Switching type to 2 before the swap makes both back handlers return
                            // the result from now on.
                            type = 2;
                            isSubmit = true;
                            freeCourseInvestigateResultFragment = new FreeCourseInvestigateResultFragment();
                            topBarHandPaper.setVisibility(View.GONE);
                            freeCourseInvestigateResultFragment
                                    .setTitleCallBack(new FreeCourseInvestigateResultFragment.TitleCallBack() {

                                        @Override
                                        public void setTitleName(String value) {
                                            topBarTitle.setText(value);
                                        }
                                    });
                            freeCourseInvestigateResultFragment.setArguments(bundle);
                            // commitAllowingStateLoss lets the swap go through even after the
                            // activity state has been saved, but the change may then be lost if
                            // the activity is restored.
                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.fragment_course_exam,
                                            freeCourseInvestigateResultFragment)
                                    .commitAllowingStateLoss();

                        }
                    });
            freeCourseInvestigateFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_course_exam, freeCourseInvestigateFragment)
                    .commitAllowingStateLoss();
        } else {
            // Survey already completed: the submit label is hidden and isSubmit stays false.
            freeCourseInvestigateResultFragment = new FreeCourseInvestigateResultFragment();
            topBarHandPaper.setVisibility(View.GONE);
            freeCourseInvestigateResultFragment
                    .setTitleCallBack(new FreeCourseInvestigateResultFragment.TitleCallBack() {

                        @Override
                        public void setTitleName(String value) {
                            topBarTitle.setText(value);
                        }
                    });
            freeCourseInvestigateResultFragment.setArguments(bundle);
            // Same commit style as the survey branch, so a reply that arrives after the state is
            // saved still shows the results.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_course_exam, freeCourseInvestigateResultFragment)
                    .commitAllowingStateLoss();
        }

    }

}
