/*
 * Shows the current user's friends for the stored jid, with search and letter-index navigation.
 * Friends come from an in-memory copy when there is one. Otherwise a database query runs on a
 * background thread and posts to mHandler while a server request runs too, and either may fill the
 * list. listJson keeps the full loaded set, and friendsList is the subset handed to the adapter;
 * each is changed in place. Typing filters listJson into friendsList, the side bar scrolls to a
 * letter's section, and tapping a friend opens a private chat unless the entry is the user's own
 * uid.
 */
package com.elberio.cfeduplatform.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.DemoContext;
import com.elberio.cfeduplatform.Activity.RongClient;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.adapter.FriendAdapter;
import com.elberio.cfeduplatform.asyncinterface.AsyncTaskInterface;
import com.elberio.cfeduplatform.asynctask.AsyncTaskAlluser;
import com.elberio.cfeduplatform.entity.NoteListEntity;
import com.elberio.cfeduplatform.entity.TokenUserEntity;
import com.elberio.cfeduplatform.sqlitebean.User;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.PinyinComparator;
import com.elberio.cfeduplatform.util.PinyinHelper;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.ClearEditText;
import com.elberio.cfeduplatform.view.SideBar;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.litepal.crud.DataSupport;

public class FriendListFragment extends Fragment
        implements
            AdapterView.OnItemClickListener {

    /**
     * Loading overlay shown as soon as the view is created; each data path hides it once it has
     * something to show or has failed.
     */
    private RelativeLayout loadLayout;

    private ListView listView;
    private String uid;
    private FriendAdapter adapter;
    private SideBar sideBar;
    private RelativeLayout search;
    private ClearEditText searchName;

    private TextView dialog;
    private PinyinComparator pinyinComparator;

    private List<TokenUserEntity> tokenUserEntities;
    /**
     * Full unfiltered friend list that filterData searches; replaced by showFriends or by a
     * successful server reply.
     */
    private ArrayList<User> listJson;
    /**
     * The rows shown: this same list object goes to the adapter, so it is cleared and refilled in
     * place and never reassigned.
     */
    private List<User> friendsList;
    private ArrayList<UserInfo> friends = new ArrayList<UserInfo>();
    private RongClient rongClient;
    private TextView notice;

    private char searchKey;
    private String name;
    private View head;//头部新的好友请求

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // init must run before showCache and getFriendsList, because both use views and lists that
        // init creates.
        View v = inflater.inflate(R.layout.friendlist, null, false);
        loadLayout = (RelativeLayout) v.findViewById(R.id.loading);
        init(v);
        showCache();
        getFriendsList(Util.getstrPrefarence(getActivity(), "jid",""));
        return v;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Hides the letter overlay so a letter left from a side-bar touch is not still shown on
        // return.
        dialog.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    public void hideDialog(){
        // The dialog check only guards against a call made before init has bound the views.
        if(dialog!=null){
            sideBar.reset();
        }
    }

	private void init(View v) {
        rongClient = new RongClient(getActivity());
        uid = Util.getstrPrefarence(getActivity(), "Uid","");
        listView = (ListView) v.findViewById(R.id.friendlist);
        notice = (TextView) v.findViewById(R.id.notice_friendlist);
        search = (RelativeLayout) v.findViewById(R.id.searchfriend);
        searchName = (ClearEditText) v.findViewById(R.id.search_name);
		listView.setDivider(null);
		listView.setOnItemClickListener(this);
		listJson=new ArrayList<User>();
        tokenUserEntities=new ArrayList<TokenUserEntity>();
        friendsList=new ArrayList<User>();
        pinyinComparator = new PinyinComparator();
        // Because the adapter holds friendsList itself, clear/addAll followed by
        // notifyDataSetChanged is enough to refresh the rows.
        adapter = new FriendAdapter(getActivity(),friendsList);
		listView.setAdapter(adapter);
        sideBar= (SideBar) v.findViewById(R.id.sidrbar);
        dialog= (TextView) v.findViewById(R.id.dialog);
        sideBar.setTextView(dialog);//应用到SideBar
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The first character of the touched letter is looked up; -1 means no row falls in
                // that section, so the list stays where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
        //根据输入框输入值的改变来过滤搜索
        searchName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters again on every text change, so deleting all text restores the full list.
                filterData(s.toString());
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
	}
    /**
     * 添加头部
     */
    private void addHead(){
        // The header view is inflated only once and reused by later calls.
        if(head==null){
            head=View.inflate(getActivity(), R.layout.new_friend_item, null);
        }
        listView.addHeaderView(head);
    }


    /**
     * 移除头部
     */
    private void removeHead(){
        if(head!=null){
            listView.removeHeaderView(head);
        }
    }


    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr){
        if (TextUtils.isEmpty(filterStr)) {
            // Empty input shows every loaded friend again.
            friendsList.clear();
            friendsList.addAll(listJson);
        } else {
            friendsList.clear();
            for (User info : listJson) {
                String name = info.getName();
                // A name matches if it contains the typed text or its lower-cased pinyin starts
                // with it. For example, "zh" matches a name whose pinyin is "zhangsan". The typed
                // text is not lower-cased, so upper-case input can match only by the
                // name-substring test.
                String t = PinyinHelper.getInstance(getActivity())
                        .getPinyins(name.trim(),"").toLowerCase();
                if (name.indexOf(filterStr.toString()) != -1||t.startsWith(filterStr.toString())) {
                    friendsList.add(info);
                }
            }
        }
        // Sorting after every filter keeps rows in pinyin order, which the side-bar section lookup
        // relies on.
        Collections.sort(friendsList, pinyinComparator);
        adapter.updateListView(friendsList);
    }

    private void showCache() {
        loadLayout.setVisibility(View.VISIBLE);
    }


    public void hideCache() {
        loadLayout.setVisibility(View.GONE);
    }


    /**
     * 获取缓存的好友列表
     *
     * @param jid
     */
    private void getFriendsList(final String jid) {
        // The in-memory list is tried first; "1" is the same isFriend value the database query
        // below uses.
        List<User> list = DemoContext.getInstance().getFriendsList(jid, "1");
        if(list==null||list.size()<=0){
            // The query runs off the main thread and hands its result to mHandler; the server
            // request starts at the same time, so either result may arrive first and fill the
            // list.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<User> listFromData = DataSupport.where("jid=? and isFriend=?",jid,"1").find(User.class);
                    Message msg=mHandler.obtainMessage();
                    msg.what=0;
                    msg.obj=listFromData;
                    mHandler.sendMessage(msg);
                }
            }).start();
            getUsers(jid);
        }
        // With an in-memory list, it is shown at once and no database or server request is made.
        if(list!=null&&list.size()>0){
            showFriends(list,false);
        }

    }

    private void showFriends(List<User> list, boolean flag){
        // listJson is replaced, never merged, so the last source to report wins.
        listJson.clear();
        listJson.addAll(list);
        // With an empty list only the overlay is hidden; the list and notice keep whatever
        // visibility they already have.
        if(listJson.size()<=0){
            hideCache();
        }else{
            // Sort letters are set before copying into friendsList so section lookups see them.
            rongClient.setSortLetter(getActivity(),listJson,uid);
            friendsList.clear();
            friendsList.addAll(listJson);
            adapter.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
            notice.setVisibility(View.GONE);
            hideCache();
        }
    }

    /**
     * A no-argument Handler runs handleMessage on the looper of the thread that created the
     * fragment, which lets the background query's result reach the views.
     */
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    List<User> list=(List<User>)msg.obj;
                    // An empty database result is ignored, which leaves it to the server callback
                    // to show the notice.
                    if(list!=null&&list.size()>0){
                        showFriends(list,false);
                    }
                    break;
            }
        }
    };


    private void getUsers(final String jid) {
        AsyncTaskAlluser  asyncTaskAlluser=new AsyncTaskAlluser(getActivity(),true,false);
        asyncTaskAlluser.setCallback(new AsyncTaskInterface() {
            @Override
            public void callback(boolean result, Object obj, AppException e) {
                // Only a successful reply with users replaces the whole list, including anything
                // loaded earlier from memory or the database. On an error, a false result or an
                // empty reply, the notice replaces the list only when nothing is shown yet, so
                // cached friends stay visible when the server fails.
                String users = e == null && result ? ((NoteListEntity) obj).getList() : null;
                if(users!=null&&!"".equals(users)){
                    listJson.clear();
                    // The reply string is parsed into token entities, which rongClient turns into
                    // User rows.
                    tokenUserEntities=FastJsonTool.getObjects(users, TokenUserEntity.class);
                    //获取UserInfo，UserInfo可直接用来显示UI，也可用来建立会话
                    listJson.addAll(rongClient.getUserFromTokenEntity(tokenUserEntities));
                    rongClient.setSortLetter(getActivity(), listJson, uid);
                    friendsList.clear();
                    friendsList.addAll(listJson);
                    adapter.notifyDataSetChanged();
                    listView.setVisibility(View.VISIBLE);
                    notice.setVisibility(View.GONE);
                    hideCache();
                }else{
                    if(friendsList.size()<=0){
                        notice.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    hideCache();
                }
            }
        });
        asyncTaskAlluser.execute(jid);
    }

    /**
     * 跳转会话
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes friendsList, the filtered list currently shown, so taps map to the
        // right friend while a search is active.
        User entity = friendsList.get(position);
        String targetId = entity.getUid()+"";
        // Uids are compared as strings, so tapping one's own entry does nothing.
        if(!targetId.equals(Util.getstrPrefarence(getActivity(), "Uid",""))){
            //跳转到会话界面
            RongIM.getInstance().startPrivateChat(getActivity(), targetId, entity.getName());
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any toast still pending so it does not appear after the screen is gone.
        ToastUtil.getInstance(getActivity()).cancelToast();
    }
}
