/*
 * Builds the on-screen form for one exam or survey question from a TextPaperBean: an optional
 * section heading, the title, and then, by question type, option rows, a text box or a file-upload
 * area. onMeasure and onLayout stack the children top to bottom at full width. Clicks update the
 * per-option flags in daan1, and isDaTi and getDaan read those flags, the text box or daan2 to
 * report the answer. For upload questions, a click on the select area hands the bean to
 * UploadCallBack; uploadExamFile sends the file and, on success, stores the server's reply in
 * daan2 and shows the file name. A later click on the name clears daan2 again.
 */
package com.elberio.cfeduplatform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.ClientHttpApi.Url;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.entity.ExamEntity;
import com.elberio.cfeduplatform.entity.TextPaperBean;
import com.elberio.cfeduplatform.entity.freeCourse.FileEntity;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 试卷中单道试题的视图，按题型显示选项、论述输入框或上传区域
 */
public class TestPaperView extends ViewGroup implements View.OnClickListener {

	/**
	 * 题目类型-单选题 key : 1 single select
	 */
	public static final int EXAM_QUE_SINGLE_SELECT = 1;
	/**
	 * 题目类型-多选题 key : 2
	 */
	public static final int EXAM_QUE_MULTIPLE_SELECT = 2;
	/**
	 * 题目类型-判断题 key : 3
	 */
	public static final int EXAM_QUE_JUDGE = 3;
	/**
	 * 题目类型-论述题 key : 4
	 */
	public static final int EXAM_QUE_DEPICTION = 4;
	/**
	 * 题目类型-上传题 key : 5
	 */
	public static final int EXAM_QUE_UPLOAD = 5;
	/**
	 * 题目类型-互评题 key : 6
	 */
	public static final int EXAM_QUE_EVALUATION = 6;
	
	/**
	 * 题目类型-论述题 key : 7
	 */
	public static final int EXAM_IN_QUE_JUDGE = 7;

	/**
	 * 试题来源-调查
	 */
	public static final int SHITI_TYPE_TIAOCHA = 1;
	/**
	 * 试题来源-考试列表
	 */
	public static final int SHITI_TYPE_KAOSHILIEBIAO = 2;
	/**
	 * 试题来源-视频考试
	 */
	public static final int SHITI_TYPE_SHIPINGKAOSHI = 3;
	/**
	 * 试题来源-自由考试
	 */
	public static final int SHITI_TYPE_ZIYOUKAOSHI = 4;
	/**
	 * 试题来源-自由调查
	 */
	public static final int SHITI_TYPE_ZIYOUTIAOCHA = 5;

	/**
	 * Letters used as option labels and to rebuild the chosen answer as text. addSingleSelect and
	 * addMultipleSelect show "Z" for any index of 26 or more.
	 */
	public static final String[] EXAM_ITEM_ORDER = new String[] { "A", "B", "C",
			"D", "E","F", "G", "H", "I", "J", "K", "L","M", "N", "O", "P","Q", "R", "S", "T", "U","V", "W", "X", "Y", "Z" };

	/**
	 * Section headings picked by index in the bean constructor: type 1 gives index 0, type 2 gives
	 * 1, and type 7 or any type of 3 or more gives 2.
	 */
	public static final String[] EXAM_TOTAL_TITLE = new String[] { "单选", "多选",
			"论述题" };

	/**
	 * Set through setUploadCallBack; while it is null, clicks on the upload select area do
	 * nothing.
	 */
	private UploadCallBack uploadCallBack;

	private TextPaperBean textPaperBean;

	/**
	 * One row view per option position for the choice types, or a single view for the text and
	 * upload types. onClick, isDaTi and getDaan index into it by option position.
	 */
	private View[] listAllView;

	/**
	 * Selection flag per option, read from the bean. onClick flips entries, and isDaTi and getDaan
	 * read them.
	 */
	private boolean[] daan1;
	/**
	 * Upload answer: the server's attachid or msg after a successful upload, or null while nothing
	 * is uploaded.
	 */
	private String daan2;
	private String[] shiti1;
	private String shiti2;


	/**
	 * Question source, one of the SHITI_TYPE_ constants; it picks the answer encoding in getDaan
	 * and the URL in uploadExamFile.
	 */
	private int shiTiType = -1;

	private int type;

	/**
	 * Option ids from the bean, parsed to integers by getDaan for the two survey sources.
	 */
	private String[] xuanXiangId;

	/**
	 * Written in onMeasure and read in onLayout so that every child gets the full measured width.
	 */
	private int totalWidth = 0;

	private int totalHeight = 0;

	/**
	 * Progress container found in addUpload; setUploadFile and the upload callbacks show and hide
	 * it.
	 */
	private RelativeLayout jinDuRecViewRelativeLayout;

	private JinDuRecView jinDuRecView;

	/**
	 * Index of the last clicked single or judge option; it stays -1 until the first click.
	 */
	private int prePosition = -1;

	/**
	 * Review mode: rows get no click listeners, the text box is disabled, and the stored answers
	 * are drawn.
	 */
	private boolean isDisplayKey;

	public interface UploadCallBack {
		public void upload(TextPaperBean textPaperBean);
	}

	/**
	 * The layout constructors ignore the attributes and style and add no children; only the bean
	 * constructor builds content.
	 */
	public TestPaperView(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		this(context);
	}

	public TestPaperView(Context context, AttributeSet attrs, int defStyle) {
		this(context);
	}

	public TestPaperView(Context context, AttributeSet attrs) {
		this(context);
	}

	public TestPaperView(Context context) {
		super(context);
	}
	
	/**
	 * 实例化控件
	 * @param context 
	 * @param textPaperBean textPaperBean
	 * @param shitiType shitiType
	 */
	public TestPaperView(Context context, TextPaperBean textPaperBean,
			 int shitiType) {
		this(context);

		// Stored first because the free-exam check below and the later getDaan and upload calls
		// depend on it.
		this.shiTiType = shitiType;

		// 定义该viewgroup的参数
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		setLayoutParams(layoutParams);

		this.textPaperBean = textPaperBean;
		this.isDisplayKey = this.textPaperBean.isDisplayKey();
		this.xuanXiangId = this.textPaperBean.getXuanXiangId();

		int tempPosition = 0;
		View view;
		// For example, a bean of type 2 gets the heading at index 1, and a type 5 upload gets the
		// one at index 2.
		if (this.textPaperBean.isTotalTitle()) {
			if(this.textPaperBean.getType() == 7){//如果是论述题
				tempPosition = 2;
			}else if (this.textPaperBean.getType() >= EXAM_TOTAL_TITLE.length) {
				tempPosition = EXAM_TOTAL_TITLE.length - 1;
			} else {
				tempPosition = this.textPaperBean.getType() - 1;
			}
			view = addTotalTitle(EXAM_TOTAL_TITLE[tempPosition]);
			addView(view);
		}

		view = addTitle(this.textPaperBean.getTitle());
		addView(view);

		this.type = this.textPaperBean.getType();

		// A type with no case here, such as 6, shows only its title and leaves listAllView null.
		switch (this.type) {

		case EXAM_QUE_SINGLE_SELECT:
			this.daan1 = this.textPaperBean.getDaan1();
			this.shiti1 = this.textPaperBean.getShiti1();

			int length = this.shiti1.length;
			this.listAllView = new View[length];

			for (int i = 0; i < length; i++) {
				// In review mode each row shows its stored flag; while answering, every row starts
				// unselected.
				view = addSingleSelect(i, this.shiti1[i],
						!this.isDisplayKey ? false : this.daan1[i]);

				this.listAllView[i] = view;

				// The view id is set to the type constant because onClick switches on v.getId(),
				// and the tag carries the option index.
				if (!this.isDisplayKey) {
					view.setOnClickListener(this);
					view.setId(EXAM_QUE_SINGLE_SELECT);
					view.setTag(i);
				}

				addView(view);

			}

			// Rebuilds the learner's letter from the first set flag; for example, flags {false,
			// true, false} give "B". If that differs from the real answer, a row with the real
			// answer is added.
			if (this.isDisplayKey && shitiType == SHITI_TYPE_ZIYOUKAOSHI) {
				String temp1 = "";
				for (int i = 0; i < length; i++) {
					// 找到所选的答案
					if (this.daan1[i]) {
						temp1 = EXAM_ITEM_ORDER[i];
						break;
					}
				}

				if (!this.textPaperBean.getZhenZhengDaan().equals(temp1)) {

					// 答案错误时显示真正的答案
					view = addDaan(this.textPaperBean.getZhenZhengDaan());
					addView(view);
				}
			}

			break;

		case EXAM_QUE_MULTIPLE_SELECT:
			this.daan1 = this.textPaperBean.getDaan1();
			this.shiti1 = this.textPaperBean.getShiti1();

			int length2 = this.shiti1.length;
			this.listAllView = new View[length2];

			for (int i = 0; i < length2; i++) {
				view = addMultipleSelect(i, this.shiti1[i],
						!this.isDisplayKey ? false : this.daan1[i]);

				this.listAllView[i] = view;

				if (!this.isDisplayKey) {
					view.setOnClickListener(this);
					view.setId(EXAM_QUE_MULTIPLE_SELECT);
					view.setTag(i);
				}

				addView(view);
			}

			if (this.isDisplayKey && shitiType == SHITI_TYPE_ZIYOUKAOSHI) {
				String temp1 = "";
				for (int i = 0; i < length2; i++) {
					if (this.daan1[i]) {
						// Joins the letters with "|": flags {true, false, true} give "A|C|", which
						// the trim below turns into "A|C". The comparison is exact, so the order
						// and the separator both matter.
						temp1 += EXAM_ITEM_ORDER[i] + "|";
					}
				}

				if (temp1.length() > 1) {
					temp1 = temp1.substring(0, temp1.length() - 1);
				}

				if (!this.textPaperBean.getZhenZhengDaan().equals(temp1)) {
					// 答案错误时显示真正的答案
					view = addDaan(this.textPaperBean.getZhenZhengDaan());
					addView(view);
				}
			}
			break;
			
		case EXAM_IN_QUE_JUDGE://论述题
			this.daan2 = this.textPaperBean.getDaan2();
			this.shiti2 = this.textPaperBean.getShiti2();
			this.listAllView = new View[1];

			view = addDepiction(
					this.isDisplayKey ? this.daan2 
							: "", this.isDisplayKey);

			this.listAllView[0] = view;

			addView(view);

			break;

		case EXAM_QUE_JUDGE:
			this.daan1 = this.textPaperBean.getDaan1();
			this.shiti1 = this.textPaperBean.getShiti1();

			int length3 = this.shiti1.length;
			this.listAllView = new View[length3];

			for (int i = 0; i < length3; i++) {
				String temp = null;

				// Only positions 0 and 1 get rows, labelled 对 and 错; the loop stops at index 2, so
				// any later slots in listAllView stay null.
				if (i == 0) {
					temp = "对";
				} else if (i == 1) {
					temp = "错";
				} else {
					break;
				}

				view = addSingleSelect(i, temp,
						!this.isDisplayKey ? false : this.daan1[i]);

				this.listAllView[i] = view;

				if (!this.isDisplayKey) {
					view.setOnClickListener(this);
					view.setId(EXAM_QUE_JUDGE);
					view.setTag(i);
				}

				addView(view);

			}

			if (this.isDisplayKey && shitiType == SHITI_TYPE_ZIYOUKAOSHI) {
				String temp1 = "";
				for (int i = 0; i < length3; i++) {
					// 找到所选的答案
					if (this.daan1[i]) {
						temp1 = EXAM_ITEM_ORDER[i];
						break;
					}
				}

				if (!this.textPaperBean.getZhenZhengDaan().equals(temp1)) {

					// 答案错误时显示真正的答案
					view = addDaan(this.textPaperBean.getZhenZhengDaan());
					addView(view);
				}
			}

			break;
			
		case EXAM_QUE_DEPICTION:
			this.daan2 = this.textPaperBean.getDaan2();
			this.shiti2 = this.textPaperBean.getShiti2();
			this.listAllView = new View[1];

			view = addDepiction(
					this.isDisplayKey ? this.daan2 
							: "", this.isDisplayKey);
			// Keeps daan2 only in review mode. While answering, isDaTi and getDaan read the text
			// box instead.
			this.daan2 = !this.isDisplayKey ? null : this.daan2;

			this.listAllView[0] = view;

			addView(view);

			break;

		case EXAM_QUE_UPLOAD:
			this.daan2 = this.textPaperBean.getDaan2();
			// A missing or empty stored upload becomes a notice text in review mode and null while
			// answering, so isDaTi reports false until an upload succeeds.
			if (this.daan2 == null || this.daan2.length() == 0) {
				this.daan2 = this.isDisplayKey ? "该题没有作答" : null;
			}

			this.listAllView = new View[1];

			view = addUpload(this.isDisplayKey ? this.daan2 : "",
					this.isDisplayKey);

			this.listAllView[0] = view;

			addView(view);
			break;
		}

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Places each child at x 0 with width totalWidth, directly below the one before, and
		// ignores l, t, r and b. For example, heights 40, 60 and 60 give tops 0, 40 and 100.
		int t1 = 0;

		for (int i = 0; i < getChildCount(); i++) {
			View childview = getChildAt(i);
			int ch = childview.getMeasuredHeight();

			int xl = 0;
			int xt = t1;
			int xr = xl + totalWidth;
			int xb = xt + ch;
			t1 += ch;

			childview.layout(xl, xt, xr, xb);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Takes the width from the spec whatever its mode, then sets the height to the sum of the
		// children's heights, whatever the parent's height spec says.
		totalWidth = MeasureSpec.getSize(widthMeasureSpec);

		// 测量指定布局参数的子元素
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		totalHeight = 0;

		// 2.设置本布局控件的宽和高 ===> 各个子元素的宽=父容器的宽 高=各个子View的高的和

		for (int i = 0, count = getChildCount(); i < count; i++) {
			View childview = getChildAt(i);
			int ch = childview.getMeasuredHeight();

			totalHeight += ch;
		}

		setMeasuredDimension(totalWidth, totalHeight);

	}

	/**
	 * @description  显示单选题或判断题的一个选项
	 * */
	private View addSingleSelect(int xuanXiang, String message,
			boolean isSelected) {
		// Serves both single-choice and judge rows, so both use radio icons; the clamp keeps the
		// label index inside EXAM_ITEM_ORDER.
		View view = View.inflate(getContext(),
				R.layout.custom_free_select_item, null);
		TextView textViewXuanXiang = (TextView) view
				.findViewById(R.id.custom_free_order);
		textViewXuanXiang
				.setText(EXAM_ITEM_ORDER[xuanXiang >= EXAM_ITEM_ORDER.length ? EXAM_ITEM_ORDER.length - 1
						: xuanXiang]);

		TextView textViewMessage = (TextView) view
				.findViewById(R.id.custom_free_content);
		textViewMessage.setText(message);

		ImageView imageView = (ImageView) view
				.findViewById(R.id.custom_free_check);

		if (isSelected) {
			imageView.setBackgroundResource(R.drawable.radio_selected);
		} else {
			imageView.setBackgroundResource(R.drawable.radio_normal);
		}

		return view;
	}

	/**
	 * @description  显示真正的答案
	 * */
	private View addDaan(String message) {
		View view = View.inflate(getContext(),
				R.layout.custom_free_zhenzheng_daan, null);
		TextView textView = (TextView) view
				.findViewById(R.id.custom_free_content);
		textView.setText(message);
		return view;
	}

	/**
	 * @description  显示多选题的一个选项
	 * */
	private View addMultipleSelect(int xuanXiang, String message,
			boolean isSelected) {
		View view = View.inflate(getContext(),
				R.layout.custom_free_select_item, null);
		TextView textViewXuanXiang = (TextView) view
				.findViewById(R.id.custom_free_order);
		textViewXuanXiang
				.setText(EXAM_ITEM_ORDER[xuanXiang >= EXAM_ITEM_ORDER.length ? EXAM_ITEM_ORDER.length - 1
						: xuanXiang]);

		TextView textViewMessage = (TextView) view
				.findViewById(R.id.custom_free_content);
		textViewMessage.setText(message);

		ImageView imageView = (ImageView) view
				.findViewById(R.id.custom_free_check);

		if (isSelected) {
			imageView.setBackgroundResource(R.drawable.checkbutton_selectd);
		} else {
			imageView.setBackgroundResource(R.drawable.checkbutton_unselectd);
		}

		return view;
	}
	
	/**
	 * @description  切换单选选项的选中图标
	 * */
	private void setSinglePicture(boolean isSelected, View view) {

		ImageView imageView = (ImageView) view
				.findViewById(R.id.custom_free_check);

		if (isSelected) {
			imageView.setBackgroundResource(R.drawable.radio_selected);
		} else {
			imageView.setBackgroundResource(R.drawable.radio_normal);
		}
	}

	/**
	 * @description  切换多选选项的选中图标
	 * */
	private void setMultiplePicture(boolean isSelected, View view) {
		ImageView imageView = (ImageView) view
				.findViewById(R.id.custom_free_check);

		if (isSelected) {
			imageView.setBackgroundResource(R.drawable.checkbutton_selectd);
		} else {
			imageView.setBackgroundResource(R.drawable.checkbutton_unselectd);
		}
	}

	private View addTitle(String message) {
		View view = View.inflate(getContext(), R.layout.custom_free_title, null);
		TextView textView = (TextView) view.findViewById(R.id.title);
		textView.setText(message);

		return view;
	}

	/**
	 * @description  显示试题类型
	 * */
	private View addTotalTitle(String message) {
		View view = View.inflate(getContext(), R.layout.custom_free_total_title,
				null);
		TextView textView = (TextView) view.findViewById(R.id.totaltitle);
		textView.setText(message);

		return view;
	}

	/**
	 * @description  显示上传作答的文件区域
	 * */
	private View addUpload(String fileName, boolean isDaan) {
		// The layout has two states: the select area W, which starts an upload, and the display
		// area D, which shows an uploaded name. onClick tells both apart from option rows by their
		// resource ids.
		View view = View.inflate(getContext(),
				R.layout.custom_free_upload_new, null);

		LinearLayout linearLayoutD = (LinearLayout) view
				.findViewById(R.id.free_btn_displayfile);
		RelativeLayout linearLayoutW = (RelativeLayout) view
				.findViewById(R.id.free_btn_selectfile);

		this.jinDuRecViewRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.jinDuRecView1);

		// Adds a new progress bar, sized from dimension resources, to the container that the
		// upload callbacks later show, hide and update.
		jinDuRecView = new JinDuRecView(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) getContext().getResources().getDimension(
						R.dimen.testpaperview_width),
				(int) getContext().getResources().getDimension(
						R.dimen.testpaperview_height));
		jinDuRecView.setLayoutParams(params);

		jinDuRecViewRelativeLayout.addView(jinDuRecView);

		// In review mode only the stored text is shown, and the delete icon is hidden; D gets no
		// listener here.
		if (isDaan) {
			linearLayoutW.setVisibility(View.GONE);

			TextView textViewName = (TextView) view
					.findViewById(R.id.free_tv_notice);
			textViewName.setText(fileName);

			ImageView imageViewDelete = (ImageView) view
					.findViewById(R.id.imageviewdelete);
			imageViewDelete.setVisibility(View.INVISIBLE);

		} else {
			// While answering, only the select area shows, and its click reaches onClick as
			// free_btn_selectfile.
			jinDuRecView.setVisibility(View.VISIBLE);
			linearLayoutD.setVisibility(View.GONE);
			linearLayoutW.setOnClickListener(this);
		}

		return view;
	}

	/**
	 * @description  上传成功后显示文件名，点击可删除已上传的文件
	 * */
	private View setDeleteUploadFile(View view, String fileName) {

		LinearLayout linearLayoutD = (LinearLayout) view
				.findViewById(R.id.free_btn_displayfile);
		RelativeLayout linearLayoutW = (RelativeLayout) view
				.findViewById(R.id.free_btn_selectfile);

		linearLayoutW.setVisibility(View.GONE);
		linearLayoutD.setVisibility(View.VISIBLE);

		TextView textViewName = (TextView) view
				.findViewById(R.id.free_tv_notice);
		textViewName.setText(fileName);

		// Makes the shown name clickable so that onClick can return the area to the select state.
		linearLayoutD.setOnClickListener(this);

		return view;
	}
	
	/**
	 * @description  恢复为选择上传文件的状态
	 * */
	private View setUploadFile(View view) {
		LinearLayout linearLayoutD = (LinearLayout) view
				.findViewById(R.id.free_btn_displayfile);
		RelativeLayout linearLayoutW = (RelativeLayout) view
				.findViewById(R.id.free_btn_selectfile);
		jinDuRecViewRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.jinDuRecView1);

		linearLayoutD.setVisibility(View.GONE);
		// INVISIBLE rather than GONE, so the container keeps its space.
		jinDuRecViewRelativeLayout.setVisibility(View.INVISIBLE);
		linearLayoutW.setVisibility(View.VISIBLE);
		linearLayoutW.setOnClickListener(this);
		return view;
	}

	/**
	 * @description 显示论述题编辑框的View
	 * */
	private View addDepiction(String message, boolean isEdite) {
		// When the flag is true (review mode), the box is disabled and cannot take focus. A null
		// or empty message leaves the box empty.
		View view = View
				.inflate(getContext(), R.layout.custom_free_depiction, null);
		EditText editText = (EditText) view
				.findViewById(R.id.free_exam_deciption_input);

		if (message != null && message.length() > 0) {
			editText.setText(message);
		}

		if (isEdite) {
			editText.setEnabled(false);
			editText.setFocusable(false);
		}

		return view;
	}

	
	/**
	 * @description 获取论述题输入的文字  
	 * */
	private String getLunShuJ(View view) {
		EditText editText = (EditText) view
				.findViewById(R.id.free_exam_deciption_input);
		return editText.getText().toString();
	}

	/**
	 * click event handler
	 * */
	@Override
	public void onClick(View v) {
		// Dispatches on the view id: the type constants set on option rows, or the upload areas'
		// resource ids.
		switch (v.getId()) {
		case EXAM_QUE_SINGLE_SELECT:
		case EXAM_QUE_JUDGE:
			int position1 = (Integer) v.getTag();

			// Single and judge rules, traced: first click on B flips daan1[1] to true and records
			// 1. A later click on D clears daan1[1] and flips daan1[3]. Another click on D keeps
			// it selected, so a choice can be changed but not cleared.
			if (position1 < this.listAllView.length) {
				if (this.prePosition != -1) {
					if (this.prePosition < this.listAllView.length) {
						// 再次点击上一次的选项时，保持为已选中
						if (this.prePosition == position1) {
							if (!this.daan1[position1]) {
								this.daan1[position1] = true;
								setSinglePicture(this.daan1[position1],
										this.listAllView[position1]);
							}
						} else {
							this.daan1[this.prePosition] = false;

							setSinglePicture(
									this.daan1[this.prePosition],
									this.listAllView[this.prePosition]);

							if (this.daan1[position1]) {
								this.daan1[position1] = false;
							} else {
								this.daan1[position1] = true;
							}

							setSinglePicture(this.daan1[position1],
									this.listAllView[position1]);

						}

						this.prePosition = position1;
					}
				} else {
					if (this.daan1[position1]) {
						this.daan1[position1] = false;
					} else {
						this.daan1[position1] = true;
					}

					this.prePosition = position1;

					setSinglePicture(this.daan1[position1],
							this.listAllView[position1]);

				}

			}

			break;

		case EXAM_QUE_MULTIPLE_SELECT:

			int position2 = (Integer) v.getTag();

			if (position2 < this.listAllView.length) {
				// Multiple choice toggles each option on its own and does not use prePosition.
				if (this.daan1[position2]) {
					this.daan1[position2] = false;
				} else {
					this.daan1[position2] = true;
				}

				setMultiplePicture(this.daan1[position2],
						this.listAllView[position2]);

			}
			break;

		case R.id.free_btn_displayfile:
			// Returns to the select state and clears daan2, so isDaTi becomes false and getDaan
			// returns null; no request is sent.
			setUploadFile(this.listAllView[0]);
			this.daan2 = null;
			break;

		case R.id.free_btn_selectfile:
			// The file choice happens outside this view; uploadExamFile is what sends the chosen
			// file.
			if (this.uploadCallBack != null) {
				this.uploadCallBack.upload(this.textPaperBean);
			}
			break;
		}

	}

	public void setUploadCallBack(UploadCallBack uploadCallBack) {
		this.uploadCallBack = uploadCallBack;
	}

	public TextPaperBean getTextPaperBean() {
		return textPaperBean;
	}

	/**
	 * @description  是否已作答
	 * */
	public boolean isDaTi() {
		// Answered means at least one flag is set, the trimmed text is non-empty, or daan2 is
		// non-null, depending on the type. Any other type gives false. In review mode an upload
		// with no answer holds the notice text, so it counts as answered.
		boolean flag = false;

		switch (this.type) {
		case EXAM_QUE_SINGLE_SELECT:
		case EXAM_QUE_JUDGE:
			int length1 = this.daan1.length;
			int count1 = 0;
			for (int i = 0; i < length1; i++) {
				if (this.daan1[i]) {
					count1++;
				}
			}
			if (count1 != 0) {
				flag = true;
			}

			break;
		case EXAM_QUE_MULTIPLE_SELECT:
			int length2 = this.daan1.length;
			int count2 = 0;
			for (int i = 0; i < length2; i++) {
				if (this.daan1[i]) {
					count2++;
				}
			}

			if (count2 != 0) {
				flag = true;
			}
			break;
		case EXAM_QUE_DEPICTION:
			if (getLunShuJ(this.listAllView[0]).toString().trim().length() != 0) {
				flag = true;
			}
			break;
		case EXAM_IN_QUE_JUDGE:
			if (getLunShuJ(this.listAllView[0]).toString().trim().length() != 0) {
				flag = true;
			}
			break;
		case EXAM_QUE_UPLOAD:
			if (this.daan2 != null) {
				flag = true;
			}
			break;
		}

		return flag;
	}

	/**
	 * get the answer
	 * 
	 * **/
	public Object getDaan() {
		// Returns null for an unhandled type or source, and for a choice question with nothing
		// selected, except the judge type.
		Object daan = null;

		switch (this.type) {
		case EXAM_QUE_SINGLE_SELECT: {
			int length1 = this.daan1.length;

			for (int i = 0; i < length1; i++) {
				// Uses the first set flag. Surveys get the parsed option id as an Integer, and
				// exams get the 1-based position; for example, index 2 gives 3.
				if (this.daan1[i]) {
					switch (this.shiTiType) {
					case SHITI_TYPE_TIAOCHA:
					case SHITI_TYPE_ZIYOUTIAOCHA:
						daan = Integer.parseInt(this.xuanXiangId[i]);
						break;
					case SHITI_TYPE_KAOSHILIEBIAO:
					case SHITI_TYPE_SHIPINGKAOSHI:
					case SHITI_TYPE_ZIYOUKAOSHI:
						daan = i + 1;
						break;
					}

					break;
				}
			}
		}
			break;
		case EXAM_QUE_MULTIPLE_SELECT: {
			int length2 = this.daan1.length;
			switch (this.shiTiType) {
			case SHITI_TYPE_TIAOCHA:
				// Survey encoding maps each 0-based index string to its option id; for example,
				// indices 0 and 2 with ids "11" and "13" give {"0":11,"2":13}. An option whose id
				// fails to parse is skipped.
				JSONObject obj1 = new JSONObject();
				daan = obj1;
				for (int i = 0; i < length2; i++) {
					if (this.daan1[i]) {
						try {
							obj1.put(i + "", Integer.parseInt(this.xuanXiangId[i]));
						} catch (NumberFormatException e) {
						} catch (JSONException e) {
						}
					}
				}

				break;
			case SHITI_TYPE_KAOSHILIEBIAO:
			case SHITI_TYPE_SHIPINGKAOSHI:
			case SHITI_TYPE_ZIYOUKAOSHI:
				// Exam encoding is an array of one-key objects, each mapping a 1-based position to
				// 1; for example, indices 0 and 2 give [{"1":1},{"3":1}].
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < length2; i++) {
					if (this.daan1[i]) {
						try {
							JSONObject obj = new JSONObject();
							obj.put((i + 1) + "", 1);
							jsonArray.put(obj);
						} catch (NumberFormatException e) {
						} catch (JSONException e) {
						}
					}
				}

				daan = jsonArray;

				break;

			case SHITI_TYPE_ZIYOUTIAOCHA:
				JSONObject obj1_ziyoutiaocha = new JSONObject();
				daan = obj1_ziyoutiaocha;
				for (int i = 0; i < length2; i++) {
					if (this.daan1[i]) {
						try {
							obj1_ziyoutiaocha.put(i + "", Integer.parseInt(this.xuanXiangId[i]));
						} catch (NumberFormatException e) {
						} catch (JSONException e) {
						}
					}
				}
				break;
			}
		}
			break;
		case EXAM_QUE_JUDGE:
			// 判断题：选中"对"为1，否则为2
			switch (this.shiTiType) {
			case SHITI_TYPE_TIAOCHA:
			case SHITI_TYPE_KAOSHILIEBIAO:
			case SHITI_TYPE_SHIPINGKAOSHI:
			case SHITI_TYPE_ZIYOUTIAOCHA:
			case SHITI_TYPE_ZIYOUKAOSHI:
				// An unanswered judge question also yields 2, so only isDaTi tells it apart from
				// choosing 错. Fewer than two flags give null.
				if (this.daan1.length >= 2) {
					daan = this.daan1[0] ? 1 : 2;
				}
			}
			break;
		case EXAM_QUE_DEPICTION: {
			// The raw text box content, not trimmed, unlike the check in isDaTi.
			daan = getLunShuJ(this.listAllView[0]).toString();
		}
			break;
		case EXAM_IN_QUE_JUDGE:
		{
			daan = getLunShuJ(this.listAllView[0]).toString();
		}
			break;
		case EXAM_QUE_UPLOAD:
			daan = this.daan2;
			break;
		}

		return daan;
	}

	/**
	 * Posting a File through RequestParams declares FileNotFoundException, which this method
	 * passes on to the caller.
	 */
	public void uploadExamFile(final Context context, final FileEntity fileEntity)
			throws FileNotFoundException {
		String path = fileEntity.getFilePath();
		
		String url = null;
		// The free-exam source has its own endpoint; every other source posts to EXAM_UPLOAD.
		if (shiTiType == SHITI_TYPE_ZIYOUKAOSHI) {
			url = Url.FUNCTION_COURSE_FREEDOM_EXAM_UPLOAD;
		} else if (shiTiType == SHITI_TYPE_KAOSHILIEBIAO) {
			url = Url.EXAM_UPLOAD;
		} else {
			url = Url.EXAM_UPLOAD;
		}
		
		File file=new File(path);
		// A missing or zero-length file sends nothing and only shows a toast.
		if(file.exists() && file.length() > 0){
			
			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			// Sends the stored "Uid" preference as uid and the file as the multipart field
			// "testfile".
			params.put("uid", Util.getstrPrefarence(context, "Uid",""));
			params.put("testfile", file);
			
			httpClient.post(url, params, new JsonHttpResponseHandler() {
	
				@Override
				public void onStart() {
					super.onStart();
					
					if(jinDuRecViewRelativeLayout != null){
						jinDuRecViewRelativeLayout.setVisibility(View.VISIBLE);
					}
				}
	
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					if(jinDuRecViewRelativeLayout != null){
						jinDuRecViewRelativeLayout.setVisibility(View.INVISIBLE);
					}
					ToastUtil.getInstance(context).showToast(context.getResources().getString(R.string.null_http_toast));
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}
	
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {						
						ExamEntity examEntity = FastJsonTool.getObject(response.toString(), ExamEntity.class);
						// Success needs a parsed entity whose status is "1" or "true"; anything
						// else hides the progress and reports an unsupported format.
						if(examEntity != null && (examEntity.getStatus().equals("1") || examEntity.getStatus().equals("true"))){
							// The shown name keeps its leading slash: the path "/sdcard/a/b.doc"
							// shows "/b.doc".
							setDeleteUploadFile(listAllView[0],fileEntity.getFilePath().substring(fileEntity.getFilePath().lastIndexOf("/")));
							// The free exam keeps attachid and the other sources keep msg; getDaan
							// later returns this value as the upload answer.
							if (shiTiType == SHITI_TYPE_ZIYOUKAOSHI) {
								daan2 = examEntity.getAttachid();
							} else if (shiTiType == SHITI_TYPE_KAOSHILIEBIAO) {
								daan2 = examEntity.getMsg();
							} else {
								daan2 = examEntity.getMsg();
							}
							ToastUtil.getInstance(context).showToast("上传成功!");
						}else{
							if(jinDuRecViewRelativeLayout != null){
								jinDuRecViewRelativeLayout.setVisibility(View.INVISIBLE);
							}
							ToastUtil.getInstance(context).showToast("文件格式不支持!");
						}
	
					super.onSuccess(statusCode, headers, response);
				}

				@Override
				public void onProgress(int bytesWritten, int totalSize) {
					super.onProgress(bytesWritten, totalSize);
					if(jinDuRecView!=null){
						// Percentage of bytes sent; for example, 512 of 2048 bytes sets level 25.
						jinDuRecView.setLevel((int)((bytesWritten*1.0/totalSize)*100));
					}
				}
				
			});
			
		}else{
			ToastUtil.getInstance(getContext()).showToast("文件不存在");
		}
	}
}
