/*
 * Loads the score items for one chapter and plan, lets the user choose one item row, set its value
 * by typing or with step buttons, and then submits every row's value as a JSON array after a
 * confirmation dialog. onCreate reads two serializable extras and starts a background fetch. Its
 * result fills gradeArrayList, which the list adapter, the item click handler, the text watcher
 * and the submit code all share, together with prePosition, maxScore and fallscore. Each edit of
 * the text field writes the value into the selected row and recomputes the total row of its
 * section. If the first loaded row already has a resscore, the screen switches to a read-only
 * mode.
 */
package com.elberio.cfeduplatform.Activity.freeCourse;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.adapter.MyScoreAdapter;
import com.elberio.cfeduplatform.entity.CourseEntity_New;
import com.elberio.cfeduplatform.entity.ProjectGrade;
import com.elberio.cfeduplatform.entity.RealdEntity;
import com.elberio.cfeduplatform.entity.SimpleEntity;
import com.elberio.cfeduplatform.entity.WeightEntity;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseEntity;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.PublicDialog;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的评分界面
 * 
 */
public class FreeCourseMyScoreActivity extends FreeCourseBaseActivity implements View.OnClickListener{
	/** 评分项目列表adapter */
	MyScoreAdapter adapter;
	private RelativeLayout freeTopBack;
	private TextView freeTopTitle;
	private TextView freeTopButtn;
	private ListView scorelist;
	private AppContext appContextp;	//上下文对象
    private LinearLayout twoLevelLayout;
	private RelativeLayout firstLevelLayout;
	private TextView weightText;			//扣分值
	//网络获取的评分项目集合
	ArrayList<RealdEntity> gradeArrayList = new ArrayList<RealdEntity>();
	private EditText realscore;				//评分值
	private  ImageView addscore;			//+
	private ImageView subtractscore;		//-
	/**
	 * Step used by the + and - buttons. It is taken from the selected row's fallscore.
	 */
	float fallscore = 0;				//要扣掉的分值	
	/**
	 * Upper limit used by the text watcher and the + button. It stays 0 until a row is selected.
	 */
	float maxScore = 0;					//允许的最大值
	private CourseEntity_New firstData;			//一级数据页面传过来的对象
	private FreeCourseEntity thirdData;			//评分页面传过来的对象
	RealdEntity realdEntityed;			//中间网络获得过来的评分项目单个对象
	WeightEntity weightEntitys;			//扣分值对象
	Integer oneself; 					//自评
	
	/**
	 * Set in the load callback when the first row already carries a resscore. While true, item
	 * clicks only clear the selection.
	 */
	private boolean isPingFenGuo = false; //判断是否已评分过
	/**
	 * Index into gradeArrayList of the row being edited, or -1 when none is selected.
	 * setFenShuItem and both step buttons do nothing useful without it.
	 */
	private int prePosition = -1; 		//保存上次点击的列表
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPortraitScreen();
		setTranslucentStatus();
		setContentView(R.layout.activity_freecoursemyscore);
		initView();
		initData();
		//获取一级二级的点击的项目对象
		Bundle bundle = getIntent().getExtras();
		thirdData =(FreeCourseEntity) bundle.getSerializable("FC_DATA");
		firstData =(CourseEntity_New)bundle.getSerializable("CC_DATA");
		// Empty strings are sent in place of ids whose extra is absent.
		String chapterid="";
		if(thirdData!=null){
			chapterid = thirdData.getId();
		}
		String pid = "";
		if(firstData!=null){
			pid = firstData.getPlanid()+"";
		}
		// With pageNo "1", isReadDb false, isRefresh true and statce 0, the result goes to the
		// case 0 branch of the load callback, which fills the list.
		initDataOnLine(chapterid, 
			       Util.getstrPrefarence(FreeCourseMyScoreActivity.this, "Uid", ""), 
			       Util.getstrPrefarence(FreeCourseMyScoreActivity.this, "jid", ""),
			       pid, "1",false,true, 0);
		initOnClick();
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		freeTopBack = (RelativeLayout)findViewById(R.id.comm_relativelayout);
		freeTopTitle = (TextView)findViewById(R.id.hand_textView1_text);
		freeTopButtn = (TextView)findViewById(R.id.hand_textView1_action);
		scorelist = (ListView)findViewById(R.id.free_courseoperate_scorelistView);

        twoLevelLayout = (LinearLayout)findViewById(R.id.freecourse_myscore_firstlevel);
        firstLevelLayout = (RelativeLayout)findViewById(R.id.freecourse_myscore_twolevel);

		weightText = (TextView)findViewById(R.id.freecourse_myscore_weight);
		//初始化评分项目adapter
		adapter = new MyScoreAdapter(FreeCourseMyScoreActivity.this);
		scorelist.setAdapter(adapter);
		//+和-
		addscore = (ImageView)findViewById(R.id.freecourse_myscore_add);
		subtractscore = (ImageView)findViewById(R.id.freecourse_myscore_subtract);
		//评分EditText
		realscore = (EditText)findViewById(R.id.freecourse_myscore_realscore);
		// Keeps the cursor at the end of the text.
		realscore.setSelection(realscore.getText().toString().length());

		realscore.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Normalises the typed text before it reaches the selected row. Each setText here
				// re-enters this method with the new text, so the nested call finishes the
				// handling. The outer call then passes the final text on.
				String number = s.toString();
				// 不允许以0开始，且不能超过最大值
				if (number != null && !"".equals(number)) {
					  // Strips one leading zero from whole numbers, for example "05" becomes "5".
					  // "0.5" is kept because it contains a point.
					  if (number.length() > 1 && number.startsWith("0")
								&& !number.contains(".")) {
						  realscore.setText(number.substring(1,number.length()));
					    }
					  float sc;
					  try {
						  // Text such as "." that does not parse as a float is replaced by "0".
						  sc = Float.parseFloat(s.toString());
					  } catch (NumberFormatException e) {
						  realscore.setText("0");
						  return;
					  }
					    // Clamps to the limit, for example with maxScore 10 the input "12" becomes
					    // "10.0" and a toast is shown.
					    if(sc>maxScore || sc > maxScore){
					    	realscore.setText(maxScore+"");
							ToastUtil.getInstance(FreeCourseMyScoreActivity.this).showToast("评分不能超过"+maxScore+"哦");
					    }
				}else{
					realscore.setText("0");
				}
				// After any rewrite, the cursor moves to the end and the current text, not the
				// typed text, is stored into the row.
				realscore.setSelection(realscore.getText().toString().length());
				setFenShuItem(realscore.getText().toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
	        public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 把评分值显示在显示项里面
	 * @param message
	 */
	private void setFenShuItem(String message){
		// Does nothing without a selection. Otherwise it writes the value into the view held by
		// the selected entity and into its realValue, then recomputes the total row that the
		// selected row belongs to.
		if(prePosition!=-1){
			RealdEntity realdEntityed = gradeArrayList.get(prePosition);
			View view = realdEntityed.getView();
			TextView content = (TextView)view.findViewById(R.id.item_freesourseoperate_score);
		    content.setText(message);
		    realdEntityed.setRealValue(Float.parseFloat(message));
		    // -1 means no total row precedes the selection, so no total is updated.
		    int totalPosition = getTotalFenPosition(prePosition);
		    if(totalPosition!=-1){ //找到了所属的总分项，更新总分
		    	RealdEntity realdEntityed2 = gradeArrayList.get(totalPosition);
				View view2 = realdEntityed2.getView();
				TextView content2 = (TextView)view2.findViewById(R.id.item_freesourseoperate_score);
				realdEntityed2.setRealValue(getTotalFenShu(totalPosition));
				content2.setText(realdEntityed2.getRealValue()+"");
		    }
		}
	}
	/**
	 * 计算总分
	 * @param position
	 * @return
	 */
	private float getTotalFenShu(int position){
		// Sums realValue over the rows after position, stopping at the next total row or at the
		// end of the list. For rows [T, a=3, b=2, T2, c=5], position 0 gives 5.
		int len = gradeArrayList.size();
		float total = 0;
		for(int i = position+1 ; i < len; i++){
			if(gradeArrayList.get(i).isTotal()){
				break; //到了下一段的总分，停止累加
			}
			total = total + gradeArrayList.get(i).getRealValue();
		}
		return total;
	}
	/**
	 * 遍历往前寻找到选中分数所在总分的位置
	 * @return
	 */
	private int getTotalFenPosition(int position){
		// Walks backward from position, inclusive, to the nearest total row. For the rows above,
		// position 2 gives 0. When index 0 is reached without finding a total row, the result is
		// -1.
		int len = position;
		for(int i = position ; i >=0; i--){
			if(gradeArrayList.get(i).isTotal()){
				len = i;
				break;
			}
			if(i==0 && !gradeArrayList.get(i).isTotal()){
				len = -1;
				break;
			}
		}
		return len;
	}
	/**
	 * 初始化需要的数据
	 */
	private void initData() {		
		// Must run before initDataOnLine, because both background tasks call through appContextp.
		appContextp = (AppContext) getApplicationContext();
		freeTopTitle.setText("我的评分");
		freeTopButtn.setText("提交");
	}

	/**
	 * 注册点击事件
	 */
	private void initOnClick() {
		freeTopBack.setOnClickListener(this);
		freeTopButtn.setOnClickListener(this);
		addscore.setOnClickListener(this);
		subtractscore.setOnClickListener(this);
		scorelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// In read-only mode no row can be selected.
				if(isPingFenGuo){
					prePosition = -1;
				}else{
					realdEntityed = gradeArrayList.get(position);
					// Total rows are derived from their section and cannot be edited. Tapping one
					// clears the highlight of the current row and drops the selection.
					if(realdEntityed.isTotal()){
						if(prePosition !=-1){
							RealdEntity e =gradeArrayList.get(prePosition);
							e.setXuanZhong(false);
							e.getView().setBackgroundColor(Color.WHITE);
						}
						prePosition = -1;
						return;
					}
					// maxScore is set from the row's score only when the row is selected.
					if(realdEntityed.getResscore()== null || realdEntityed.getResscore().length() == 0){
						if(!"".equals(realdEntityed.getFallscore())){
							// The row's full score becomes the limit. In the editable mode it is
							// also the row's starting value.
							maxScore = Float.parseFloat(realdEntityed.getScore());//取到最大值
							// 之前的勾选去掉，显示现在的勾选
							if(prePosition !=-1){
								RealdEntity e =gradeArrayList.get(prePosition);
								e.setXuanZhong(false);
								e.getView().setBackgroundColor(Color.WHITE);
								realdEntityed.setXuanZhong(true);
								realdEntityed.getView().setBackgroundColor(Color.RED);
							}else{
								realdEntityed.setXuanZhong(true);
								realdEntityed.getView().setBackgroundColor(Color.RED);
							}
							// prePosition must change before the setText below, because that call
							// triggers the watcher, which writes into the row at prePosition. In
							// the other order, the previous row would receive the new row's value.
							prePosition = position;
							fallscore = Float.parseFloat(realdEntityed.getFallscore());
							// Goes through the watcher, so the value is clamped and written back
							// to this row.
							realscore.setText(""+realdEntityed.getRealValue());
							weightText.setText("扣分  : "+fallscore +"*");
						}
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_relativelayout:
			FreeCourseMyScoreActivity.this.finish();
			break;
		/**
		 * 提交成绩
		 */
		case R.id.hand_textView1_action:
			submitScore();
			break;
		/**
		 * 加多少分
		 */
		case R.id.freecourse_myscore_add:
		{
			
			// Both step buttons need a selected row.
			if(prePosition == -1){
				ToastUtil.getInstance(FreeCourseMyScoreActivity.this).showToast("请先选择打分项目");
				return;
			}
			String nowscore = realscore.getText().toString().trim();
			float sc = Float.parseFloat(nowscore);
			// Adds one step only while below the limit. An overshoot is clamped by the watcher,
			// for example max 10, step 3 and value 9 give 12, which becomes "10.0".
			if(sc != maxScore && !(sc > maxScore)){
				sc = sc + fallscore;
	            realscore.setText(sc+"");
			}
            realscore.setSelection(realscore.getText().toString().length());
			
		}
		
			break;
		/**
		 * 减少多少分
		 */
		case R.id.freecourse_myscore_subtract:
		{
			if(prePosition == -1){
				ToastUtil.getInstance(FreeCourseMyScoreActivity.this).showToast("请先选择打分项目");
				return;
			}
			String newscore = realscore.getText().toString().trim();
			
			float n = Float.parseFloat(newscore);
			// Does nothing when the value is zero or smaller than one step, so the result never
			// drops below zero. For example, step 2 and value 1.5 are left as they are.
			if(n == 0|| n==0 || n < fallscore){
				return;
			}
			if(n>maxScore || n >maxScore){
				return;
			}
			
			// The new text goes through the watcher, which updates the row and its section total.
			n = n - fallscore;
            realscore.setText(n+"");
            realscore.setSelection(realscore.getText().toString().length());
		}
			break;
		default:
			break;
		}
	}
	/**
	 * Builds one object per row, total rows included, with the row id, the "Uid" preference in
	 * both uid fields, the value as a string, the plan id and types "3". The same types value is
	 * matched when earlier results are merged on load. Nothing is sent until the dialog is
	 * confirmed.
	 */
	public JSONArray submitScore(){
		int len = gradeArrayList.size();
		JSONArray jsonarray = new JSONArray();
		for(int i = 0 ; i <len ; i++){
			RealdEntity realdEntity = gradeArrayList.get(i);
			String rid = realdEntity.getId();
			String pid="";
			if(firstData!=null){
				pid = firstData.getPlanid()+"";
			}
		    JSONObject object = new JSONObject();
		    try {
				object.put("rid", rid);
				object.put("uid",Util.getstrPrefarence(FreeCourseMyScoreActivity.this, "Uid", ""));
                object.put("uid2",Util.getstrPrefarence(FreeCourseMyScoreActivity.this, "Uid", ""));
				object.put("score",realdEntity.getRealValue()+"");
				object.put("pid",pid);
				object.put("types","3");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		    jsonarray.put(object);
		}
		showLoging(this, jsonarray);
		return jsonarray;
	}
	
	 /**
     * 提交成绩前的确认弹框
     * 
     * @param context
     * @param jsonarray
     *            要提交的成绩
     */
    public void showLoging(Context context,final JSONArray jsonarray) {
		// Confirming posts the array. Cancelling leaves everything unchanged and sends nothing.
		PublicDialog dialog = new PublicDialog(FreeCourseMyScoreActivity.this, 
				"成绩一旦提交无法修改，请确认是否提交成绩", "确定", "取消",false,2);
		dialog.showDialog(new PublicDialog.DialogCallBack1() {
			@Override
			public void confirm() {
				 postScore(jsonarray);
			}
			@Override
			public void cancle() {
			}
		});
    }
	/**
	 * Submits in the background and reacts on the UI thread. An AppException leaves the entity
	 * null, which shows the failure toast.
	 */
	public void postScore(final JSONArray jsonarray){
		
		new AsyncTask<Void, Void, Message>(){
			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				SimpleEntity entity = null;
				try {
					entity = appContextp.submitScore(appContextp,jsonarray.toString(),true, true,baseHandler);
				} catch (AppException e) {
					e.printStackTrace();
				}
				msg.what = 0;
				msg.obj = entity;
				return msg;
			}
			
			@Override
			protected void onPostExecute(Message result) {
				super.onPostExecute(result);
				SimpleEntity entity = (SimpleEntity) result.obj;
				if(entity == null){
					ToastUtil.getInstance(FreeCourseMyScoreActivity.this).showToast("数据提交失败！");
					return;
				}
				// Success is status "1" or a message containing the insert-success text. The
				// activity then closes.
				if("1".equals(entity.getStatus())||entity.getMessage().contains("评分插入成功！")){
					Toast.makeText(getApplicationContext(), "数据提交成功！", Toast.LENGTH_SHORT).show();
					FreeCourseMyScoreActivity.this.finish();
					return;
				}
				// The server's "already scored" message gets its own toast. Every other reply
				// counts as a failure.
				if(entity.getMessage().contains("本实操已经有评分！")){
					ToastUtil.getInstance(FreeCourseMyScoreActivity.this).showToast("已打分过，请勿重复打分！");
					return;
				}else{
					ToastUtil.getInstance(FreeCourseMyScoreActivity.this).showToast("数据提交失败！");
					return;
				}

			}			
		}.execute();
	}
	
	/**
	 * 根据传递过来的对象获取网络数据
	 * @param chapterid：第三级的id
	 * @param uid：用户的id
	 * @param jid：课程的id
	 * @param pid：第一级的id
	 * @param isReadDb：是否从数据库
	 * @param isRefresh："布尔变量"
	 * @param statce
	 */
	private void initDataOnLine(final String chapterid,final String uid,final String jid,final String pid,final String pageNo,final boolean isReadDb,final boolean isRefresh,final int statce) {
		// Fetches a ProjectGrade holding three JSON strings: the item list, the weights, and
		// earlier results keyed by item id. For each item, the entries with types "3" in its
		// result array set its realdscore.
		new AsyncTask<Void, Void, Message>() {
			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				List<RealdEntity> realdEntitys = new ArrayList<RealdEntity>();
				try {
					ProjectGrade projectGrade = appContextp.getTeamAcoreList(appContextp,chapterid,uid,jid,pid,pageNo,
							isReadDb, isRefresh, baseHandler);
					if(projectGrade!=null){
						String reald = projectGrade.getReald();
						realdEntitys = FastJsonTool.getObjects(reald,	RealdEntity.class);
						
						String weight = projectGrade.getWeight();
						weightEntitys = FastJsonTool.getObject(weight, WeightEntity.class);
						if(weightEntitys!=null){
							try {
								// An unparsable oneself value leaves the field unchanged, so arg2
								// falls back to 0 while it is still null.
								oneself = Integer.parseInt(weightEntitys.getOneself());
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
						String realdresult = projectGrade.getRealdresult();
						// The merge is skipped when there are no earlier results or no items.
						if("".equals(realdresult)||realdEntitys==null){
							
						}else{
							if(!("".equals(realdresult)) && !(realdresult == null)){
							   JSONObject objectJson = new JSONObject(realdresult);
							   //获取到所有的评分项目，去遍历
							   int realsize = realdEntitys.size();
							   for(int i = 0 ; i < realsize; i++){
								   RealdEntity entity = realdEntitys.get(i);
								   if(entity!=null){
									   String id = entity.getId();
									   // optJSONArray gives null for ids without results, so those
									   // items are skipped.
									   JSONArray  realdresultArray = objectJson.optJSONArray(id);
									   if(realdresultArray!=null){
										   int length = realdresultArray.length();
										   for(int j = 0 ; j < length; j ++){
											   JSONObject object = (JSONObject) realdresultArray.get(j);
											   String types = object.getString("types");
											   if("3".equals(types)){
												   entity.setRealdscore(object.getString("score")+"");
											   }
										   }
									   }
								   }
							   }
							}
						
						}
					}
					// statce selects the callback branch. From onCreate it is 0, which fills the
					// list.
					msg.what = statce;
					msg.obj = realdEntitys;
					msg.arg2 = oneself != null ? oneself : 0; //自评多少分
				} catch (AppException e) {
					e.printStackTrace();
					// -1 routes to the toast branch of the callback.
					msg.what = -1;
					msg.obj = e;
				} catch (JSONException e) {
					// A JSONException keeps the items parsed so far, and onPostExecute shows
					// them with a message.
					e.printStackTrace();
					msg.what = statce;
					msg.obj = realdEntitys;
					msg.arg1 = -1;
				}
				return msg;
			}
			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Message msg) {
				super.onPostExecute(msg);
				// onDestroy sets the list to null, so a result that arrives after the screen is
				// gone is dropped here.
				if (gradeArrayList == null) {
					return;
				}
				// Any obj that is not an ArrayList, such as an exception, is treated as no rows.
				ArrayList<RealdEntity> resultlist= msg.obj instanceof ArrayList ? (ArrayList<RealdEntity>) msg.obj : null;
				switch (msg.what) {
				case -1:
					if (msg.obj instanceof AppException) {
						((AppException) msg.obj).makeToast(appContextp);
					}
					break;
				case 0:
					gradeArrayList.clear();
					if(resultlist != null){
						gradeArrayList.addAll(resultlist);
					}
					int len = gradeArrayList.size();
					if(len>0){
						RealdEntity entity = gradeArrayList.get(0);
						// The read-only mode is decided from the first row alone. It shows
						// firstLevelLayout and hides twoLevelLayout and the submit button.
						if(entity.getResscore() != null && entity.getResscore().length() != 0 ) {
							isPingFenGuo = true;
							firstLevelLayout.setVisibility(View.VISIBLE);
							twoLevelLayout.setVisibility(View.GONE);
							freeTopButtn.setVisibility(View.GONE);
						}
					}
					// A pid of 0 marks a total row, for example pid "0" with score "20" gives a
					// total whose realValue is 20. realValue starts from resscore in read-only
					// mode and from score otherwise.
					for(int i = 0 ; i < len ; i++){
                        RealdEntity entity = gradeArrayList.get(i);
						if(isPingFenGuo){
							try{
							   if(Integer.parseInt(entity.getPid()) == 0){//代表总分
									entity.setTotal(true);
									entity.setRealValue(Float.parseFloat(entity.getResscore()));
									
								}else{
									entity.setTotal(false);
									entity.setRealValue(Float.parseFloat(entity.getResscore()));
								}
							}catch(Exception e){
								e.printStackTrace();
							}
						}else{
							if(Integer.parseInt(entity.getPid()) == 0){//代表总分
								entity.setTotal(true);
								entity.setRealValue(Float.parseFloat(entity.getScore()));
								
							}else{
								entity.setTotal(false);
								entity.setRealValue(Float.parseFloat(entity.getScore()));
							}
						}
					}
					// Passes the list to the adapter and sets the adapter again so the rows are
					// redrawn.
					adapter.data(gradeArrayList);
					scorelist.setAdapter(adapter);
					// arg1 -1 comes from the JSONException path, where the parsed rows are still
					// shown.
					if (msg.arg1 == -1) {
						ToastUtil.getInstance(FreeCourseMyScoreActivity.this).showToast("评分数据解析失败！");
					}
					break;
				default:
					break;
				}
			}
		}.execute();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting the list to null is what the load callback checks before it touches the views.
		if (gradeArrayList != null) {
			gradeArrayList.clear();
			gradeArrayList = null;
		}
		ToastUtil.getInstance(FreeCourseMyScoreActivity.this).cancelToast();
	}
}
