/*
 * Builds a scoring sheet as a vertical stack of inflated rows: one header row, then one row per
 * entity in the given order, where entities marked as totals get a total row and the rest get
 * score rows chosen by the sheet type. For the self and group types, each score row has plus and
 * minus buttons that change its actual score by the entity's step, write the new value to both the
 * row text and the entity, and adjust the nearest total row found by walking back through the
 * list. The mine type shows read-only rows whose score is a percentage-weighted sum of teacher,
 * team and self scores. Entities keep a reference to their row view, which the click handlers use
 * to reach the displayed values.
 */
package com.elberio.cfeduplatform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.entity.RealdEntity;
import com.elberio.cfeduplatform.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 这个View专门是用来管理评分页面的
 */
public class OperatorView extends ViewGroup{
	
	/**
	 * Self and group both get editable rows with plus and minus buttons, while mine gets read-only
	 * weighted rows.
	 */
	public static final int Operator_Self = 1;
	public static final int Operator_Group = 2;
	public static final int Operator_Mine = 3;
	
	//整个viewgroup的宽度和高度，用来measure的时候计算出来
	private int totalWidth = 0;
	/**
	 * Recomputed in onMeasure as the sum of all children's measured heights.
	 */
	private int totalHeight = 0;
	
	//当前这个viewgroup到底是要管理个人评分、小组评分还是我的评分
	private int type = 0;
	
	//评分对象的集合
	private List<RealdEntity> list = new ArrayList<RealdEntity>();
	
	public OperatorView(Context context) {
		super(context);
	}

	public OperatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OperatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public OperatorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	/**
	 * 构造方法
	 * @param context 上下文对象
	 * @param eva 传入进来的评分对象集合
	 * @param type 传入的是谁的评分数据
	 */
	public OperatorView(Context context, List<RealdEntity> eva, int type) {
		super(context);
		// Fills the parent's width and wraps its content's height.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(params);
		
		// The list holds the same entity objects as eva, so an index into it equals the index into
		// eva; the child view index is one higher because the header row comes first.
		list.clear();
		list.addAll(eva);
		this.type = type;
		
		// An empty input adds no header and no rows, so the view measures zero height.
		if(eva.size() > 0){
			//第一步添加头部的标题栏
			View itemView = addTouTitle();
			this.addView(itemView);
			
			//开始循环addview
			int len = eva.size();
			for (int i = 0; i < len; i++) {
				RealdEntity evaEntity = eva.get(i);
				// A total entry opens a group, and the score rows after it up to the next total
				// belong to that group.
				if(evaEntity.isTotal()){
					itemView = addXiaoTitle(evaEntity);
				} else {
				    switch (this.type) {
				        case Operator_Self:
				        case Operator_Group:
				            itemView = addItemMessage(evaEntity, i);
				            break;
				        case Operator_Mine:
				            itemView = addItemMessage1(evaEntity);
				            break;
				        default:
				            break;
				    }
				}
				this.addView(itemView);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int countView = this.getChildCount();
		// Children are stacked top to bottom in add order, each spanning the full measured width
		// and its own measured height.
		int pointY = 0;
		for (int i = 0; i < countView; i++) {
			View curView = this.getChildAt(i);
			int ch = curView.getMeasuredHeight();
			int xl=0, xt=pointY, xr=xl+totalWidth, xb=xt+ch;
			pointY += ch;
			
			curView.layout(xl, xt, xr, xb); //layout
 		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is taken from the spec's size whatever its mode.
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		totalWidth = widthSize;
		// Children are measured with this view's own specs before their heights are summed.
		this.measureChildren(widthMeasureSpec, heightMeasureSpec);
		
		totalHeight = 0;
		int count = this.getChildCount();
		for (int i = 0; i < count; i++) {
			View childview = this.getChildAt(i);
			totalHeight += childview.getMeasuredHeight();
		}
		
		this.setMeasuredDimension(totalWidth, totalHeight); //设置最终的宽度和高度
	}

	/**
	 * 添加头部的标题栏
	 */
	private View addTouTitle() {
		
		View itemView = View.inflate(getContext(), R.layout.fragment_freefourse_operate_self_listview_item1, null);
		switch (type) {
		case Operator_Self:
			break;
		case Operator_Group:
			break;
		case Operator_Mine:
			// Only the mine sheet relabels the header's third column.
			TextView textView3 = (TextView) itemView.findViewById(R.id.textView3);
			textView3.setText("老师/学生/自评");
			break;
		}
		return itemView;
	}

	/**
	 * 添加总分栏
	 */
	private View addXiaoTitle(RealdEntity eva) {
		View itemView = View.inflate(getContext(), R.layout.fragment_freefourse_operate_self_listview_item2, null);
		TextView textView4 = (TextView) itemView.findViewById(R.id.textView4);
		TextView textView5 = (TextView) itemView.findViewById(R.id.textView5);
		TextView textView6 = (TextView) itemView.findViewById(R.id.textView6);
		
		switch(type){
			case Operator_Self:
			case Operator_Group:
				textView4.setText(eva.getNames());
				textView5.setText(dealOne(eva.getScore())+"");
				textView6.setText(dealOne(eva.getRealValue())+"");
				break;
			 case Operator_Mine:
			     
			     // A null or empty weight stays 0, but a non-numeric string makes Float.parseFloat
			     // throw.
			     float teacher = 0;
		         float oneself = 0;
		         float student = 0;
		         if(!"".equals(eva.getTeacher()) && eva.getTeacher() !=null)
		             teacher = Float.parseFloat(eva.getTeacher());
		         if(!"".equals(eva.getOneself()) && eva.getOneself() !=null)
		             oneself = Float.parseFloat(eva.getOneself());
		         if(!"".equals(eva.getStudent()) && eva.getStudent() !=null)
		             student = Float.parseFloat(eva.getStudent());
			     
			     
			     float teacherscore  = 0;
			     float selfscore = 0;
			     float teamrscore = 0;
			     float xscore = 0;
			     if(!"".equals(eva.getTeacherscore()) && eva.getTeacherscore() !=null)
			         teacherscore=Float.parseFloat(eva.getTeacherscore());
			     if(!"".equals(eva.getSelfscore()) && eva.getSelfscore() !=null)
			         selfscore=Float.parseFloat(eva.getSelfscore());
			     if(!"".equals(eva.getTeamrscore()) && eva.getTeamrscore() !=null)
			         teamrscore=Float.parseFloat(eva.getTeamrscore());
			     if(!"".equals(eva.getXscore()) && eva.getXscore() !=null)
			         xscore=Float.parseFloat(eva.getXscore());
			     // Each weight is a percentage: with weights 60/30/10 and scores 80/70/90 the
			     // result is 48 + 21 + 9, shown as 78.0.
			     float one = teacherscore * (teacher/100);
			     float two = teamrscore * (student/100);
			     float three = selfscore * (oneself/100);
			     float score = one + two + three;
			     
			     textView4.setText(eva.getNames());
			     textView5.setText(dealOne(score)+"");
			     // The raw scores are shown in teacher/team/self order, e.g. 80.0/70.0/90.0.
			     textView6.setText(teacherscore +"/"+teamrscore+"/"+selfscore);
				break;
		}
		
		//设置这个view
		eva.setView(itemView);
		return itemView;
	}

	/**
	 * 个人评分和小组评分页面的itemview
	 */
	private View addItemMessage(final RealdEntity evaEntity, final int position) {
		View itemView = View.inflate(getContext(), R.layout.fragment_freefourse_operate_self_listview_item3, null);
		ImageView freecourse_myscore_add = (ImageView) itemView.findViewById(R.id.freecourse_myscore_add);
		ImageView freecourse_myscore_subtract = (ImageView) itemView.findViewById(R.id.freecourse_myscore_subtract);
		
		TextView textView7 = (TextView) itemView.findViewById(R.id.textView7);
		TextView textView8 = (TextView) itemView.findViewById(R.id.textView8);
		TextView textView9 = (TextView) itemView.findViewById(R.id.textView9);
		
		textView7.setText(evaEntity.getNames());
		textView8.setText(dealOne(evaEntity.getScore())+"");
		textView9.setText(dealOne(evaEntity.getRealValue())+"");
		
		//加号的点击事件
		freecourse_myscore_add.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    //找到这个view里面textview9的显示
				TextView textView9 = (TextView)evaEntity.getView().findViewById(R.id.textView9);
				// The current value is read from the displayed text rather than the entity, and
				// text that fails to parse counts as 0.
				double len = 0;
				try {
					len = Double.parseDouble(textView9.getText().toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The cap is checked against the value the step would reach.
				if (dealOne(len + dealOne(evaEntity.getFallscore())) > dealOne(evaEntity.getScore())) {
					ToastUtil.getInstance(getContext()).showToast("评分不能超过"
							+ dealOne(evaEntity.getScore()) + "哦");
				} else {
					// Example: with a cap of 10 and a step of 0.5, a shown 9.5 becomes 10.0, while
					// a shown 9.8 would reach 10.3 and only show the toast.
					len += dealOne(evaEntity.getFallscore());
					textView9.setText(dealOne(len)+"");
					evaEntity.setRealValue(Float.parseFloat(textView9.getText()
									.toString()));
					
					//重新设置list，更改里面的实际值
					list.remove(position);
					list.add(position, evaEntity);
					
					//这个评分要影响总分的实际值
					int totalPosition = getTotalFenPosition(position);
					if(totalPosition != -1){
						//如果总分的位置比较没有问题的话
						RealdEntity totalEntity = list.get(totalPosition);
						//先更改界面
						TextView content1 = (TextView) totalEntity.getView().findViewById(R.id.textView6);
						// The group's shown total is parsed and moved by the same step, so it
						// follows the sum of its rows' changes.
						float d = Float.parseFloat(content1.getText().toString());
						d += dealOne(evaEntity.getFallscore());
						totalEntity.setRealValue(d);
						//再更改集合
						list.remove(totalPosition);
						list.add(totalPosition, totalEntity);
						
						content1.setText(totalEntity.getRealValue()+"");
					}
				}
			}
		});
		
		freecourse_myscore_subtract.setOnClickListener(new OnClickListener() {
			

			@Override
			public void onClick(View v) {
				//找到这个view里面textview9的显示
				TextView textView9 = (TextView)evaEntity.getView().findViewById(R.id.textView9);
				double len = 0;
				try {
					len = Double.parseDouble(textView9.getText().toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The floor is 0: with a step of 0.5, a shown 0.3 would give -0.2, so only the
				// toast appears.
				if (dealOne(len - dealOne(evaEntity.getFallscore())) < 0) {
					ToastUtil.getInstance(getContext())
							.showToast("已经是最低分数了!");
				} else {
					len -= dealOne(evaEntity.getFallscore());
					textView9.setText(dealOne(len)+"");
					evaEntity.setRealValue(Float.parseFloat(textView9.getText()
									.toString()));
					//重新设置list，更改里面的实际值
					list.remove(position);
					list.add(position, evaEntity);
					
					//这个评分要影响总分的实际值
					int totalPosition = getTotalFenPosition(position-1);
					if(totalPosition != -1){
						//如果总分的位置比较没有问题的话
						RealdEntity totalEntity = list.get(totalPosition);
						//先更改界面
						TextView content1 = (TextView) totalEntity.getView().findViewById(R.id.textView6);
						float d = Float.parseFloat(content1.getText().toString());
						d -= dealOne(evaEntity.getFallscore());
						totalEntity.setRealValue(d);
						//再更改集合
						list.remove(totalPosition);
						list.add(totalPosition, totalEntity);
						
						content1.setText(totalEntity.getRealValue()+"");
					}
				}
			}
		});
		
		//设置这个view
		itemView.setTag(position);
		evaEntity.setView(itemView);
		return itemView;
	}
	/**
	 * 我的评分页面的itemview
	 */
	private View addItemMessage1(final RealdEntity evaEntity) {
		// Uses the same weighting as the mine total row in addXiaoTitle.
		View itemView = View.inflate(getContext(), R.layout.fragment_freefourse_operate_self_listview_item4, null);
		
		TextView textView7 = (TextView) itemView.findViewById(R.id.textView7);
		TextView textView8 = (TextView) itemView.findViewById(R.id.textView8);
		TextView textView9 = (TextView) itemView.findViewById(R.id.textView9);
		
		float teacher = 0;
        float oneself = 0;
        float student = 0;
        if(!"".equals(evaEntity.getTeacher()) && evaEntity.getTeacher() !=null)
            teacher = Float.parseFloat(evaEntity.getTeacher());
        if(!"".equals(evaEntity.getOneself()) && evaEntity.getOneself() !=null)
            oneself = Float.parseFloat(evaEntity.getOneself());
        if(!"".equals(evaEntity.getStudent()) && evaEntity.getStudent() !=null)
            student = Float.parseFloat(evaEntity.getStudent());
        
        
        
        
        float teacherscore  = 0;
        float selfscore = 0;
        float teamrscore = 0;
        float xscore = 0;
        if(!"".equals(evaEntity.getTeacherscore()) && evaEntity.getTeacherscore() !=null)
            teacherscore=Float.parseFloat(evaEntity.getTeacherscore());
        if(!"".equals(evaEntity.getSelfscore()) && evaEntity.getSelfscore() !=null)
            selfscore=Float.parseFloat(evaEntity.getSelfscore());
        if(!"".equals(evaEntity.getTeamrscore()) && evaEntity.getTeamrscore() !=null)
            teamrscore=Float.parseFloat(evaEntity.getTeamrscore());
        if(!"".equals(evaEntity.getXscore()) && evaEntity.getXscore() !=null)
            xscore=Float.parseFloat(evaEntity.getXscore());
        float one = teacherscore * (teacher/100);
        float two = teamrscore * (student/100);
        float three = selfscore * (oneself/100);
        float score = one + two + three;
        
        textView7.setText(evaEntity.getNames());
        textView8.setText(dealOne(score)+"");
        textView9.setText(teacherscore +"/"+teamrscore+"/"+selfscore);
		
		//设置这个view
		evaEntity.setView(itemView);
		return itemView;
	}
	
	/**
	 * 获取到这个小组开头的总分标题的位置,根据当前这个itemview的位置往前查找，没有找到返回-1
	 */
	private int getTotalFenPosition(int position){
		// Returns the nearest index at or before position whose entity is a total, or -1 when none
		// exists or position is negative.
		int result = -1;
		
		for (int i = position; i >= 0; i--) {
			RealdEntity entity = list.get(i);
			if(entity.isTotal()){
				result = i;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * 保留一位小数
	 */
	private double dealOne(double f){
		// Truncates toward zero instead of rounding: 7.99 gives 7.9 and -0.35 gives -0.3. The
		// 0.001 keeps a sum stored just below a tenth on it, so 0.7 + 0.1 gives 0.8. Values
		// whose tenths exceed the int range saturate at Integer.MAX_VALUE.
		return ((int)((f * 10 + 0.001)))/10.0d;
	}
	/**
	 * 讲字符串转换成一位double
	 */
	private double dealOne(String s){
		// Null or non-numeric input gives 0 after the stack trace is printed, then it is truncated
		// toward zero to one decimal.
		double value = 0;
		try {
			value = Double.parseDouble(s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ((int)((value*10)))/10.0d;
	}
	
	/**
	 * 获取到现在这个评分的复杂集合
	 */
	public List<RealdEntity> getScores(){
		// Returns the internal list itself, so callers see the actual values the buttons have
		// changed.
		return list;
	}
}
