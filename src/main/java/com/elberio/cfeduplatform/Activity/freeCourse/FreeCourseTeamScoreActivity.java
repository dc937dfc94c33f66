/*
 * Runs a group-scoring screen where the user picks one scoring item, sets its score and submits it
 * for the chosen students. onCreate starts a background load through AppContext.getTeamAcoreList,
 * and onPostExecute fills gradeArrayList, the ordered rows behind MyScoreAdapter. Tapping a row
 * stores its position in prePosition and its entity in realdEntityed, and sets maxScore and
 * fallscore from that entity. The edit field, the plus and minus buttons and the text watcher then
 * write the value back through setFenShuItem, which also recomputes the row's group total.
 * Students come back from FreeCourseChooseStudentActivity through onActivityResult, and
 * submitScore builds one JSON object per student; postScore sends them only after the confirmation
 * dialog.
 */
package com.elberio.cfeduplatform.Activity.freeCourse;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.elberio.cfeduplatform.entity.RealdresultEntity;
import com.elberio.cfeduplatform.entity.SimpleEntity;
import com.elberio.cfeduplatform.entity.UserEntity;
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
 * 小组评分
 */
public class FreeCourseTeamScoreActivity extends FreeCourseBaseActivity
		implements View.OnClickListener {
	/**
	 * Header bar views: the back area, the title and the action text, which becomes the submit
	 * button and is hidden once existing results are loaded.
	 */
	private RelativeLayout freeTopBack;
	private TextView freeTopTitle;
	private TextView freeTopButtn;

	private ListView scorelist;// 列表
	private Button choosestudent;// 选择学生
	private TextView choosedStudentText;// 已选择学生姓名
	/**
	 * Bound to the view whose id ends in firstlevel; it is hidden when the loaded list already
	 * carries results.
	 */
	private LinearLayout twoLevelLayout;// 一级结构布局
	/**
	 * Bound to the view whose id ends in twolevel; it is shown when results already exist, and
	 * submitScore checks whether it is shown to decide where the score comes from.
	 */
	private RelativeLayout firstLevelLayout;
	private TextView weightText;// 扣分显示
	private MyScoreAdapter adapter;// 评分显示
	private ImageView addscore, subtractscore;// 成绩加减，减小分
	private EditText realscore;// 成绩填写字段

	/**
	 * Set in initData before any background task runs; both network tasks call into it from their
	 * worker threads.
	 */
	private static AppContext appContextp;// 全局应用程序Context
	// 数据
	private CourseEntity_New firstData;// 第一次Activity传递过来的值实体类
	private FreeCourseEntity thirdData;// 第三次Activity传递过来的值实体类

	/**
	 * Rows backing the adapter, in server order, with each total row followed by its child rows;
	 * prePosition and the total lookups index into it.
	 */
	ArrayList<RealdEntity> gradeArrayList = new ArrayList<RealdEntity>();// 保存所有的实体类
	List<List<RealdresultEntity>> allRealdlist = new ArrayList<List<RealdresultEntity>>();// 成绩信息对于人
	List<UserEntity> userEntitys = new ArrayList<UserEntity>();// 用户信息对应人
	List<RealdEntity> realdEntitys = new ArrayList<RealdEntity>();// 项目信息
	ArrayList<UserEntity> selectedUesrs = new ArrayList<UserEntity>();// 对应用户信息
	/**
	 * Item currently being scored; it stays null until a non-total, unscored row is tapped, and
	 * submitScore refuses to build anything while it is null.
	 */
	RealdEntity realdEntityed;// 指定分数项目
	/**
	 * Step used by the plus and minus buttons, parsed from the selected item's fallscore; it is 0
	 * until an item is selected.
	 */
	float fallscore = 0F;// 叠加扣分数
	/**
	 * Upper bound for the edit field, parsed from the selected item's score; the text watcher
	 * clamps typed values to it.
	 */
	float maxScore = 0F;// 最大分数
	Integer oneself;// 是否自评参数
	/**
	 * Set when the first loaded row already has a resscore; after that, row taps only reset
	 * prePosition.
	 */
	private boolean isPingFenGuo = false;// 是否已评分

	/**
	 * Index of the highlighted row in gradeArrayList, or -1 when no row is selected.
	 */
	private int prePosition = -1;// 一级界面点击的位置

	// 加减时的进度
	int seekbarProgress;

	// what 为 100 时提示设置网络
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This handler is passed into the AppContext network calls below; a message with what
			// 100 leads to Util.setNetworkMethod.
			if (msg.what == 100) {
				Util.setNetworkMethod(FreeCourseTeamScoreActivity.this);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPortraitScreen();
		setTranslucentStatus();
		setContentView(R.layout.activity_freecourseteamscpre);
		// initView must run before initData, because initData writes into header views that
		// initView binds.
		initView();
		initData();
		// 获取上一界面传递的数据
		Bundle bundle = getIntent().getExtras();
		// Each extra may be missing on its own; both are null-checked below and fall back to an
		// empty id.
		thirdData = (FreeCourseEntity) bundle.getSerializable("FC_DATA");
		firstData = (CourseEntity_New) bundle.getSerializable("CC_DATA");
		String chapterid = "";
		if (thirdData != null)
			chapterid = thirdData.getId();
		String pid = "";
		if (firstData != null)
			pid = firstData.getPlanid() + "";
		// Requests page "1" with isReadDb false and isRefresh true; the last argument 0 becomes
		// msg.what, which routes the result to the list-filling branch of onPostExecute.
		initDataOnLine(chapterid, Util.getstrPrefarence(this, "Uid", ""),
				Util.getstrPrefarence(this, "jid", ""), pid, "1", false, true,
				0);
		// Listeners are attached while the load is still running, so until onPostExecute fills
		// gradeArrayList the list has no rows to tap.
		initOnClick();
	}

	/** 初始化视图 */
	private void initView() {
		freeTopBack = (RelativeLayout) findViewById(R.id.comm_relativelayout);
		freeTopTitle = (TextView) findViewById(R.id.hand_textView1_text);
		freeTopButtn = (TextView) findViewById(R.id.hand_textView1_action);
		scorelist = (ListView) findViewById(R.id.freecourse_teamscore_listView);
		choosestudent = (Button) findViewById(R.id.freecourse_teamscore_choosestudent);
		choosedStudentText = (TextView) findViewById(R.id.freecourse_teamscore_choosename);
		// Lets a long list of selected student names scroll inside the text view.
		choosedStudentText.setMovementMethod(ScrollingMovementMethod
				.getInstance());
		twoLevelLayout = (LinearLayout) findViewById(R.id.freecourse_teamscore_firstlevel);
		firstLevelLayout = (RelativeLayout) findViewById(R.id.freecourse_teamscore_twolevel);
		weightText = (TextView) findViewById(R.id.freecourse_teamscore_weight);
		// The adapter starts empty and receives gradeArrayList in onPostExecute.
		adapter = new MyScoreAdapter(FreeCourseTeamScoreActivity.this);
		scorelist.setAdapter(adapter);
		scorelist.requestFocus();

		addscore = (ImageView) findViewById(R.id.freecourse_teamscore_add);
		subtractscore = (ImageView) findViewById(R.id.freecourse_teamscore_subtract);

		realscore = (EditText) findViewById(R.id.freecourse_teamscore_realscore);
		realscore.setSelection(realscore.getText().toString().length()); // 将光标追踪到内容的最后
		realscore.addTextChangedListener(new TextWatcher() {

			// Every setText below re-enters this method with the new text, so the nested pass
			// applies the remaining checks; each pass ends by pushing the current text into the
			// selected row.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String number = s.toString();
				if (number != null && !"".equals(number)) {
					// 去掉整数开头多余的0
					if (number.length() > 1 && number.startsWith("0")
							&& !number.contains(".")) {
						realscore.setText(number.substring(1, number.length()));
					}

					float sc;
					try {
						sc = Float.parseFloat(s.toString());
					} catch (NumberFormatException e) {
						// Unparsable input is replaced by "0", which keeps Float.parseFloat in the
						// button handlers and in setFenShuItem from failing on this field.
						realscore.setText("0");
						return;
					}
					// Clamps to the selected item's maximum, e.g. with maxScore 10 a typed "12"
					// becomes "10.0"; the re-entered pass then parses 10.0, which is not above the
					// limit, and leaves it.
					if (sc > maxScore || sc > maxScore) {
						realscore.setText(maxScore + "");
					}
				} else {
					// An emptied field becomes "0" for the same reason as the unparsable case.
					realscore.setText("0");
				}

				realscore.setSelection(realscore.getText().toString().length()); // 将光标追踪到内容的最后

				// Writes the value into the highlighted row and refreshes the total row of its
				// group.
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

	/** 初始化数据 */
	private void initData() {
		// Stores the application context in the static field used by both background tasks.
		appContextp = (AppContext) getApplicationContext();
		freeTopTitle.setText("小组评分");
		freeTopButtn.setText("提交");
	}

	/** 初始化点击事件监听 */
	private void initOnClick() {
		freeTopBack.setOnClickListener(this);
		freeTopButtn.setOnClickListener(this);
		choosestudent.setOnClickListener(this);// 选择学生
		addscore.setOnClickListener(this);
		subtractscore.setOnClickListener(this);
		/** listview 的点击事件 */
		scorelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A list that already holds results is read-only; taps only clear the selection
				// index.
				if (isPingFenGuo) {
					prePosition = -1;
				} else {
					RealdEntity tapped = gradeArrayList.get(position);
					// Total rows cannot be scored directly: tapping one clears any highlight and
					// the selection.
					if (tapped.isTotal()) {
						if (prePosition != -1) {
							RealdEntity e = gradeArrayList.get(prePosition);
							e.setXuanZhong(false);
							e.getView().setBackgroundColor(Color.WHITE);
						}
						realdEntityed = null;
						prePosition = -1;
					} else {
						// Only rows without an existing result, and with a non-empty fallscore to
						// parse, become selectable. For score "10" and fallscore "0.5", maxScore
						// becomes 10 and each button press moves the value by 0.5.
						if (tapped.getResscore() == null
								|| tapped.getResscore().length() == 0) {
							if (!"".equals(tapped.getFallscore())) {
								maxScore = Float.parseFloat(tapped
										.getScore());
								realdEntityed = tapped;
								if (prePosition != -1) {
									// 之前已经选中
									RealdEntity e = gradeArrayList
											.get(prePosition);
									e.setXuanZhong(false);
									e.getView().setBackgroundColor(
											Color.WHITE);

									// The previous row is reset to white before the new one turns
									// red, so at most one row is highlighted.
									realdEntityed.setXuanZhong(true);
									realdEntityed.getView()
											.setBackgroundColor(Color.RED);
								} else {
									realdEntityed.setXuanZhong(true);
									realdEntityed.getView()
											.setBackgroundColor(Color.RED);
								}

								// Kept so that setFenShuItem can find the row and a later tap can
								// reset its background.
								prePosition = position;

								fallscore = Float.parseFloat(realdEntityed
										.getFallscore());
								// Setting the text fires the watcher, which writes the value back
								// into this row and recomputes its total.
								realscore.setText("" + realdEntityed.getRealValue());
								weightText.setText("扣分  : " + fallscore + "*");
							}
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
			finish();
			break;
		case R.id.hand_textView1_action:
			submitScore();
			break;
		case R.id.freecourse_teamscore_choosestudent:
			setChooseStudent();
			break;
		// Adds one step only while the value is below maxScore. With a max of 10 and a step of 3,
		// a value of 9 becomes 12, and the watcher then clamps it to 10.0.
		case R.id.freecourse_teamscore_add:
			String nowscore = realscore.getText().toString().trim();
			Float sc = Float.parseFloat(nowscore);
			if (!(sc == maxScore) && !(sc > maxScore)) {
				sc = sc + fallscore;
				realscore.setText("" + sc);
			}
			// 将光标定位到最后
			realscore.setSelection(realscore.getText().toString().length());
			break;
		// Subtracts one step only when the value is non-zero, at least one step and not above
		// maxScore, so it never drops below 0; with a step of 0.5, a value of 0.3 stays unchanged.
		case R.id.freecourse_teamscore_subtract:
			String newscore = realscore.getText().toString().trim();
			float n = Float.parseFloat(newscore);
			if (!(n == 0 || n == 0.0)) {
				if (!(n < fallscore) && !(n > maxScore)) {
					n = n - fallscore;
					realscore.setText(n + "");
					// 将光标定位到最后
					realscore.setSelection(realscore.getText().toString().length());
				}
			}
			break;
		}
	}

	/* ================================== 三、数据获取区 ====================================== */

	/** 在线获取评分数据 */
	private void initDataOnLine(final String chapterid, final String uid,
			final String jid, final String pid, final String pageNo,
			final boolean isReadDb, final boolean isRefresh, final int statce) {
		new AsyncTask<Void, Void, Message>() {

			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				try {
					// Runs off the main thread; the handler lets the network layer post the
					// settings prompt back to the UI thread.
					ProjectGrade projectGrade = appContextp.getTeamAcoreList(
							appContextp, chapterid, uid, jid, pid, pageNo,
							isReadDb, isRefresh, handler);
					if (projectGrade != null) {
						// 获取项目信息
						String reald = projectGrade.getReald();
						realdEntitys = FastJsonTool.getObjects(reald,
								RealdEntity.class);
						// 获取 weight 信息
						String weight = projectGrade.getWeight();
						// An empty or missing weight string is skipped, and a non-numeric oneself
						// value leaves the field unchanged.
						if (weight != null && !"".equals(weight)) {
							WeightEntity weightEntitys = FastJsonTool
									.getObject(weight, WeightEntity.class);
							if (weightEntitys != null) {
								try {
									oneself = Integer.parseInt(weightEntitys
											.getOneself());
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
						}
						// 获取分数信息
						String realdresult = projectGrade.getRealdresult();
						// realdresult is a JSON object keyed by item id, each key holding an array
						// of entries. For every item, an entry with types "2" copies its score
						// into realdscore; e.g. {"12":[{"types":"2","score":"8"}]} gives item 12 a
						// realdscore of "8".
						if (!"".equals(realdresult)
								&& (realdEntitys != null)
								&& !"".equals(realdresult) && realdresult != null) {
							JSONObject objectJson = new JSONObject(realdresult);
							int realdsize = realdEntitys.size();
							for (int i = 0; i < realdsize; i++) {
								RealdEntity entity = realdEntitys.get(i);
								if (entity != null) {
									String id = entity.getId();
									JSONArray realdresultArray = objectJson
											.optJSONArray(id);

									if (realdresultArray != null) {
										int length = realdresultArray.length();
										for (int j = 0; j < length; j++) {
											JSONObject object = (JSONObject) realdresultArray
													.get(j);
											String types = object
													.getString("types");
											if ("2".equals(types)) {
												entity.setRealdscore(object
														.getString("score")
														+ "");
											}
										}
									}
								}
							}
						}

						// 获取用户信息
						String user = projectGrade.getUser();
						userEntitys = FastJsonTool.getObjects(user,
								UserEntity.class);
					}
					// When projectGrade is null, obj still carries the previous realdEntitys list,
					// which starts out empty.
					msg.what = statce;
					msg.obj = realdEntitys;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				} catch (JSONException e) {
					// After a JSON error, msg keeps its default what of 0 and a null obj, so
					// onPostExecute enters the list branch but its null check skips it.
					e.printStackTrace();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(Message msg) {
				super.onPostExecute(msg);
				switch (msg.what) {
				case -1:
					if (msg.obj instanceof AppException) {
						((AppException) msg.obj).makeToast(appContextp);
					}
					break;
				case 0:
					@SuppressWarnings("unchecked")
					ArrayList<RealdEntity> resultlist = (ArrayList<RealdEntity>) msg.obj;
					// gradeArrayList is null once onDestroy has run, so a load that finishes after
					// the screen is gone updates nothing.
					if (gradeArrayList != null && resultlist != null) {
						gradeArrayList.clear();
						gradeArrayList.addAll(resultlist);
						int len = gradeArrayList.size();
						// The first row alone decides whether the whole list is treated as already
						// scored, which switches the layouts and hides the submit action.
						if (len > 0) {
							RealdEntity entity = gradeArrayList.get(0);
							if (entity.getResscore() != null
									&& entity.getResscore().length() != 0) {
								isPingFenGuo = true;
								firstLevelLayout.setVisibility(View.VISIBLE);
								twoLevelLayout.setVisibility(View.GONE);
								freeTopButtn.setVisibility(View.GONE);
							}
						}

						// A pid of 0 marks a total row. realValue comes from resscore in scored
						// mode and from score otherwise, so an untouched item starts at its full
						// score.
						for (int i = 0; i < len; i++) {
							RealdEntity entity = gradeArrayList.get(i);
							if (isPingFenGuo) {
								// In scored mode, parse failures are caught row by row, while in
								// unscored mode a non-numeric pid or score propagates out of
								// onPostExecute.
								try {
									if (Integer.parseInt(entity.getPid()) == 0) {
										entity.setTotal(true);
										entity.setRealValue(Float
												.parseFloat(entity.getResscore()));
									} else {
										entity.setTotal(false);
										entity.setRealValue(Float
												.parseFloat(entity.getResscore()));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

							} else {
								if (Integer.parseInt(entity.getPid()) == 0) {
									entity.setTotal(true);
									entity.setRealValue(Float.parseFloat(entity.getScore()));
								} else {
									entity.setTotal(false);
									entity.setRealValue(Float.parseFloat(entity.getScore()));
								}
							}
						}

						adapter.data(gradeArrayList);
						scorelist.setAdapter(adapter);
					}
					break;
				}
			}

		}.execute();
	}

	/* ==================================四、 提示弹出框==================================== */

	public void showLoging(Context context, final JSONArray jsonarray) {
		// Nothing is posted unless the user confirms; cancelling leaves the screen as it is.
		PublicDialog dialog = new PublicDialog(this,
				"成绩一旦提交无法修改，请确认是否提交成绩", "确定", "取消", false,
				2);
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
	 * 自己 提交成绩
	 * 
	 * @param jsonarray
	 */
	public void postScore(final JSONArray jsonarray) {
		new AsyncTask<Void, Void, Message>() {
			@Override
			protected Message doInBackground(Void... arg0) {
				Message msg = new Message();
				SimpleEntity entity = null;
				try {
					entity = appContextp.submitScore(appContextp,
							jsonarray.toString(), true, true, handler);

				} catch (AppException e) {
					e.printStackTrace();
				}
				// what is always 0 here; a failed call shows up as a null entity, which
				// onPostExecute reports as a submission failure.
				msg.what = 0;
				msg.obj = entity;
				return msg;
			}

			@Override
			protected void onPostExecute(Message result) {
				super.onPostExecute(result);

				SimpleEntity entity = (SimpleEntity) result.obj;
				if (entity == null) {
					ToastUtil.getInstance(FreeCourseTeamScoreActivity.this)
							.showToast("数据提交失败！");
					return;
				}
				// Success is a status of "1" or the server's success message text, and the screen
				// then closes; a message saying the item already has a score gets its own
				// duplicate-scoring toast.
				if ("1".equals(entity.getStatus())
						|| entity.getMessage().contains("评分插入成功！")) {
					Toast.makeText(getApplicationContext(), "数据提交成功！",
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					if (entity.getMessage().contains("本实操已经有评分！")) {
						ToastUtil.getInstance(FreeCourseTeamScoreActivity.this)
								.showToast("已打分过，请勿重复打分！");
					} else {
						ToastUtil.getInstance(FreeCourseTeamScoreActivity.this)
								.showToast("数据提交失败！");
					}
				}

			}

		}.execute();
	}

	/** 成绩保存 */
	public JSONArray submitScore() {
		JSONArray jsonarray = new JSONArray();
		String score = "";
		// When the results layout is visible, the score is seekbarProgress taken as a percentage
		// of maxScore, e.g. 80 with maxScore 10 gives 8.0; otherwise the edit field's text is
		// sent.
		if (firstLevelLayout.isShown()) {// 评分果界面
			float f = seekbarProgress;
			float s = maxScore * (f / 100);
			score = s + "";
		} else {
			score = realscore.getText().toString().trim();
		}

		if (realdEntityed == null) {
			ToastUtil.getInstance(this).showToast("请选择要打分的项目");
		} else {
			String rid = realdEntityed.getId();
			String pid = "";
			if (firstData != null) {
				pid = firstData.getPlanid() + "";
			}
			// Builds one object per selected student, all sharing the same item id, score and plan
			// id, with uid2 set to the current user's stored Uid and types "2".
			if (selectedUesrs != null && selectedUesrs.size() != 0) {
				int size = selectedUesrs.size();
				for (int i = 0; i < size; i++) {
					JSONObject object = new JSONObject();
					try {
						object.put("rid", rid);
						object.put("uid", selectedUesrs.get(i).getUid());
						object.put("uid2", Util.getstrPrefarence(this, "Uid", ""));
						object.put("score", score);
						object.put("pid", pid);
						// 2：小组评分
						object.put("types", "2");
						jsonarray.put(object);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				// The array is only posted if the dialog is confirmed; the returned array is
				// ignored by onClick.
				showLoging(this, jsonarray);
			} else {
				ToastUtil.getInstance(this).showToast("请选择学生");
			}
		}
		return jsonarray;
	}

	/** 跳转到选择学生界面 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void setChooseStudent() {
		Intent intent = new Intent(FreeCourseTeamScoreActivity.this,
				FreeCourseChooseStudentActivity.class);
		Bundle bundle = new Bundle();
		ArrayList bundlelist = new ArrayList();
		// The whole user list is wrapped as the single element of a parcelable list, mirroring how
		// onActivityResult unwraps the selection.
		bundlelist.add(userEntitys);
		bundle.putParcelableArrayList("userlist", bundlelist);
		bundle.putString("chapterid", thirdData != null ? thirdData.getId() : "");
		bundle.putString("pid", firstData != null ? firstData.getPlanid() + "" : "");
		intent.putExtras(bundle);
		startActivityForResult(intent, 8);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Matches on resultCode 8 rather than requestCode; the selection is reset to an empty list
		// before the returned one is read.
		if (resultCode == 8) {// 选择的人员
			String studentname = "";
			Bundle bundle = data.getExtras();
			selectedUesrs = new ArrayList<UserEntity>();
			ArrayList list = bundle.getParcelableArrayList("selectedUesrs");
			if (list != null) {
				int listsize = list.size();
				for (int i = 0; i < listsize; i++) {
					// Each element replaces the previous one, so the last wrapped list becomes the
					// selection.
					selectedUesrs = (ArrayList<UserEntity>) list.get(i);
				}
				int selectedsize = selectedUesrs.size();
				for (int i = 0; i < selectedsize; i++) {
					studentname += selectedUesrs.get(i).getRename() + " ,";
				}
				if ("".equals(studentname)) {
					choosedStudentText.setText("姓名");
				} else {
					// Names are joined with " ," and only the final comma is cut, so "A ,B ,"
					// becomes "A ,B " with its trailing space kept.
					studentname = studentname.substring(0,
							studentname.length() - 1);
					choosedStudentText.setText(studentname);
				}

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// The lists are cleared and nulled so that background results arriving later are skipped
		// by the null checks.
		super.onDestroy();
		if (gradeArrayList != null) {
			gradeArrayList.clear();
			gradeArrayList = null;
		}
		if (allRealdlist != null) {
			allRealdlist.clear();
			allRealdlist = null;
		}
		if (userEntitys != null) {
			userEntitys.clear();
			userEntitys = null;
		}
		if (realdEntitys != null) {
			realdEntitys.clear();
			realdEntitys = null;
		}
		if (selectedUesrs != null) {
			selectedUesrs.clear();
			selectedUesrs = null;
		}

		ToastUtil.getInstance(this).cancelToast();
	}

	/** 设置评分果条目信息 */
	private void setFenShuItem(String message) {
		// Does nothing without a selected row; the row's stored view is updated directly instead
		// of through the adapter.
		if (prePosition != -1) {
			RealdEntity realdEntityed = gradeArrayList.get(prePosition);
			View view = realdEntityed.getView();
			TextView content = (TextView) view
					.findViewById(R.id.item_freesourseoperate_score);
			content.setText(message);

			realdEntityed.setRealValue(Float.parseFloat(message));

			// For rows [T, A=3, B=4, T2, C], editing B to 5 finds T at index 0 and sets its value
			// to 3+5=8.
			int totalPosition = getTotalFenPosition(prePosition);
			if (totalPosition != -1) {
				// 获取之前的总分位置
				RealdEntity realdEntityed1 = gradeArrayList.get(totalPosition);
				View view1 = realdEntityed1.getView();
				TextView content1 = (TextView) view1
						.findViewById(R.id.item_freesourseoperate_score);

				// 获取总分值
				float totalFenShu = getTotalFenShu(totalPosition);
				realdEntityed1.setRealValue(totalFenShu);
				content1.setText(realdEntityed1.getRealValue() + "");
			}
		}
	}

	/** 获取总分 */
	private float getTotalFenShu(int position) {
		int len = gradeArrayList.size();
		float total = 0f;
		// Sums the realValue of the rows that follow a total until the next total row or the end
		// of the list.
		for (int i = position + 1; i < len; i++) {
			RealdEntity r = gradeArrayList.get(i);
			if (!r.isTotal()) {
				total += r.getRealValue();
			} else {
				// 遇到下一个总分项目则跳出
				break;
			}
		}
		return total;
	}

	/** 获取之前的总分，索引 */
	private int getTotalFenPosition(int position) {
		// Scans backward starting at the given row itself, returning -1 when no total row lies at
		// or above it.
		for (int i = position; i >= 0; i--) {
			RealdEntity r = gradeArrayList.get(i);
			if (r.isTotal()) {
				return i;
			}
		}
		return -1;
	}

}
