/*
 * Lists the members of a discussion so the creator can remove them one at a time, then returns the
 * remaining member ids to the calling screen. onCreate builds the views, shows the loading layout
 * and reads the extras. It then fills the list from an in-memory cache, or, if the cache is empty,
 * from a background database query and a network request at once. Every list passes through
 * chooseMembers, which keeps only members who are not the creator, and then through showFriends,
 * which sorts it and inserts letter header rows. A delete tap calls RongClient, and its success
 * callback shrinks memberIds and redraws the list.
 */
package com.elberio.cfeduplatform.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.adapter.DeleteMemberAdapter;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.asyncinterface.AsyncTaskInterface;
import com.elberio.cfeduplatform.asynctask.AsyncBitmapLoader;
import com.elberio.cfeduplatform.asynctask.AsyncTaskAlluser;
import com.elberio.cfeduplatform.entity.NoteListEntity;
import com.elberio.cfeduplatform.entity.TokenUserEntity;
import com.elberio.cfeduplatform.sqlitebean.User;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.PinyinComparator;
import com.elberio.cfeduplatform.util.PinyinHelper;
import com.elberio.cfeduplatform.util.PublicDialog;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.ClearEditText;
import com.elberio.cfeduplatform.view.SideBar;

import io.rong.imlib.model.Group;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.litepal.crud.DataSupport;

/**
 * Every exit path (the back layout, the done button and the system back key) goes through
 * finishForResult, so the caller always receives the current memberIds.
 */
public class DeleteMemberActivity extends BaseActivity implements View.OnClickListener {
    private ClearEditText searchET;// 搜索
    private TextView noData, checkNotice;// 用户显示群或好友为空时显示的内容
    private ListView friendslv; // 用于显示所有好友或群的列表
    private RelativeLayout back;// 返回按钮
    private TextView sure;// 确定按钮
    private TextView top_center;
    private DeleteMemberAdapter adapter;
    private RelativeLayout loadLayout;// 加载对话框
    private PinyinComparator pinyinComparator = new PinyinComparator();// 用于按拼音排序
    private SideBar sideBar;// 侧边索引栏
    /**
     * Replaced by the parsed network result; it only feeds RongClient's conversion into User rows.
     */
    private List<TokenUserEntity> tokenUserEntities;
    /**
     * Unfiltered users from the cache, the database or the network; the last source to arrive
     * overwrites the earlier one, and every redraw filters it again through chooseMembers.
     */
    private ArrayList<User> listJson;// 完全数据
    private ArrayList<User> friendsList;// 搜索排序后数据
    private RongClient rongClient;// 创建融云管理类
    /**
     * Ids still in the discussion: seeded from the "checkedIds" extra, shrunk after each
     * successful removal, and returned as "memberId".
     */
    private ArrayList<String> memberIds;// 已选择成员列表
    /**
     * Scratch value used only inside setSortLetter while each user's group letter is computed.
     */
    private char searchKey;// 搜索首字母
    private Thread thread;// 获取数据线程
    private PublicDialog dialog;// 等待对话框
    private AsyncTaskAlluser asyncTaskAlluser;// 获取全部用户的网络连接
    /**
     * deleteId is written by the adapter's delete callback and read again in RongClient's success
     * callback.
     */
    private String discussionId, creatorId, deleteId, creatorName, creatorPic;// 讨论组id，创建人id
    private AsyncBitmapLoader asyncBitmapLoader; // 头像异步加载

    /**
     * Built on the main thread's looper, so the database thread can hand its result here and the
     * views are touched only on the main thread.
     */
    public Handler mHandler = new Handler() { // 后台线程读取数据完成后调用本handler，在主线程中更新或者显示数据
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    @SuppressWarnings("unchecked")
                    List<User> list = (List<User>) msg.obj;
                    // An empty database result is ignored. The loading view then stays until the
                    // network callback hides it, unless no network request can follow.
                    if (list != null && list.size() > 0) {
                        listJson.clear();
                        listJson.addAll(list);
                        showFriends(chooseMembers(list), false);
                    } else if (!Util.isNetworkAvailable(DeleteMemberActivity.this)) {
                        showFriends(new ArrayList<User>(), true);
                    }
                    break;
            }
        }
    };
    /**
     * Maps a section letter's char code to the row index of its header in the adapter list; the
     * same instance goes to the adapter and to the side bar listener, and addTags rebuilds it on
     * every redraw.
     */
    private SparseIntArray sparseIntArray = new SparseIntArray();// 基于KEY(首字母)和value（下标）的索引坐标

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete_member);
        // Order matters: init creates the views and the adapter's data lists, showCache shows the
        // loading layout, and initData then loads data that will hide it.
        init();
        showCache();
        initData();
    }

    /**
     * Finds the views, creates the empty data lists and registers RongClient callbacks that report
     * the result of a member removal.
     */
    private void init() {
        asyncBitmapLoader = AsyncBitmapLoader.getInstance(this);
        rongClient = new RongClient(this);
        rongClient.setBack(new RongClient.RongClientcallBack() {

            @Override
            public void onSuccess(int type, Object obj) {
                hideDialog();
                switch (type) {
                    // Case 6 is the removal result: the deleted id is dropped from memberIds and
                    // the list is rebuilt from listJson, so the removed user disappears without a
                    // reload. The break right after remove ends the loop before the iterator sees
                    // the changed list.
                    case 6:
                        for (String uid : memberIds) {
                            if (deleteId.equals(uid)) {
                                memberIds.remove(uid);
                                break;
                            }
                        }
                        showFriends(chooseMembers(listJson), false);
                        break;
                }
            }

            @Override
            public void onFailed(int type) {
                hideDialog();

                switch (type) {
                    case 6:
                        // Only the dialog is hidden on failure; memberIds and the list stay
                        // unchanged.
                        ToastUtil.getInstance(DeleteMemberActivity.this).showToast("删除失败！");
                        break;
                }

            }
        });

        back = (RelativeLayout) findViewById(R.id.createGroup_back);
        back.setVisibility(View.GONE);
        sure = (TextView) findViewById(R.id.createGroup_sure);
        sure.setText("完成");
        top_center = (TextView) findViewById(R.id.name_createGroup);
        top_center.setText("删除成员");
        loadLayout = (RelativeLayout) findViewById(R.id.createGroup_loading);
        searchET = (ClearEditText) findViewById(R.id.createGroup_et);
        noData = (TextView) findViewById(R.id.createGroup_notice);
        checkNotice = (TextView) findViewById(R.id.createGroup_dialog);
        friendslv = (ListView) findViewById(R.id.createGroup_listview);
        sideBar = (SideBar) findViewById(R.id.createGroup_sidrbar);

        listJson = new ArrayList<User>();
        tokenUserEntities = new ArrayList<TokenUserEntity>();
        friendsList = new ArrayList<User>();

        back.setOnClickListener(this);
        sure.setOnClickListener(this);
    }

    /**
     * Reads the extras before addHeader, since the header shows creatorName and creatorPic. If
     * there are no extras, memberIds stays empty and chooseMembers returns nothing.
     */
    private void initData() {
        memberIds = new ArrayList<String>();
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            ArrayList<String> list = bundle.getStringArrayList("checkedIds");
            discussionId = bundle.getString("id");
            creatorId = bundle.getString("creatorId");
            creatorName = bundle.getString("creatorName");
            creatorPic = bundle.getString("creatorPic");
            if (list != null) {
                memberIds.addAll(list);
            }

        }

        addHeader();

        sideBar.setTextView(checkNotice);
        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                if (sparseIntArray != null && sparseIntArray.size() > 0) {
                    // The touched letter's char code is the key; for example touching "B" looks up
                    // 66 and gets the row index of the B header, or -1 if no user starts with B.
                    int selection = s.charAt(0);
                    int position = sparseIntArray.get(selection, -1);
                    if (position != -1) {
                        // Header views count as list rows, so the creator header added by
                        // addHeader shifts each index by one.
                        friendslv.setSelection(position + friendslv.getHeaderViewsCount());
                    }
                }
            }
        });

        // 根据输入框输入值的改变来过滤搜索
        searchET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(s.toString());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The adapter gets the shared index map so it can read section positions from it.
        adapter = new DeleteMemberAdapter(this, sparseIntArray);
        adapter.setCallback(new DeleteMemberAdapter.onDeleteListener() {

            @Override
            public void onDelete(int uid) {
                // deleteId is held until the remove callback reads it. The dialog blocks a second
                // delete until that callback runs.
                deleteId = "" + uid;
                showDialog();
                rongClient.removeMemberFromDiscussion(discussionId, deleteId);
            }
        });
        friendslv.setAdapter(adapter);
        // The user's jid comes from preferences, with "" if none is stored; it selects whose
        // cached or stored friends are loaded.
        getFriendsList(Util.getstrPrefarence(this, "jid", ""));
    }

    /**
     * 添加顶部ui
     *
     */
    private void addHeader() {
        // Builds the creator row from the member row layout, with the tag shown and the delete
        // button hidden, so the creator cannot be removed. It runs before setAdapter because older
        // ListView versions reject header views added after an adapter is set.
        View v = View.inflate(this, R.layout.delete_member_item, null);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        v.setLayoutParams(params);
        TextView tag, name;
        tag = (TextView) v.findViewById(R.id.delete_item_tag);
        tag.setVisibility(View.VISIBLE);
        tag.setText("创建者");
        name = (TextView) v.findViewById(R.id.delete_item_name);
        name.setText(creatorName);
        RelativeLayout delete = (RelativeLayout) v.findViewById(R.id.delete_member);
        delete.setVisibility(View.GONE);

        ImageView image = (ImageView) v.findViewById(R.id.delete_item_userimg);// 头像
        // loadBitmap returns a bitmap at once if it has one; otherwise the callback sets the image
        // when loading finishes.
        Bitmap bitmap = asyncBitmapLoader.loadBitmap(image, creatorPic, new AsyncBitmapLoader.ImageCallBack() { // 异步加载头像
            @Override
            public void imageLoad(ImageView imageView, Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        }, 40, 40, false);
        if (bitmap != null) {
            image.setImageBitmap(new SoftReference<>(bitmap).get());
        }
        friendslv.addHeaderView(v);
    }

    /**
     * 显示加载对话框
     *
     */
    private void showCache() {
        loadLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏加载对话框
     *
     */
    public void hideCache() {
        loadLayout.setVisibility(View.GONE);
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        // Each call starts from the members taken fresh out of listJson, so clearing the search
        // restores the full list.
        ArrayList<User> temp = chooseMembers(listJson);
        if (!TextUtils.isEmpty(filterStr)) {
            friendsList.clear();
            for (User info : temp) {
                String name = info.getName();
                String t = PinyinHelper.getInstance(this).getPinyins(name.trim(), "").toLowerCase();
                // A user matches if the raw name contains the text or the lowercased pinyin of the
                // name starts with it. Pinyin matching is therefore case-sensitive, so typed
                // capitals match only through the name itself.
                if (name.indexOf(filterStr.toString()) != -1 || t.startsWith(filterStr.toString())) {
                    friendsList.add(info);
                }
            }
            // showFriends tags friendsList in place, so it then holds header rows too; the next
            // call clears it before refilling.
            showFriends(friendsList, false);
        } else {
            friendsList.clear();
            showFriends(temp, false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.createGroup_back:
                finishForResult();
                break;
            case R.id.createGroup_sure:
                finishForResult();
                break;
        }
    }

    /**
     * 向前一页面传递数据
     *
     */
    private void finishForResult() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("memberId", memberIds);
        intent.putExtras(bundle);
        // The caller gets result code 701 with the remaining ids, whether or not anything was
        // deleted.
        setResult(701, intent);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        finishForResult();
    }

    /**
     * 通过反射机制修改Dialog的显示状态
     *
     * @param dialog
     * @param varValue
     */
    private void setDialog(DialogInterface dialog, boolean varValue) {
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            // 设置mShowing变量的值
            field.set(dialog, varValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示对话框
     *
     */
    private void showDialog() {
        // The dialog is created once and reused, so the key listener and the outside-touch setting
        // are set up only once.
        if (dialog == null) {
            dialog = new PublicDialog(this, "正在删除...", 0);
            dialog.setCanceledOnTouchOutside(false);
            // 屏蔽返回键，防止对话框被关闭
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true consumes the first back press, so the dialog stays up until
                    // the removal callback hides it; repeated key events are not consumed.
                    return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
                }
            });
        }
        dialog.show();
    }

    /**
     * 隐藏对话框
     *
     */
    private void hideDialog() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    /**
     * 创建群组，刷新群组列表
     *
     */
    private void startNewGroupChat() {
        showDialog();
        Group group = new Group("0001", "LOL铂金", Uri.parse("http://p3.so.qhimg.com/sdr/_220_/t0111db253307466073.jpg"));
        DemoContext.getInstance().addGroup(group);
        rongClient.syncGroups();
    }

    /**
     * 获取缓存朋友列表
     *
     */
    private void getFriendsList(final String jid) {
        // When the cache has friends, only the cache is used and neither the database query nor
        // the network request is started.
        List<User> list = DemoContext.getInstance().getFriendsList(jid, "1");
        if (list == null || list.size() <= 0) {
            // 异步加载朋友列表数据
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs off the main thread; the query result, which may be empty, is posted to
                    // mHandler as message 0.
                    List<User> listFromData = DataSupport.where("jid=? and isFriend=?", jid, "1").find(User.class);
                    Message msg = mHandler.obtainMessage();
                    msg.what = 0;
                    msg.obj = listFromData;
                    mHandler.sendMessage(msg);
                }
            });
            // Daemon status lets the process exit without waiting for this query.
            thread.setDaemon(true);
            thread.start();
            // Started together with the database query, so two results may arrive in either order;
            // each replaces listJson.
            getUsers(jid);// 异步获取用户列表
        }
        if (list != null && list.size() > 0) {
            listJson.clear();
            listJson.addAll(list);
            showFriends(chooseMembers(list), false);
        }
    }

    /**
     * 显示朋友列表数据
     *
     * @param list
     * @param hasUserInfo
     */
    private void showFriends(ArrayList<User> list, boolean hasUserInfo) {
        // An empty list shows the no-data text only when hasUserInfo is true; otherwise the
        // current views stay visible. The adapter still receives the empty list, so old rows are
        // cleared either way.
        if (list.size() <= 0) {
            if (hasUserInfo) {
                noData.setVisibility(View.VISIBLE);
                friendslv.setVisibility(View.GONE);
            }
            hideCache();
            adapter.setList(list, sparseIntArray);
        } else {
            // setSortLetter returns the same list object it was given, now sorted and holding
            // letter header rows.
            ArrayList<User> result = (ArrayList<User>) setSortLetter(list);
            adapter.setList(result, sparseIntArray);
            friendslv.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
            hideCache();
        }
    }

    /**
     * 返回可选择的用户列表
     *
     * @param allMembers
     * @return
     */
    private ArrayList<User> chooseMembers(List<User> allMembers) {
        // Returns an empty list when either input or memberIds is empty. The creator is always
        // left out, since the header row shows the creator. Integer.valueOf throws
        // NumberFormatException if creatorId is null or not numeric.
        ArrayList<User> membs = new ArrayList<User>();
        if (allMembers != null && allMembers.size() > 0 && memberIds.size() > 0) {
            for (User user : allMembers) {
                if (user.getUid() != Integer.valueOf(creatorId)) {
                    for (String userId : memberIds) {
                        // Each matching id adds the user once, so an id listed twice in memberIds
                        // lists that user twice.
                        if (userId.equals("" + user.getUid())) {
                            membs.add(user);
                        }
                    }
                }
            }
        } else {
            return membs;
        }
        return membs;
    }

    /**
     * 调用异步任务获取所有用户的数据
     *
     */
    private void getUsers(String jid) {
        asyncTaskAlluser = new AsyncTaskAlluser(this, true, false);
        asyncTaskAlluser.setCallback(new AsyncTaskInterface() {

            @Override
            public void callback(boolean hasContent, Object obj, AppException e) {
                // After a failure the no-data text appears only if nothing was loaded earlier, so
                // cached or database rows stay on screen.
                if (e != null) {
                    if (listJson.size() <= 0) {
                        noData.setVisibility(View.VISIBLE);
                        friendslv.setVisibility(View.GONE);
                    }
                    hideCache();
                } else {
                    if (hasContent) {
                        NoteListEntity listEntity = (NoteListEntity) obj;
                        String users = listEntity.getList();
                        if (users != null && !"".equals(users)) {
                            listJson.clear();
                            // The JSON list is parsed into TokenUserEntity objects and converted
                            // by RongClient into User rows that replace listJson.
                            tokenUserEntities = FastJsonTool.getObjects(users, TokenUserEntity.class);
                            listJson.addAll(rongClient.getUserFromTokenEntity(tokenUserEntities));
                            // Only the discussion's members are listed, as with the cached list.
                            showFriends(chooseMembers(listJson), false);
                        }
                        hideCache();
                    } else {
                        if (listJson.size() <= 0) {
                            noData.setVisibility(View.VISIBLE);
                            friendslv.setVisibility(View.GONE);
                        }
                        hideCache();
                    }
                }

            }
        });
        // Without a network the task never runs; the database result then hides the loading view.
        if (Util.isNetworkAvailable(this)) {
            asyncTaskAlluser.execute(jid);
        }
    }

    /**
     * 为ListView填充数据
     *
     * @param entities
     * @return
     */
    private List<User> setSortLetter(List<User> entities) {
        // Gives each user a one-character group letter, sorts the list in place, then hands it to
        // addTags; an empty or null input yields a new empty list.
        if (entities != null && entities.size() > 0) {
            for (int i = 0; i < entities.size(); i++) {
                User entity = entities.get(i);
                String name = entity.getName();
                String nicknamePinyin = PinyinHelper.getInstance(this).getPinyins(name.trim(), "");

                // 根据拼音首字母确定分组字母
                if (nicknamePinyin != null && nicknamePinyin.length() > 0) {
                    // The group letter is the first pinyin character. Capitals are kept, lower
                    // case is shifted by 32 (for example 'b' is 98 and becomes 66, 'B'), '★' is
                    // kept, and anything else becomes '#'. A null or empty pinyin also gets '#'.
                    char key = nicknamePinyin.charAt(0);
                    if (key < 'A' || key > 'Z') {
                        if (key >= 'a' && key <= 'z') {
                            key = (char) (key - 32);
                        } else if (key == '★') {
                            key = '★';
                        } else {
                            key = '#';
                        }
                    }
                    searchKey = key;
                } else {
                    searchKey = '#';
                }
                entity.setSortLetters(String.valueOf(searchKey));
                // 更新数据状态
                entities.remove(i);
                entities.add(i, entity);
            }
        } else {
            return new ArrayList<User>();
        }

        // 排序
        Collections.sort(entities, new ChineseCharComp());
        // Collections.sort is stable, so users that pinyinComparator ranks equal keep the Collator
        // order of the first sort.
        Collections.sort(entities, pinyinComparator);
        return addTags(entities);
    }

    /**
     * pos, progress, letter and newUsers carry state from addTags through the recursive add calls;
     * addTags resets them before each use.
     */
    private int pos = 0;// 下标
    private int progress = 0;// 进度
    private String letter = null;// 首字母
    private List<User> newUsers = new ArrayList<User>();

    /**
     * 添加字母标签
     *
     * @param users
     * @return
     */
    private List<User> addTags(List<User> users) {
        // Interleaves a header row (type 1) before each run of users sharing a letter. For
        // example, letters A, A, B give [A header, user, user, B header, user], with 'A' mapped to
        // 0 and 'B' to 3. Each row's position is the index of its section header.
        progress = 0;
        pos = 0;
        sparseIntArray.clear();
        if (users != null && users.size() > 0) {
            // The first user's letter always gets a header at index 0, so the loop can compare
            // every user with the current letter.
            letter = users.get(0).getSortLetters();
            User u = new User(0, letter, "-1", "", "0");
            u.setType(1);
            u.setSortLetters(letter);
            u.setPosition(pos);
            progress++;
            u.setSelection(letter.charAt(0));
            sparseIntArray.put(letter.charAt(0), pos);
            if (newUsers == null) {
                newUsers = new ArrayList<User>();
            }
            newUsers.clear();
            newUsers.add(u);
            for (User user : users) {
                add(user);
            }
            // The given list is refilled with the tagged rows, so callers holding that list see
            // the headers too.
            users.clear();
            users.addAll(newUsers);
        } else {
            return new ArrayList<User>();
        }
        return users;
    }

    /**
     * 添加定位属性
     *
     * @param user
     */
    private void add(User user) {
        // progress is the index the next row will take, so a new letter's header lands at
        // progress, and that value becomes pos for the rows under it.
        if (letter.equals(user.getSortLetters())) {
            user.setType(0);
            user.setPosition(pos);
            progress++;
            user.setSelection(letter.charAt(0));
            newUsers.add(user);
        } else {
            pos = progress;
            letter = user.getSortLetters();
            User u2 = new User(0, letter, "-1", "", "0");
            u2.setSortLetters(letter);
            u2.setType(1);
            u2.setPosition(pos);
            progress++;
            u2.setSelection(letter.charAt(0));
            sparseIntArray.put(letter.charAt(0), pos);
            newUsers.add(u2);
            // After the header is added, letter matches this user's letter, so the recursive call
            // takes the first branch and the recursion is at most one level deep.
            add(user);
        }
    }

    /**
     * 自定义比较类，继承Comparator，用于排列汉字时，ListView顺序便于索引
     *
     */
    private static class ChineseCharComp implements Comparator {
        /**
         * Compares display names with the Chinese-locale Collator and returns only -1, 0 or 1; a
         * new Collator is fetched for each comparison.
         */
        public int compare(Object o1, Object o2) {
            // 获取默认中文的比较器

            Collator myCollator = Collator.getInstance(Locale.CHINA);

            // 进行比较
            return myCollator.compare(((User) o1).getName(), ((User) o2).getName()) < 0 ? -1
                    : myCollator.compare(((User) o1).getName(), ((User) o2).getName()) > 0 ? 1 : 0;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending user request so its callback cannot touch the views after the activity
        // is destroyed.
        if (asyncTaskAlluser != null) {
            asyncTaskAlluser.cancel(true);
            asyncTaskAlluser = null;
        }
    }
}
