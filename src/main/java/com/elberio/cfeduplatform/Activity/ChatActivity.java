package com.elberio.cfeduplatform.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseBaseActivity;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.adapter.ChatAdapter;
import com.elberio.cfeduplatform.fragment.GroupListFragment;
import com.elberio.cfeduplatform.receiver.BroadCastReceive;
import com.elberio.cfeduplatform.util.ToastUtil;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The suppression covers chatHandler, an anonymous Handler subclass whose handleMessage reads and
 * writes this activity's views and fields.
 */
@SuppressLint("HandlerLeak")
public class ChatActivity extends FreeCourseBaseActivity implements View.OnClickListener,ViewPager.OnPageChangeListener,SearchView.OnQueryTextListener
{
	private TextView title;
	private RelativeLayout back;
	private LinearLayout message,friendsList,menuitems,addnewGroup,grouplist,chatScan;
	private RadioButton msgIcon,groupIcon,friendsIcon;
	private ViewPager pager;
    private int count=0;
    private TextView tvCount;
	private ChatAdapter adapter;
	private RelativeLayout commit,chat_Search,chat_Add,layout_menu;
    private SearchView searchView;
    private boolean isForeground = false;
    private BroadCastReceive receiver;
    private RongClient rongClient;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity);
		init();
		initData();
        // The receiver registered here is unregistered in onDestroy, so these two calls must stay
        // paired.
        registerBroadcast();
        // count needs no redraw here, because onResume always follows onCreate and draws the badge
        // from it.
        count = getIntent().getIntExtra("count",0);
	}

    @Override
    protected void onResume() {
        super.onResume();
        // While this is false, unread-count messages (what 2) are dropped, so the badge on return
        // shows the last value stored before onStop.
        isForeground = true;
        // Badge rule: 0 hides it, 1 to 99 shows the number, and anything else shows "99+". For
        // example, 7 shows "7" and 150 shows "99+". A negative value also lands in the last
        // branch.
        if (count == 0) {
            tvCount.setVisibility(View.GONE);

        } else if (count > 0 && count < 100) {
            tvCount.setVisibility(View.VISIBLE);
            tvCount.setText(count + "");

        } else {

            tvCount.setVisibility(View.VISIBLE);
            tvCount.setText("99+");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isForeground = false;
        // The badge is hidden here so that onResume redraws it from count.
        tvCount.setVisibility(View.GONE);
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
        unregisterBroadcaster(receiver);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Requiring a repeat count of 0 means a held back key acts only once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(pager.getCurrentItem() == 0){
				// On the conversation page, back first closes the open add menu and consumes the
				// event. Only a second press reaches the default handling.
				if(layout_menu.isShown()){
					Animation animation = AnimationUtils.loadAnimation(this,R.anim.scale_out);
					menuitems.startAnimation(animation);
					menuitems.setVisibility(View.GONE);
					layout_menu.setVisibility(View.GONE);
					result = true;
				}else{
					result = super.onKeyDown(keyCode, event);
				}
			}else{
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;

	}

    private void init(){
        title = (TextView) findViewById(R.id.hand_textView1_text);
        tvCount = (TextView) findViewById(R.id.unreadtv);
        back = (RelativeLayout) findViewById(R.id.comm_relativelayout);
        message = (LinearLayout) findViewById(R.id.message_chatactivity);


        menuitems = (LinearLayout)findViewById(R.id.chat_menu);
        addnewGroup = (LinearLayout)findViewById(R.id.addnewgroup);
        chatScan = (LinearLayout)findViewById(R.id.chat_scan);
        addnewGroup.setOnClickListener(this);
        chatScan.setOnClickListener(this);
        layout_menu = (RelativeLayout)findViewById(R.id.layout_menu);
        commit = (RelativeLayout)findViewById(R.id.action_commit);
        commit.setVisibility(View.GONE);
        chat_Search = (RelativeLayout)findViewById(R.id.chat_search);
        chat_Add = (RelativeLayout)findViewById(R.id.chat_add);
        chat_Add.setVisibility(View.VISIBLE);
        //friendsList
        friendsList = (LinearLayout) findViewById(R.id.friendslist_chatactivity);
        //groupslist
        grouplist = (LinearLayout) findViewById(R.id.groupslist_chatactivity);
        groupIcon = (RadioButton) findViewById(R.id.groups_icon);
        pager = (ViewPager) findViewById(R.id.viewpager_chat_activity);
        msgIcon = (RadioButton) findViewById(R.id.message_icon);
        friendsIcon = (RadioButton) findViewById(R.id.friends_icon);
        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Position 1 is checked with instanceof before the group list is told that the
                // search closed.
                Fragment fragment = adapter.getItem(1);
                if(fragment!=null&&fragment instanceof GroupListFragment){
                    ((GroupListFragment)fragment).actionOnClose();
                }
                title.setVisibility(View.VISIBLE);


                // Returning false lets SearchView carry out its own collapse.
                return false;
            }
        });
        // Opening the search goes through onClick with R.id.searchView, which hides the title.
        searchView.setOnSearchClickListener(this);
        searchView.setOnQueryTextListener(this);
        back.setOnClickListener(this);
        message.setOnClickListener(this);
        friendsList.setOnClickListener(this);
        pager.setOnPageChangeListener(this);
        grouplist.setOnClickListener(this);
        chat_Add.setOnClickListener(this);
        chat_Search.setOnClickListener(this);
        layout_menu.setOnClickListener(this);
    }
	private void initData() {
		rongClient = new RongClient(this);
        rongClient.setBack(new RongClient.RongClientcallBack() {
            @Override
            public void onSuccess(int type, Object obj) {
            }

            @Override
            public void onFailed(int type) {
            }
        });
        ArrayList<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < 2; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            switch (i) {
                case 0:
                    map.put("name", getResources().getString(R.string.addGroup));
                    break;
                case 1:
                    map.put("name", getResources().getString(R.string.scan));
                    break;
                default:
                    break;
            }
            lists.add(map);
        }

        // The pager has three pages: 0 is conversations, 1 is groups and 2 is friends. These
        // positions are used as such throughout this class.
        adapter = new ChatAdapter(getSupportFragmentManager(),this,3);
        pager.setAdapter(adapter);
        title.setText(getResources().getString(R.string.conversationList));
        msgIcon.setChecked(true);
        friendsIcon.setChecked(false);

	}



	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Page 2 maps to message 3, because message 2 is taken by the unread-count update.
		switch(arg0){
			case 0:
				chatHandler.sendEmptyMessage(0);
				break;
			case 1:
				chatHandler.sendEmptyMessage(1);
				break;
			case 2:
				chatHandler.sendEmptyMessage(3);
				break;
			default:
				break;
			}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.comm_relativelayout:
				finish();
				break;
			case R.id.message_chatactivity:
				// setCurrentItem reports onPageSelected only when the page actually changes. The
				// message is also sent here so the header is refreshed when the tab is already
				// current. On a real change, the same message is handled twice.
				pager.setCurrentItem(0);
				chatHandler.sendEmptyMessage(0);
				break;
			case R.id.groupslist_chatactivity:
				pager.setCurrentItem(1);
				chatHandler.sendEmptyMessage(1);
				break;
			case R.id.friendslist_chatactivity:
				pager.setCurrentItem(2);
				chatHandler.sendEmptyMessage(3);
				break;
            case R.id.layout_menu:
                // Tapping the overlay closes the menu the same way the back key does.
                layout_menu.setVisibility(View.GONE);
                Animation animation = AnimationUtils.loadAnimation(this,R.anim.scale_out);
                menuitems.startAnimation(animation);
                menuitems.setVisibility(View.GONE);
                break;
            case R.id.addnewgroup:
                addNewGroup();
                layout_menu.setVisibility(View.GONE);
                menuitems.setVisibility(View.GONE);
                break;
            case R.id.chat_scan:
                startScan();
                layout_menu.setVisibility(View.GONE);
                menuitems.setVisibility(View.GONE);
                break;
			case R.id.chat_add:
                // The add button acts on the current page: it opens a menu on conversations, a new
                // discussion group on groups and a new friend on friends.
                int position = pager.getCurrentItem();
                switch (position){
                    case 0://会话列表菜单
                        conversationListMenu();
                        break;
                    case 1:
                        addNewGroup();
                        break;
                    case 2:
                        addNewFriend();
                        break;
                    default:
                        break;
                }
				break;
			case R.id.chat_search:
				break;
            case R.id.searchView:
                title.setVisibility(View.GONE);
                break;
			default:
				break;
		}
	}

    /**
     * 新建讨论组
     */
    private void addNewGroup(){
        Intent intent = new Intent(this,CreateNewGroup.class);
        startActivity(intent);
    }
    /**
     * 添加好友
     */
    private void addNewFriend(){
        Intent intent = new Intent(this,AddNewFriend.class);
        startActivity(intent);
    }
    private void conversationListMenu(){
        // Any running scale animation is cleared first, so a quick second tap starts its own
        // animation.
        menuitems.clearAnimation();
        // layout_menu and menuitems are shown and hidden together. isShown also requires every
        // ancestor to be visible.
        if(menuitems.isShown()){
            layout_menu.setVisibility(View.GONE);
            Animation animation = AnimationUtils.loadAnimation(this,R.anim.scale_out);
            menuitems.startAnimation(animation);
            menuitems.setVisibility(View.GONE);
        }else{
            layout_menu.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this,R.anim.scale_in);
            menuitems.startAnimation(animation);
            menuitems.setVisibility(View.VISIBLE);
        }

    }
    private void startScan(){
        ToastUtil.getInstance(this).showToast("扫一扫");
    }

    public Handler chatHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
	    	// Every message, including count updates and refreshes, first hides the soft keyboard
	    	// if a focused view has a window.
	    	if (ChatActivity.this.getCurrentFocus() != null
					&& ChatActivity.this.getCurrentFocus().getWindowToken() != null) {
				InputMethodManager manager = (InputMethodManager)ChatActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(ChatActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			}
			switch(msg.what){
			case 0:
                // Collapsing the search before hiding it leaves it iconified for the next visit to
                // page 1.
                searchView.setIconified(true);
                title.setVisibility(View.VISIBLE);
                chat_Add.setVisibility(View.VISIBLE);
                searchView.setVisibility(View.GONE);
                title.setText(getResources().getString(R.string.conversationList));
                msgIcon.setChecked(true);
				friendsIcon.setChecked(false);
				groupIcon.setChecked(false);
                adapter.hideSelected();
				break;
			case 1:
                // The group page leaves the search view as it was; only the conversation and
                // friends pages collapse it.
                chat_Add.setVisibility(View.VISIBLE);
                searchView.setVisibility(View.VISIBLE);
                title.setText(getResources().getString(R.string.groupslist));
                msgIcon.setChecked(false);
				friendsIcon.setChecked(false);
				groupIcon.setChecked(true);
                adapter.hideSelected();
                break;

			case 3:
                searchView.setIconified(true);
                title.setVisibility(View.VISIBLE);
                // On the friends page the add button opens AddNewFriend.
                chat_Add.setVisibility(View.VISIBLE);
                searchView.setVisibility(View.GONE);
                title.setText(getResources().getString(R.string.friendslist));
                msgIcon.setChecked(false);
				friendsIcon.setChecked(true);
				groupIcon.setChecked(false);
				break;
            // Codes 801 to 803 are not sent within this class. The handler is public and is also
            // passed to the broadcast receiver.
            case 802:
                adapter.notifyDataSetChanged();
                break;
            case 801:
                // Unlike the search callbacks, this cast has no instanceof check, so position 1
                // must hold a GroupListFragment or a ClassCastException follows.
                GroupListFragment fragment = (GroupListFragment) adapter.getItem(1);
                if(fragment!=null){
                    fragment.notifyData();
                }
                break;
            case 803:
                // msg.obj must be a Rong IM Message. Its target id names the discussion whose
                // conversation is removed before the group list is refreshed.
                io.rong.imlib.model.Message rmsg = (io.rong.imlib.model.Message) msg.obj;
                String targetId = rmsg.getTargetId();
                rongClient.removeConversation(ChatActivity.this, Conversation.ConversationType.DISCUSSION,targetId);
                GroupListFragment remove_fragment = (GroupListFragment) adapter.getItem(1);
                if(remove_fragment!=null){
                    remove_fragment.notifyData();
                }
                break;

            case 2:
                if(isForeground){
                    // msg.obj must be an Integer; a null would throw on unboxing.
                    count =(Integer)msg.obj;
                    if(count==0){
                        tvCount.setVisibility(View.GONE);
                    }else if (count>0&&count<100){
                        tvCount.setVisibility(View.VISIBLE);
                        tvCount.setText(count+"");
                    }else{
                        tvCount.setVisibility(View.VISIBLE);
                        tvCount.setText("99+");
                    }
                }
                break;
			default:
				break;
			}
		}
	};
    @Override
    public boolean onQueryTextSubmit(String arg0) {
        // Returning false leaves submit handling to SearchView's default.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String arg0) {
        // The group list is filtered on every keystroke, including an empty string when the text
        // is cleared. Returning true marks the change as handled.
        Fragment fragment = adapter.getItem(1);
        if(fragment!=null&&fragment instanceof GroupListFragment){
            ((GroupListFragment)fragment).filterData(arg0);
        }
        return true;
    }

    private void registerBroadcast(){
        receiver = new BroadCastReceive(this,chatHandler);
        IntentFilter filter = new IntentFilter();
        // Only these three discussion actions reach the receiver; another action needs its own
        // addAction line here.
        filter.addAction("com.elberio.cfedu.joindiscussion");
        filter.addAction("com.elberio.cfedu.quitdiscussion");
        filter.addAction("com.elberio.cfedu.renamediscussion");
        registerReceiver(receiver,filter);
    }
    private void unregisterBroadcaster(BroadCastReceive receiver){
        unregisterReceiver(receiver);
    }
}
