/*
 * Shows a paged list of question-and-answer entries, requested with type "3" and 20 rows per page
 * for the stored Uid and jid. On creation it fills the list from a cached response, then fetches
 * page 1 from the server through AppContext.getAnswerlist on an AsyncTask. Pull-to-refresh and the
 * reload callback fetch page 1 again, while load-more increments page and appends. The statce
 * argument comes back as msg.what and chooses between replacing the rows (0) and appending them
 * (1). onStop and onDestroy cancel the running task, and onDestroy also drops ServerList so later
 * results are ignored.
 */
package com.elberio.cfeduplatform.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.QuestionAndAnswerActivity;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.adapter.AnswerListAdapter;
import com.elberio.cfeduplatform.entity.AnswerEntity;
import com.elberio.cfeduplatform.entity.QuestionsAnswerEntity;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.AutoListView;
import com.elberio.cfeduplatform.view.SuperListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak") public class GeneralQuestionsListFragment extends Fragment
        implements
            AdapterView.OnItemClickListener,AutoListView.OnRefreshListener,AutoListView.OnLoadListener {

    private SuperListView listView;
    private AnswerListAdapter adapter;
    /**
     * Only the most recently started task is held, because each initDataOnLine call overwrites it.
     * Cancelling therefore reaches only the latest request.
     */
    private AsyncTask<Void,Void,Message>asyncTask;
    private AppContext appContextp;
    /**
     * Rows shown by the adapter; passed to adapter.upData after every change and set to null in
     * onDestroy.
     */
    ArrayList<QuestionsAnswerEntity>ServerList=new ArrayList<QuestionsAnswerEntity>();
    /**
     * Number of the last page requested. Refresh resets it to 1, load-more increments it, and a
     * failed load-more decrements it.
     */
    private int page=1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_auestions_viewpagerlist, null, false);
        init(v);
        // Set after init but before any request; getCache also sets it when it is still null.
        appContextp=(AppContext) getActivity().getApplicationContext();
        listView.startAnimation();
        // The key concatenates the request values left to right as strings. For uid "7" and jid
        // "2" it is "getAnswerlist3" + "7" + "2" + "20" + "1" = "getAnswerlist372201".
        getCache("getAnswerlist"+3+Util.getstrPrefarence(getActivity(), "Uid","")+Util.getstrPrefarence(getActivity(), "jid","")+20+1);
        //进入页面刷新数据
        initDataOnLine(3+"",Util.getstrPrefarence(getActivity(), "Uid","")
                ,Util.getstrPrefarence(getActivity(), "jid","")
                ,1+"",20+"",false,true,0);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
    }

    private void init(View v) {
        listView = (SuperListView) v.findViewById(R.id.superlistview);
        adapter = new AnswerListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);
        listView.setCallBack(new SuperListView.SuperListViewCallBack() {
            @Override
            public void reload() {
                listView.setPositionView(3);
                // Reload starts again from page 1, so a later load-more asks for page 2.
                page=1;
                initDataOnLine(3+"",Util.getstrPrefarence(getActivity(), "Uid","")
                        ,Util.getstrPrefarence(getActivity(), "jid","")
                        ,1+"",20+"",false,true,0);
            }
        });
    }

    /**
     * statce is echoed as msg.what on success: 0 replaces the rows and 1 appends them.
     */
    private void initDataOnLine(final String type,final String uid,final String jid,final String pageNo,
            final String pagerows , final boolean isReadDb, final boolean isRefresh, final int statce) {
        asyncTask = new AsyncTask<Void, Void, Message>() {
                @Override
                protected Message doInBackground(Void... params) {
                    Message msg = new Message();
                    try {
                        AnswerEntity surveyentity = appContextp.getAnswerlist(
                                appContextp,type,uid,jid,pageNo,pagerows,isReadDb,isRefresh,baseHandler);
                        msg.what = statce;
                        msg.obj = surveyentity;
                    } catch (AppException e) {
                        // A failure reports -1 with the exception as obj, and onPostExecute
                        // detects this by the type of obj.
                        msg.what = -1;
                        msg.obj = e;
                    }
                    return msg;
                }
                @Override
                protected void onPostExecute(Message msg) {
                    super.onPostExecute(msg);
                    // A result is used unless the task held in the field has been cancelled or
                    // onDestroy has dropped the list. onStop and onDestroy cancel that task and
                    // set the field to null.
                    if ((asyncTask == null || !asyncTask.isCancelled()) && msg != null && ServerList != null) {
                        if (msg.obj instanceof Exception) {
                            listView.stopAnimation(2);
                            if (msg.obj instanceof AppException) {
                                ((AppException) msg.obj).makeToast(appContextp);
                            }
                            // The captured statce, not msg.what, decides which completion to
                            // signal. A failed load-more undoes its page increment: page 2 failing
                            // sets page back to 1, so the next load asks for 2 again.
                            if (statce == 1) {
                                page--;
                                listView.onLoadComplete();
                            } else {
                                listView.onRefreshComplete();
                            }
                        } else {
                            AnswerEntity surveyentity = (AnswerEntity) msg.obj;
                            ArrayList<QuestionsAnswerEntity> resultlist = new ArrayList<QuestionsAnswerEntity>();
                            listView.stopAnimation(1);
                            if (surveyentity != null) {
                                String list = surveyentity.getList();
                                if (list != null && !"".equals(list)) {
                                    try {
                                        // Each object needs every key read below, because
                                        // getString throws on a missing key. That stops parsing,
                                        // keeps the entries already added, and shows the partial
                                        // page.
                                        JSONArray rootobject = new JSONArray(list);
                                        if (rootobject != null && rootobject.length()>0) {
                                            for (int i = 0; i < rootobject.length(); i++) {
                                                QuestionsAnswerEntity entity = new QuestionsAnswerEntity();
                                                JSONObject object = rootobject.getJSONObject(i);
                                                String uid = object.getString("uid");
                                                String id = object.getString("id");
                                                entity.setId(id+"");
                                                entity.setUid(uid);
                                                entity.setFid(object.getString("fid")+"");
                                                entity.setCount(object.getString("count")+"");
                                                entity.setUname(object.getString("uname")+"");
                                                entity.setFaceimg(object.getString("faceimg")+"");
                                                entity.setJid(object.getString("jid")+"");
                                                entity.setType(object.getString("type")+"");
                                                entity.setComment(object.getString("comment")+"");
                                                entity.setVid(object.getString("vid")+"");
                                                entity.setCtime(object.getString("ctime")+"");
                                                resultlist.add(entity);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            switch (msg.what) {
                                case 0:
                                    // Refresh replaces all rows and picks one position view for a
                                    // non-empty result and another for an empty one.
                                    ServerList.clear();
                                    ServerList.addAll(resultlist);
                                    adapter.upData(ServerList);
                                    listView.onRefreshComplete();
                                    if(resultlist.size()>0){
                                        listView.setPositionView(0);
                                    }else{
                                        listView.setPositionView(1);
                                    }
                                    break;
                                case 1:
                                    // Load-more appends to the rows already shown and leaves the
                                    // position view unchanged.
                                    ServerList.addAll(resultlist);
                                    adapter.upData(ServerList);
                                    listView.onLoadComplete();
                                    break;
                                case -1:
                                    if (msg.obj instanceof AppException) {
                                        ((AppException) msg.obj).makeToast(appContextp);
                                    }
                                    break;
                            }
                            // This page's row count is passed to the list view after either case.
                            listView.setResultSize(resultlist.size());
                        }
                    }
                }
            };
            asyncTask.execute();
    }
    
    /**
     * Handles only message 100; any other what is ignored.
     */
    public Handler baseHandler=new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 100:
                    Util.showMsg(getActivity(), "网络不可用");
                    break;
            }
        }
    };
    
    @Override
    public void onStop() {
        super.onStop();
        if (asyncTask != null) {
            // cancel(true) makes AsyncTask deliver onCancelled instead of onPostExecute, so a
            // stopped fragment does not touch its views.
            asyncTask.cancel(true);
            asyncTask = null;
        }
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		QuestionsAnswerEntity entity;
		// Taps are ignored while there are no rows.
		if(ServerList==null||ServerList.size()<=0){
			return;
		}
		// For a WebView row the position is used as the index. Otherwise one is subtracted for the
		// list's header row, so a tap at position 1 opens entry 0.
		if(view instanceof WebView){
			entity=ServerList.get(position);
		}else{
			entity =ServerList.get(position-1);
		}
        Intent intent=new Intent(getActivity(),QuestionAndAnswerActivity.class);
        Bundle bundle=new Bundle();
        bundle.putSerializable("QuestionsAnswerEntity", entity);
        intent.putExtras(bundle);
        // Started through the activity with request code 2006, so the result is delivered to the
        // activity rather than this fragment.
        getActivity().startActivityForResult(intent,2006);
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts from page 1 and replaces the list through statce 0.
        page=1;
        initDataOnLine(3+"",Util.getstrPrefarence(getActivity(), "Uid","")
                ,Util.getstrPrefarence(getActivity(), "jid","")
                ,1+"",20+"",false,true,0);
    }

    @Override
    public void onLoad() {
        // The page is incremented before the request. From page 1 this asks for page 2 and appends
        // the result through statce 1.
        page++;
        initDataOnLine(3+"",Util.getstrPrefarence(getActivity(), "Uid","")
                ,Util.getstrPrefarence(getActivity(), "jid","")
                ,page+"",20+"",false,true,1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(asyncTask!=null){
            asyncTask.cancel(true);
            asyncTask=null;
        }
        // With ServerList set to null, onPostExecute skips any result that arrives later.
        if(ServerList!=null){
            ServerList.clear();
            ServerList=null;
        }
        if(baseHandler!=null){
            baseHandler=null;
        }
        ToastUtil.getInstance(getActivity()).cancelToast();
    }

    /**
     * 获取缓存数据
     */
    private void getCache(String cacheKey) {
        if (appContextp == null) {
            appContextp = (AppContext) getActivity().getApplicationContext();
        }
        // Passes a maximum age of one hour in milliseconds: 1 * 60 * 60 * 1000 = 3,600,000.
        String result = (String) appContextp.cache.readObject(cacheKey,
                1 * 60 * 60 * 1000);
        if (result != null) {
            // The cached string uses the same list format as a server reply and is parsed the same
            // way.
            AnswerEntity surveyentity = FastJsonTool
                    .getObject(result, AnswerEntity.class);
            ArrayList<QuestionsAnswerEntity> resultlist = new ArrayList<QuestionsAnswerEntity>();
            String list = surveyentity.getList();
            if (list != null && !"".equals(list)) {
                try {
                    JSONArray rootobject = new JSONArray(list);
                    if (rootobject != null && rootobject.length()>0) {
                        for (int i = 0; i < rootobject.length(); i++) {
                            QuestionsAnswerEntity entity = new QuestionsAnswerEntity();
                            JSONObject object = rootobject.getJSONObject(i);
                            String uid = object.getString("uid");
                            String id = object.getString("id");
                            entity.setId(id+"");
                            entity.setUid(uid);
                            entity.setFid(object.getString("fid")+"");
                            entity.setCount(object.getString("count")+"");
                            entity.setUname(object.getString("uname")+"");
                            entity.setFaceimg(object.getString("faceimg")+"");
                            entity.setJid(object.getString("jid")+"");
                            entity.setType(object.getString("type")+"");
                            entity.setComment(object.getString("comment")+"");
                            entity.setVid(object.getString("vid")+"");
                            entity.setCtime(object.getString("ctime")+"");
                            resultlist.add(entity);
                        }
                        // Only a non-empty cached page replaces the rows and asks the list view to
                        // start its refresh. The server request in onCreateView is made either
                        // way.
                        if(resultlist.size()>0){
                            ServerList.clear();
                            ServerList.addAll(resultlist);
                            adapter.upData(ServerList);
                            listView.setPositionView(0);
                            //执行刷新
                            listView.getAutoListView().autoRefresh();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
