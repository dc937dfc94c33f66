/*
 * Lets the user edit a discussion's name, up to 20 characters, and submits it through RongClient.
 * The commit button is dimmed and disabled unless the text is 1 to 20 characters long. When
 * operation 7 succeeds, the new name goes back to the caller under "name" with result code 701 and
 * the screen finishes. On failure a toast is shown and the screen stays open. A progress dialog
 * covers the time between commit and either callback.
 */
package com.elberio.cfeduplatform.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.util.PublicDialog;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.view.ClearEditText;

public class RenameDiscussionActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    private LinearLayout back;
    private LinearLayout commite;
    private ClearEditText content;
    private RongClient client;
    private int currentLength;
    private String id;
    /**
     * Upper limit on name length, used for the counter's denominator and for the range that
     * enables commit.
     */
    private static final int MAXLENGTH = 20;
    private TextView lengthNotice;
    private TextView overTextNotice;
    private String discussionName;
    private PublicDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rename_discussion);
        init();
        // init adds the text watcher before initDatat fills the field, so the preloaded name
        // already goes through the watcher and sets the counter and commit state.
        initDatat();
    }

    private void initDatat() {
        id = getIntent().getStringExtra("id");
        discussionName = getIntent().getStringExtra("name");
        content.setText(discussionName);
        // Puts the cursor after the preloaded name; this needs the launching intent to carry a
        // "name" extra.
        content.setSelection(discussionName.length());
        client = new RongClient(this);
        client.setBack(new RongClient.RongClientcallBack() {
            @Override
            public void onSuccess(int which, Object object) {
                // Only operation 7, the rename request, is handled; other codes from the client
                // fall through.
                switch (which) {
                    case 7:
                        dialog.dimissShow();
                        Intent intent = new Intent();
                        // Returns the field's current text, which is the name that was submitted.
                        intent.putExtra("name", content.getText().toString());
                        setResult(701, intent);
                        finish();
                        break;
                }
            }

            @Override
            public void onFailed(int which) {
                switch (which) {
                    case 7:
                        dialog.dimissShow();
                        ToastUtil.getInstance(RenameDiscussionActivity.this).showToast("提交失败！");
                        break;
                }
            }
        });

        // Built before any click can happen, so it exists by the time a callback dismisses it; it
        // cannot be closed by touching outside it.
        dialog = new PublicDialog(this, "请稍后！", 0);
        dialog.setCanceledOnTouchOutside(false);
    }

    private void init() {
        back = (LinearLayout) findViewById(R.id.back_rename);
        commite = (LinearLayout) findViewById(R.id.rename_commit);
        content = (ClearEditText) findViewById(R.id.content_rename);
        lengthNotice = (TextView) findViewById(R.id.text_length);
        overTextNotice = (TextView) findViewById(R.id.overlength);
        back.setOnClickListener(this);
        commite.setOnClickListener(this);
        content.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_rename:
                finish();
                break;
            case R.id.rename_commit:
                dialog.showDialogNo();
                // Sends the field's text together with the discussion id taken from the intent.
                client.setDiscussionName(content.getText().toString(), id);
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        // Each edit first dims and disables commit and hides the over-length notice; onTextChanged
        // then turns commit back on only for a valid length.
        changeStatus(0.5f, false);
        overTextNotice.setVisibility(View.GONE);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        // For example, 21 characters shows "21/20", keeps commit disabled and shows the notice,
        // while an empty field shows "0/20" and keeps commit disabled.
        currentLength = s.toString().length();
        lengthNotice.setText(currentLength + "/" + MAXLENGTH);
        if (currentLength > 0 && currentLength <= MAXLENGTH) {
            changeStatus(1.0f, true);
        }
        if (currentLength > MAXLENGTH)
            overTextNotice.setVisibility(View.VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {
        int len = s.length();
    }

    private void changeStatus(float a, boolean status) {
        commite.setAlpha(a);
        commite.setEnabled(status);
    }

}
