/*
 * Stacks four full-size layers in one container: the main layout holding an AutoListView, a
 * no-message layout, a network-error layout and a progress layout, added in that order.
 * positionView is the index of the topmost visible layer; layers up to it are visible and later
 * ones invisible, so the layer at that index is drawn over the rest. startAnimation shows the
 * progress layer and stopAnimation picks the list, empty or error layer from the adapter's count.
 * List setup calls are forwarded to the AutoListView, and a flag can make the container swallow
 * touch events and report them to a listener.
 */
package com.elberio.cfeduplatform.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.elberio.cfeduplatform.R;

public class SuperListView extends ViewGroup{

	/**
	 * Default 3 shows the progress layer when first laid out.
	 */
	private int positionView = 3;  //0是刷新 1是无消息 2是网络错误  3是progressbar
	
	/**
	 * Set once the adapter has been passed to the AutoListView, after which it is not rebound.
	 */
	private boolean isBangDing = false; //判断这个是否已经绑定好了adapter
	
	private BaseAdapter adapter; //这个listview的适配器
	
	private int nomessageId = R.layout.superlistview_nomessage;
	private int netWorkErrorId = R.layout.superlistview_neterror;
	private int mainId = R.layout.superlistview_autolistview;
	
	private int totalWidth = 0; //整个view的宽度
	private int totalheight = 0; //整个view的高度
	
	private AutoListView autoListView; //listview控件
	
	private RelativeLayout noMessage; //没有消息文件
	private RelativeLayout netWorkError; //网络错误文件
	private RelativeLayout progressBar; //progressBar文件
	private RelativeLayout relativeLayout; //主文件
	
	private SuperListViewCallBack callBack; //点击刷新的事件,回调
	
	public boolean dispatchTouch = false; //是否拦截触摸事件
	
	public dispacherEvent event;
	
	
	public SuperListView(Context context, AttributeSet attrs) {
		super(context,attrs);
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.SuperListView);
		// Attributes are read by their index in the styleable; an absent one keeps the default
		// layout.
		nomessageId = typedArray.getResourceId(0, nomessageId);
		netWorkErrorId = typedArray.getResourceId(1, netWorkErrorId);
		mainId = typedArray.getResourceId(2, mainId);
		typedArray.recycle();
		
		// Add order fixes the layer indices 0 to 3 that positionView refers to.
		relativeLayout = (RelativeLayout) View.inflate(context, mainId, null);
		// Null when a custom main layout has no view with this id, in which case the forwarding
		// methods do nothing.
		autoListView = (AutoListView) relativeLayout.findViewById(R.id.autolistview);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		relativeLayout.setLayoutParams(params);
		addView(relativeLayout);
		
		noMessage = (RelativeLayout) View.inflate(context, nomessageId, null);
		noMessage.setLayoutParams(params);
		addView(noMessage);
		
		netWorkError = (RelativeLayout) View.inflate(context, netWorkErrorId, null);
		netWorkError.setLayoutParams(params);
		Button button = (Button) netWorkError.findViewById(R.id.notice_action);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network-error button does nothing until a callback is set.
				if(callBack!=null)
					callBack.reload();
			}
		});
		addView(netWorkError);
		
		progressBar = (RelativeLayout) View.inflate(context,R.layout.autolistview_progress, null);
		progressBar.setLayoutParams(params);
		addView(progressBar);
	}
	
	public SuperListView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		// These constructors pass null attributes, so any XML attributes given to them are
		// dropped.
		this(context,null);
	}

	public SuperListView(Context context, AttributeSet attrs, int defStyle) {
		this(context,null);
	}

	public SuperListView(Context context) {
		this(context,null);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int tw = getWidth();
		int th = getHeight();
		
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			// Every layer gets the full size of this view, so they overlap.
			int cl=0,ct=0,cr=cl+tw,cb=ct+th;
			
			// Example: positionView 1 leaves the main and no-message layers visible and hides the
			// error and progress layers, with no-message drawn on top.
			if(i<=positionView){
				view.setVisibility(View.VISIBLE);
			}else{
				view.setVisibility(View.INVISIBLE);
			}
			view.layout(cl, ct, cr, cb);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
		int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
		int tw=0,th=0;
		
		int sw = MeasureSpec.getSize(widthMeasureSpec);
		int sh = MeasureSpec.getSize(heightMeasureSpec);
		
		int count = getChildCount();
		this.measureChildren(widthMeasureSpec, heightMeasureSpec); //先测量出来子view的宽度和高度
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			// The measured sizes come from measureChildren above, so they are valid before the
			// first layout.
			int cw = view.getMeasuredWidth();
			int ch = view.getMeasuredHeight();
			
			//默认用第一个孩子的宽度和长度，所有孩子比较出最大的
			if(i==0){
				// The first child seeds the size, then each later child can only enlarge it to the
				// largest width and height found.
				tw = cw;
				th = ch;
			}else{
				if(cw>tw)
					tw = cw;
				if(ch>th)
					th = ch;
			}
		}
		
		// An exact spec overrides the size taken from the children.
		if(modeWidth == MeasureSpec.EXACTLY)
			tw = sw;
		totalWidth = tw;
		
		if(modeHeight == MeasureSpec.EXACTLY)
			th = sh;
		totalheight = th;
		
		setMeasuredDimension(totalWidth, totalheight); //设置最终的宽度和高度
	}
	
	/**
	 * 设置这个view最终显示谁
	 * @param positionView 0是刷新 1是无消息 2是网络错误  3是progressbar
	 */
	public void setPositionView(int positionView){
		this.positionView = positionView;
		// Visibility is applied in onLayout, so a new layout pass is requested.
		requestLayout();
	}

	//获取到这个autolistview
	public AutoListView getAutoListView(){
		return autoListView;
	}
	
	public void setAutoListView(AutoListView autoListView){
		this.autoListView = autoListView;
		// Whichever of setAutoListView and setAdapter supplies the second part does the binding;
		// later adapters are only stored.
		if(!isBangDing && adapter!=null){ //如果这个适配器还没有绑定，那么就为他设置一个
			autoListView.setAdapter(adapter);
			isBangDing = true;
		}
	}
	
	//自己重新设置适配器
	public void setAdapter(BaseAdapter adapter){
		this.adapter = adapter;
		if(!isBangDing && autoListView!=null){ //如果这个适配器还没有绑定，那么就为他设置一个
			autoListView.setAdapter(adapter);
			isBangDing = true;
		}
	}
	
	public BaseAdapter getAdapter(){
		return adapter;
	}
	
	public void setOnRefreshListener(AutoListView.OnRefreshListener on){
		if(autoListView!=null)
			autoListView.setOnRefreshListener(on);
	}
	
	public void setOnLoadListener(AutoListView.OnLoadListener on){
		if(autoListView!=null)
			autoListView.setOnLoadListener(on);
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener on){
		if(autoListView!=null)
			autoListView.setOnItemClickListener(on);
	}
	
	public void setResultSize(int size){
		if(autoListView!=null)
			autoListView.setResultSize(size);
	}
	
	public void onRefreshComplete(){
		if(autoListView!=null)
			autoListView.onRefreshComplete();
	}

	public void onLoadComplete(){
		if(autoListView!=null)
			autoListView.onLoadComplete();
	}

	public void setLoadEnable(boolean falg){
		if(autoListView!=null)
			autoListView.setLoadEnable(falg);
	}

	public void addHeaderView(View view){
		if(autoListView!=null)
			autoListView.addHeaderView(view);
	}

	public void setSelection(int position){
		if(autoListView!=null)
			autoListView.setSelection(position);
	}

	public void startAnimation(){
		// Shows the progress layer.
		setPositionView(3);
	}
	
	public void stopAnimation(int type){ //1是显示listview 2是显示网络错误
		// Type 1 with a null adapter leaves positionView unchanged; any type other than 1 shows
		// the network-error layer.
		if(type==1){
			if(adapter!=null){
				int flag = adapter.getCount();
				if(flag!=0){
					positionView = 0; //显示autolistview
				}else{
					positionView = 1; //显示nomessage 
				}
			}
		}else{
			positionView = 2;  //这里显示网络错误
		}
		requestLayout();
	}
	
	public void setCallBack(SuperListViewCallBack callBack){
		this.callBack = callBack;
	}
	
	/**
	 * 回调接口
	 */
	public interface SuperListViewCallBack{
		public void reload();
	}
	
	public void setDispatchTouch(boolean dispatchTouch) {
		this.dispatchTouch = dispatchTouch;
	}
	 @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean flag = false;
        // While set, every touch event is consumed here without reaching the children, and
        // setEvent must have supplied a listener first.
        if(dispatchTouch){
            flag = true;
            event.dispacherEvent(dispatchTouch);
        }else{
            flag = super.dispatchTouchEvent(ev);
        }
        return flag;
    }
	 public interface dispacherEvent{
		void dispacherEvent(boolean flag);
	 }
	public void setEvent(dispacherEvent event) {
		this.event = event;
	}

}
