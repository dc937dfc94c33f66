/*
 * Hosts a single chat conversation: onCreate wires the header views, then initData decides from
 * the launching intent's rong URI whether to show the conversation at once or to reconnect first
 * and show it from the reconnect callback, and finally registers a receiver for discussion
 * renames. enterFragment reads targetId, title and conversation type from that URI, sets the
 * header and adds the conversation fragment. The header title and targetName are kept in step by
 * three paths: the URI, the rename message handled by baseHandler, and the name returned from
 * DiscussionInfoActivity. The header back button and the system back key leave through the same
 * root-task check.
 */
package com.elberio.cfeduplatform.Activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.receiver.BroadCastReceive;
import com.elberio.cfeduplatform.util.PublicDialog;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation;
import io.rong.message.DiscussionNotificationMessage;

import java.util.Locale;

public class ConversationActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Parsed from the last path segment of the intent URI in enterFragment; it decides whether the
     * discussion icon is shown.
     */
    private Conversation.ConversationType mConversationType;
    private LinearLayout back;
    private LinearLayout group_icon;
    private TextView userName;
    /**
     * Set from the URI; targetId must be non-null for the discussion icon to open the info screen,
     * and targetName changes whenever the discussion is renamed.
     */
    private String targetId;
    private String targetName;
    /**
     * Kept so onDestroy can unregister it; it stays null if onCreate never reached
     * registerBroadcast.
     */
    private BroadCastReceive receiver;
    private static ConversationActivity instance;
    /**
     * Created on the main thread with the activity, so handleMessage may touch the views directly;
     * it is handed to the broadcast receiver in registerBroadcast.
     */
    public Handler baseHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // A discussion notification whose extension carries the new name; a null extension
                // leaves the title unchanged.
                case 802:
                    io.rong.imlib.model.Message ioMsg = (io.rong.imlib.model.Message) msg.obj;
                    DiscussionNotificationMessage nmsg = (DiscussionNotificationMessage) ioMsg.getContent();
                    String newName = nmsg.getExtension();
                    if (newName != null){
                        userName.setText(newName);
                        targetName = newName;
                    }
                    break;
                case 100:
                    Util.showMsg(ConversationActivity.this,"网络不可用");
                    break;
                default:
                    break;
            }
        }
    };
    private PublicDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.conversation);
        // init must run first because initData, through enterFragment, writes to userName and
        // group_icon.
        init();
        initData();
        registerBroadcast();
    }

    /**
     * 初始化控件
     */
    private void init(){
        back = (LinearLayout) findViewById(R.id.back_conversation);
        group_icon = (LinearLayout) findViewById(R.id.group_icon);
        userName = (TextView) findViewById(R.id.username_conversation);
        back.setOnClickListener(this);
        group_icon.setOnClickListener(this);
    }

    /**
     * 加载数据
     */
    private void initData(){
        Intent intent = getIntent();
        // 如果断开页面，点击消息会过来
        if (!Util.getPrefarence(getApplicationContext(),"is_connect",true)){
            // Only a rong URI carrying a push parameter, as from a tapped push message, can take
            // the reconnect path; any other non-null intent opens directly.
            if (intent != null && intent.getData() != null && intent.getData().getScheme().equals("rong") && intent.getData().getQueryParameter("push") != null){
                if ((DemoContext.getInstance() != null && intent.getData().getQueryParameter("push").equals("true"))){
                    // When logactivity is true the activity just closes; otherwise the connecting
                    // dialog is shown and the fragment is added only after the reconnect reports
                    // success.
                    if (!Util.getPrefarence(getApplicationContext(),"logactivity",false)){
                        if (DemoContext.getInstance() != null){
                            Util.getstrPrefarence(this,"token","");
                            showDialog();
                            reconnect(intent);
                        }
                    }else {
                        finish();
                    }
                }else {
                    enterFragment(intent);
                }
            }else if (intent != null){
                enterFragment(intent);
            }
        }else {
            if (intent != null){
                enterFragment(intent);
            }
        }
    }

    // 重新连接融云
    private void reconnect(final Intent intent){
        // Only callbacks with flag 2 are handled; both outcomes hide the dialog, but the
        // conversation is entered only on success, so a failure leaves an empty screen and a
        // toast.
        RongClient client = new RongClient(getApplicationContext());
        client.setBack(new RongClient.RongClientcallBack() {
            @Override
            public void onSuccess(int flg, Object result) {
                if (flg == 2){
                    hideDialog();
                    enterFragment(intent);
                }
            }

            @Override
            public void onFailed(int flg) {
                if (flg == 2){
                    hideDialog();
                    ToastUtil.getInstance(getApplicationContext()).showToast("网络故障!");
                }
            }
        });
        client.getToken(this,true,false);
    }

    /**
     * Any exception, such as a last path segment that matches no ConversationType, is printed and
     * swallowed, leaving no fragment added.
     */
    private void enterFragment(Intent intent){
        try {
            if (intent != null){
                targetId = intent.getData().getQueryParameter("targetId");
                targetName = intent.getData().getQueryParameter("title");
                // Uppercased with Locale.US so a segment like "discussion" becomes DISCUSSION on
                // any device locale, where a Turkish locale would otherwise produce a dotted
                // capital I.
                mConversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.US));
                Uri uri = Uri.parse("rong://" + getApplicationInfo().processName).buildUpon()
                        .appendPath("conversation").appendPath(mConversationType.getName().toLowerCase())
                        .appendQueryParameter("targetId", targetId).appendQueryParameter("title", targetName).build();
                // Private and group chats only set the title; a discussion also shows group_icon,
                // the entry to the discussion info screen.
                if(mConversationType !=null){
                    if(mConversationType.toString().equals("PRIVATE")){
                        userName.setText(targetName);
                    }else if(mConversationType.toString().equals("GROUP")){
                        userName.setText(targetName);
                    }else if (mConversationType.toString().equals("DISCUSSION")){
                        group_icon.setVisibility(View.VISIBLE);
                        userName.setText(targetName);
                    }
                }
                String  mFragmentTag = ConversationFragment.class.getCanonicalName();
                // Added to the back stack, so one conversation leaves exactly one entry, the count
                // onBackPressed checks.
                Fragment fragment = Fragment.instantiate(this, mFragmentTag);
                if (fragment != null){
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.conversation, fragment, "conversation");
                    // commitAllowingStateLoss lets the commit proceed even when it runs from the
                    // reconnect callback after the activity state has been saved.
                    transaction.addToBackStack(null).commitAllowingStateLoss();
                }
            }
            // Also reached on the direct paths, where dialog is still null and hideDialog does
            // nothing.
            hideDialog();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_conversation:
                // When this activity started the task, for example from a notification, the splash
                // screen is launched in a new task with root=true before finishing; otherwise
                // finishing returns to the previous screen.
                if (isTaskRoot()) {//判断该Activity是不是任务空间的源Activity
                    //“是”---说明是系统的第一个Activity,不是从主界面(MainActivity)跳转过来的
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.addCategory("android.intent.category.LAUNCHER");
                    // 设置启动模式
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(getApplicationContext(), ScreenSplashActivity.class);
                    intent.putExtra("root", true);
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.group_icon:
                if (targetId != null){
                    Intent intent = new Intent(this,DiscussionInfoActivity.class);
                    intent.putExtra("id",targetId);
                    intent.putExtra("name",targetName);
                    // Request code 701 is matched in onActivityResult.
                    startActivityForResult(intent,701);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
            // One entry means only the conversation fragment is on the stack; popping it would
            // leave a blank activity, so the activity finishes instead, with the same root-task
            // handling as the header back button.
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                if (isTaskRoot()) {//判断该Activity是不是任务空间的源Activity
                    //“是”---说明是系统的第一个Activity,不是从主界面(MainActivity)跳转过来的
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.addCategory("android.intent.category.LAUNCHER");
                    // 设置启动模式
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(getApplicationContext(), ScreenSplashActivity.class);
                    intent.putExtra("root", true);
                    startActivity(intent);
                }
                finish();
            } else {
                finish();
                super.onBackPressed();
            }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null){
            unregisterBroadcaster(receiver);
        }
    }

    /**
     * 显示网络连接对话框
     */
    private void showDialog(){
        // Created once and reused, so repeated reconnects show the same dialog, and outside taps
        // cannot dismiss it.
        if (dialog == null){
            dialog = new PublicDialog(this,"正在连接...",0);
            dialog.setOutsideClick(false);
        }
        dialog.showDialogNo();
    }

    /**
     * 隐藏网络连接对话框
     */
    private void hideDialog(){
        if (dialog != null){
            dialog.hide();
        }
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
        // Result 701 from the discussion info screen closes this conversation as well; 702 carries
        // a new name in the "name" extra, which updates both the title and targetName.
        if (arg0 == 701 && arg1 == 701){
            finish();
        }else if (arg0 == 701 && arg1 == 702){
            if(arg2 != null){
                String name = arg2.getStringExtra("name");
                if (name != null){
                    targetName = name;
                    userName.setText(name);
                }
            }
        }
    }

    /**
     * 注册广播
     */
    private void registerBroadcast() {
        // The receiver is given baseHandler, whose case 802 applies discussion renames to the
        // header.
        receiver = new BroadCastReceive(this,baseHandler);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elberio.cfedu.renamediscussion");
        registerReceiver(receiver, filter);
    }

    /**
     * 解除页面所有广播
     */
    private void unregisterBroadcaster(BroadCastReceive receiver) {
        unregisterReceiver(receiver);
    }
}
