/*
 * Lists the discussion conversations returned by a RongClient, opens a discussion chat on tap, and
 * offers to quit a discussion on long press. Two lists are kept: groups holds the full fetched set
 * and adapterData holds the rows the adapter shows, which filterData narrows and actionOnClose or
 * notifyData restore. A quit goes through a confirm dialog, then a modal progress dialog, then the
 * RongClient callback, where result code 1 closes both dialogs and refetches the list.
 */
package com.elberio.cfeduplatform.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.RongClient;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.adapter.GroupListAdapter;
import com.elberio.cfeduplatform.util.PinyinHelper;
import com.elberio.cfeduplatform.util.PublicDialog;
import com.elberio.cfeduplatform.util.ToastUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class GroupListFragment extends Fragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private ListView listView;
	private GroupListAdapter adapter;
	/**
	 * Full fetched set, the source that filterData and actionOnClose copy from.
	 */
	private List<Conversation> groups;
	private RongClient rongClient;
	/**
	 * Rows handed to the adapter; every change to it is followed by notifyDataSetChanged.
	 */
	private List<Conversation> adapterData;
	private TextView notice;
	/**
	 * Confirm dialog of the pending quit; the callback acts on code 1 only while this is still
	 * set, then clears it.
	 */
	private PublicDialog dialog;
	/**
	 * Index of the last long-pressed row in adapterData, read by removeGroupFromList.
	 */
	private int position;
	/**
	 * Progress dialog, built on first use and reused afterwards.
	 */
	private PublicDialog dialog2;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.grouplist, null, false);
		init(v);
		return v;
	}

	private void init(View v) {
		rongClient = new RongClient(getActivity());
		rongClient.setBack(new RongClient.RongClientcallBack() {

			@Override
			public void onFailed(int what) {
				// The progress dialog is closed for every result code before the code is checked.
				hideDialog();
				switch (what) {
				case 1:
						if(dialog!=null){
							dialog.cancel();
							dialog = null;
							ToastUtil.getInstance(getActivity()).showToast("退出改讨论组失败！");
						}
					break;
				}
			}

			@Override
			public void onSuccess(int what, Object msg) {
				hideDialog();
				switch (what) {
				case 1:
						if(dialog!=null){
							dialog.cancel();
							dialog = null;
							notifyData();
						}
					break;

				}
			}
		});
		
		listView = (ListView)v.findViewById(R.id.groups_list);
		notice = (TextView)v.findViewById(R.id.notice_grouplist);
		adapterData = new ArrayList<Conversation>();
		groups = new ArrayList<Conversation>();
		// The lists are filled once here; onResume refetches through notifyData.
		groups.addAll(rongClient.getConversionList(Conversation.ConversationType.DISCUSSION));
 		adapterData.addAll(groups);
		adapter = new GroupListAdapter(getActivity(),adapterData);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skips the refetch if init has not yet created the lists.
		if(groups != null){
			notifyData();	
		}
	}
	
	/**
	 * Refetches from RongClient, which drops any active filter, then shows either the list or the
	 * empty notice.
	 */
	public void notifyData(){
		groups.clear();
		groups.addAll(rongClient.getConversionList(Conversation.ConversationType.DISCUSSION));
		adapterData.clear();
		adapterData.addAll(groups);
		adapter.notifyDataSetChanged();
		if(adapterData.size() <=0){
			listView.setVisibility(View.GONE);
			notice.setVisibility(View.VISIBLE);
		}else{
			listView.setVisibility(View.VISIBLE);
			notice.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes adapterData, the list as displayed, so a tap on a filtered list
		// opens the right conversation.
		Conversation conver = adapterData.get(position);
		if(RongIM.getInstance()!=null){
			RongIM.getInstance().startDiscussionChat(getActivity(),  conver.getTargetId(), conver.getConversationTitle());
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		ToastUtil.getInstance(getActivity()).cancelToast();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		this.position = position;
		// The list shows adapterData, which may be filtered
		final Conversation group = adapterData.get(position);
		if(group != null){
			quitFromGroup(group);
		}
		// Returning true consumes the long press, so onItemClick is not fired for it as well.
		return true;
	}
	
	private void showDialog(){
		if(dialog2 == null){
			dialog2 = new PublicDialog(getActivity(), "正在提交数据", 0);
			dialog2.setCanceledOnTouchOutside(false);
			dialog2.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					 // Back events with repeat count 0 are swallowed and outside taps are
					 // disabled, so the dialog stays up until hideDialog runs from the callback.
					 if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
				    		return true;
				    	}
				    	return false;
				}
			});
		}
		dialog2.show();
	}
	
	private void hideDialog(){
		if(dialog2 != null){
			dialog2.cancel();
		}
	}
	
	private void  quitFromGroup(final Conversation group){
		if(dialog !=null){
			dialog = null;
		}
		// Any earlier confirm dialog reference is replaced; the callback checks only this newest
		// one.
		dialog = new PublicDialog(getActivity(), "确定退出该讨论组?", "退出" ,"取消", true , 2);
		dialog.setCanceledOnTouchOutside(true);
		dialog.showDialog(new PublicDialog.DialogCallBack1() {
			
			@Override
			public void confirm() {
				showDialog();
				// The outcome arrives in the callback registered in init, which hides the progress
				// dialog.
				rongClient.quitDiscussion(getActivity(), group.getTargetId());
			}
			
			@Override
			public void cancle() {
				
			}
		});
	}
	
	private void removeGroupFromList(Conversation group) {
		// The row is removed by the stored index, not by the group argument.
		adapterData.remove(position);
		adapter.notifyDataSetChanged();
		if(adapterData.size() <=0){
			listView.setVisibility(View.GONE);
			notice.setVisibility(View.VISIBLE);
		}else{
			listView.setVisibility(View.VISIBLE);
			notice.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Can be called before onCreateView, so both lists are created on demand and groups is fetched
	 * if a RongClient exists. A group matches when its trimmed title contains filterStr, or when
	 * the lowercased pinyin from PinyinHelper starts with it. Because filterStr is not lowercased,
	 * uppercase input can match only through the title.
	 */
	public void filterData(String filterStr){
		if(groups == null){
			groups = new ArrayList<Conversation>();
			if(rongClient!=null){
				groups.addAll(rongClient.getConversionList(Conversation.ConversationType.DISCUSSION));
 			}
		}
		if(adapterData == null){
			adapterData = new ArrayList<Conversation>();
		}
		adapterData.clear();
		// An empty filter shows every group.
		if(!"".equals(filterStr)){
			Conversation temp;
			String groupName;
			PinyinHelper helper = PinyinHelper.getInstance(getActivity());
			String zimu;
			for(Conversation group: groups){
				 temp = group;
				 groupName  = temp.getConversationTitle().trim();	
				 zimu = helper.getPinyins(groupName , "").toLowerCase();
				if(groupName.indexOf(filterStr.toString())!= -1 ||
						zimu.startsWith(filterStr.toString())){
					adapterData.add(group);
				}
			}
			// The adapter is null until init has run.
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
		}else{
			adapterData.addAll(groups);
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Restores the full set without refetching.
	 */
	public void actionOnClose(){
		adapterData.clear();
		adapterData.addAll(groups);
		adapter.notifyDataSetChanged();
	}
}
