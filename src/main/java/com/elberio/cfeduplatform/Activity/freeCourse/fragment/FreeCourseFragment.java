/*
 * Shows the chapter entries of one free-course section as a vertical list of FreeCourseView rows,
 * and opens the screen, download or notice that matches each entry's content type. onCreateView
 * finds the views, reads the section and course from the arguments, starts a background load of
 * the section's entries, and then sets up the download helper. When the load finishes, the root
 * entry is found and dropped if it is a tag, and the rest are stored in freeCourseEntities and
 * added as rows. Row clicks come back through click, and study-time log ids returned by opened
 * screens are sent back in the background.
 */
package com.elberio.cfeduplatform.Activity.freeCourse.fragment;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.HuDongCourseActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseBaseActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseDiscussActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseExamManagerActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseFolderAcitvity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseHomeworkActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseInvestigateActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseRichTextActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.Interface.FreeCourseGetDataResourse;
import com.elberio.cfeduplatform.Activity.freeCourse.Interface.FreeCourseInit;
import com.elberio.cfeduplatform.Activity.freeCourse.operate.FreeCourseOperateActivity;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.entity.CourseEntity_New;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseBaseInfoEntity;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseEntity;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.PublicDialog;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.util.freeCourse.FileDownloadUtil;
import com.elberio.cfeduplatform.view.FreeCourseView;

import java.util.ArrayList;
import java.util.List;

public class FreeCourseFragment extends Fragment implements FreeCourseInit,FreeCourseGetDataResourse,FreeCourseView.FreeCourseViewCallBack {
    /**
     * Section entity from the SC_DATA argument; its id selects which entries are loaded, and it is
     * passed on as the section for every clicked entry.
     */
    private FreeCourseEntity secondData;
    private View rootView;
    private RelativeLayout loadLayout;
    private LinearLayout rootLayout;
    private TextView stateNotice;
    private AppContext appContext;
    /**
     * Entries shown in the list; a load with what 0 replaces them and a load with what 1 appends
     * to them.
     */
    private List<FreeCourseEntity> freeCourseEntities;
    private FileDownloadUtil downloadUtil;
    private DownloadManager downloadManager;
    private String dialogTitle;
    private CourseEntity_New firstData;
    /**
     * The one load kept at a time; a new load and onDestroy both cancel it.
     */
    private AsyncTask<Void,Void,Message> asyncTask;
    private final String DL_ID="downloadId";

    public FreeCourseFragment() {}

    /**
     * Passed to getFreeCourseFunctions so the load can post to the main thread: what 0 hides the
     * loading indicator and what 100 calls Util.setNetworkMethod.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    stop();
                    break;
                case 100://网络模式选择
                    Util.setNetworkMethod(getActivity());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.free_course_fragment,container,false);
        // Views are looked up first because stop and the load started by getDataFromUpper use
        // loadLayout, rootLayout and stateNotice.
        initView();
        getDataFromUpper();
        initData();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled task gets onCancelled instead of onPostExecute, so the loader is still
        // hidden there.
        if (asyncTask != null) {
            asyncTask.cancel(true);
            asyncTask = null;
        }
        ToastUtil.getInstance(getActivity()).cancelToast();
    }

    /**
     * statce becomes the result's what code (0 replaces the list, 1 appends), while isReadDb and
     * isRefresh go straight to getFreeCourseFunctions.
     */
    private void getFreeFunctions(final int statce,final boolean isReadDb,final boolean isRefresh) {
        // A still-running load is cancelled so its result is not delivered through onPostExecute.
        if(asyncTask!=null&&!asyncTask.isCancelled()) { asyncTask.cancel(true); asyncTask=null; }

        asyncTask=new AsyncTask<Void, Void, Message>() {
            @Override
            protected Message doInBackground(Void... params) {
                Message msg=new Message();
                try {
                    FreeCourseBaseInfoEntity resultEntity = appContext.getFreeCourseFunctions(
                            appContext, String.valueOf(firstData.getCourseid()), secondData.getId(),isReadDb,isRefresh,handler);
                    msg.obj = resultEntity;
                    msg.what = statce;
                } catch (Exception e) {
                    // A failure carries the exception as obj, so onPostExecute takes the exception
                    // branch before it looks at what.
                    msg.what = -1;
                    msg.obj = e;
                    e.printStackTrace();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(Message result) {
                super.onPostExecute(result);
                // This checks the field, which holds the most recent task.
                if (!asyncTask.isCancelled()) {
                    stop();

                    // No result and no exception: the loader is hidden and stateNotice shows the
                    // null_http_toast text.
                    if (result.obj == null) {
                        stateNotice.setVisibility(View.VISIBLE);
                        stateNotice.setText(getString(R.string.null_http_toast));
                        stop();
                    } else if (result.obj instanceof Exception) {
                        // getString needs the fragment to be attached, so a detached fragment
                        // stops here.
                        if(getActivity() == null) return;
                        if(result.obj instanceof AppException) {
                            ((AppException) result.obj).makeToast(appContext);
                        }
                        stateNotice.setVisibility(View.VISIBLE);
                        stateNotice.setText(getString(R.string.null_http_toast));
                        stop();
                    } else {
                        try {
                            if (result.obj != null) {
                                FreeCourseBaseInfoEntity entity = (FreeCourseBaseInfoEntity) result.obj;

                                // A null chapter list leaves the stored entries and the rows as
                                // they were.
                                if (entity.getChapterlist() != null) {
                                    List<FreeCourseEntity> functions = FastJsonTool.getObjects(entity.getChapterlist(), FreeCourseEntity.class);
                                    // sort only records where the root entry sits, and a null pid
                                    // throws the NullPointerException caught below.
                                    sort(functions);

                                    // Example: if the root entry is at index 0 and its type is
                                    // "tag", it is removed, so the list of five becomes four rows
                                    // without that heading.
                                    if (rootTagIdPosition !=-1&&rootTagIdPosition<functions.size() && functions.get(rootTagIdPosition).getContent_type().equals("tag")) {
                                        functions.remove(rootTagIdPosition);
                                    }

                                    switch (result.what) {
                                        case -1://异常
                                            if(result.obj instanceof AppException) {
                                                ((AppException) result.obj).makeToast(appContext);
                                            }
                                            break;
                                        // Both cases pass the whole stored list to initListLayout,
                                        // not only the newly loaded part.
                                        case 0://初始化数据
                                            freeCourseEntities.clear();
                                            freeCourseEntities.addAll(functions);
                                            initListLayout(freeCourseEntities);
                                            break;
                                        case 1://加载更多
                                            freeCourseEntities.addAll(functions);
                                            initListLayout(freeCourseEntities);
                                            break;
                                        default:
                                            break;
                                    }
                                    if (functions.size() <= 0) {
                                        stop();
                                    }
                                }
                            } else {
                                stop();
                            }
                        }catch (NullPointerException e) {
                            // A missing field during parsing ends the load with a toast, shown
                            // only while the fragment is added.
                            stop();
                            if (isAdded()) {
                                ToastUtil.getInstance(getActivity()).showToast(getString(R.string.null_http_toast));
                            }
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                stop();
            }
        };

        asyncTask.execute();
    }

    List<FreeCourseEntity> l = new ArrayList<>();
    /**
     * Picks a style (the last FreeCourseView argument) from count. Example: [item, tag, item,
     * item] gives 2, 1, 1, 2; [item, tag, tag] gives 2, 1, 3.
     */
    private void initListLayout(List<FreeCourseEntity> list) {
        FreeCourseView freeCourseView;
        int len = list.size();

        int count = 0;
        for(int i = 0; i < len; i++) {
            FreeCourseEntity entity = list.get(i);
            String st = entity.getBewrite();
            // A tag with an empty description resets count, unless it comes straight after such a
            // tag, in which case it gets style 3.
            if(entity.getContent_type().equals("tag") && (st == null || st.length() == 0)) {
                if(count == 1) {
                    freeCourseView = new FreeCourseView(getActivity(),entity,this,3);
                } else {
                    count =0;
                    freeCourseView = new FreeCourseView(getActivity(),entity,this,1);
                }
            } else {
                // A non-tag entry right after a reset tag gets style 1 and every other gets style
                // 2.
                if(count == 1) {
                    freeCourseView = new FreeCourseView(getActivity(),entity,this,1);
                } else {
                    freeCourseView = new FreeCourseView(getActivity(),entity,this,2);
                }
            }
            count++;
            // The first entry pushes count to 2, so the entry after it is never treated as
            // following a tag.
            if(i == 0&&count == 1) {
                count++;
            }
            // Rows are only appended; rows already in rootLayout stay.
            rootLayout.addView(freeCourseView);
        }
    }

    String rootTagId;
    int rootTagIdPosition=-1;

    /**
     * Does not reorder anything: it stores the id and index of the first entry whose pid is "0"
     * and stops. The fields are not reset, so if no entry matches, the earlier values remain.
     */
    private void sort(List<FreeCourseEntity> list) {
        for (int i=0,len=list.size();i<len;i++) {
            FreeCourseEntity entity = list.get(i);
            if(entity.getPid()=="0"||entity.getPid().equals("0")) {
                rootTagId = entity.getId();
                rootTagIdPosition = i;
                break;
            }
        }
    }

    @Override
    public void initView() {
        rootLayout=(LinearLayout)rootView.findViewById(R.id.free_course_list);
        loadLayout=(RelativeLayout)rootView.findViewById(R.id.loading);
        stateNotice=(TextView)rootView.findViewById(R.id.tv_nodata_menu);
    }

    @Override
    public void initData() {
        downloadManager=(DownloadManager)getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        downloadUtil=new FileDownloadUtil(getActivity(),downloadManager,DL_ID);
        initOnClick();
    }

    @Override
    public void initOnClick() {}

    /**
     * Maps content_type to an action; "tag" and any type not listed do nothing.
     */
    private void executeFunctionByType(FreeCourseEntity function,FreeCourseEntity section,CourseEntity_New entity_New){
        String type=function.getContent_type();

        if(type.equals("tests")) {
            openFunctionActivity(FreeCourseExamManagerActivity.class,function,section,entity_New);
        } else if(type.equals("discuss")) {
            openFunctionActivity(FreeCourseDiscussActivity.class,function,section,entity_New);
        } else if(type.equals("survey")) {
            openFunctionActivity(FreeCourseInvestigateActivity.class,function,section,entity_New);
        } else if(type.equals("works")) {
            openFunctionActivity(FreeCourseHomeworkActivity.class,function,section,entity_New);
        }else if(type.equals("sitenow")) {
            openFunctionActivity(FreeCourseOperateActivity.class,function,section,entity_New);
        }else if(type.equals("hdresource")) {
            openFunctionActivity(HuDongCourseActivity.class,function,section,entity_New);
        }
        else if(type.equals("tag")) {
            // tag entries have no action
        } else if(type.equals("richtext")) {
            openFunctionActivity(FreeCourseRichTextActivity.class,function,section,entity_New);
        } else if(type.equals("files")) {
            // Files are downloaded after confirmation instead of opening a screen.
            showDownloadFileDialog(function);
        } else if(type.equals("folder")) {
            openFunctionActivity(FreeCourseFolderAcitvity.class,function,section,entity_New);
        }
        else if(type.equals("flash")) {
            // Flash entries only get a toast saying the client does not support them.
            ToastUtil.getInstance(getActivity()).showToast("亲，目前客户端暂不支持Flash动画！");
        }
        else if(type.equals("")) {
            ToastUtil.getInstance(getActivity()).showToast("亲，目前客户端暂不支持系统操作！");
        }
    }

    private void getFreeFile(final String chapterid) {
        // The host activity must be a FreeCourseBaseActivity, because its baseHandler is passed to
        // the file lookup.
        final FreeCourseBaseActivity baseActivity = (FreeCourseBaseActivity)getActivity();
        new AsyncTask<Void, Void, Message>() {
            @Override
            protected Message doInBackground(Void... params) {
                Message msg=new Message();
                FreeCourseBaseInfoEntity resultEntity = appContext.getFreeCourseFileWithCache(
                        appContext, chapterid,true,baseActivity.baseHandler);
                msg.obj = resultEntity;
                return msg;
            }

            @Override
            protected void onPostExecute(Message result) {
                super.onPostExecute(result);
                try {
                    if(result.obj!=null) {
                        FreeCourseBaseInfoEntity infoEntity = (FreeCourseBaseInfoEntity)result.obj;
                        // Only status "1" starts a download; the file name is taken from the
                        // returned file path.
                        if(infoEntity.getStatus().equals("1")) {
                            downloadUtil.setFileName(downloadUtil.getFileName(infoEntity.getFilepath()));
                            downloadUtil.executeDownloadFile(infoEntity.getFilepath(),false);
                        }
                    }
                }catch (NullPointerException e) {
                    ToastUtil.getInstance(getActivity()).showToast(getString(R.string.null_http_toast));
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    private void showDownloadFileDialog(final FreeCourseEntity function) {
        // Title is the download string followed by "文件?".
        dialogTitle=new StringBuilder(getString(R.string.download)).append("文件").append("?").toString();
        PublicDialog dialog=new PublicDialog(getActivity(),dialogTitle,getString(R.string.sure),getString(R.string.cancel),false,2);
        // Confirm fetches the file details by entry id and then downloads; cancel does nothing.
        dialog.showDialog(new PublicDialog.DialogCallBack1() {
            @Override
            public void confirm() {
                getFreeFile(function.getId());
            }

            @Override
            public void cancle() {

            }
        });
    }

    public void startActivityToClass(Class<?> cls) {
        startActivity(new Intent(getActivity(),cls));
    }

    /**
     * The result comes back to this fragment under request code 2006 (see onActivityResult).
     */
    private void openFunctionActivity(Class<?> cls,FreeCourseEntity function, FreeCourseEntity section,CourseEntity_New entity_New) {
        // Plan id, entry id and course id are passed as strings under pid, chapterid and cid.
        String pid=new StringBuilder(String.valueOf(entity_New.getPlanid())).toString();
        String chapterid=new StringBuilder(String.valueOf(function.getId())).toString();
        String cid=new StringBuilder(String.valueOf(entity_New.getCourseid())).toString();

        Intent intent = new Intent(getActivity(),cls);
        Bundle bundle = new Bundle();
        bundle.putSerializable("firstData",entity_New);
        // The clicked entry is stored under both secondData and thirdData.
        bundle.putSerializable("secondData",function);
        bundle.putSerializable("thirdData",function);
        bundle.putString("pid",pid);
        bundle.putString("chapterid",chapterid);
        bundle.putString("cid",cid);
        // The user id is read from the "Uid" preference and is empty if none is stored.
        bundle.putString("uid", Util.getstrPrefarence(getActivity(), "Uid", ""));
        intent.putExtras(bundle);
        startActivityForResult(intent,2006);
    }

    @Override
    public void getDataFromUpper() {
        // Needs an attached activity, and the arguments must hold SC_DATA and CC_DATA as
        // FreeCourseIndex.getItem sets them.
        appContext=(AppContext)getActivity().getApplicationContext();
        Bundle bundle=getArguments();
        secondData = (FreeCourseEntity)bundle.getSerializable("SC_DATA");
        firstData = (CourseEntity_New)bundle.getSerializable("CC_DATA");
        freeCourseEntities=new ArrayList<FreeCourseEntity>();
        // Initial load: what 0 replaces the list, reading the database and not forcing a refresh.
        getFreeFunctions(0,true,false);
    }

    @Override
    public void click(FreeCourseEntity freeCourseEntity) {
        executeFunctionByType(freeCourseEntity,secondData,firstData);
    }

    /**
     * Hides the loading indicator; it is called on every outcome, so repeated calls are harmless.
     */
    private void stop(){ loadLayout.setVisibility(View.GONE); }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result whose request code and result code are both 2006 carries a study log id.
        if( requestCode == 2006 && resultCode == 2006) {
            String studylogid=data.getExtras().getString("TIME_LOG_ID");
            // The id is sent only when it is non-empty and the network type is not 0.
            if(studylogid!=null&&studylogid.length()>0&&appContext.getNetworkType()!= 0) {
                submitLearnTime(studylogid);
            }
        }
    }

    /**
     * Does the same as onActivityResult for an Intent handed in directly, with the same checks.
     */
    public void exit(Intent data){
        String studylogid=data.getExtras().getString("TIME_LOG_ID");
        if(studylogid!=null&&studylogid.length()>0&&appContext.getNetworkType()!= 0) {
            submitLearnTime(studylogid);
        }
    }

    private void submitLearnTime(final String studylogid) {
        // Fire-and-forget: there is no onPostExecute, so the returned entity is never read.
        new AsyncTask<Void,Void,Message>() {
            @Override
            protected Message doInBackground(Void... params) {
                Message msg=new Message();
                FreeCourseBaseInfoEntity endTimeEntity=appContext.setFreeEndTimeWithCache(appContext, studylogid, false, true);
                msg.obj=endTimeEntity;
                return msg;
            }
        }.execute();
    }
}
