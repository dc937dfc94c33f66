/*
 * Shows a homework's title and text and opens notes, comments or questions from the bottom bar.
 * Intent data is read first because initData puts the title and detail into the views that
 * initView has just looked up. Each bottom button builds a bundle from the course and section
 * entities and hands it to the base class's setBottomNotes, setBottomComments or setBottomAsks.
 */
package com.elberio.cfeduplatform.Activity.freeCourse;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.freeCourse.Interface.FreeCourseGetDataResourse;
import com.elberio.cfeduplatform.Activity.freeCourse.Interface.FreeCourseInit;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.entity.CourseEntity_New;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseEntity;
import com.elberio.cfeduplatform.util.ToastUtil;

public class FreeCourseHomeworkDetailsActivity extends FreeCourseBaseActivity implements View.OnClickListener, FreeCourseInit, FreeCourseGetDataResourse {

	/** topbar 控制View **/
	private ImageButton topBarBack;
	private TextView topBarTitle;
	private Button topBarSubmit;
	/** bottom 控制View **/
	private RadioButton bottomNotes;
	private RadioButton bottomComments;
	private RadioButton bottomAsks;
	private TextView freeHmwkDetails;// 控制显示的View
	/** 重要变量 **/
	private CourseEntity_New firstData;
	private FreeCourseEntity secondData;
	private FreeCourseEntity thirdData;
	private String homeworkTitle, homeworkDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPortraitScreen();
		setContentView(R.layout.free_course_homework_details);
		getDataFromUpper();
		initView();
		initData();
		initOnClick();
	}

	@Override
	public void initView() {
		topBarTitle = (TextView) findViewById(R.id.free_course_topbar_title);
		topBarSubmit = (Button) findViewById(R.id.free_course_topbar_button);
		topBarBack = (ImageButton) findViewById(R.id.free_course_topbar_back);
		bottomNotes = (RadioButton) findViewById(R.id.free_course_bottombar_notes);
		bottomComments = (RadioButton) findViewById(R.id.free_course_bottombar_comments);
		bottomAsks = (RadioButton) findViewById(R.id.free_course_bottombar_asks);
		freeHmwkDetails = (TextView) findViewById(R.id.free_hmwk_details);
	}

	@Override
	public void initData() {
		topBarTitle.setText(homeworkTitle);
		freeHmwkDetails.setText(homeworkDetail);
		// The top-bar button is hidden because this screen only displays the homework and has no
		// submit action.
		topBarSubmit.setVisibility(View.GONE);
	}

	@Override
	public void initOnClick() {
		topBarBack.setOnClickListener(this);
		bottomNotes.setOnClickListener(this);
		bottomComments.setOnClickListener(this);
		bottomAsks.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.free_course_bottombar_notes:
			Bundle bundle = new Bundle();
			// Notes are keyed by course id, plan id and the section id converted with intF.
			bundle.putInt("cid", firstData.getCourseid());
			bundle.putInt("pid", firstData.getPlanid());
			bundle.putInt("vid", intF(secondData.getId()));
			setBottomNotes(bundle);
			break;
		case R.id.free_course_bottombar_asks:
			Bundle askBundle = new Bundle();
			// Questions carry only the course name and a true flag, with no ids.
			askBundle.putString("title", firstData.getCoursename());
			askBundle.putBoolean("flag", true);
			setBottomAsks(askBundle);
			break;
		case R.id.free_course_bottombar_comments:
			Bundle commBundle = new Bundle();
			// Comments carry the course name, course id and plan id, but not the section id that
			// notes use.
			commBundle.putString("title", firstData.getCoursename());
			commBundle.putInt("cid", firstData.getCourseid());
			commBundle.putInt("pid", firstData.getPlanid());
			setBottomComments(commBundle);
			break;
		case R.id.free_course_topbar_back:
			finish();
			break;
		}
	}

	@Override
	public void getDataFromUpper() {
		// The keys SC_DATA, FC_DATA and CC_DATA match those that FreeCourseExamManagerActivity
		// puts in its fragment bundle. Here SC_DATA fills secondData, whose id the notes button
		// uses.
		Bundle bundle = getIntent().getExtras();
		homeworkTitle = bundle.getString("HW_TITLE");
		homeworkDetail = bundle.getString("HW_DETAIL");
		secondData = (FreeCourseEntity) bundle.getSerializable("SC_DATA");
		thirdData = (FreeCourseEntity) bundle.getSerializable("FC_DATA");
		firstData = (CourseEntity_New) bundle.getSerializable("CC_DATA");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ToastUtil.getInstance(this).cancelToast();
	}
}
