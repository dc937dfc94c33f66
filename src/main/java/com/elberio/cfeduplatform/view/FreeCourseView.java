/*
 * Builds one vertical block of a free course listing from a single FreeCourseEntity. The entity's
 * content type picks a title row: a plain title for "tag" entries, or an icon plus title for the
 * known resource types. A non-empty description is turned from HTML into a text view on a
 * background thread. That view is then passed back through the Handler, which adds it as the last
 * child. onMeasure stacks the children's heights into the view's height, and onLayout places each
 * child at full width under the one before. Clicks on the clickable rows pass the entity to the
 * FreeCourseViewCallBack.
 */
package com.elberio.cfeduplatform.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseEntity;

import java.io.InputStream;
import java.net.URL;

import org.xml.sax.XMLReader;

public class FreeCourseView extends ViewGroup implements View.OnClickListener{
	/**
	 * Both are set in onMeasure, and onLayout reads totalWidth, so layout relies on a measure pass
	 * having run first.
	 */
	private int totalWidth = 0;
	private int totalHeight = 0;
	private FreeCourseEntity freeCourseEntity;
	private FreeCourseViewCallBack freeCourseViewCallBack;
	
	/**
	 * Set to false only for "tag" entries. It is read later by the Handler, which decides from it
	 * whether the description view gets a click listener.
	 */
	private boolean isClick = true;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this view. Messages
	 * posted by createMessage from its worker thread are therefore handled on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				View view = (View) msg.obj;
				
				// The listener is attached before addView. The description view of a "tag" entry
				// is never clickable, while those of all other types are.
				if(isClick){
					view.setOnClickListener(FreeCourseView.this);
				}
				
				addView(view);
				break;
			default:
				break;
			}
		};
	};

	public FreeCourseView(Context context) {
		super(context);
	}

	public FreeCourseView(Context context, AttributeSet attrs) {
		this(context);
	}

	public FreeCourseView(Context context, AttributeSet attrs, int defStyle) {
		this(context);
	}

	public FreeCourseView(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		this(context);
	}

	/**
	 * type 2 puts a separator line above the entry, and type 3 shows a "tag" entry as a title with
	 * no description. An unmatched content type adds no title row, so only the separator can
	 * appear.
	 */
	public FreeCourseView(Context context,
			FreeCourseEntity freeCourseEntity,FreeCourseViewCallBack freeCourseViewCallBack,int type) {
		super(context);
		
		this.freeCourseViewCallBack = freeCourseViewCallBack;
		
		this.freeCourseEntity = freeCourseEntity;
		
		View view = null;
		
		// Added first so the separator is child 0 and onLayout places it at the top.
		if(type == 2){
			creatFenGeXian();
		}
		
		String tag = this.freeCourseEntity.getContent_type();

		if(tag.equals("tag")){
			isClick = false;
			
			if(type == 3){
				view = createTitle(this.freeCourseEntity.getCdetailtitle());
				addView(view);
			}else{
				String st = this.freeCourseEntity.getBewrite();
				
				// With no description, the single-title layout is used. Otherwise the plain title
				// layout is used and the description follows it.
				if(st == null || st.length() == 0){
					view = createSingleTitle(this.freeCourseEntity.getCdetailtitle());
					addView(view);
				}else{
					view = createTitle(this.freeCourseEntity.getCdetailtitle());
					addView(view);
					initWorks(this.freeCourseEntity.getBewrite());
				}
			}
			
		}else if(tag.equals("survey")){
			// In this and every branch below it, the title row takes the click listener only when
			// there is no description. When a description exists, the description view added later
			// by the Handler is the clickable one instead.
			view = createImageTitle(this.freeCourseEntity.getCdetailtitle(),
					R.drawable.free_course_investigate);
			
			String message = this.freeCourseEntity.getBewrite();
			
			if(message == null || message.length() == 0){
				view.setOnClickListener(this);
				addView(view);
			}else{
				addView(view);
				initWorks(message);
			}
			
		}else if(tag.equals("hdresource")){
			view = createImageTitle(this.freeCourseEntity.getCdetailtitle(),
					R.drawable.free_course_interaciton);
			
			String message = this.freeCourseEntity.getBewrite();
			
			if(message == null || message.length() == 0){
				view.setOnClickListener(this);
				addView(view);
			}else{
				addView(view);
				initWorks(message);
			}
			
		}else if(tag.equals("tests")){
			view = createImageTitle(this.freeCourseEntity.getCdetailtitle(),
					R.drawable.free_course_exam);
			
			String message = this.freeCourseEntity.getBewrite();
			
			if(message == null || message.length() == 0){
				view.setOnClickListener(this);
				addView(view);
			}else{
				addView(view);
				initWorks(message);
			}
			
		}else if(tag.equals("works")){
			view = createImageTitle(this.freeCourseEntity.getCdetailtitle(),
					R.drawable.free_course_homework);
			
			String message = this.freeCourseEntity.getBewrite();
			
			if(message == null || message.length() == 0){
				view.setOnClickListener(this);
				addView(view);
			}else{
				addView(view);
				initWorks(message);
			}

		}else if(tag.equals("discuss")){
			view = createImageTitle(this.freeCourseEntity.getCdetailtitle(),
					R.drawable.free_course_discuss);
			
			String message = this.freeCourseEntity.getBewrite();
			
			if(message == null || message.length() == 0){
				view.setOnClickListener(this);
				addView(view);
			}else{
				addView(view);
				initWorks(message);
			}

		}else if(tag.equals("sitenow")){
			view = createImageTitle(this.freeCourseEntity.getCdetailtitle(),
					R.drawable.free_course_operate);
			
			String message = this.freeCourseEntity.getBewrite();
			
			if(message == null || message.length() == 0){
				view.setOnClickListener(this);
				addView(view);
			}else{
				addView(view);
				initWorks(message);
			}

		}else if(tag.equals("richtext")){
			view = createImageTitle(this.freeCourseEntity.getCdetailtitle(),
					R.drawable.free_course_rich_text);
			
			String message = this.freeCourseEntity.getBewrite();
			
			if(message == null || message.length() == 0){
				view.setOnClickListener(this);
				addView(view);
			}else{
				addView(view);
				initWorks(message);
			}
			
		}else if (tag.equals("files")) {
			view = createImageTitle(this.freeCourseEntity.getCdetailtitle(),
					R.drawable.free_course_file);
			
			String message = this.freeCourseEntity.getBewrite();
			
			if(message == null || message.length() == 0){
				view.setOnClickListener(this);
				addView(view);
			}else{
				addView(view);
				initWorks(message);
			}
			
		} else if (tag.equals("folder")) {
			view = createImageTitle(this.freeCourseEntity.getCdetailtitle(),
					R.drawable.free_course_folder);
			
			String message = this.freeCourseEntity.getBewrite();
			
			if(message == null || message.length() == 0){
				view.setOnClickListener(this);
				addView(view);
			}else{
				addView(view);
				initWorks(message);
			}
			
		}else if (tag.equals("flash")) {
			view = createImageTitle(this.freeCourseEntity.getCdetailtitle(),
					R.drawable.free_course_flash);
			
			String message = this.freeCourseEntity.getBewrite();
			
			if(message == null || message.length() == 0){
				view.setOnClickListener(this);
				addView(view);
			}else{
				addView(view);
				initWorks(message);
			}
			
		}
	}
	
	/**
	 * 在后台线程中生成文字信息
	 * 
	 * @param message
	 */
	private void initWorks(final String message) {
		// A new thread is started for each entry with a description. The view is added whenever
		// its message arrives, so it can appear after the first layout.
		new Thread(new Runnable() {
			public void run() {
				createMessage(message);
			}
		}).start();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int countView = getChildCount();
		// Children are stacked top to bottom. For example, heights 30 and 120 give a child at y
		// 0..30 and another at y 30..150, both spanning 0..totalWidth.
		int pointY = 0;
		for (int i = 0; i < countView; i++) {
			View childView = getChildAt(i);
			int ch = childView.getMeasuredHeight();
			int xl = 0, xt = pointY;
			int xr = xl + totalWidth, xb = xt + ch;
			pointY += ch;
			childView.layout(xl, xt, xr, xb);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The spec size is taken whatever the measure mode is, so the view always fills the width
		// it is offered.
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		totalWidth = widthSize;

		// The children are measured with this view's own specs. Summing their measured heights
		// then gives the total height.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int count = getChildCount();

		totalHeight = 0;
		for (int i = 0; i < count; i++) {
			View childview = getChildAt(i);
			totalHeight += childview.getMeasuredHeight();
		}
		setMeasuredDimension(totalWidth, totalHeight);
	}
	
	/**
	 * 创建单标题
	 * @param message
	 * @return
	 */
	private View createSingleTitle(String message){
		View view = View.inflate(getContext(),
				R.layout.free_course_view_tag, null);
		
		TextView textView = (TextView) view.findViewById(R.id.textView1);
		
		textView.setText(message);

		return view;
	}

	/**
	 * 创建标题
	 * @param message
	 * @return
	 */
	private View createTitle(String message){
		View view = View.inflate(getContext(),
				R.layout.free_course_view_tag_no, null);
		
		TextView textView = (TextView) view.findViewById(R.id.textView1);
		
		textView.setText(message);

		return view;
	}
	
	/**
	 * 创建一条分隔线
	 */
	private void creatFenGeXian(){
		View view = View.inflate(getContext(),
				R.layout.free_course_view_fenge, null);
		addView(view);
	}

	/**
	 * 创建标题+图标
	 * @param message
	 * @param id
	 * @return
	 */
	private View createImageTitle(String message, int id) {
		View view = View.inflate(getContext(),
				R.layout.free_course_view_tag_image, null);
		TextView textView = (TextView) view.findViewById(R.id.textView1);
		textView.setText(message);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
		imageView.setBackgroundResource(id);
		return view;
	}
	
	/**
	 * 创建文字信息
	 * @param message
	 * @return
	 */
	private View createMessage(String message) {
		// Every empty paragraph holding only a line break is removed before parsing. replaceAll
		// reads the pattern as a regular expression, but it has no metacharacters, so it matches
		// literally.
		String r = "<p><br/></p>";
		
		String s = message;
		
		if(message.contains(r)){
			s = message.replaceAll(r, "");
		}
		
		View view = View.inflate(getContext(),
				R.layout.free_course_view_message, null);

		TextView textView = (TextView) view.findViewById(R.id.textView1);
		textView.setText(Html.fromHtml(s,
				new Html.ImageGetter() {
					@Override
					public Drawable getDrawable(String source) {
						// Each image source is fetched with a blocking network read, which is why
						// this runs off the main thread. A failed or undecodable image returns
						// null, and fromHtml then shows no picture for it.
						Drawable drawable = null;
						URL url;
						try {
							url = new URL(source);

							InputStream is = url.openStream();
							try {
								drawable = Drawable.createFromStream(
										is, "");
							} finally {
								is.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
							return null;
						}
						if (drawable == null) {
							return null;
						}
						// Every image is drawn at a fixed 100 by 100 pixels, whatever its real
						// size.
						drawable.setBounds(0, 0, 100, 100);
						return drawable;
					}
				}, new Html.TagHandler() {
					// Tags that fromHtml does not know are simply skipped, so only their inner
					// text remains.
					@Override
					public void handleTag(boolean opening, String tag,
							Editable output, XMLReader xmlReader) {
					}
				}));

		// what = 1 is the only case the Handler acts on. It adds the finished view on the
		// Handler's thread.
		Message m = new Message();

		m.what = 1;
		m.obj = view;

		handler.sendMessage(m);

		return view;
	}

	@Override
	public void onClick(View v) {
		// A row clicked with no callback set does nothing.
		if(freeCourseViewCallBack != null){
			freeCourseViewCallBack.click(freeCourseEntity);
		}
	}
	
	
	public interface FreeCourseViewCallBack{
		public void click(FreeCourseEntity freeCourseEntity);
	}
}
