/*
 * Shows one practical-operation chapter: an introduction view plus three bottom tabs (self
 * scoring, group scoring and the user's own grade), each swapped into the same container. The
 * three serializable extras read in onCreate go to every tab fragment as FC_DATA, SC_DATA and
 * CC_DATA. The int position records which tab is showing, and it decides what the commit button
 * and back navigation do. Scores from the self or group fragment become a JSON array, are
 * confirmed in a dialog and are posted on a background task; a successful post closes the screen.
 * Students to score in the group tab are picked on a separate screen and kept in selectedUesrs
 * between picks.
 */
package com.elberio.cfeduplatform.Activity.freeCourse.operate;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseBaseActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseChooseStudentActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseMyGradeActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseMyScoreActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseTeamScoreActivity;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.entity.CourseEntity_New;
import com.elberio.cfeduplatform.entity.RealdEntity;
import com.elberio.cfeduplatform.entity.SimpleEntity;
import com.elberio.cfeduplatform.entity.UserEntity;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseEntity;
import com.elberio.cfeduplatform.util.PublicDialog;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for the back area, the three tabs, the commit button and the
 * student picker, and the long-click listener for the three tabs only.
 */
public class FreeCourseOperateActivity extends FreeCourseBaseActivity implements
		View.OnClickListener, View.OnLongClickListener {

	private TextView freeTopTitle;
	private RelativeLayout freeTopBack;
	// 底部
	private LinearLayout bottomMyScore;
	private LinearLayout bottomTeamScore;
	private LinearLayout bottomMyGrade;
	private ImageView imageViewSelf, imageViewGroep, imageViewMine;
	
	/**
	 * thirdData is the chapter whose id, title and description this screen uses; secondData is
	 * only forwarded to the tab fragments; firstData supplies the plan id and course id.
	 */
	private FreeCourseEntity secondData;
	private FreeCourseEntity thirdData;
	private CourseEntity_New firstData;

	/**
	 * Each fragment is created on the first visit to its tab; later visits pass the same instance
	 * to replace.
	 */
	private FreeCourseOperateIntroduceFragment introduceFragment;
	private FreeCourseOperateSelfFragment selfFragment;
	private FreeCourseOperateGroupFragment groupFragement;
	private FreeCourseOperateMineFragment mineFragment;
	private RelativeLayout action_commit;

	/**
	 * 0 = introduction, 1 = self scoring, 2 = group scoring, 3 = my grade; set by the tab methods
	 * and reset to 0 by back.
	 */
	private int position = 0;
	private TextView textViewSelf, textViewGroep, textViewMine,select_stude;

	/**
	 * Assigned in initDate, so it is null until initDate has run.
	 */
	private AppContext appContextp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setPortraitScreen();
		this.setTranslucentStatus();
		setContentView(R.layout.activity_freecourseoperate);

		// firstData and thirdData are dereferenced a few lines below, so callers must supply both
		// extras.
		final Bundle bundle = getIntent().getExtras();
		firstData = (CourseEntity_New) bundle.getSerializable("firstData");
		secondData = (FreeCourseEntity) bundle.getSerializable("secondData");
		thirdData = (FreeCourseEntity) bundle.getSerializable("thirdData");

		initView();
		// initDate must run before getFreeStartTime because it assigns appContextp, which is
		// passed there along with the chapter id, the plan id through strF and the course id as a
		// string.
		initDate(thirdData);
		
		getFreeStartTime(appContextp, thirdData.getId(), strF(firstData.getPlanid()), firstData.getCourseid()+"");
		initOnClick();
	}

	private void initView() {
		freeTopTitle = (TextView) findViewById(R.id.hand_textView1_text);
		freeTopTitle.setVisibility(View.VISIBLE);
		freeTopBack = (RelativeLayout) findViewById(R.id.comm_relativelayout);

		bottomMyScore = (LinearLayout) findViewById(R.id.freecourse_bottom_myscorelayout);
		bottomTeamScore = (LinearLayout) findViewById(R.id.freecourse_bottom_teamscorelayout);
		bottomMyGrade = (LinearLayout) findViewById(R.id.freecourse_bottommy_gradelayout);
		imageViewSelf = (ImageView) findViewById(R.id.freecourse_bottom_myscoreImage);
		imageViewGroep = (ImageView) findViewById(R.id.freecourse_bottom_teamscoreImage);
		imageViewMine = (ImageView) findViewById(R.id.freecourse_bottom_mygradeImage);
		action_commit = (RelativeLayout)findViewById(R.id.action_commit);
		select_stude=(TextView)findViewById(R.id.select_stude);


		textViewSelf = (TextView) findViewById(R.id.free_course_bottombar_myscore);
		textViewGroep = (TextView) findViewById(R.id.free_course_bottombar_teamscore);
		textViewMine = (TextView) findViewById(R.id.free_course_bottombar_mygrade);

	}

	/**
	 * Sets the title from the chapter and shows its description text in the introduction fragment
	 * under the key message. It hides the commit button and the student picker, because neither
	 * applies on the introduction view.
	 */
	private void initDate(FreeCourseEntity entity) {
		appContextp = (AppContext) getApplicationContext();
		freeTopTitle.setText(entity.getCdetailtitle());
		if (introduceFragment == null) {
			introduceFragment = new FreeCourseOperateIntroduceFragment();
			Bundle bundle = new Bundle();
			bundle.putString("message", entity.getBewrite());
			introduceFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.message, introduceFragment).commit();
		}
		action_commit.setVisibility(
				View.INVISIBLE);
		select_stude.setVisibility(View.INVISIBLE);
	}

	private void initOnClick() {
		freeTopBack.setOnClickListener(this);
		bottomMyScore.setOnClickListener(this);
		bottomTeamScore.setOnClickListener(this);
		bottomMyGrade.setOnClickListener(this);
		bottomMyScore.setOnLongClickListener(this);
		bottomTeamScore.setOnLongClickListener(this);
		bottomMyGrade.setOnLongClickListener(this);
		action_commit.setOnClickListener(this);
		select_stude.setOnClickListener(this);
	}

	/**
	 * On the introduction view this closes the screen; on any tab it returns to the introduction,
	 * restoring unselected icons and text colours, hiding the commit button and picker, and
	 * putting back the chapter title.
	 */
	private void back() {
		if (position == 0) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("TIME_LOG_ID", getStudyLogId());
			intent.putExtras(bundle);
			// The caller receives result code 2006 with the study log id from the base class under
			// TIME_LOG_ID.
			setResult(2006, intent);
			finish();
		} else {
			position = 0;
			if (introduceFragment == null) {
				introduceFragment = new FreeCourseOperateIntroduceFragment();
				Bundle bundle = new Bundle();
				bundle.putString("message", thirdData.getBewrite());
				introduceFragment.setArguments(bundle);
			}
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.message, introduceFragment).commit();
			imageViewSelf.setBackgroundResource(R.drawable.icon_myscore);
			imageViewGroep.setBackgroundResource(R.drawable.icon_teamscored);
			imageViewMine.setBackgroundResource(R.drawable.icon_mygraded);
			textViewSelf.setTextColor(getResources().getColor(
					R.color.daohanglan_text_color));
			textViewGroep.setTextColor(getResources().getColor(
					R.color.daohanglan_text_color));
			textViewMine.setTextColor(getResources().getColor(
					R.color.daohanglan_text_color));
			action_commit.setVisibility(
					View.INVISIBLE);
			select_stude.setVisibility(View.INVISIBLE);
			freeTopTitle.setText(thirdData.getCdetailtitle());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_relativelayout:
			back();
			break;
		case R.id.freecourse_bottom_myscorelayout:
			setBottomMyScore();
			break;
		case R.id.freecourse_bottom_teamscorelayout:
			setBottomTeamScore();
			break;
		case R.id.freecourse_bottommy_gradelayout:
			setBottomMyGrade();
			break;
		case R.id.select_stude:
			// The picker works only on the group tab, and only once the group fragment reports
			// isLoading as true; taps in any other state are ignored.
			if(position==2&&groupFragement!=null&&groupFragement.isLoading()){
				setChooseStudent(groupFragement.getUserEntitys());
			}
			break;
		case R.id.action_commit:
			// Commit does nothing on positions 0 and 3; 1 and 2 read the current scores from the
			// matching fragment, and the submit methods then open the confirmation dialog.
			switch (position) {
			//我的评分 自我评分 小组评分
			case 0:
				break;
			case 1:
				List<RealdEntity> entitys = selfFragment.getScores();
				submitSelfScore(entitys);
				break;
			case 2:
				List<RealdEntity> entity = groupFragement.getScores();
				submitTeamScore(entity);
				break;
			case 3:
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A long press on a bottom tab opens the same function on a screen of its own, with this
	 * chapter (FC_DATA) and its course (CC_DATA).
	 */
	@Override
	public boolean onLongClick(View v) {
		Class<?> cls = v == bottomMyScore ? FreeCourseMyScoreActivity.class
				: v == bottomTeamScore ? FreeCourseTeamScoreActivity.class : FreeCourseMyGradeActivity.class;
		startActivity(new Intent(this, cls).putExtra("FC_DATA", thirdData).putExtra("CC_DATA", firstData));
		return true;
	}

	/**
	 * Kept across picker round trips and read by submitTeamScore as the students to score;
	 * replaced in onActivityResult.
	 */
	ArrayList<UserEntity> selectedUesrs = new ArrayList<UserEntity>();// 已选学生

	/**
	 * Opens the student chooser with request code 8, sending the chapter id, the plan id and the
	 * current selection so earlier picks can be shown.
	 */
	private void setChooseStudent(List<UserEntity> list){
		Intent intent = new Intent(FreeCourseOperateActivity.this,FreeCourseChooseStudentActivity.class);
		Bundle bundle = new Bundle();
		// The selection travels as the single element of an outer list under userlist;
		// onActivityResult unwraps the reply the same way.
		ArrayList bundlelist = new ArrayList();
		bundlelist.add(selectedUesrs);
		bundle.putParcelableArrayList("userlist", bundlelist);
		bundle.putString("chapterid", thirdData.getId());
		bundle.putString("pid", strF(firstData.getPlanid()));
		intent.putExtras(bundle);
		startActivityForResult(intent, 8);
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// Only a reply to request code 8 that also carries result code 8 updates the selection;
		// other results leave it unchanged.
		if(arg0 == 8 && arg1 == 8){
			Bundle data = arg2.getExtras();
			// Element 0 of the returned selectedUesrs list is the list of checked users; if it is
			// null, the previous selection is kept.
			@SuppressWarnings("unchecked")
			ArrayList<UserEntity> checkedEntity = (ArrayList<UserEntity>) data.
			getParcelableArrayList("selectedUesrs").get(0);
			if(checkedEntity != null){
				selectedUesrs.clear();
				selectedUesrs.addAll(checkedEntity);
			}
		}
	}

	/**
	 * Switches to self scoring (position 1), shows the commit button, hides the student picker and
	 * highlights this tab's icon and text.
	 */
	private void setBottomMyScore() {
		action_commit.setVisibility(
				View.VISIBLE);
		position = 1;
		if (selfFragment == null) {
			selfFragment = new FreeCourseOperateSelfFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("FC_DATA", thirdData);
			bundle.putSerializable("SC_DATA", secondData);
			bundle.putSerializable("CC_DATA", firstData);
			selfFragment.setArguments(bundle);
		}
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.message, selfFragment).commit();
		imageViewSelf.setBackgroundResource(R.drawable.icon_myscored);
		imageViewGroep.setBackgroundResource(R.drawable.icon_teamscored);
		imageViewMine.setBackgroundResource(R.drawable.icon_mygraded);
		textViewSelf.setTextColor(getResources().getColor(
				R.color.operator_null));
		textViewGroep.setTextColor(getResources().getColor(
				R.color.daohanglan_text_color));
		textViewMine.setTextColor(getResources().getColor(
				R.color.daohanglan_text_color));
		action_commit.setVisibility(
				View.VISIBLE);
		select_stude.setVisibility(View.INVISIBLE);
		freeTopTitle.setText("自我评分");
	}

	/**
	 * Switches to group scoring (position 2); unlike the other tabs it shows the student picker as
	 * well as the commit button.
	 */
	private void setBottomTeamScore() {
		action_commit.setVisibility(
				View.VISIBLE);
		position = 2;
		if (groupFragement == null) {
			groupFragement = new FreeCourseOperateGroupFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("FC_DATA", thirdData);
			bundle.putSerializable("SC_DATA", secondData);
			bundle.putSerializable("CC_DATA", firstData);
			groupFragement.setArguments(bundle);
		}
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.message, groupFragement).commit();
		imageViewGroep.setBackgroundResource(R.drawable.icon_teamscore);
		imageViewSelf.setBackgroundResource(R.drawable.icon_myscore);
		imageViewMine.setBackgroundResource(R.drawable.icon_mygraded);
		textViewGroep.setTextColor(getResources().getColor(
				R.color.operator_null));
		textViewSelf.setTextColor(getResources().getColor(
				R.color.daohanglan_text_color));
		textViewMine.setTextColor(getResources().getColor(
				R.color.daohanglan_text_color));
		action_commit.setVisibility(
				View.VISIBLE);
		select_stude.setVisibility(View.VISIBLE);
		freeTopTitle.setText("小组评分");
	}

	/**
	 * Switches to the grade view (position 3); the commit button is GONE because there is nothing
	 * to submit here.
	 */
	private void setBottomMyGrade() {
		action_commit.setVisibility(
				View.GONE);
		position = 3;
		if (mineFragment == null) {
			mineFragment = new FreeCourseOperateMineFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("FC_DATA", thirdData);
			bundle.putSerializable("SC_DATA", secondData);
			bundle.putSerializable("CC_DATA", firstData);
			mineFragment.setArguments(bundle);
		}
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.message, mineFragment).commit();
		imageViewMine.setBackgroundResource(R.drawable.icon_mygrade);
		imageViewSelf.setBackgroundResource(R.drawable.icon_myscore);
		imageViewGroep.setBackgroundResource(R.drawable.icon_teamscored);
		textViewMine.setTextColor(getResources().getColor(
				R.color.operator_null));
		textViewSelf.setTextColor(getResources().getColor(
				R.color.daohanglan_text_color));
		textViewGroep.setTextColor(getResources().getColor(
				R.color.daohanglan_text_color));
		select_stude.setVisibility(View.INVISIBLE);
		freeTopTitle.setText("我的成绩");
	}

	/**
	 * System back goes through back as well, so on a tab it returns to the introduction instead of
	 * leaving.
	 */
	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any toast still shown through the shared ToastUtil instance when the screen is
		// destroyed.
		ToastUtil.getInstance(FreeCourseOperateActivity.this).cancelToast();
	}
	
	/**
	 * Builds one JSON object per score item, with types 3, in which the current user is both uid
	 * and uid2. The array goes to the confirmation dialog, and it is returned right away, before
	 * any post. For example, 4 items give 4 objects.
	 */
	public JSONArray submitSelfScore(List<RealdEntity> list){
		String pid;
		int len = list.size();
		JSONArray jsonarray = new JSONArray();
		for (int i = 0; i < len; i++) {
			RealdEntity realdEntity = list.get(i);
			String rid = realdEntity.getId();
			// pid is the plan id as a string, or the empty string when firstData is null.
			pid = "";
			if (firstData != null) {
				pid = firstData.getPlanid() + "";
			}
			JSONObject object = new JSONObject();
			try {
				object.put("rid", rid);
				// Both ids come from the stored Uid preference, with an empty string if it was
				// never saved.
				object.put("uid",
						Util.getstrPrefarence(FreeCourseOperateActivity.this,
								"Uid", ""));
				object.put("uid2",
						Util.getstrPrefarence(FreeCourseOperateActivity.this,
								"Uid", ""));
				// The score is sent as a string built from getRealValue.
				object.put("score", realdEntity.getRealValue() + "");
				object.put("pid", pid);
				object.put("types", "3");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonarray.put(object);
		}
		showLoging(FreeCourseOperateActivity.this, jsonarray);

		return jsonarray;
	}

	/**
	 * With no student selected, this shows a prompt and returns an empty array without opening the
	 * dialog. Otherwise it builds one object per score item and selected student, with types 2.
	 */
	public JSONArray submitTeamScore(List<RealdEntity> list){
		String pid;
		int index = 0;
		JSONArray jsonarray = new JSONArray();
		if (selectedUesrs == null || selectedUesrs.size() == 0) {
			ToastUtil.getInstance(FreeCourseOperateActivity.this).showToast(
					"请选择学生");
			return jsonarray;
		}
		int len = list.size();
		int size = selectedUesrs.size();
		for (int i = 0; i < len; i++) {
			RealdEntity realdEntity = list.get(i);
			String rid = realdEntity.getId();
			pid = "";
			if (firstData != null) {
				pid = firstData.getPlanid() + "";
			}
			// The inner loop runs over students for each item, so 3 items and 2 students give 6
			// objects, ordered item by item. uid is the scored student and uid2 is the current
			// user.
			for (int j = 0; j < size; j++) {
				index++;
				JSONObject object = new JSONObject();
				try {
					object.put("rid", rid);
					object.put("uid", selectedUesrs.get(j).getUid());
					object.put("uid2",
							Util.getstrPrefarence(
									FreeCourseOperateActivity.this, "Uid", ""));
					object.put("score", realdEntity.getRealValue() + "");
					object.put("pid", pid);
					object.put("types", "2");
					jsonarray.put(object);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		showLoging(FreeCourseOperateActivity.this, jsonarray);

		return jsonarray;
	}

	/**
	 * Asks for confirmation because submitted scores cannot be changed; only confirm posts the
	 * array, and cancel leaves the screen as it is.
	 */
	public void showLoging(Context context, final JSONArray jsonarray) {
		PublicDialog dialog = new PublicDialog(FreeCourseOperateActivity.this,
				"成绩一旦提交无法修改，请确认是否提交成绩", "确定", "取消", false, 2);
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
	 * Sends the JSON text through AppContext.submitScore off the main thread, passing baseHandler
	 * along, then reports the outcome on the main thread.
	 */
	public void postScore(final JSONArray jsonarray){
		new AsyncTask<Void, Void, Message>() {

			@Override
			protected Message doInBackground(Void... params) {
				SimpleEntity entity = null;
				Message msg = new Message();
				try {
					// If submitScore throws AppException, entity stays null, and onPostExecute
					// treats that as a failed submit.
					entity = appContextp.submitScore(appContextp, jsonarray.toString(), true, true,baseHandler);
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
				if (entity == null) {
					// the request failed before a response arrived
					ToastUtil.getInstance(FreeCourseOperateActivity.this)
					.showToast("数据提交失败！");
					return;
				}
				// A status of 1 or a message containing the server's insert-success text counts as
				// success: a short toast is shown and the screen closes without setting a result.
				if ("1".equals(entity.getStatus())||entity.getMessage().contains("评分插入成功！")) {
					Toast.makeText(getApplicationContext(), "数据提交成功！",
							Toast.LENGTH_SHORT).show();
					FreeCourseOperateActivity.this.finish();

				} else {
					// A message saying this operation already has a score gets its own
					// duplicate-scoring prompt; any other message gets the generic failure toast.
					if(entity.getMessage().contains("本实操已经有评分！")){
						ToastUtil.getInstance(FreeCourseOperateActivity.this)
						.showToast("已打分过，请勿重复打分！");
					}else{
						ToastUtil.getInstance(FreeCourseOperateActivity.this)
						.showToast("数据提交失败！");
					}
				}
			}

		}.execute();
	}
}
