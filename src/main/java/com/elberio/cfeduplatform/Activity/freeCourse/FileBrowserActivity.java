/*
 * Lets the user walk the device storage, starting at the directory
 * FilesStorageManager.getSDCardAtFirst returns, and pick one file to hand back to the caller.
 * getFileSystemData refills the entities list that the adapter also holds, so tapping a directory
 * reloads that list in place and then notifies the adapter. Tapping a file opens a confirm dialog;
 * confirming returns result code 2000 with the chosen FileEntity under "HW_ADD_FILE" and passes
 * back any "EX_CONTENT" extra the caller sent.
 */
package com.elberio.cfeduplatform.Activity.freeCourse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.freeCourse.Interface.FreeCourseInit;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.adapter.FileListBrowseAdapter;
import com.elberio.cfeduplatform.entity.freeCourse.FileEntity;
import com.elberio.cfeduplatform.util.FilesStorageManager;
import com.elberio.cfeduplatform.util.PublicDialog;
import com.elberio.cfeduplatform.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件浏览器
 */
public class FileBrowserActivity extends FreeCourseBaseActivity implements FreeCourseInit {

    private TextView topBarTitle;
    private RelativeLayout topBarBack;
    private ListView fileListBrowse;
    /**
     * The same instance is shared with the adapter, so it is cleared and refilled, never replaced,
     * while the screen is open.
     */
    List<FileEntity> entities;
    FileListBrowseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPortraitScreen();
        setTranslucentStatus();
        setContentView(R.layout.free_course_folder);

        initView();
        initData();
        initOnClick();
        // Attached after initData so the list already has its adapter and its first directory
        // loaded.
        clickToUploadFile();
    }

    //查找目录下所有文件
    private void getFileSystemData(String filePath) {
        File file = new File(filePath);
        // An unreadable directory only shows a toast; the list keeps the previous directory's
        // entries.
        if (file.canRead()) {
            File[] files = file.listFiles();
            // File.listFiles returns null for a non-directory or on an I/O error, which is treated
            // as an empty folder.
            if (files == null) files = new File[0];
            // Cleared in place so the adapter, which holds this same list, sees the new entries
            // after notifyDataSetChanged.
            entities.clear();
            for (File sefile : files) {
                FileEntity fileEntity = new FileEntity();
                fileEntity.setFileName(sefile.getName());
                fileEntity.setFileParent(sefile.getParent());
                fileEntity.setFilePath(sefile.getPath());
                fileEntity.setDir(sefile.isDirectory());
                entities.add(fileEntity);
            }
            // Adds a "back up" row at index 0 pointing at the parent; for example, browsing
            // /storage/emulated/0 puts a directory row for /storage/emulated first. The filesystem
            // root has no parent, so it gets no such row.
            if (file.getParent() != null) {
                FileEntity fileEntity = new FileEntity();
                fileEntity.setFileName(getString(R.string.back_upper));
                fileEntity.setFilePath(file.getParent());
                fileEntity.setFileParent(file.getParent());
                fileEntity.setDir(true);
                entities.add(0, fileEntity);
            }
        } else {
            ToastUtil.getInstance(getApplicationContext()).showToast("该目录不能读取");
        }
    }

    @Override
    public void initView() {
        topBarTitle = (TextView) findViewById(R.id.hand_textView1_text);
        topBarBack = (RelativeLayout) findViewById(R.id.comm_relativelayout);
        fileListBrowse = (ListView) findViewById(R.id.folder_listview);
    }

    @Override
    public void initData() {

        topBarTitle.setText("文件夹名称");
        // The list must exist before getFileSystemData, which clears and fills it, and before the
        // adapter is built on it.
        entities = new ArrayList<>();
        // Initialised before getSDCardAtFirst is queried for the starting directory.
        FilesStorageManager.newInstance(this);
        getFileSystemData(FilesStorageManager.getSDCardAtFirst());
        adapter = new FileListBrowseAdapter(this, entities);
        fileListBrowse.setAdapter(adapter);
    }

    //点击上传文件
    private void clickToUploadFile() {
        fileListBrowse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setFileBrowesClickRules(view, position);
            }
        });
    }

    //上传文件的dialog
    private void showUploadFileDialog(final FileEntity entity) {
        String tilte = getString(R.string.upload) + entity.getFileName() + "?";
        PublicDialog dialog = new PublicDialog(this, tilte, getString(R.string.sure), getString(R.string.cancel), false, 2);
        dialog.showDialog(new PublicDialog.DialogCallBack1() {
            @Override
            public void confirm() {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("HW_ADD_FILE", entity);
                Bundle bundle1 = getIntent().getExtras();
                // The caller's "EX_CONTENT" extra is passed straight back so it can match the
                // chosen file to its own context.
                if (bundle1 != null && bundle1.containsKey("EX_CONTENT")) {
                    bundle.putSerializable("EX_CONTENT", getIntent().getExtras().getSerializable("EX_CONTENT"));
                }
                intent.putExtras(bundle);
                setResult(2000, intent);
                finish();
            }

            // Cancelling leaves the browser open on the same directory.
            @Override
            public void cancle() {

            }
        });
    }

    //设置文件浏览器的点击事件
    private void setFileBrowesClickRules(View view, int position) {
        TextView fileNameText = (TextView) view.findViewById(R.id.free_folder_name);
        TextView filePathText = (TextView) view.findViewById(R.id.free_folder_path);
        TextView fileDirText = (TextView) view.findViewById(R.id.free_folder_isdir);

        // The row type is read back from the row's hidden text; Boolean.parseBoolean gives true
        // only for "true" (any case), so anything else is handled as a file.
        if (Boolean.parseBoolean(fileDirText.getText().toString())) {
            // Descends into the tapped directory, or goes up when the "back up" row was tapped,
            // since that row's path is the parent.
            getFileSystemData(filePathText.getText().toString());
            adapter.notifyDataSetChanged();
        } else {
            // The entity is rebuilt from the row's text only, so its parent field is left unset.
            final FileEntity fileEntity = new FileEntity();
            fileEntity.setFileName(fileNameText.getText().toString());
            fileEntity.setDir(Boolean.parseBoolean(fileDirText.getText().toString()));
            fileEntity.setFilePath(filePathText.getText().toString());
            showUploadFileDialog(fileEntity);
        }
    }

    @Override
    public void initOnClick() {
        topBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears and drops the list on destroy; entities may already be null if initData never
        // ran.
        if (entities != null) {
            entities.clear();
            entities = null;
        }
        ToastUtil.getInstance(this).cancelToast();
    }
}
