/*
 * Lets the user pick students for a chapter. onCreate reads the chapter id, plan id and any
 * previously chosen users, then an AsyncTask fetches the student list, fills the adapter and
 * builds a group-filter popup. Row state lives in flagAdapter, indexed like userEntitys: 0 means
 * selected, 1 unselected, and 2 locked because the student's group_compl is "1". The header
 * checkbox, the row checkboxes and the joined name label all read and write that array, while
 * tempSelectedUesrs keeps choices across group switches. Confirming returns the selected rows of
 * the displayed list with result code 8.
 */
package com.elberio.cfeduplatform.Activity.freeCourse;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.freeCourse.operate.SelectStudentBean;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.entity.UserEntity;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FreeCourseChooseStudentActivity extends FreeCourseBaseActivity implements View.OnClickListener{

	private LinearLayout secondLayout/*根页面*/,allgroup;
	private FrameLayout freeTopBack;
	private TextView freeTopTitle;
	private TextView freeTopButtn;
	private TextView groupnametext;
	private ListView scorelist;
	private TextView select_name;//已经选择的学生
	private CheckBox checkBox;

	private ChooseStudentAdapter studentadapter;
	/**
	 * These are the rows currently shown. The adapter holds this same list, so flagAdapter indices
	 * line up with it.
	 */
	private ArrayList<UserEntity> userEntitys =  new ArrayList<UserEntity>();
	/**
	 * This is the raw server list, which can hold one entry per group membership; allUserEntitys
	 * holds the same users deduplicated by id.
	 */
	private ArrayList<UserEntity> allGroupUserEntitys = new ArrayList<UserEntity>();
	private ArrayList<UserEntity> allUserEntitys = new ArrayList<UserEntity>();
	private PopupWindow pop;
	
	/**
	 * Holds one entry per shown row: 0 selected, 1 unselected, 2 locked. Every setData call
	 * rebuilds it, so it stays null until the first load completes.
	 */
	private int[] flagAdapter;
	private boolean selectAllButton = false;//判断是否点击了全选框目的是为了控制下面的方法的使用不出现冲突
	/**
	 * Holds the selection carried across group switches. It is seeded from the caller's list, and
	 * when non-empty it decides which rows start selected.
	 */
	private ArrayList<UserEntity> tempSelectedUesrs = new ArrayList<UserEntity>();

	private AppContext appContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPortraitScreen();
		setTranslucentStatus();
		setContentView(R.layout.activity_freecourse_choosestudent);
		appContext = (AppContext) getApplicationContext();
		Bundle bundle = getIntent().getExtras();
		String chapterid = bundle.getString("chapterid");
		String pid = bundle.getString("pid");
		// The caller sends the previous selection wrapped as the single element of a parcelable
		// list under "userlist", and only element 0 is read.
		ArrayList<UserEntity> checkedEntity = (ArrayList<UserEntity>) bundle.getParcelableArrayList("userlist").get(0);
		if(checkedEntity != null ){
			tempSelectedUesrs.clear();
			tempSelectedUesrs.addAll(checkedEntity);
		}
		initView();
		initData();
		// The request runs asynchronously, so the listeners are wired while flagAdapter is still
		// null; rows and the popup appear only after the request returns.
		getOperatorStudentCount(chapterid,pid);
		initSetOnclick();
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		secondLayout = (LinearLayout) findViewById(R.id.freecourse_chooseLinearLayout);
		freeTopBack = (FrameLayout) findViewById(R.id.hand_beck_LinearLayout);
		freeTopTitle = (TextView) findViewById(R.id.hand_textView1_name);
		freeTopButtn = (TextView) findViewById(R.id.hand_textView1_action);
		allgroup = (LinearLayout) findViewById(R.id.freecourse_choosestudent_allgroup);
		groupnametext = (TextView) findViewById(R.id.freecourse_choosestudent_score);
		scorelist = (ListView) findViewById(R.id.freecourse_choosestudent_listView);
		checkBox = (CheckBox) findViewById(R.id.item_choosestudent_checkBox);
		// The header starts checked to match setData's default, where every unlocked row is
		// selected when nothing was preselected.
		checkBox.setChecked(true);
		select_name = (TextView) findViewById(R.id.select_name);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		studentadapter = new ChooseStudentAdapter(this);
		freeTopTitle.setText("选择学生");
		freeTopButtn.setText("确定");
		scorelist.setAdapter(studentadapter);
		checkBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// By the time onClick runs the checkbox has already toggled. Checked therefore
				// means select all (flag 0), and unchecked means clear all (flag 1).
				selectAllButton = true;
				if(checkBox.isChecked()){
					tongYiFlag(false);
					checkBox.setChecked(true);
				}else {
					tongYiFlag(true);
					checkBox.setChecked(false);
				}
				selectAllButton = false;
			}
		});
		// flagAdapter is still null at this point, so the label stays unchanged until data loads.
		dealSelectName();
	}

	/**
	 * 初始化点击方法
	 */
	private void initSetOnclick() {
		freeTopBack.setOnClickListener(this);
		allgroup.setOnClickListener(this);
		freeTopButtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hand_beck_LinearLayout://返回按钮
			finish();
			break;
		case R.id.hand_textView1_action:
			getUser_2();
			break;
		case R.id.freecourse_choosestudent_allgroup:
			// pop is built only after the student list loads, so taps before that do nothing.
			if(pop != null && !pop.isShowing()){
				pop.showAsDropDown(secondLayout);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 修改全选的标记
	 * @param b
	 */
	private void tongYiFlag(boolean b) {
		if(flagAdapter != null){
			int temp = flagAdapter.length;
			for (int i = 0; i < temp; i++) {
				// Locked rows (2) are left untouched. Passing true clears a row to 1, and false
				// selects it with 0.
				if(flagAdapter[i] != 2){
					if(b == true){
						flagAdapter[i] = 1;
					}else {
						flagAdapter[i] = 0;
					}
				}
			}
			studentadapter.notifyDataSetChanged();//更新adapter中数据
		}
	}
	/**
	 * 返回选中的学生并关闭页面
	 */
	public void getUser_2() {
		ArrayList<UserEntity> selecedUser = getSelectedUsers();
		Intent in = new Intent();
		Bundle bundle = new Bundle();
		// The selection is wrapped as the single element of a raw list, mirroring how "userlist"
		// arrives.
		ArrayList bundlelist = new ArrayList<>();
		bundlelist.add(selecedUser);
		bundle.putParcelableArrayList("selectedUesrs", bundlelist);
		in.putExtras(bundle);
		// The caller receives result code 8 with the list under "selectedUesrs".
		setResult(8, in);
		finish();
	}
	private ArrayList<UserEntity> getSelectedUsers() {
		ArrayList<UserEntity> selecedUser = new ArrayList<>();
		if(flagAdapter != null){
			// Only rows of the displayed list are collected, relying on flagAdapter having been
			// sized from this same list by setData.
			for (int i = 0; i < userEntitys.size(); i++) {
				if(flagAdapter[i] == 0){
					selecedUser.add(userEntitys.get(i));
				}
			}
		}
		return selecedUser;
	}
	private void showPopWindow(final ArrayList<UserEntity> userEntitys){
		 View view = getLayoutInflater().inflate(R.layout.popwindow_allgroup, null);
		 ListView listLayout= (ListView) view.findViewById(R.id.popwindow_listView);
		 SimpleAdapter adapter =
	            new SimpleAdapter(this, getData(userEntitys), R.layout.item_grouplistpopwindow, new String[] { "text" },
	                    new int[] { R.id.item_grouplist_name });
		 listLayout.setAdapter(adapter);
		 listLayout.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Rebuilding from the same input gives the same order, so position maps to the
				// name that was tapped.
				List<Map<String, String>> grouplist = getData(userEntitys);
				if(grouplist != null){
					String groupname = grouplist.get(position).get("text");
					groupnametext.setText(groupname);
					//保存当前已选中的学生
					ArrayList<UserEntity> selecedUser = getSelectedUsers();
					// Before switching groups, every saved entry whose id is in the displayed
					// group is dropped, then the rows still checked there are re-added. For
					// example, with saved {A1, B1} and group A showing A1 unchecked and A2
					// checked, the saved set becomes {B1, A2}.
					for (UserEntity shown : FreeCourseChooseStudentActivity.this.userEntitys) {
						// The loop walks backwards so that removing an entry does not shift the
						// ones still to be checked.
						for (int t = tempSelectedUesrs.size() - 1; t >= 0; t--) {
							if(tempSelectedUesrs.get(t).getId().equals(shown.getId())){
								tempSelectedUesrs.remove(t);
							}
						}
					}
					tempSelectedUesrs.addAll(selecedUser);
					
					//根据所选分组显示数据
					FreeCourseChooseStudentActivity.this.userEntitys.clear();
					FreeCourseChooseStudentActivity.this.userEntitys.addAll(getAllUsers(allGroupUserEntitys, groupname));
					// setData rebuilds flagAdapter from tempSelectedUesrs, which restores each
					// row's state in the new group.
					studentadapter.setData(FreeCourseChooseStudentActivity.this.userEntitys);
				}
				pop.dismiss();
			}
		 });
		 pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		 //设置点击popupwindow以外地方，popupwindow不消失
		 pop.setOutsideTouchable(false);
		 pop.setFocusable(true);
		 // Tapping the popup's own background, outside the list rows, dismisses it.
		 view.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
			 pop.dismiss();
			 }
		 });
	}
	private List<Map<String, String>> getData(ArrayList<UserEntity> userEntitys) {
		ArrayList<String> classnameList = new ArrayList<String>();
		int size = userEntitys.size();
		for (int i = 0; i < size; i++) {
			// The first name is taken without the empty check. Later names are added only if
			// unseen and non-empty, keeping first-appearance order, so class names A, B, A give
			// 全部分组, A, B.
			if(classnameList.size() == 0){
				classnameList.add(userEntitys.get(i).getClassname());
			}else {
				String userClassname = userEntitys.get(i).getClassname();
				boolean exists = false;
				int namsize = classnameList.size();
				for (int j = 0; j < namsize; j++) {
					String classname = classnameList.get(j);
					if(classname.equals(userClassname)){
						exists = true;
						break;
					}
				}
				// 只添加尚未出现过的非空分组名
				if(!exists && !"".equals(userClassname)){
					classnameList.add(userClassname);
				}
			}
		}
		// The all-groups entry always sits at position 0, and getAllUsers recognises it by the
		// same text.
		classnameList.add(0, "全部分组");
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		int classsize = classnameList.size();
		for (int c = 0; c < classsize; c++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("text", classnameList.get(c));
	        list.add(map);
		}
		String message = groupnametext.getText().toString();
		// Only a blank label is filled with the all-groups entry, so a group name that is already
		// chosen survives later calls.
		if(message.equals("")||message == ""){
			groupnametext.setText(classnameList.get(0));
		}
	       return list;
	}
	
	private void dealSelectName(){
		if(flagAdapter != null){
			int len = flagAdapter.length;
	        boolean isFrist = true;
	        StringBuffer sb = new StringBuffer();
			for (int i = 0; i < len; i++) {
	            // The names of selected rows are joined with "、"; for example, flags 0,1,0 for X,
	            // Y, Z give "X、Z".
	            if(flagAdapter[i] == 0){
	            	if(isFrist){
	            		 isFrist = false;
	            		 sb.append(userEntitys.get(i).getRename());
	            	}else{
	            		 sb.append("、"+userEntitys.get(i).getRename());
	            	}
	             }
			}
			 select_name.setText(sb.toString());
		}
	}
	 class ChooseStudentAdapter extends BaseAdapter{

	        private ArrayList<UserEntity> userlist;
	        private Context context;
	        public ChooseStudentAdapter(Context context) {
	            super();
	            userlist = new ArrayList<UserEntity>();
	            this.context = context;
	        }

	        public void setData(ArrayList<UserEntity> userlist){
	            this.userlist = userlist;
	            // The array is reallocated to the new list's size, so any earlier flags are
	            // discarded.
	            flagAdapter = new int[userlist.size()];
	            int len = userlist.size();
	            int selectedLength = tempSelectedUesrs.size();
	            for (int i = 0; i < len; i++) {
	            	UserEntity entity = userlist.get(i);
	            	//如果群聊中有人已经加入过当前课程那么就直接使用不可查对当前人的选择
	            	if(entity.getGroup_compl().equals("1") || entity.getGroup_compl() == "1"){
	            		flagAdapter[i] = 2;
	            		continue;
	            	}
	            	// When a saved selection exists, a row starts unselected unless its id appears
	            	// in it. When there is none, every unlocked row starts selected.
	            	if(selectedLength > 0){
	            		flagAdapter[i] = 1;
	            		for (UserEntity userEntity2 : tempSelectedUesrs) {
							if(userEntity2.getId().equals(entity.getId())){
								flagAdapter[i] = 0;
								break;
							}
						}
	            		continue;
	            	}
	            	flagAdapter[i] = 0;
	            }
	            this.notifyDataSetChanged();
	        }
	        @Override
	        public int getCount() {
	            return userlist.size();
	        }

	        @Override
	        public Object getItem(int position) {
	            return userlist.get(position);
	        }

	        @Override
	        public long getItemId(int position) {
	            return position;
	        }

	        @Override
	        public View getView(final int position, View v, ViewGroup parent) {
	        	
	        	 ViewHolder holder ;
	            if(v==null){
	                v = View.inflate(context, R.layout.item_choosestudentlist, null);
	                holder = new ViewHolder();
	                holder.checkbox = (CheckBox) v.findViewById(R.id.item_choosestudent_checkBox);
	                holder.studentname = (TextView) v.findViewById(R.id.item_choosestudent_name);
	                holder.groupname = (TextView) v.findViewById(R.id.item_choosestudent_group);
	                v.setTag(holder);
	            }else {
	                holder = (ViewHolder) v.getTag();
	            }

	            UserEntity user = userlist.get(position);
	            // A fresh listener is attached before setChecked below. If the recycled checkbox
	            // then changes state, the listener updates this position's flag, the name label
	            // and, unless select-all is running, the header checkbox.
	            holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked){
							if(flagAdapter[position] != 2){
								flagAdapter[position] = 0;
								dealSelectName();
							}
							
						}else {
							if(flagAdapter[position] != 2){
								flagAdapter[position] = 1;
								dealSelectName();
							}
						}
						if(selectAllButton == false ){
							if(isAllChecked(flagAdapter)){
								checkBox.setChecked(true);
							}else {
								checkBox.setChecked(false);
							}
						}
					}
				});
	            if(user != null){
	                holder.studentname.setText(user.getRename());
	                // Every row shows the currently chosen group name rather than the student's
	                // own class name.
	                holder.groupname.setText(groupnametext.getText().toString().trim());
	                // Flag 0 shows the row checked and 1 unchecked; 2 shows it unchecked, disabled
	                // and on a different background.
	                if(flagAdapter[position] == 0){
	                	holder.checkbox.setEnabled(true);
	    				holder.checkbox.setChecked(true);
	    				v.setBackgroundColor(getResources().getColor(R.color.white));
	    			}else if(flagAdapter[position] == 1){
	    				holder.checkbox.setEnabled(true);
	    				holder.checkbox.setChecked(false);
	    				v.setBackgroundColor(getResources().getColor(R.color.white));
	    			}else {
	    				holder.checkbox.setChecked(false);
	    				holder.checkbox.setEnabled(false);
	    				v.setBackgroundColor(getResources().getColor(R.color.tota_title_back_color));
	    			}
	            }
	            return v;
	        }
	        class ViewHolder{
	            private TextView studentname;
	            private CheckBox checkbox;
	            private TextView groupname;
	        }
	    }
	 /**
		 * 判断列表是否都已经勾选
		 * @return
		 */
		private boolean isAllChecked(int[] checkedStatus){
			// Only flag 1 counts as unchecked, so locked rows and an empty array both give true.
			boolean status = true;
			int size = checkedStatus.length;
			for (int i = 0; i < size; i++) {
				if(checkedStatus[i] == 1){
					status = false;
					break;
				}
			}
			return status;
		}
		
		@Override
		protected void onDestroy() {
			// super.onDestroy runs first, clearing baseHandler and cancelling the toast, before
			// this task is cancelled.
			super.onDestroy();
			if(asyncTask != null){
				asyncTask.cancel(true);
			}
			if(userEntitys!=null){
				userEntitys.clear();
				userEntitys = null;
			}
		}   
		private AsyncTask<Void, Void, Message> asyncTask;
		
		private void getOperatorStudentCount(String chapterid,String pid){
			asyncTask = new AsyncTask<Void, Void, Message>() {
				@Override
				protected Message doInBackground(Void... params) {
					Message msg = new Message();
					// This reads the stored "jid" preference, defaulting to an empty string.
					String jid = Util.getstrPrefarence(FreeCourseChooseStudentActivity.this,
							"jid", "");
					try {
						// Success is signalled with what=1 and the raw JSON, and failure with
						// what=-1 and the exception. Both reach onPostExecute on the main thread.
						String json = appContext.getOperatorStudentCount(appContext, jid, chapterid, pid, baseHandler);
						msg.what = 1;
						msg.obj = json;
					} catch (AppException e) {
						msg.what = -1;
						msg.obj = e;
					}
					return msg;
				}
				@Override
				protected void onPostExecute(Message msg) {
					// A cancelled task skips all UI updates. Once a task is cancelled, AsyncTask
					// calls onCancelled instead of onPostExecute.
					if(!asyncTask.isCancelled()){
						if(msg.what == -1){
							ToastUtil.getInstance(FreeCourseChooseStudentActivity.this).showToast("加载数据出错!");
							return;
						}
						String json = String.valueOf(msg.obj);
						SelectStudentBean studentBean = JSON.parseObject(json, SelectStudentBean.class);
						// Data flows from the raw list to the deduplicated all-groups list to the
						// displayed list. setData then derives the flags, which dealSelectName
						// needs.
						allGroupUserEntitys.addAll(studentBean.getUser());
						allUserEntitys.addAll(getAllUsers(allGroupUserEntitys,"全部分组"));
						userEntitys.addAll(allUserEntitys);
						studentadapter.setData(userEntitys);
						dealSelectName();
						// The popup is built from the raw list, so its group names cover every
						// membership entry.
						showPopWindow(allGroupUserEntitys);
					}
				}
				@Override
				protected void onCancelled() {
					super.onCancelled();
				}
			};
			asyncTask.execute();
		}
		/**
		 * 根据分组，查询出来的所有人员
		 * @return
		 */
		private ArrayList<UserEntity> getAllUsers(List<UserEntity> users,String groupName) {
			ArrayList<UserEntity> allUsers = new ArrayList<UserEntity>();
			// The all-groups case keeps the first entry per id, so ids 1,2,1 give 1,2. A named
			// group keeps every entry whose class name matches exactly.
			if(groupName.equals("全部分组")){
				for (UserEntity entity : users) {
					if(!isContained(allUsers,entity)){
						allUsers.add(entity);
					}
				}
				return allUsers;
			}else {
				for (UserEntity entity : users) {
					if(groupName.equals(entity.getClassname())){
						allUsers.add(entity);
					}
				}
				return allUsers;
			}
		}
		
		/**
		 * 判断是否重复
		 * @return
		 */
		private boolean isContained(List<UserEntity> users,UserEntity userEntity) {
			for (UserEntity entity : users) {
				// Two users match when their ids are equal, whatever their other fields hold.
				if(userEntity.getId().equals(entity.getId())){
					return true;
				}
			}
			return false;
		}
}
