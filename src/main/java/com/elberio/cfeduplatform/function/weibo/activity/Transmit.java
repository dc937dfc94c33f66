/*
 * Lets the user repost a microblog entry passed in by the launching intent, and optionally send
 * the same text as a comment on it. onCreate reads the MicroblogUser, then initView fills the
 * editor and previews the original entry, plus the entry it reposts when it is itself a repost.
 * Publishing runs uploading on a worker thread, whose result reaches the UI thread through handler
 * as message 1 or -1. On success with the checkbox ticked, uploadcomment starts a second thread
 * that reports as message 2. The draft is kept under cacheKey when leaving by back, and the
 * TextWatcher callbacks hold the text to 140 characters.
 */
package com.elberio.cfeduplatform.function.weibo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.ClientHttpApi.Url;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.asynctask.AsyncBitmapLoader;
import com.elberio.cfeduplatform.entity.DosaveweiboUser;
import com.elberio.cfeduplatform.entity.MicroblogUser;
import com.elberio.cfeduplatform.function.weibo.adapter.GridViewFaceAdapter;
import com.elberio.cfeduplatform.util.FaceConversionUtil;
import com.elberio.cfeduplatform.util.PublicDialog;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.util.UtilDensity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转发页面
 */
public class Transmit extends BaseActivity implements OnClickListener,TextWatcher{
    private Resources resources;
    /**dialog*/
    private PublicDialog loading ;
    /** 表情gridview*/
    private GridView mGridView;
    /** android输入法管理类*/
    private InputMethodManager imm;
    /** 表情gridview适配器*/
    private GridViewFaceAdapter mGVFaceAdapter;
    /** 返回*/
    private TextView back;
    /** 发表*/
    private TextView issue;
    /** 输入框*/
    private EditText dosaveweibo_ET;
    /** 输入的字数提示*/
    private TextView num_TV;
    /** 清除输入框*/
    private ImageView del_num;
    /** 显示隐藏表情*/
    private TextView expression;
    /** 是否同时评论*/
    private CheckBox cb;
    /** AppContext*/
    private AppContext mAppContext;
    /** 最多输入字数*/
    private final  int MAX_TEXT_LENGTH  =  140;  
    /** ScrollView*/
    private ScrollView scrollView;   
    /** 原微博内容*/
    private ImageView content;
    private ImageView music;
    private TextView name;
    private TextView ccontent;
    /**
     * Text as it stood before each edit, captured in beforeTextChanged and read by
     * afterTextChanged for the length check.
     */
    private CharSequence  temp;  
    /**
     * Cursor bounds read at the start of afterTextChanged; the trim arithmetic works from them.
     */
    private int  selectionStart;  
    private int  selectionEnd;  
    /**是被转发微博的名字*/
    private TextView tname;
    /**被转发微博的图片*/
    private ImageView tpic;
    /**被转发微博的官方图标*/
    private ImageView tgfpic;
    /**被转发微博的认证图标*/
    private ImageView tverify;
    /**被转发微博的内容*/
    private TextView tcontent;
    /**被转发的语音微博*/
    private ImageView Tmusic;
    /**被转发的微博布局*/
    private LinearLayout transmit_ll;
    private AsyncBitmapLoader asyncBitmapLoader; 
    private int size;
    /**存储输入框内容的key*/
    private String cacheKey;
    /**传输过来的数据*/
    MicroblogUser user = null;
    /**
     * Kept as fields so onDestroy can interrupt the repost and comment workers if they are still
     * running.
     */
    Thread repeatThr ;
    Thread commentThr;
    /**
     * Text finally sent as the repost; handler reuses it as the comment body, so both carry the
     * same words.
     */
    private String et;
    /**
     * 初始化表情
     */
    private void initGridView() {
        // A new adapter is built each time the face panel is opened, because the expression button
        // calls this on every switch to faces.
        mGVFaceAdapter=new GridViewFaceAdapter(this);  
        mGridView=(GridView) findViewById(R.id.transmit_faceGrid);
        mGridView.setAdapter(mGVFaceAdapter);
        // A tapped face inserts its item name at the cursor start, and that insert runs the
        // TextWatcher like typed text.
        mGridView.setOnItemClickListener(new OnItemClickListener(){  
            @Override  
            public void onItemClick(AdapterView<?> parent, View view, int position,long id){  
            //在光标所在处插入表情  
            dosaveweibo_ET.getText().insert( dosaveweibo_ET.getSelectionStart(),mGVFaceAdapter.getItemname(position));  
            }        
        });  
    } 
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = getResources();
        setContentView(R.layout.transmit);
        // The intent must carry a bundle extra "bundle" holding a serializable "user";
        // getBundleExtra returns null otherwise and the next line fails.
        Bundle b = getIntent().getBundleExtra("bundle");
        user = (MicroblogUser)b.getSerializable("user");        
        initView();
    }
    
    /**
     * 初始化控件
     */
    private void initView() {
        // One draft key per signed-in user and entry, e.g. Uid "12" and weibo id "345" give
        // "Transmit12_345". The key is shared by content here, savecon on leaving and clena after
        // success.
        cacheKey = "Transmit"+ Util.getstrPrefarence(this, "Uid","") +"_" + user.getWeibo_id();        
            size = UtilDensity.dip2px(this, 200);
        asyncBitmapLoader = AsyncBitmapLoader.getInstance(getApplicationContext()); 
        mAppContext = (AppContext)getApplicationContext();  
        issue = (TextView)findViewById(R.id.transmit_issue_TextView);
        back = (TextView)findViewById(R.id.transmit_back_TextView);
        dosaveweibo_ET = (EditText)findViewById(R.id.transmit_editText1);
        num_TV = (TextView)findViewById(R.id.transmit_num_textView3);
        expression = (TextView)findViewById(R.id.transmit_expression_textView4);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        cb = (CheckBox)findViewById(R.id.transmit_checkBox1);
        content = (ImageView)findViewById(R.id.transmit_imageView2);
        name = (TextView) findViewById(R.id.c_name_textView1);
        ccontent = (TextView) findViewById(R.id.transmit_c_content);
        
        del_num = (ImageView) findViewById(R.id.transmit_num_ImageView);
        scrollView = (ScrollView)findViewById(R.id.transmit_scrollView1);
        
        //取值
        tname = (TextView)findViewById(R.id.Ttransmit_item_Tname_textView1);
        tpic = (ImageView)findViewById(R.id.Ttransmit_item_Tcontent_Pic_imageView1);
        tgfpic = (ImageView)findViewById(R.id.Ttransmit_item_Tgpic_imageView1);
        tverify = (ImageView)findViewById(R.id.Ttransmit_item_Tvpic_imageView1);
        tcontent = (TextView)findViewById(R.id.Ttransmit_item_Tcontent_TextView);
        music = (ImageView) findViewById(R.id.transmit_item_voide_imageView1);
        Tmusic = (ImageView)findViewById(R.id.Ttransmit_item_Tmusic_imageView1);
        transmit_ll = (LinearLayout) findViewById(R.id.Ttransmit_item_transmit_LinearLayout);
        
        issue.setOnClickListener(this);
        back.setOnClickListener(this);
        num_TV.setOnClickListener(this);
        expression.setOnClickListener(this);
        // Registered before the draft load and prefill below, so text placed there also updates
        // the counter and is held to 140 characters.
        dosaveweibo_ET.addTextChangedListener(this);
        del_num.setOnClickListener(this);
        dosaveweibo_ET.setOnClickListener(this);
        
        // Whatever this call puts into the editor is replaced by the prefill just below when the
        // entry is a repost, because setText runs afterwards.
        mAppContext.content(cacheKey, dosaveweibo_ET);
        
        //设置转发评论的内容
        cb.setText("同时评论给" + user.getUname());
        //如果当前讨论为被转发讨论，则自动添加被转发讨论
        String transId = user.getTranspond_id();
        if(!"".equals(transId) &&  !"0".equals(transId)){
            // Keeps the repost chain in the text, e.g. name "li" and content "hi" give "//@li:hi".
            et = "//@" + user.getUname() +":"+ user.getContent();
            dosaveweibo_ET.setText(et);
        }
        //原微博
        SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(this,user.getContent()); 
        SpannableString spannableuname = FaceConversionUtil.getInstace().getExpressionString(this,"@" + user.getUname());
        if(!"".equals(user.getContent()) && user.getContent() != null){                                
            name.setText(spannableuname);
            ccontent.setText(spannableString);
        }
        //处理原微博图片、音频、语音
        if ("1".equals(user.getType())){
            if(!"".equals(user.getPicurl()) && user.getPicurl() != null){
                content.setVisibility(View.VISIBLE);
                String nPicUrl = Url.userInfo+ user.getPicurl();
                AppContext.setimge(content, nPicUrl,this);    
            }
        } else if ("4".equals(user.getType())) { //处理音频
            if (!"".equals(user.getPicurl()) && user.getPicurl() != null) {
                music.setVisibility(View.VISIBLE);
                music.setImageResource(R.drawable.audio);
            }
        } else if ("3".equals(user.getType())) {//处理视频
            if(!"".equals(user.getPicurl()) && user.getPicurl() != null){
                content.setVisibility(View.GONE);
                music.setVisibility(View.VISIBLE);
                music.setImageResource(R.drawable.voidimg);
            }
        }
        
        //被转发微博的处理
        if(!"0".equals(user.getTranspond_id())){//如果该讨论是转发其他人的讨论
            transmit_ll.setVisibility(View.VISIBLE);
            tname.setText(user.getTname());
            // Picture and audio views start hidden when the reposted entry has text. The type
            // checks below may show one of them again.
            if ((user.getTconent() != null) && !"".equals(user.getTconent())) {
                SpannableString spannableString2 = FaceConversionUtil.getInstace().getExpressionString(this,user.getTconent()); 
                tcontent.setText(spannableString2);
                tpic.setVisibility(View.GONE);
                Tmusic.setVisibility(View.GONE);
            }
            if (("").equals(user.getTvfpic()) || user.getTvfpic() == null) {//没有认证图标时隐藏
                tverify.setVisibility(View.GONE);
            }                
            if ((!("").equals(user.getTgfpic())) && user.getTgfpic() != null) {//显示官方认证图标
                tgfpic.setVisibility(View.VISIBLE);
                tname.setTextColor(getResources().getColor(R.color.guanfang_textbg));
            } else {
                tgfpic.setVisibility(View.GONE);
                tname.setTextColor(getResources().getColor(R.color.weibo_name));
            }
            
            //处理转发微博的图片、语音、视频
            if ((!("").equals(user.getTtypepic())) && user.getTtypepic() != null) {
                tpic.setVisibility(View.VISIBLE);
                String nPicUrl =  Url.userInfo + user.getTthumburl();
                AppContext.setimge(tpic, nPicUrl,this);  
            }
            if ("4".equals(user.getTtype())) {//处理音频
                if(!"".equals(user.getTtypepic()) && user.getTtypepic() != null){
                    tpic.setVisibility(View.GONE);
                    Tmusic.setVisibility(View.VISIBLE);
                    Tmusic.setImageResource(R.drawable.audio);
                }
            } else if ("3".equals(user.getTtype())) {//处理视频
                if(!"".equals(user.getTtypepic()) && user.getTtypepic() != null){
                    tpic.setVisibility(View.GONE);
                    Tmusic.setVisibility(View.VISIBLE);
                    Tmusic.setImageResource(R.drawable.voidimg);
                }
            } 
        }else{//该讨论是原始讨论
            transmit_ll.setVisibility(View.GONE);
        }        
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.transmit_back_TextView:
            // The draft is saved before finishing so the next open of the same entry can restore
            // it under cacheKey.
            mAppContext.savecon(dosaveweibo_ET.getText().toString(), cacheKey);
            imm.hideSoftInputFromWindow(dosaveweibo_ET.getWindowToken(), 0);  
            finish();                
            break;
        case R.id.transmit_issue_TextView:
            /** 当前网络是否可用*/
            ConnectivityManager cwjManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            cwjManager.getActiveNetworkInfo();
            // Only a non-null active network decides whether to send. Otherwise
            // Util.setNetworkMethod is called and nothing is posted.
            if (cwjManager.getActiveNetworkInfo() != null){
                /** 系统途径连接的判断*/
                cwjManager.getActiveNetworkInfo().isAvailable();
                loading = new PublicDialog(this, getString(R.string.loading_text),0);
                loading.show();
                // Disabled until a result arrives, so a second tap cannot start another repost.
                // The failure paths in handler and onKeyDown enable it again.
                issue.setClickable(false);       
                et = dosaveweibo_ET.getText().toString();
                // An empty post is sent as "转发微博", and that text is also shown in the field and
                // carried by the comment.
                if((et == null) || "".equals(et)){
                    et = "转发微博";
                    dosaveweibo_ET.setText("转发微博");
                    uploading("转发微博");
                }else{              
                    uploading(et); 
                }
            }else{
                Util.setNetworkMethod(this);
            }            
            break;
        case R.id.transmit_editText1:  
            //隐藏表情
            if(mGridView !=null){
               mGridView.setVisibility(View.GONE);
            }            
            expression.setText("表情");
            break;
        case R.id.transmit_num_textView3://还能输入多少个字
            // Clearing the text runs afterTextChanged, which writes "…140字". The next line then
            // overwrites it with the "个字" wording.
            dosaveweibo_ET.setText("");
            num_TV.setText("你还可以输入" + MAX_TEXT_LENGTH +"个字");//初始化输入字数提示
            break;
        case R.id.transmit_num_ImageView://还能输入多少个字
            dosaveweibo_ET.setText("");
            num_TV.setText("你还可以输入" + MAX_TEXT_LENGTH +"个字");//初始化输入字数提示
            break;
        case R.id.transmit_expression_textView4: //表情
            /**显示表情  */
            if(expression.getText().equals("表情")){
                initGridView();
                mGridView.setVisibility(View.VISIBLE);
                expression.setText("键盘");
                imm.hideSoftInputFromWindow(dosaveweibo_ET.getWindowToken(), 0);
                /**显示表情时，EditText下移，可以看到编辑的内容*/
                scrollView.fullScroll(View.FOCUS_DOWN);
            }else{//显示键盘
                mGridView.setVisibility(View.GONE);
                expression.setText("表情");
                imm.showSoftInput(dosaveweibo_ET, 0);
            }
            break;
        }
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,int after) {
        temp = s;    
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        selectionStart = dosaveweibo_ET.getSelectionStart();
        selectionEnd = dosaveweibo_ET.getSelectionEnd();               
        // Over the limit: if the text is longer than 140, cut the extra chars just before the cursor
        // end (e.g. 138 chars plus 5 pasted with the cursor at 143 deletes 140..143), otherwise drop
        // the one char before the cursor.
        if (temp.length() > MAX_TEXT_LENGTH) {  
            if(s.length() > MAX_TEXT_LENGTH){
                s.delete(selectionEnd - (s.length() - MAX_TEXT_LENGTH), selectionEnd);            
            }else{
                s.delete(selectionStart-1, selectionEnd); 
            }           
            // Keeps the cursor inside the trimmed text, e.g. cursor 143 with 140 characters left
            // gives 140.
            int tempSelection = Math.min(selectionStart, s.length());  
            // setText runs this listener again with the trimmed text, which then takes the else
            // branch and refreshes the counter. The cursor is then put back where it stood before
            // the cut, kept within the trimmed text.
            dosaveweibo_ET.setText(s);  
            dosaveweibo_ET.setSelection(tempSelection);
        }else{
            // Remaining count, e.g. 100 characters gives "你还可以输入40字".
            int len  =  MAX_TEXT_LENGTH - s.length();  
            num_TV.setText("你还可以输入" + len +"字");
        }               
    }   
    
    /**
     * Runs on the UI thread. Message 1 carries the repost result, 2 the comment JSON string and -1
     * an AppException from either worker, while 100 shows the network prompt.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                DosaveweiboUser d = (DosaveweiboUser) msg.obj;
                // Status "1" means the repost succeeded.
                if(("1").equals(d.getStatus())){
                    if(cb.isChecked()){//同时评论
                        // The comment goes to the same entry with the same text as the repost. It
                        // is started just before this activity finishes.
                        uploadcomment(et,user.getWeibo_id());
                    }
                    mAppContext.clena(cacheKey);
                    ToastUtil.getInstance(Transmit.this).showToast("转发成功");
                    imm.hideSoftInputFromWindow(dosaveweibo_ET.getWindowToken(), 0); 
                    Intent intent = new Intent();
                    // Result code 21 returns the entry's transpond value under "num".
                    intent.putExtra("num", user.getTranspond());
                    Transmit.this.setResult(21,intent);  
                    if(loading != null){
                        loading.dismiss();
                    }
                    finish();
                }else{
                    // Failure leaves the draft in place and enables publishing again.
                    issue.setClickable(true);
                    loading.dismiss();
                    ToastUtil.getInstance(Transmit.this).showToast("转发失败");
                }
            }else if(msg.what == -1){
                loading.dismiss();
                issue.setClickable(true);
                if(msg.obj instanceof AppException){
                    ((AppException)msg.obj).makeToast(mAppContext);
                }
            }else if(msg.what ==2){
                /** 评论*/
                String status = null;
                try {
                    // The body must be JSON with a "status" field. A parse error leaves status
                    // null, which falls to the failure branch.
                    JSONObject obj = new JSONObject((String)msg.obj);
                    status = obj.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(("1").equals(status)){
                    mAppContext.clena(cacheKey);
                    Util.showMsg(Transmit.this, "成功");
                    imm.hideSoftInputFromWindow(dosaveweibo_ET.getWindowToken(), 0); 
                    Intent intent2 = new Intent();
                    // The repost went through first, so this result carries its count as well.
                    intent2.putExtra("num", user.getTranspond());
                    Transmit.this.setResult(21,intent2);
                    finish();
                }else{
                    issue.setClickable(true);
                    loading.dismiss();
                    Util.showMsg(Transmit.this, "操作失败");
                }
            }
            // Checked separately from the chain above; code 100 only triggers the network settings
            // prompt.
            if(msg.what == 100){
                Util.setNetworkMethod(Transmit.this);
            }
        };
    };
    /**
     * 转发
     */
    private void uploading(final String content) {
        repeatThr = new Thread(new Runnable(){
            @Override
            public void run() {
                try{
                    //判断有没有在此讨论上附加其他人的讨论
                    String aTranId = user.getTranspond_id();
                    String res = null;
                    // For an entry that is itself a repost, the repost targets its transpond id;
                    // otherwise it targets the entry's own weibo id. The null test runs after the
                    // equals calls, which are null-safe.
                    if (!"".equals(aTranId) && !"0".equals(aTranId) && aTranId != null) {
                        res = mAppContext.Dosaveweibao(mAppContext, Util.getstrPrefarence(Transmit.this, "jid",""),Util.getstrPrefarence(Transmit.this, "Uid",""),aTranId, content,"0" ,"", "",baseHandler);
                    } else {
                        res = mAppContext.Dosaveweibao(mAppContext, Util.getstrPrefarence(Transmit.this, "jid",""),Util.getstrPrefarence(Transmit.this, "Uid",""),user.getWeibo_id(), content,"0" ,"", "",baseHandler);
                    }
                    // fastjson maps the response into DosaveweiboUser, whose status handler checks
                    // under message 1.
                    DosaveweiboUser d = JSON.parseObject(res, DosaveweiboUser.class);
                    Util.msg(handler, 1,d);
                } catch (AppException e) {
                    e.printStackTrace();
                    Util.msg(handler, -1,e);
                }
            }        
        });
        repeatThr.start();
    }
        
        /**
         * 评论
         * @param content2
         * @param weibo_id
         */
        private void uploadcomment(final String content2,final String weibo_id) {
            commentThr = new Thread(new Runnable(){
                @Override
                public void run() {
                    try{
                        String res = null;
                        // Sends the comment to the given weibo id, passing the entry author's uid.
                        // The raw response string is handed to handler unparsed.
                        res = mAppContext.Docomment(mAppContext, Util.getstrPrefarence(Transmit.this, "jid", ""),Util.getstrPrefarence(Transmit.this, "Uid", ""), weibo_id, content2,user.getUid(),baseHandler);
                        Util.msg(handler, 2,res);
                    } catch (AppException e) {
                        e.printStackTrace();
                        Util.msg(handler, -1,e);
                   }
                }
                  
        	});
            commentThr.start();
        }
        
        @Override
        protected void onDestroy() {
            super.onDestroy();
            // Interrupting only sets the thread's flag; the blocking calls inside are not shown to
            // check it.
            if (repeatThr != null && repeatThr.isAlive()) {
                    repeatThr.interrupt();
            }
            if (commentThr != null && commentThr.isAlive()) {
                commentThr.interrupt();
        }
        if (handler != null) {
          // Pending 1, 2 and -1 results are dropped and handler is cleared, so a late result from
          // these messages no longer reaches the closed screen.
          handler.removeMessages(1);
          handler.removeMessages(2);
          handler.removeMessages(-1);
          handler = null;
      }
      if(loading != null){
          loading.dismiss();
          loading = null;
      }
      ToastUtil.getInstance(this).cancelToast();
    }
    
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Any key press enables publishing again.
            issue.setClickable(true);
            // Only the first back press event saves the draft and finishes. Unlike the on-screen
            // back button, it does not hide the keyboard here.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                mAppContext.savecon(dosaveweibo_ET.getText().toString(), cacheKey);
                finish();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
    }
