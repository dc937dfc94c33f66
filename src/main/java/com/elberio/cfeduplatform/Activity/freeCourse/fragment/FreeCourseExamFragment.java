/*
 * Runs a timed exam inside an activity. It reads the course entities from its arguments and loads
 * the paper in a background task. It then builds one TestPaperView per question into the questions
 * layout, counts down the allowed time and submits the collected answers. Loading goes from
 * onCreateView through getFreeExamSubject to formatExamData, which fills the header, starts the
 * one-second handler tick and calls addQuestionsListView for each question. Each tick runs
 * addTimeUsed, and when time runs out it hands the paper in through handInExamPaper, getExamKeys
 * and submitExamKey. isEnding, canExit and listTestPaperView are shared across these paths, and
 * fourData must be loaded before any submission.
 */
package com.elberio.cfeduplatform.Activity.freeCourse.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.ClientHttpApi.Url;
import com.elberio.cfeduplatform.Activity.freeCourse.FileBrowserActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.Interface.FreeCourseGetDataResourse;
import com.elberio.cfeduplatform.Activity.freeCourse.Interface.FreeCourseInit;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.entity.CourseEntity_New;
import com.elberio.cfeduplatform.entity.TextPaperBean;
import com.elberio.cfeduplatform.entity.freeCourse.ExamTestlistEntity;
import com.elberio.cfeduplatform.entity.freeCourse.FileEntity;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseBaseInfoEntity;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseEntity;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.PublicDialog;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.util.freeCourse.Tools;
import com.elberio.cfeduplatform.view.TestPaperView;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自由课程考试详情Fragment
 */
public class FreeCourseExamFragment extends FreeBaseFragment implements
        View.OnClickListener, FreeCourseGetDataResourse, FreeCourseInit, TestPaperView.UploadCallBack {
    private View view;

    //底部栏中间控件
    private RadioButton bottomBarNotes;
    private RadioButton bottomBarComments;
    private RadioButton bottomBarAsks;

    private AppContext appContext;

    private LinearLayout rootLayout;

    //倒计时
    private TextView timerCount;
    private FrameLayout timerDisplayLayout;
    private FrameLayout timerContractLayout;
    private RelativeLayout topInfo;
    private RelativeLayout bt;

    //计时器
    private RelativeLayout timerLayout;
    /**
     * Seconds left and seconds elapsed; addTimeUsed keeps timeUnusedInSec equal to examTime minus
     * timeUsedInSec, clamped at 0.
     */
    private int timeUnusedInSec;
    private int timeUsedInSec;

    private String timeUsed;

    /**
     * Tracks which way the timer panel was last animated, so onClick knows whether the next tap
     * hides or shows it; it starts false because initData hides it.
     */
    private boolean isDisplay = false;

    /**
     * Allowed exam length in seconds, derived in formatExamData from the elapse value in minutes
     * times 60.
     */
    private int examTime;

    private TextView totalScore;
    private TextView passScore;
    private TextView examTimes;
    /**
     * Set once time is up or the fragment is destroyed; while true, the handler keeps ticking but
     * no longer counts time, and the exit and notice dialogs switch to the time-out wording.
     */
    private boolean isEnding = false;
    /**
     * One-based number of the next question; addQuestionsListView uses it for the visible
     * numbering and, minus one, as the position stored in the question bean.
     */
    private int count = 1;

    /**
     * 第三个数据对象
     */
    private FreeCourseEntity thirdData;
    /**
     * 第一级节对象
     */
    private CourseEntity_New firstData;

    /**
     * 第四个数据对象
     */
    private FreeCourseBaseInfoEntity fourData;

    /**
     * Optional listener told when the server accepts a submission; when it is null, the submit
     * result is ignored after the dialogs close.
     */
    private JiaoQuanCallBack jiaoQuanCallBack;

    private TitleCallBack titleCallBack;

    public static final String KEY_TYPE = "types";//试题类型
    public static final String KEY_QID = "qid";//试题Id
    public static final String KEY_MUST = "if_must";//必答题或者可选题

    /**
     * Becomes true only in handInExamPaper; exitExam skips the give-up dialog only when both this
     * and isEnding are true.
     */
    private boolean canExit = false;

    private PublicDialog dialogNotice;//提示弹出框

    /**
     * Holds only the paper-loading task, so onDestroy can cancel it and onPostExecute can notice
     * the cancellation; submit tasks are not kept here.
     */
    private AsyncTask<Void, Void, Message> asyncTask;


    /**
     * Index is the question type minus one, so the five types 1 to 5 map to slots 0 to 4; a set
     * slot means that type's heading has already been shown.
     */
    private boolean[] fgflag;//记录题型是否已输出
    /**
     * Stays 0 until the first type heading appears and is 1 afterwards, so a divider goes before
     * every type heading except the first one in the paper.
     */
    private int fgxcount = 0;//记录每个卷子题型不同分隔线输出次数

    public FreeCourseExamFragment() {
        fgflag = new boolean[5];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = View.inflate(getActivity(), R.layout.free_course_exam, null);
        initLoad(view);
        getDataFromUpper();
        initView();
        initData();
        initOnClick();
        return view;
    }

    private RelativeLayout loadLayout;

    private void initLoad(View view) {
        loadLayout = (RelativeLayout) view.findViewById(R.id.loading);
    }

    @Override
    protected void initWidget(View view) {
    }

    private void start() {
        loadLayout.setVisibility(View.VISIBLE);
    }

    private void stop() {
        loadLayout.setVisibility(View.GONE);
    }

    /**
     * A single repeating tick: each message with what equal to 1 counts one second (unless the
     * exam has ended) and queues the next one a second later. Only removeMessages in startTime and
     * onDestroy stop the chain.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (!isEnding) {
                    addTimeUsed();
                }
                if (uiHandler != null) {
                    uiHandler.sendEmptyMessageDelayed(1, 1000);
                }
            }
        }
    };

    private TestPaperView testPaperView;


    /**
     * Holds the question views in the order they were added; getExamKeys walks it to collect
     * answers, and onActivityResult indexes it by the bean's position.
     */
    private List<TestPaperView> listTestPaperView = new ArrayList<TestPaperView>();

    /**
     * 此方法是上传文件的回调接口
     *
     * @param bean
     */
    @Override
    public void upload(TextPaperBean bean) {
        requestExamFile(bean);
    }


    /**
     * 此方法是根据不同的试题类型实现动态试题加载
     *
     * @param rootView
     * @param testlistEntity
     * @param typeEntity
     * @param itemEntites
     */
    private void addQuestionsListView(LinearLayout rootView, ExamTestlistEntity testlistEntity, ExamTestlistEntity typeEntity, List<ExamTestlistEntity> itemEntites) {
        TextPaperBean textPaperBean = new TextPaperBean();
        textPaperBean.setBiDaTi(false);
        textPaperBean.setDisplayKey(false);
        textPaperBean.setShitiId(typeEntity.getQid());
        // onActivityResult reads this position back to pick the view in listTestPaperView that
        // receives an uploaded file.
        textPaperBean.setPosition(count - 1);
        // Title is number, score truncated to an int in brackets, then the question text; for
        // example count 3 and score "5.0" give "3.(5)" followed by the text.
        textPaperBean.setTitle(count + "." + "(" + (int) Double.parseDouble(typeEntity.getScore()) + ")" + Tools.resolveHtml(typeEntity.getQuestions()));
        String[] shiti1;
        boolean[] daan1;
        int ty = intF(typeEntity.getQtype());
        switch (ty) {
            case 1:
                // Example for a paper with two type-1 questions and then one type-2 question: the
                // first type-1 question moves fgxcount from 0 to 1 with no divider and gets the
                // heading, the second type-1 question gets no heading, and the type-2 question
                // gets a divider and a heading.
                if (!fgflag[0]) {
                    fgflag[0] = true;
                    if (fgxcount == 0) {
                        fgxcount++;
                    } else {
                        addFenGeXian();
                        fgxcount = 1;
                    }
                    textPaperBean.setTotalTitle(true);
                } else {
                    textPaperBean.setTotalTitle(false);
                }
                textPaperBean.setType(1);
                int len = itemEntites.size();
                daan1 = new boolean[len];
                shiti1 = new String[len];
                for (int i = 0; i < len; i++) {
                    // displayKey was set false above, so each entry here becomes false and the
                    // view starts with no option marked; the option text still comes from each
                    // item's xuanzhe field.
                    if (textPaperBean.isDisplayKey()) {
                        daan1[i] = itemEntites.get(i).getDaan() != null && !"0".equals(itemEntites.get(i).getDaan());
                    } else {
                        daan1[i] = false;
                    }
                    shiti1[i] = Tools.resolveHtml(itemEntites.get(i).getXuanzhe());
                }
                textPaperBean.setDaan1(daan1);
                textPaperBean.setShiti1(shiti1);
                testPaperView = new TestPaperView(getActivity(), textPaperBean, 4);
                listTestPaperView.add(testPaperView);
                rootView.addView(testPaperView);
                break;
            case 2:
                if (!fgflag[1]) {
                    fgflag[1] = true;
                    if (fgxcount == 0) {
                        fgxcount++;
                    } else {
                        addFenGeXian();
                        fgxcount = 1;
                    }
                    textPaperBean.setTotalTitle(true);
                } else {
                    textPaperBean.setTotalTitle(false);
                }
                textPaperBean.setType(2);
                int len2 = itemEntites.size();
                daan1 = new boolean[len2];
                shiti1 = new String[len2];
                for (int i = 0; i < len2; i++) {
                    if (textPaperBean.isDisplayKey()) {
                        daan1[i] = itemEntites.get(i).getDaan() != null && !"0".equals(itemEntites.get(i).getDaan());
                    } else {
                        daan1[i] = false;
                    }
                    shiti1[i] = Tools.resolveHtml(itemEntites.get(i).getXuanzhe());
                }
                textPaperBean.setDaan1(daan1);
                textPaperBean.setShiti1(shiti1);
                testPaperView = new TestPaperView(getActivity(), textPaperBean, 4);
                listTestPaperView.add(testPaperView);
                rootView.addView(testPaperView);
                break;
            case 3:
                if (!fgflag[2]) {
                    fgflag[2] = true;
                    if (fgxcount == 0) {
                        fgxcount++;
                    } else {
                        addFenGeXian();
                        fgxcount = 1;
                    }
                    textPaperBean.setTotalTitle(true);
                } else {
                    textPaperBean.setTotalTitle(false);
                }
                textPaperBean.setType(3);
                int len3 = itemEntites.size();
                daan1 = new boolean[len3];
                shiti1 = new String[len3];
                for (int i = 0; i < len3; i++) {
                    if (textPaperBean.isDisplayKey()) {
                        daan1[i] = itemEntites.get(i).getDaan() != null && !"0".equals(itemEntites.get(i).getDaan());
                    } else {
                        daan1[i] = false;
                    }
                    shiti1[i] = Tools.resolveHtml(itemEntites.get(i).getXuanzhe());
                }
                textPaperBean.setDaan1(daan1);
                textPaperBean.setShiti1(shiti1);
                testPaperView = new TestPaperView(getActivity(), textPaperBean, 4);
                listTestPaperView.add(testPaperView);
                rootView.addView(testPaperView);

                break;
            case 4:
                if (!fgflag[3]) {
                    fgflag[3] = true;
                    if (fgxcount == 0) {
                        fgxcount++;
                    } else {
                        addFenGeXian();
                        fgxcount = 1;
                    }
                    textPaperBean.setTotalTitle(true);
                } else {
                    textPaperBean.setTotalTitle(false);
                }
                textPaperBean.setType(4);
                if ((typeEntity.getDaan() != null) || ("".equals(typeEntity.getDaan()))) {
                    textPaperBean.setDaan2(Tools.resolveHtml(typeEntity.getDaan()));
                }
                testPaperView = new TestPaperView(getActivity(), textPaperBean, 4);
                listTestPaperView.add(testPaperView);
                rootView.addView(testPaperView);

                break;
            case 5://上传文件
                if (!fgflag[4]) {
                    fgflag[4] = true;
                    if (fgxcount == 0) {
                        fgxcount++;
                    } else {
                        addFenGeXian();
                        fgxcount = 1;
                    }
                    textPaperBean.setTotalTitle(true);
                } else {
                    textPaperBean.setTotalTitle(false);
                }
                textPaperBean.setType(5);
                // For the upload type the text goes into shiti2 rather than daan2 as in type 4.
                if ((typeEntity.getDaan() != null) || ("".equals(typeEntity.getDaan()))) {
                    textPaperBean.setShiti2(Tools.resolveHtml(typeEntity.getDaan()));
                }
                testPaperView = new TestPaperView(getActivity(), textPaperBean, 4);
                // Only upload-type views get this fragment as callback; their upload request comes
                // back through upload() to requestExamFile.
                testPaperView.setUploadCallBack(this);
                listTestPaperView.add(testPaperView);
                rootView.addView(testPaperView);
                break;
        }
        // Runs for every call, whatever the type, so numbering advances once per question passed
        // in.
        count++;
    }

    public void initView() {
        bottomBarNotes = (RadioButton) view.findViewById(R.id.free_course_bottombar_notes);
        bottomBarComments = (RadioButton) view.findViewById(R.id.free_course_bottombar_comments);
        bottomBarAsks = (RadioButton) view.findViewById(R.id.free_course_bottombar_asks);
        rootLayout = (LinearLayout) view.findViewById(R.id.fc_exam_questions_list);

        timerCount = (TextView) view.findViewById(R.id.fc_exam_timer);
        timerDisplayLayout = (FrameLayout) view.findViewById(R.id.fc_exam_timer_layout);
        timerContractLayout = (FrameLayout) view.findViewById(R.id.fc_exam_timer_hidelayout);
        timerLayout = (RelativeLayout) view.findViewById(R.id.fc_exam_basetimer);

        topInfo = (RelativeLayout) view.findViewById(R.id.top_info);
        topInfo.setVisibility(View.GONE);

        bt = (RelativeLayout) view.findViewById(R.id.bottom_layout);
        bt.setVisibility(View.GONE);

        totalScore = (TextView) view.findViewById(R.id.fc_exam_total_score);
        passScore = (TextView) view.findViewById(R.id.fc_exam_pass_score);
        examTimes = (TextView) view.findViewById(R.id.fc_exam_time);

    }

    /**
     * Shows the timer container and snaps it to the hidden state with zero-length animations: the
     * small tab ends at offset 0 and the full display is pushed 250 pixels right.
     */
    public void initData() {
        timerLayout.setVisibility(View.VISIBLE);

        setTimerAnimation(0 + 100, 0, 0, timerContractLayout);

        setTimerAnimation(0, 0 + 250, 0, timerDisplayLayout);

    }

    public void initOnClick() {
        bottomBarNotes.setOnClickListener(this);
        bottomBarComments.setOnClickListener(this);
        bottomBarAsks.setOnClickListener(this);

        timerLayout.setOnClickListener(this);
    }

    /**
     * Needs arguments carrying the serialized "FC_DATA" and "CC_DATA" entities; the paper request
     * and the start-time request are both started from here with ids taken from them.
     */
    public void getDataFromUpper() {
        appContext = (AppContext) getActivity().getApplicationContext();

        Bundle bundle = getArguments();
        thirdData = (FreeCourseEntity) bundle.getSerializable("FC_DATA");
        firstData = (CourseEntity_New) bundle.getSerializable("CC_DATA");
        //实现网络请求
        getFreeExamSubject(strF(firstData.getPlanid()), thirdData.getId());

        getFreeStartTime(appContext, thirdData.getId(), strF(firstData.getPlanid()), firstData.getCourseid() + "", uiHandler);
    }

    /**
     * 此方法是调用网络请求去服务端获取考试相关试题内容
     */
    private void getFreeExamSubject(final String pid, final String courseid) {
        // Loads the paper off the main thread; the result entity travels in a Message's obj field
        // back to onPostExecute, which renders it.
        asyncTask = new AsyncTask<Void, Void, Message>() {

            @Override
            protected Message doInBackground(Void... params) {
                Message msg = new Message();
                FreeCourseBaseInfoEntity resultEntity = appContext.getFreeCourseExamWithCache(appContext, pid, courseid, Url.FUNCTION_COURSE_FREEDOM_EXAM_SUBJECT, true, uiHandler);
                msg.obj = resultEntity;
                return msg;
            }

            @Override
            protected void onPostExecute(Message result) {
                super.onPostExecute(result);
                // After onDestroy cancels the task, this returns early so no views or dialogs are
                // touched on a destroyed fragment.
                if (asyncTask.isCancelled()) {
                    asyncTask = null;
                    return;
                }
                FreeCourseBaseInfoEntity resultEntity = null;
                try {

                    // A null result only returns from the try block; the code after it still runs
                    // and hides the loading view, because resultEntity stays null.
                    if (result.obj == null) {
                        return;
                    }
                    resultEntity = (FreeCourseBaseInfoEntity) result.obj;
                    // When the status test matches, the server message is shown in a one-button
                    // dialog; both confirming and cancelling it return the study log id and close
                    // the activity. The paper is still rendered below if the entity is non-null.
                    if (resultEntity.getStatus().equals("")) {
                        dialogNotice = new PublicDialog(getActivity(), resultEntity.getMessage(), "确定", 1);
                        dialogNotice.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Like confirming, leaving hands the study log id back.
                                backData();
                                getActivity().finish();
                            }
                        });
                        dialogNotice.showDialogOne(new PublicDialog.DialogCallBack2() {
                            @Override
                            public void confirm() {
                                backData();
                                getActivity().finish();
                            }
                        });
                        stop();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // Rendering happens outside the try, so a NullPointerException raised while
                // building the dialog does not stop the paper from being shown.
                if (resultEntity != null) {
                    formatExamData(resultEntity);
                }
                stop();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                start();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }
        };
        asyncTask.execute();
    }

    /**
     * 此方法是调用网络请求提交试卷答案数据
     *
     * @param xuan
     */
    private void submitExamKey(final String xuan) {
        new AsyncTask<Void, Void, Message>() {

            @Override
            protected Message doInBackground(Void... params) {
                Message msg = new Message();
                // Reads fourData, so formatExamData must have run first; the answers go as the
                // JSON text built in getExamKeys along with ids from the three course entities and
                // the stored user preferences.
                FreeCourseBaseInfoEntity resultEntity = appContext.getFreeCourseSubmitResultWithCache(appContext, fourData.getId(),
                        strF(firstData.getPlanid()), strF(firstData.getCourseid()),
                        thirdData.getId(),
                        Util.getstrPrefarence(getActivity().getApplicationContext(), "Uid", ""),
                        Util.getstrPrefarence(getActivity().getApplicationContext(), "jid", ""),
                        fourData.getStime(),
                        xuan, true, uiHandler);
                msg.obj = resultEntity;
                return msg;
            }

            @Override
            protected void onPostExecute(Message result) {
                super.onPostExecute(result);
                try {
                    stop();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                stop();
                // Closes the "submitting" dialog opened by showDialog, whether or not the
                // submission succeeded.
                if (publicDialog != null) {
                    publicDialog.dimissShow();
                }
                if (jiaoQuanCallBack != null) {
                    FreeCourseBaseInfoEntity baseInfoEntity = (FreeCourseBaseInfoEntity) result.obj;
                    if (baseInfoEntity != null) {
                        // getIsadd must be numeric text, since Integer.valueOf throws
                        // NumberFormatException otherwise; 1 triggers the hand-in callback and any
                        // other number shows the failure toast.
                        if (Integer.valueOf(baseInfoEntity.getIsadd()) == 1) {
                            jiaoQuanCallBack.jiaoQuan();
                        }else {
                            ToastUtil.getInstance(getActivity()).showToast("提交失败!");
                        }
                    }


                }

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
        }.execute();
    }

    /**
     * 此方法是打包提交的试卷数据及试题Id
     */
    private void getExamKeys() {
        JSONObject object = new JSONObject();
        List<Object> nullList = new ArrayList<Object>();
        int len = listTestPaperView.size();
        for (int i = 0; i < len; i++) {
            TestPaperView testPaperView = listTestPaperView.get(i);
            TextPaperBean textPaperBean = testPaperView.getTextPaperBean();
            Object data = testPaperView.getDaan();
            // An unanswered question's value goes only into nullList, which is used just for its
            // size; it never reaches the submitted JSON.
            if (!testPaperView.isDaTi()) {
                nullList.add(data);
            } else {
                try {
                    object.put(textPaperBean.getShitiId(), data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Example: with ten views and one unanswered, nullList has size 1, so showLoging decides;
        // with none unanswered, the nine or ten answers go straight to submitExamKey.
        if (nullList.size() > 0) {
            showLoging(object.toString());
        } else {
            submitExamKey(object.toString());
            showDialog();
        }
    }

    /**
     * 显示提示框
     *
     * @param jsonarray
     */
    public void showLoging(final String jsonarray) {
        // When time is up, the unanswered paper is not submitted: the dialog only returns the
        // study log id and closes the activity. Otherwise the user confirms submitting the partial
        // answers or cancels and keeps answering.
        String noticeMsg;
        if (isEnding) {
            noticeMsg = "亲，您未能在规定时间内提交试卷！";
            final PublicDialog dialog = new PublicDialog(getActivity(), noticeMsg, "返回", 1);
            dialog.showDialogOne(new PublicDialog.DialogCallBack2() {
                @Override
                public void confirm() {
                    // isEnding is already true on this path, so confirming always returns the
                    // study log id and closes; the dismiss branch is reached only if isEnding
                    // changed in the meantime.
                    if (isEnding) {
                        backData();
                        getActivity().finish();
                    } else {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (isEnding) {
                        backData();
                        getActivity().finish();
                    }
                }
            });
        } else {
            // The confirm path submits the same JSON that getExamKeys built, so answers changed
            // while this dialog is open are not included.
            noticeMsg = "亲，您还有试题未答，是否交卷？";
            PublicDialog dialog = new PublicDialog(getActivity(), noticeMsg, "确定", "取消", true, 2);
            dialog.showDialog(new PublicDialog.DialogCallBack1() {
                @Override
                public void confirm() {
                    submitExamKey(jsonarray);
                    showDialog();
                }

                @Override
                public void cancle() {

                }
            });
        }
    }

    private PublicDialog publicDialog;

    /**
     * Reuses one "submitting" dialog for the fragment's lifetime; submitExamKey's onPostExecute
     * dismisses it.
     */
    private void showDialog() {
        if (publicDialog == null) {
            publicDialog = new PublicDialog(getActivity(), "正在提交!", 0);
        }
        publicDialog.showDialogNo();
    }


    /**
     * Truncates a decimal score string to an int for display: "" gives 0 and "60.5" gives 60;
     * other non-numeric text throws NumberFormatException.
     */
    private int getIntFromFloat(String score) {
        int i;
        if ("".equals(score)) {
            i = 0;
        } else {
            double sc = Double.valueOf(score);
            i = (int) sc;
        }
        return i;
    }

    /**
     * 此方法是格式化服务端返回的试题数据，并呈现到界面
     *
     * @param resultEntity
     */
    private void formatExamData(FreeCourseBaseInfoEntity resultEntity) {
        fourData = resultEntity;
        // If the testlist cannot be parsed, fourData is still set but no header, timer or
        // questions appear.
        ExamTestlistEntity testlistEntity = FastJsonTool.getObject(resultEntity.getTestlist(), ExamTestlistEntity.class);
        if (testlistEntity != null) {
            if (titleCallBack != null) {
                titleCallBack.setTitleName(resultEntity.getTestname());
            }
            totalScore.setText(getIntFromFloat(resultEntity.getScore()) + getString(R.string.pass_score_d));
            passScore.setText(getIntFromFloat(resultEntity.getPassscore()) + getString(R.string.pass_score_d));
            examTimes.setText(getIntFromFloat(resultEntity.getElapse()) + getString(R.string.exam_time_d));
            // elapse is in minutes; for example "30" gives 1800 seconds, which addTimeUsed counts
            // down from.
            examTime = intF(resultEntity.getElapse()) * 60;
            startTime();
        }
        if (testlistEntity != null) {
            List<ExamTestlistEntity> danEntities = FastJsonTool.getObjects(testlistEntity.getDan(), ExamTestlistEntity.class);
            if (danEntities != null) {
                for (ExamTestlistEntity danEntity : danEntities) {
                    // Option entries come from each question's qxuanxiang field and become the
                    // choice texts for types 1 to 3.
                    List<ExamTestlistEntity> danItem = FastJsonTool.getObjects(danEntity.getQxuanxiang(), ExamTestlistEntity.class);
                    addQuestionsListView(rootLayout, testlistEntity, danEntity, danItem);
                }
            }
        }
        if (testlistEntity != null) {
            List<ExamTestlistEntity> duoEntities = FastJsonTool.getObjects(testlistEntity.getDuo(), ExamTestlistEntity.class);
            if (duoEntities != null) {
                for (ExamTestlistEntity duoEntity : duoEntities) {
                    List<ExamTestlistEntity> duoItem = FastJsonTool.getObjects(duoEntity.getQxuanxiang(), ExamTestlistEntity.class);
                    addQuestionsListView(rootLayout, testlistEntity, duoEntity, duoItem);
                }
            }

        }

        if (testlistEntity != null) {
            List<ExamTestlistEntity> panEntities = FastJsonTool.getObjects(testlistEntity.getPan(), ExamTestlistEntity.class);
            if (panEntities != null) {
                for (ExamTestlistEntity panEntity : panEntities) {
                    List<ExamTestlistEntity> panItem = FastJsonTool.getObjects(panEntity.getQxuanxiang(), ExamTestlistEntity.class);
                    addQuestionsListView(rootLayout, testlistEntity, panEntity, panItem);
                }
            }
        }

        if (testlistEntity != null) {
            List<ExamTestlistEntity> lunshuEntities = FastJsonTool.getObjects(testlistEntity.getLunshu(), ExamTestlistEntity.class);
            if (lunshuEntities != null) {
                for (ExamTestlistEntity lunshuEntity : lunshuEntities) {
                    // These questions pass no option list, which is fine only for qtypes 4 and 5,
                    // where itemEntites is not read.
                    addQuestionsListView(rootLayout, testlistEntity, lunshuEntity, null);
                }
            }

            if (testlistEntity != null) {
                List<ExamTestlistEntity> shangchuanEntities = FastJsonTool.getObjects(testlistEntity.getShangchuan(), ExamTestlistEntity.class);
                if (shangchuanEntities != null) {
                    for (ExamTestlistEntity shangchuanEntity : shangchuanEntities) {
                        addQuestionsListView(rootLayout, testlistEntity, shangchuanEntity, null);
                    }
                }
            }
        }

    }

    /**
     * Adds a full-width strip whose height comes from the fengexian dimension, used to separate
     * two question types.
     */
    private void addFenGeXian() {
        LinearLayout la = new LinearLayout(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.fengexian));
        la.setLayoutParams(params);
        la.setBackgroundColor(getResources().getColor(R.color.total_back_color));
        rootLayout.addView(la);
    }

    /**
     * Requires a network type other than 0; otherwise it only shows a toast, so a time-out without
     * network leaves the paper unsubmitted while isEnding stays true.
     */
    public void handInExamPaper() {
        if (appContext.getNetworkType() != 0) {
            canExit = true;
            getExamKeys();
        } else {
            ToastUtil.getInstance(getActivity()).showToast(getString(R.string.null_http_toast));
        }
    }

    public void setJiaoQuanCallBack(JiaoQuanCallBack jiaoQuanCallBack) {
        this.jiaoQuanCallBack = jiaoQuanCallBack;
    }

    /**
     * Slides the small tab in from 100 to 0 and the full display out from 0 to 250 over half a
     * second; executeDisplayTimer runs the reverse pair.
     */
    private void executeHideTimer() {
        setTimerAnimation(0 + 100, 0, 500, timerContractLayout);
        setTimerAnimation(0, 0 + 250, 500, timerDisplayLayout);
    }

    private void executeDisplayTimer() {
        setTimerAnimation(0 + 250, 0, 500, timerDisplayLayout);
        setTimerAnimation(0, 0 + 100, 500, timerContractLayout);
    }

    /**
     * Moves the layout horizontally only; setFillAfter keeps it at the end offset, which is what
     * makes the hidden and shown states persist between taps.
     */
    private void setTimerAnimation(float fromXDelta, float toXDelta, long durationMillis, FrameLayout frameLayout) {
        float fromYDelta = 0;

        float toYDelta = 0;
        TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        animation.setDuration(durationMillis);
        animation.setFillAfter(true);
        frameLayout.startAnimation(animation);

    }

    /**
     * 此方法是中途退出考试
     */
    public void exitExam() {
        if (!isEnding) {
            canExit = false;
        }
        if (!canExit) {
            PublicDialog dialog = new PublicDialog(getActivity(), "亲，时间还未到，你要放弃考试吗？", "放弃考试", "点击取消", false, 2);
            dialog.showDialog(new PublicDialog.DialogCallBack1() {
                @Override
                public void confirm() {
                    getActivity().finish();
                }

                @Override
                public void cancle() {

                }
            });
        } else {
            backData();
            getActivity().finish();
        }
    }

    /**
     * Passes the study log id back to the calling activity with result code 2006.
     */
    private void backData() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("TIME_LOG_ID", getStudyLogId());
        intent.putExtras(bundle);
        getActivity().setResult(2006, intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Toggles the timer panel; isDisplay is flipped after the animation starts so the next
            // tap does the opposite.
            case R.id.fc_exam_basetimer:
                if (isDisplay) {
                    executeHideTimer();
                    isDisplay = false;
                } else {
                    executeDisplayTimer();
                    isDisplay = true;
                }
                break;
        }
    }

    /**
     * Clears any pending tick before queuing a new one, so calling this again does not start a
     * second chain of ticks.
     */
    private void startTime() {
        uiHandler.removeMessages(1);
        uiHandler.sendEmptyMessageDelayed(1, 1000);
        isEnding = false;
    }

    /**
     * Ends counting; the timeUsedInSec reset matters only if startTime is called again.
     */
    private void stopTime() {
        isEnding = true;
        timeUsedInSec = 0;
    }

    /**
     * Called once per second. Example with examTime 1800: at second 1795 the remaining difference
     * is 5 and a warning toast appears; at second 1800 it is 0, so isEnding is set and the paper
     * is handed in. Later ticks skip this method because isEnding is true.
     */
    public void addTimeUsed() {
        timeUsedInSec++;
        if (examTime - timeUsedInSec == 5) {
            ToastUtil.getInstance(getActivity().getApplicationContext()).showToast(getString(R.string.end_exam));
        } else if (examTime - timeUsedInSec <= 0) {
            isEnding = true;
            handInExamPaper();
        }
        // Clamping at 0 keeps the display from going negative and sets isEnding even on the path
        // that did not hand in.
        timeUnusedInSec = examTime - timeUsedInSec;
        if (timeUnusedInSec <= 0) {
            timeUnusedInSec = 0;
            isEnding = true;
        }
        // Shows remaining time as mm:ss, for example 605 seconds gives "10:05".
        timeUsed = getMin() + ":" + getSec();
        timerCount.setText(timeUsed);
    }

    /**
     * Pads with a leading zero below 10; minutes are not capped, so 6000 seconds shows "100".
     */
    public CharSequence getMin() {
        int min = timeUnusedInSec / 60;
        return min < 10 ? "0" + min : String.valueOf(min);
    }

    public CharSequence getSec() {
        int sec = timeUnusedInSec % 60;
        return sec < 10 ? "0" + sec : String.valueOf(sec);
    }

    /**
     * 此方法是上传文件
     *
     * @param bean
     */
    private void requestExamFile(TextPaperBean bean) {
        Intent intent = new Intent(getActivity(), FileBrowserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("EX_CONTENT", bean);
        intent.putExtras(bundle);
        startActivityForResult(intent, 2002);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2000 from the 2002 request is handled; any other result, such as
        // backing out of the browser, is ignored.
        if (requestCode == 2002 && resultCode == 2000) {
            Bundle bundle = data.getExtras();
            FileEntity fileEntity = (FileEntity) bundle.getSerializable("HW_ADD_FILE");
            TextPaperBean textPaperBean = (TextPaperBean) bundle.getSerializable("EX_CONTENT");
            if (fileEntity == null) {
                ToastUtil.getInstance(getActivity()).showToast(getString(R.string.file_toast));
            } else {
                try {
                    // Uses the returned bean's position to find the matching view; a
                    // FileNotFoundException from the upload shows the same toast as a missing
                    // file.
                    listTestPaperView.get(textPaperBean.getPosition()).uploadExamFile(getActivity(), fileEntity);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    ToastUtil.getInstance(getActivity()).showToast(getString(R.string.file_toast));
                }
            }

        }
    }

    public void setTitleCallBack(TitleCallBack titleCallBack) {
        this.titleCallBack = titleCallBack;
    }

    public interface TitleCallBack {
        void setTitleName(String title);
    }

    public interface JiaoQuanCallBack {
        void jiaoQuan();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTime();
        // Removing all messages ends the tick chain, so the handler no longer calls addTimeUsed
        // after the views are gone.
        uiHandler.removeCallbacksAndMessages(null);
        if (asyncTask != null) {
            asyncTask.cancel(true);
            asyncTask = null;
        }
    }
}
