/*
 * Screen for writing a reply to a discussion entry passed in as the "discussEntity" extra, or,
 * when the "type" extra is 2, for editing an existing reply whose text is preloaded. The header
 * action button stays grey and disabled until the EditTextWatcher reports usable input. Tapping it
 * routes by type: type 1 posts a new reply through AppContext.submitDiscuss using the "Planid"
 * extra, and any other type saves through AppContext.saveDiscuss keyed by the entity id. Both
 * paths run the network call on an AsyncTask and, on success, set result code 2003 and finish so
 * the caller can react.
 */
package com.elberio.cfeduplatform.Activity.freeCourse;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.freeCourse.Interface.FreeCourseInit;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.adapter.CourseDiscussAdapter;
import com.elberio.cfeduplatform.entity.DeleteDiscussEntity;
import com.elberio.cfeduplatform.entity.SubDiscussEntity;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseDiscussDiscusslistEntity;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.EditTextWatcher;

/**
 * 回复讨论
 */
public class DiscussReplyActivity extends FreeCourseBaseActivity implements FreeCourseInit, View.OnClickListener {
    private RelativeLayout back;
    private TextView headtitle;
    private TextView headaction;
    private EditText discussDescribe;
    FreeCourseDiscussDiscusslistEntity discussEntity;
    CourseDiscussAdapter discussAdapter;
    /**
     * Read from the extras in onCreate, so -1 holds only until then; Bundle.getInt yields 0 when
     * the key is absent, which takes the non-1 (saveDiscuss) path in getInputDiscussString.
     */
    private int type = -1; //区分该回复是讨论回复，还是老师的回复
    /**
     * Only read from the extras when type is 2; on any other non-1 type it stays null and is
     * passed to saveDiscuss as null.
     */
    private String title;//老师修改时是回复的标题
    private AppContext appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPortraitScreen();

        setTranslucentStatus();
        setContentView(R.layout.activity_discussreply);
        // The entity, type and title must be read before initView, because initView uses type and
        // the entity's content to preload the editor.
        Bundle bundle = getIntent().getExtras();
        discussEntity = (FreeCourseDiscussDiscusslistEntity) bundle.getSerializable("discussEntity");
        type = bundle.getInt("type");
        if (type == 2) {
            title = bundle.getString("title");
        }

        // initView must run first so the header views exist before initData sets their text and
        // initOnClick attaches listeners.
        initView();
        initData();
        initOnClick();
    }

    @Override
    public void initView() {
        back = (RelativeLayout) findViewById(R.id.comm_relativelayout);
        headtitle = (TextView) findViewById(R.id.hand_textView1_text);
        headaction = (TextView) findViewById(R.id.hand_textView1_action);
        discussDescribe = (EditText) findViewById(R.id.discussreply_et_content);
        if (type == 2) {
            discussDescribe.setText(discussEntity.getContent());
            // Moves the cursor to the end of the preloaded text so the user continues typing after
            // it.
            discussDescribe.setSelection(discussDescribe.getText().toString().length());
        }
        // The button starts disabled even when text was preloaded, because setText above ran
        // before the watcher was attached; it enables only after the user edits.
        headaction.setTextColor(getResources().getColor(R.color.title_huise_text_color));
        headaction.setEnabled(false);
        discussDescribe.addTextChangedListener(new EditTextWatcher(this) {
            @Override
            public void changeClick(boolean enabeld) {
                if (enabeld) {
                    headaction.setTextColor(getResources().getColor(R.color.title_click_text_color));
                    headaction.setEnabled(true);
                } else {
                    headaction.setTextColor(getResources().getColor(R.color.title_huise_text_color));
                    headaction.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void initData() {
        // Kept in a field because both postScore background tasks call into it.
        appContext = (AppContext) getApplicationContext();
        headtitle.setVisibility(View.VISIBLE);
        headtitle.setText(getString(R.string.discuss_replay));
        headaction.setVisibility(View.VISIBLE);
        headaction.setText(getString(R.string.reply));
    }

    @Override
    public void initOnClick() {
        back.setOnClickListener(this);
        headaction.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending toast so it does not keep showing after the screen closes.
        ToastUtil.getInstance(this).cancelToast();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comm_relativelayout:
                finish();
                break;
            case R.id.hand_textView1_action:
                getInputDiscussString();
                break;
        }
    }

    /**
     * 获取输入数据
     */
    private void getInputDiscussString() {
        String discribe = discussDescribe.getText().toString();
        // The entity's themeid is sent as the chapterid on the new-reply path only.
        String chapterid = discussEntity.getThemeid();
        // Only an exactly empty string is rejected here; whitespace-only text passes this check
        // and is submitted.
        if ("".equals(discribe)) {//回复内容
            ToastUtil.getInstance(this).showToast("请输入回复内容");
        } else {
            if (type == 1) {//回复讨论时：不为空。修改回复老师和回复讨论接口不同
                String pid = getIntent().getStringExtra("Planid");
                // Argument mapping: pid is the "Planid" extra, fid is the discussion id, jid and
                // Uid come from preferences defaulting to "", and the title is empty.
                postScore(pid, discussEntity.getId(), Util.getstrPrefarence(this, "jid", ""), chapterid, Util.getstrPrefarence(this, "Uid", ""), "", discribe);
            } else {
                String pid = discussEntity.getId();
                // Edit path: the reply's own id is the post id, and the title read in onCreate is
                // sent along with the new text.
                postScore(pid, Util.getstrPrefarence(this, "jid", ""), Util.getstrPrefarence(this, "Uid", ""), title, discribe);

            }
        }

    }

    /**
     * 提交
     */
    public void postScore(final String postid, final String jid, final String uid, final String title, final String content) {
        // Saves an edited reply; the five-argument overload, used for every type other than 1.
        AsyncTask<Void, Void, Message> asyncTask = new AsyncTask<Void, Void, Message>() {
            @Override
            protected Message doInBackground(Void... params) {
                Message msg = new Message();
                DeleteDiscussEntity discussEntity = null;
                try {
                    // An AppException is only logged, leaving the entity null so onPostExecute
                    // shows nothing and the screen stays open.
                    discussEntity = appContext.saveDiscuss(appContext, postid, jid, uid, title, content, false, true, baseHandler);
                } catch (AppException e) {
                    e.printStackTrace();
                }
                msg.what = 0;
                msg.obj = discussEntity;
                return msg;
            }

            protected void onPostExecute(Message result) {
                super.onPostExecute(result);
                // A null result means the save threw; the user gets no feedback in that case.
                if (result.obj != null) {
                    DeleteDiscussEntity entity = (DeleteDiscussEntity) result.obj;
                    if ("".equals(entity.getMessage())
                            && !"4".equals(entity.getIssave())
                            && !"更新成功".equals(entity.getIssave())) {
                        ToastUtil.getInstance(DiscussReplyActivity.this).showToast(entity.getMessage());
                    } else if ("4".equals(entity.getIssave()) || "更新成功".equals(entity.getIssave())) {
                        ToastUtil.getInstance(DiscussReplyActivity.this).showToast(entity.getMessage());
                        // Result code 2003 with an empty intent tells the caller a reply changed;
                        // no data is returned.
                        setResult(2003, new Intent());
                        finish();
                    } else {
                        ToastUtil.getInstance(DiscussReplyActivity.this).showToast(entity.getMessage());
                    }
                }
            }
        };
        asyncTask.execute();
    }

    /**
     * 提交
     */
    public void postScore(final String pid, final String fid, final String jid, final String chapterid, final String uid, final String title, final String content) {
        // Posts a new reply; the seven-argument overload, used when type is 1.
        AsyncTask<Void, Void, Message> asyncTask = new AsyncTask<Void, Void, Message>() {
            @Override
            protected Message doInBackground(Void... params) {
                Message msg = new Message();
                SubDiscussEntity discussEntity = null;
                try {
                    // On AppException the entity stays null and onPostExecute skips all feedback.
                    discussEntity = appContext.submitDiscuss(appContext, pid, fid, jid, chapterid, uid, title, content, true, true, baseHandler);
                } catch (AppException e) {
                    e.printStackTrace();
                }
                msg.what = 0;
                msg.obj = discussEntity;
                return msg;
            }

            protected void onPostExecute(Message result) {
                super.onPostExecute(result);
                if (result.obj != null) {
                    SubDiscussEntity entity = (SubDiscussEntity) result.obj;
                    // Success needs status "1" and a non-empty discussrid; status "1" with an
                    // empty discussrid, or any other status, shows the server message and keeps
                    // the screen open.
                    if ("1".equals(entity.getStatus())) {
                        if ("".equals(entity.getDiscussrid())) {
                            ToastUtil.getInstance(DiscussReplyActivity.this).showToast(entity.getMessage());
                        } else {
                            ToastUtil.getInstance(DiscussReplyActivity.this).showToast("数据提交成功");
                            setResult(2003, new Intent());
                            finish();
                        }
                    } else {
                        ToastUtil.getInstance(DiscussReplyActivity.this).showToast(entity.getMessage());
                    }

                }
            }
        };
        asyncTask.execute();
    }
}
