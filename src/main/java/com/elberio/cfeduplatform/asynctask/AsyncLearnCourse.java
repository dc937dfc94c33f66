/*
 * Background task that fetches the learning-course list for a course and plan through
 * AppContext.learnCourseList. The user keys come from the stored Uid and jid preferences. The
 * context must be a BaseActivity, because its baseHandler is passed to the request, and its
 * application must be AppContext. An AppException is printed and leaves the result null.
 */
package com.elberio.cfeduplatform.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.VideoView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.entity.CourseEntity_New;
import com.elberio.cfeduplatform.entity.LearnCourseListEntity;
import com.elberio.cfeduplatform.util.Util;

/**
 * Description: 学习课程任务列表
 *
 */
public class AsyncLearnCourse extends AsyncTask<Integer, Void, LearnCourseListEntity> {
    private Context context;
    private AppContext appContext;
    private LearnCourseListEntity listEntity;
    private CourseEntity_New courseEntity;
    private VideoView videoView;

    public AsyncLearnCourse(CourseEntity_New courseEntity, VideoView videoView, Context context) {
        this.courseEntity = courseEntity;
        this.videoView = videoView;
        this.context = context;
        appContext = (AppContext) context.getApplicationContext();
    }

    @Override
    protected LearnCourseListEntity doInBackground(Integer... params) {
        try {
            // Course and plan ids are turned into strings by concatenating them with an empty
            // string.
            listEntity = appContext.learnCourseList(appContext, Util.getstrPrefarence(context, "Uid", ""),
                    Util.getstrPrefarence(context, "jid", ""), courseEntity.getCourseid() + "",
                    courseEntity.getPlanid() + "", true, true, ((BaseActivity) context).baseHandler);
        } catch (AppException e) {
            e.printStackTrace();
            listEntity = null;
        }
        return listEntity;
    }

    @Override
    protected void onPostExecute(LearnCourseListEntity result) {
        super.onPostExecute(result);
        // listEntity is the same object that doInBackground returned, so checking the field is the
        // same as checking result.
        if (listEntity != null) {
            String detaillist = listEntity.getDetaillist();
            if ("".equals(detaillist)) {
            }
        }
    }
}
