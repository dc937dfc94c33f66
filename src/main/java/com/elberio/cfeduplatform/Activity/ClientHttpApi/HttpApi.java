/*
 * Wraps each server call the client makes as a static method that returns the raw response body
 * and leaves parsing to the caller. Every request takes a new HTTPRequestor from getHttpRequestor,
 * calls init with the AppContext, the byte 1 and an endpoint, adds each named value with chained
 * with calls, and ends with getResponseBodyString, or getResponseBodyStream in downLoadImage and
 * downLoadFile. The endpoint is mostly a Url constant, sometimes a string built on Url.Ip, and
 * sometimes a URL the caller passes in. ListRowNums is the class's one field, read by several list
 * calls, and a few methods fetch uid or jid through Util.getstrPrefarence instead of taking them
 * as arguments. getHuDongCoursePage and getFromAssets read a bundled asset file and make no
 * request.
 */
package com.elberio.cfeduplatform.Activity.ClientHttpApi;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.util.Util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/** 
 * api interface 
 */
public class HttpApi {

	/**
	 * Page size sent as pagerows by getUserIinfo, getWeiboIinfo, getContfoll, getComlist,
	 * getAtmelist, getAollectlist, getPraisedlist and getserachlist. It is public, static and not
	 * final, so an assignment anywhere changes the page size of every later call to all eight.
	 * With the default, each of them sends pagerows 20 next to whatever page string the caller
	 * passes.
	 */
	public static int ListRowNums = 20;
	
	/**
	 * Returns a new requestor for each call, so values chained with with in one request never
	 * carry into the next, and two threads calling at once never share one builder.
	 */
	private static HTTPRequestor getHttpRequestor(){
		return new HTTPRequestor();
	}
	
	/**
	 * Sends the email under the key name and the password under passwd to Url.FUNCTION_LOGIN and
	 * returns the body unparsed. An AppException raised by init or by reading the response reaches
	 * the caller unchanged, as in most methods here.
	 */
	public static String login(AppContext appContext,String userEmail,String password)throws AppException{
		String urlString = Url.FUNCTION_LOGIN ;
		String info =  getHttpRequestor().init(appContext, (byte) 1,urlString)
											.with("name",userEmail)
											.with("passwd",password)
											.getResponseBodyString();
		return info;
	}
	/**
	 * 获取课程信息列表
	 * @param appContext
	 * @param jid 机构id
	 * @param type
	 * @return
	 * @throws AppException
	 */
	public static String getLearnCircleList(AppContext appContext,String jid,String type,String uid,String pageNo,String topic)throws AppException{
		String urlString = Url.FUNCTION_GETLEARNCIRCLELIST;
		// Sends pagerows as the literal 15, not ListRowNums, so changing ListRowNums leaves this
		// list's page size alone. pageNo goes out as page and topic as topic, exactly as passed.
		String info =  getHttpRequestor().init(appContext, (byte) 1,urlString)
											.with("jid",jid)
											.with("uid", uid)
											.with("topic", topic)
											.with("type",type)
											.with("page",pageNo)
											.with("pagerows", 15)
											.getResponseBodyString();
		return info;
	}
	
	public static String getCurricString(AppContext appContext,String jid,String uid,String pid,String cid)throws AppException{
		// The endpoint is Url.Ip with the fixed query m=android&c=Video&a=videoinfo appended. jid,
		// uid, pid and cid are then added through with, like the parameters of every other call.
		String urlString = Url.Ip+"?m=android&c=Video&a=videoinfo";
		String info =  getHttpRequestor().init(appContext, (byte) 1,urlString)
											.with("jid",jid)
											.with("uid", uid)
											.with("pid",pid)
											.with("cid",cid)
											.getResponseBodyString();
		return info;
	}
	/*
	 * 公开课资料一览
	 * 
	 */
	public static String getMoocZiLiao(AppContext appContext,String cid,String vid,String pagenow,String perpagenum )throws AppException{
		// Uses the same Url.Ip concatenation with the Freecourse getfilelist action. Paging here
		// goes out as pagenow and perpagenum instead of page and pagerows, and the caller supplies
		// both as strings.
		String urlString = Url.Ip+"?m=android&c=Freecourse&a=getfilelist";
		String info =  getHttpRequestor().init(appContext, (byte) 1,urlString)
				.with("cid", cid)
				.with("vid", vid)
				.with("pagenow", pagenow)
				.with("perpagenum",perpagenum)
				.getResponseBodyString();
		return info;
	}
	/**
	 * 学习圈具体课程所有目录
	 */
	public static String getChapterList(AppContext appContext,String uid,String jid,String cid,String pid){
		// Declares no exception, unlike most methods here. An AppException from the request is
		// printed and swallowed, and the method returns the initial value of info, so the caller
		// gets the same result for a failed request as for an empty body.
		String urlString=Url.Ip+"?m=android&c=video&a=videochapterlist";
		String info="";
		try{
			info=getHttpRequestor().init(appContext, (byte) 1,urlString)
					.with("uid",uid)
					.with("jid",jid)
					.with("cid",cid)
					.with("pid",pid)
					.getResponseBodyString();
		} catch (AppException e) {
			e.printStackTrace();
		}
		return info;
	}
	/**
	 * 获取课程目录
	 * @param appContext
	 * @param cid
	 * @return
	 * @throws AppException
	 */
	public static String getChapterLists(AppContext appContext,String cid) throws AppException{
		// The catch only rethrows the same AppException, so failures reach the caller exactly as
		// they would without the try block. Only cid is sent to Url.CHAPTERLISTERS.
		String urlString = Url.CHAPTERLISTERS ;
		try{
		String info =  getHttpRequestor().init(appContext, (byte) 1,urlString)
											.with("cid",cid)
										    .getResponseBodyString();
		return info;
		}catch ( AppException e) {
			throw e;
		}
	}
	
	
	/**
	 * 获取课程视频保存在服务器的地址
	 * @param appContext
	 * @param id
	 * @return
	 */
	public static String getzurl(AppContext appContext,String id){
		// Failures are printed and swallowed. Because info starts as null, a failed request
		// returns null here, whereas getChapterList returns its initial empty string in the same
		// case; callers must check for null.
		String urlString=Url.Ip+"?m=android&c=video&a=getdetid";
		String info = null;
		try {
			info = getHttpRequestor().init(appContext, (byte) 1,urlString)
									  .with("id",id)
									  .getResponseBodyString();
		} catch (AppException e) {
			e.printStackTrace();
		}
		return info;
	}
	
	/**
	 * 获取评论、人气
	 * @param appContext
	 * @param jid
	 * @param uid
	 * @param pageNo
	 * @return
	 * @throws AppException
	 */
	public static String getUserIinfo(AppContext appContext,String jid,String uid,String pageNo)throws AppException{
		// The page size comes from ListRowNums, read at the moment of the call, so a change made
		// before this line runs takes effect at once.
		String urlString = Url.FUNCTION_USERIINFO ;
		String info =  getHttpRequestor().init(appContext, (byte) 1,urlString)
											.with("jid",jid)
											.with("uid", uid)
											.with("page",pageNo)
											.with("pagerows", ListRowNums)
											.getResponseBodyString();
		return info;
	}
	/**
	 * 关注动作
	 * @param appContext
	 * @param jid
	 * @param uid
	 * @param fid
	 * @return
	 * @throws AppException
	 */
	public static String Isattention(AppContext appContext,String jid,String uid,String fid)throws AppException{
		// Sends jid, uid and fid to Url.FUNCTION_DOFOLLOW. Cancelattention sends the same three
		// keys to Url.FUNCTION_DESFOLLOW, so the two requests differ only in the endpoint
		// constant.
		String urlString = Url.FUNCTION_DOFOLLOW ;
		String info =  getHttpRequestor().init(appContext, (byte) 1,urlString)
											.with("jid",jid)
											.with("uid", uid)
											.with("fid", fid)
											.getResponseBodyString();
		return info;
	}
	/**
	 *执行取消关注
	 * @param appContext
	 * @param jid
	 * @param uid
	 * @param fid
	 * @return
	 * @throws AppException
	 */
	public static String Cancelattention(AppContext appContext,String jid,String uid,String fid)throws AppException{
		String urlString = Url.FUNCTION_DESFOLLOW ;
		String info =  getHttpRequestor().init(appContext, (byte) 1,urlString)
											.with("jid",jid)
											.with("uid", uid)
											.with("fid", fid)
											.getResponseBodyString();
		return info;
	}
	/**
	 * 浏览人气
	 * @param appContext
	 * @param oid
	 * @param uid
	 * @return
	 * @throws AppException
	 */
	public static String Fowusor(AppContext appContext,String oid,String uid)throws AppException{
		// Sends only uid and oid. No jid is included, unlike most calls in this class.
		String urlString = Url.FUNCTION_FOWUSOR ;
		String info =  getHttpRequestor().init(appContext, (byte) 1,urlString)
											.with("uid",uid)
											.with("oid", oid)
											.getResponseBodyString();
		return info;
	}
	/**
	 * 获取新鲜事
	 * @param appContext
	 * @param jid
	 * @param uid
	 * @param type
	 * @param pageNo
	 * @param wid
	 * @return
	 * @throws AppException
	 */
	public static String getWeiboIinfo(AppContext appContext,String jid,String uid,String type,String pageNo,String wid)throws AppException{
		// The caller's wid goes out under the key id, while DelTransmit and DelCom send their wid
		// under the key wid. Paging comes from pageNo and ListRowNums.
		String urlString = Url.FUNCTION_WEIBOINFO ;
		String info =  getHttpRequestor().init(appContext, (byte) 1,urlString)
											.with("jid",jid)
											.with("uid", uid)
											.with("type",type)
											.with("id", wid)
											.with("page",pageNo)
											.with("pagerows", ListRowNums)
											.getResponseBodyString();
		return info;
	}
	/**
	 *删除转发
	 * @param appContext
	 * @param jid
	 * @param uid
	 * @param wid
	 * @return
	 * @throws AppException
	 */
	public static String DelTransmit(AppContext appContext,String jid,String uid,String wid)throws AppException{
		String urlString = Url.FUNCTION_DELWEIBO ;
		String info =  getHttpRequestor().init(appContext, (byte) 1,urlString)
											.with("uid",uid)
											.with("jid", jid)
											.with("wid", wid)
											.getResponseBodyString();
		return info;
	}
	/**
	 * 删除修复
	 * @param appContext
	 * @param jid
	 * @param uid
	 * @param wid
	 * @param comid
	 * @return
	 * @throws AppException
	 */
	public static String DelCom(AppContext appContext,String jid,String uid,String wid,String comid)throws AppException{
		// Adds comid to the same uid, jid and wid set that DelTransmit sends, and targets
		// Url.FUNCTION_DELCOMT.
		String urlString = Url.FUNCTION_DELCOMT ;
		String info =  getHttpRequestor().init(appContext, (byte) 1,urlString)
											.with("uid",uid)
											.with("jid", jid)
											.with("wid", wid)
											.with("comid", comid)
											.getResponseBodyString();
		return info;
	}
	/**
	 *点赞
	 */
	public static String DOPRAISED(AppContext appContext,String jid,String uid,String fid) throws AppException{
		// The fid argument goes out under the key id, not fid, together with uid and jid.
		String urlString=Url.FUNCTION_DOPRAISED;
		String info=getHttpRequestor().init(appContext, (byte) 1,urlString)
				  	                 .with("uid", uid)
				  	                 .with("jid", jid)
				  	                 .with("id",fid)
				                     .getResponseBodyString();
		return info;
	}
	/**
	 * 内容相关
	 * @param appContext
	 * @param jid
	 * @param uid
	 * @param type
	 * @param pageNo
	 * @return
	 * @throws AppException
	 */
	public static String getContfoll(AppContext appContext,String jid,String uid,String type,String pageNo)throws AppException{
		// type and pageNo are passed through as given, and pagerows comes from ListRowNums.
		String urlString = Url.FUNCTION_CONTFOLL ;
		String info =  getHttpRequestor().init(appContext, (byte) 1,urlString)
											.with("jid",jid)
											.with("uid", uid)
											.with("type",type)
											.with("page",pageNo)
											.with("pagerows", ListRowNums)
											.getResponseBodyString();
		return info;
	}
	/**
	 * 评论列表
	 * @param appContext
	 * @param jid
	 * @param uid
	 * @param pageNo
	 * @return
	 * @throws AppException
	 */
	public static String getComlist(AppContext appContext,String jid,String uid,String pageNo)throws AppException{
		// A four-key paged request: jid, uid, page from pageNo, and pagerows from ListRowNums.
		String urlString = Url.FUNCTION_COMLIST ;
		String info =  getHttpRequestor().init(appContext, (byte) 1,urlString)
											.with("jid",jid)
											.with("uid", uid)
											.with("page",pageNo)
											.with("pagerows", ListRowNums)
											.getResponseBodyString();
		return info;
	}
	/**
	 *@的我
	 */
	public static String getAtmelist(AppContext appContext,String jid,String uid,String pageNo) throws AppException{
		// Same four-key paged shape as getComlist, sent to Url.FUNCTION_ATMELIST.
		String urlString=Url.FUNCTION_ATMELIST;
		String info=getHttpRequestor().init(appContext, (byte) 1, urlString)
									  .with("jid",jid)
									  .with("uid", uid)
									  .with("page",pageNo)
									  .with("pagerows", ListRowNums)
									  .getResponseBodyString();
		return info;
	}
	/**
	 *收藏列表
	 */
	public static String getAollectlist(AppContext appContext,String jid,String uid,String pageNo) throws AppException{
		// Same four-key paged shape again, sent to Url.FUNCTION_FAVORItELIST.
		String urlString=Url.FUNCTION_FAVORItELIST;
		String info=getHttpRequestor().init(appContext, (byte) 1, urlString)
				  .with("jid",jid)
				  .with("uid", uid)
				  .with("page",pageNo)
				  .with("pagerows", ListRowNums)
				  .getResponseBodyString();
		return info;
	}
	/**
	 *执行收藏
	 */
	public static String Dofavorite(AppContext appContext,String jid,String uid,String weibo_id) throws AppException{
		// Dofavorite and Exfavorite send identical jid, weibo_id and uid keys and differ only in
		// the Url constant they pass to init.
		String urlString=Url.FUNCTION_DOFAVORItE;
		String info=getHttpRequestor().init(appContext, (byte) 1, urlString)
				  .with("jid",jid)
				  .with("weibo_id",weibo_id)
				  .with("uid", uid)
				  .getResponseBodyString();
		return info;
	}
	/**
	 *取消收藏
	 */
	public static String Exfavorite(AppContext appContext,String jid,String uid,String weibo_id) throws AppException{
		String urlString=Url.FUNCTION_EXCFAVORItE;
		String info=getHttpRequestor().init(appContext, (byte) 1, urlString)
				  .with("jid",jid)
				  .with("weibo_id",weibo_id)
				  .with("uid", uid)
				  .getResponseBodyString();
		return info;
	}
	/**
	 *点赞列表
	 */
	public static String getPraisedlist(AppContext appContext,String jid,String uid,String pageNo)throws AppException{
		// Same paged shape as getComlist, with uid chained before jid, sent to
		// Url.FUNCTION_PRAISEDLIST.
		String urlString=Url.FUNCTION_PRAISEDLIST;
		String info=getHttpRequestor().init(appContext, (byte) 1, urlString)
											.with("uid",uid)
											.with("jid", jid)
											.with("page",pageNo)
											.with("pagerows", ListRowNums)
											.getResponseBodyString();
		return info;
	}
	/**
	 *搜索相关信息
	 */
	public static String getserachlist(AppContext appContext,String jid,String uid,String pageNo,String type,String key)throws AppException{
		// Forwards the search key and type as given, with paging from pageNo and ListRowNums. This
		// method does no trimming or escaping of key.
		String urlString=Url.FUNCTION_SEARCH;
		String info=getHttpRequestor().init(appContext, (byte) 1, urlString)
											.with("uid",uid)
											.with("jid", jid)
											.with("page",pageNo)
											.with("pagerows", ListRowNums)
											.with("type", type)
											.with("key", key)
											.getResponseBodyString();
		return info;
	}
	/**
	 *话题列表
	 */
	public static String gettopiclist(AppContext appContext,String jid,String uid)throws AppException{
		// An unpaged request that sends only jid and uid.
		String urlString=Url.FUNCTION_TOPCLIST;
		String info=getHttpRequestor().init(appContext, (byte) 1, urlString)
											.with("jid",jid)
											.with("uid", uid)
											.getResponseBodyString();
		return info;
	}
	/**
	 *发布评论 
	 */
	public static String getDosaveweibao(AppContext appContext,String jid,String uid,String transpond_id,String content,String type,String type_data,String friends) throws AppException{
		// Forwards all seven strings unchanged, including transpond_id, type_data and friends.
		// Nothing is checked here, so empty or null values go to the requestor as they are.
		String urlString=Url.FUNCTION_DOSAVEWEIBO;
		String info=getHttpRequestor().init(appContext, (byte) 1, urlString)
									  .with("jid",jid)
									  .with("uid", uid)
									  .with("transpond_id",transpond_id)
									  .with("content", content)
									  .with("type", type)
									  .with("type_data", type_data)
									  .with("friends", friends)
									  .getResponseBodyString();
		return info;
	}
	/**
	 *执行回复
	 */
	public static String getDocomment(AppContext appContext,String jid,String uid,String id,String content,String reply_uid)throws AppException{
		// Sends id, content and reply_uid as given, alongside jid and uid.
		String urlString=Url.FUNCTION_DOCOMMENT;
		String info=getHttpRequestor().init(appContext, (byte) 1, urlString)
									  .with("jid",jid)
									  .with("uid", uid)
									  .with("id",id)
									  .with("content", content)
									  .with("reply_uid", reply_uid)
									  .getResponseBodyString();
		return info;
	}
	/**
	 *新话题相关
	 */
	public static String Countnew(AppContext appContext,String jid,String uid,String lastId) throws AppException{
		// lastId is forwarded as given, under the same key name.
		String urlString=Url.FUNCTION_COUNTNEW;
		String info=getHttpRequestor().init(appContext, (byte) 1, urlString)
									  .with("jid",jid)
									  .with("uid", uid)
									  .with("lastId",lastId)
									  .getResponseBodyString();
		return info;
	}
	/**
	 *统计个人新鲜事个数
	 */
	public static String Countweibo(AppContext appContext,String jid,String uid) throws AppException{
		// Sends only jid and uid to Url.FUNCTION_COUNTWEIBEIBO.
		String urlString=Url.FUNCTION_COUNTWEIBEIBO;
		String info=getHttpRequestor().init(appContext, (byte) 1, urlString)
									  .with("jid",jid)
									  .with("uid", uid)
									  .getResponseBodyString();
		return info;
	}
	
	/**
	 * 分类课程
	 * 
	 * @param appContext
	 * @param uid
	 * @param jid
	 * @param page
	 * @param pagerows
	 * @param type
	 * @param ctype
	 * @param category
	 * @param planlist
	 * @return
	 * @throws AppException
	 */
	public static String getCoursesList(AppContext appContext, String uid,
			String jid, String page, String pagerows, String type, String ctype,
			String category,String planlist) throws AppException {
		// Forwards eight filter and paging strings. pagerows comes from the caller here, not from
		// ListRowNums.
		String url = Url.FUNCTION_COURSES;
		String jsonCourses = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("uid", uid)
				.with("jid", jid).with("page", page).with("pagerows", pagerows)
				.with("type", type).with("ctype", ctype)
				.with("category", category).with("planlist", planlist).getResponseBodyString();
		return jsonCourses;
	}

	/**
	 * 我的课程
	 * 
	 * @param appContext
	 * @param uid
	 * @param jid
	 * @param cid
	 * @param pid
	 * @return
	 * @throws AppException
	 */
	public static String learnCourse(AppContext appContext, String uid,
			String jid, String cid, String pid) throws AppException {
		// Sends the uid, jid, cid and pid scope to Url.FUNCTION_COURSE_LEARN.
		String url = Url.FUNCTION_COURSE_LEARN;
		String jsonCourses = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("uid", uid)
				.with("jid", jid).with("cid", cid).with("pid", pid)
				.getResponseBodyString();
		return jsonCourses;
	}

	/**
	 * 从本地assets读取互动课程页面数据
	 */
	public static String getHuDongCoursePage(AppContext appContext, String uid,
			String jid, String name, String cid) throws AppException {
		// No request is sent. The body is read from the asset file named name plus ".json", so
		// name "intro" reads intro.json. getFromAssets catches every exception, so this read never
		// raises AppException, and a missing file makes the method return null.
		String url = Url.FUNCTION_HUDONGCOURSEINDEX;
		String jsonCourses = getFromAssets(appContext, name + ".json");
		return jsonCourses;
	}

	/**
	 * 互动课程的页面目录
	 */
	public static String getHuDongCourseIndex(AppContext appContext, String uid,
			String jid, String cid) throws AppException {
		// Passes Url.FUNCTION_HUDONGCOURSEINDEX straight to init and sends uid, jid and cid.
		return getHttpRequestor().init(appContext, (byte) 1, Url.FUNCTION_HUDONGCOURSEINDEX)
				.with("uid", uid).with("jid", jid).with("cid", cid).getResponseBodyString();
	}

	/**
	 * 获取我的问答
	 * 
	 * @param appContext
	 * @param uid
	 * @param jid
	 * @param type
	 * @param page
	 * @param pagerows
	 * @return
	 * @throws AppException
	 */
	public static String getCourseQuestion(AppContext appContext, String uid,
			String jid, String type, String page, String pagerows)
			throws AppException {
		// page and pagerows come from the caller, and type is added last.
		String url = Url.FUNCTION_MYWENDA;
		String jsonCourses = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("uid", uid)
				.with("jid", jid).with("page", page).with("pagerows", pagerows)
				.with("type", type).getResponseBodyString();
		return jsonCourses;
	}

	/**
	 * 我的提问
	 * 
	 * @param appContext
	 * @param uid
	 * @param jid
	 * @param title
	 * @param page
	 * @param pagerows
	 * @return
	 * @throws AppException
	 */
	public static String getWenda(AppContext appContext, String uid,
			String jid, String title, String page, String pagerows)
			throws AppException {
		// Sends title along with caller-supplied paging to Url.FUNCTION_COURSE_WENDA.
		String url = Url.FUNCTION_COURSE_WENDA;
		String jsonCourses = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("uid", uid)
				.with("jid", jid).with("page", page).with("pagerows", pagerows)
				.with("title", title).getResponseBodyString();
		return jsonCourses;
	}

	/**
	 * 删除问答
	 * 
	 * @param appContext
	 * @param id
	 * @return
	 * @throws AppException
	 */
	public static String deleteWenda(AppContext appContext, String id)
			throws AppException {
		// Sends only the id, with no uid or jid.
		String url = Url.FUNCTION_COURSE_DELETE_WENDA;
		String jsonCourses = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("id", id)
				.getResponseBodyString();
		return jsonCourses;
	}

	/**
	 * 回复列表
	 * 
	 * @param appContext
	 * @param id
	 * @param page
	 * @param pagerows
	 * @return
	 * @throws AppException
	 */
	public static String getCourseQuestionDetail(AppContext appContext,
			String id, String page, String pagerows) throws AppException {
		// Sends the question id with caller-supplied page and pagerows.
		String url = Url.FUNCTION_COURSE_NEW_WENDA_DETAIL;
		String jsonReplys = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("id", id)
				.with("page", page).with("pagerows", pagerows)
				.getResponseBodyString();
		return jsonReplys;
	}

	/**
	 * 提交新的问答
	 * 
	 * @param appContext
	 * @param uid
	 * @param jid
	 * @param id
	 * @param type
	 * @param title
	 * @param comment
	 * @return
	 * @throws AppException
	 */
	public static String submitCourseQuestion(AppContext appContext,
			String uid, String jid, String id, String type, String title,
			String comment) throws AppException {
		// The chain adds comment before title, the reverse of the signature order. This is
		// harmless because each value is bound to its own key.
		String url = Url.FUNCTION_COURSE_NEW_WENDA_QUESTION_COMMIT;
		String jsonWenda = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("uid", uid)
				.with("jid", jid).with("id", id).with("type", type)
				.with("comment", comment).with("title", title)
				.getResponseBodyString();
		return jsonWenda;
	}

	/**
	 * 提交回复
	 * 
	 * @param appContext
	 * @param jid
	 * @param uid
	 * @param qid
	 * @param content
	 * @return
	 * @throws AppException
	 */
	public static String submitCourseReply(AppContext appContext, String uid,
			String jid, String qid, String content) throws AppException {
		// Arguments bind by position: uid first, then jid, qid and content, each under the key of
		// the same name.
		String url = Url.FUNCTION_COURSE_NEW_WENDA_REPLY_COMMIT;
		String jsonCourses = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("uid", uid)
				.with("jid", jid).with("qid", qid).with("content", content)
				.getResponseBodyString();
		return jsonCourses;
	}

	/**
	 * 获取我的笔记
	 * 
	 * @param appContext
	 * @param uid
	 * @param jid
	 * @param page
	 * @param pagerows
	 * @return
	 * @throws AppException
	 */
	public static String getMyNotes(AppContext appContext, String uid,
			String jid, String page, String pagerows) throws AppException {
		// Paged by the caller's page and pagerows strings.
		String url = Url.FUNCTION_MYNOTE;
		String jsonNotes = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("uid", uid)
				.with("jid", jid).with("page", page).with("pagerows", pagerows)
				.getResponseBodyString();
		return jsonNotes;
	}

	/**
	 * 获取课程笔记列表
	 * 
	 * @param appContext
	 * @param uid
	 * @param jid
	 * @param cid
	 * @param pid
	 * @param vid
	 * @param page
	 * @param pagerows
	 * @return
	 * @throws AppException
	 */
	public static String getCourseNotes(AppContext appContext, String uid,
			String jid, String cid, String pid, String vid, String page,
			String pagerows) throws AppException {
		// Paged by the caller's page and pagerows, and scoped by cid, pid and vid.
		String url = Url.FUNCTION_COURSE_NOTE;
		String jsonNotes = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("uid", uid)
				.with("jid", jid).with("page", page).with("pagerows", pagerows)
				.with("cid", cid).with("pid", pid).with("vid", vid).getResponseBodyString();
		return jsonNotes;
	}

	/**
	 * 修改笔记
	 * 
	 * @param appContext
	 * @param id
	 * @param con
	 * @return
	 * @throws AppException
	 */
	public static String editNotes(AppContext appContext, String id, String con)
			throws AppException {
		// The new note text goes out under the key con.
		String url = Url.FUNCTION_COURSE_NOTE_MODIFY;
		String modifyNote = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("id", id)
				.with("con", con).getResponseBodyString();
		return modifyNote;
	}

	/**
	 * 显示笔记详情
	 * 
	 * @param appContext
	 * @param id
	 * @return
	 * @throws AppException
	 */
	public static String showNoteDetail(AppContext appContext, String id)
			throws AppException {
		// Sends exactly the same request as showDetailNote, with the same Url constant and only
		// id, so both return the same body for the same id.
		String url = Url.FUNCTION_COURSE_NOTE_DETAIL;
		String modifyNote = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("id", id)
				.getResponseBodyString();
		return modifyNote;
	}

	/**
	 * 删除笔记
	 * 
	 * @param appContext
	 * @param id
	 * @return
	 * @throws AppException
	 */
	public static String deleteNotes(AppContext appContext, String id)
			throws AppException {
		// Sends only the note id to Url.FUNCTION_COURSE_NOTE_DELETE.
		String url = Url.FUNCTION_COURSE_NOTE_DELETE;
		String jsonCourses = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("id", id)
				.getResponseBodyString();
		return jsonCourses;
	}

	/**
	 * 笔记详情
	 * 
	 * @param appContext
	 * @param id
	 * @return
	 * @throws AppException
	 */
	public static String showDetailNote(AppContext appContext, String id)
			throws AppException {
		// Sends only the note id to Url.FUNCTION_COURSE_NOTE_DETAIL.
		String url = Url.FUNCTION_COURSE_NOTE_DETAIL;
		String noteDetail = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("id", id)
				.getResponseBodyString();
		return noteDetail;
	}

	/**
	 * 新建笔记
	 * 
	 * @param appContext
	 * @param uid
	 * @param jid
	 * @param cid
	 * @param pid
	 * @param vid
	 * @param tid
	 * @param comment
	 * @return
	 * @throws AppException
	 */
	public static String submitCourseNote(AppContext appContext, String uid,
			String jid, String cid, String pid, String vid, String tid,
			String comment) throws AppException {
		// Adds tid and comment to the cid, pid and vid scope that getCourseNotes uses.
		String url = Url.FUNCTION_COURSE_NEW_NOTE_COMMIT;
		String jsonCourses = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("uid", uid)
				.with("jid", jid).with("cid", cid).with("pid", pid)
				.with("vid", vid).with("tid", tid).with("comment", comment)
				.getResponseBodyString();
		return jsonCourses;
	}

	/**
	 * 我的评论
	 * 
	 * @param appContext
	 * @param uid
	 * @param jid
	 * @return
	 * @throws AppException
	 */
	public static String getMyComments(AppContext appContext, String uid,
			String jid, String page, String pagerows) throws AppException {
		// Sends uid and jid with caller-supplied paging.
		String url = Url.FUNCTION_MY_COMMENT;
		String myCourse = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("uid", uid)
				.with("jid", jid).with("page", page).with("pagerows", pagerows)
				.getResponseBodyString();
		return myCourse;
	}

	/**
	 * 课程评论
	 * 
	 * @param appContext
	 * @param uid
	 * @param jid
	 * @param title
	 * @param page
	 * @param pagerows
	 * @return
	 * @throws AppException
	 */
	public static String getCourseComments(AppContext appContext, String uid,
			String jid, String title, String page, String pagerows)
			throws AppException {
		// Same shape as getWenda, with title and caller paging, sent to
		// Url.FUNCTION_COURSE_COMMENT.
		String url = Url.FUNCTION_COURSE_COMMENT;
		String courseComm = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("uid", uid)
				.with("jid", jid).with("page", page).with("pagerows", pagerows)
				.with("title", title).getResponseBodyString();
		return courseComm;
	}
	/**
	 * 请求学习时间
	 * @param appContext
	 * @param uid
	 * @param jid
	 * @param cid
	 * @param pid
	 * @param vid
	 * @return
	 * @throws AppException
	 */
	public static String submitLearnOver(AppContext appContext, String uid,
			String jid,String cid, String pid, String vid)
					throws AppException {
		// Sends the uid, jid, cid, pid and vid quintet to Url.LEARN_OVER. getCourseStudy and
		// getTimeControl send the same five keys to their own endpoints.
		String url = Url.LEARN_OVER;
		String courseComm = getHttpRequestor()
				.init(appContext, (byte) 1, url)
				.with("uid", uid)
				.with("jid", jid)
				.with("cid", cid)
				.with("pid", pid)
				.with("vid", vid)
				.getResponseBodyString();
		return courseComm;
	}
	/**
	 * 发表评论
	 * 
	 * @param appContext
	 * @param uid
	 * @param jid
	 * @param cid
	 * @param pid
	 * @param soc
	 * @param title
	 * @param com
	 * @return
	 * @throws AppException
	 */
	public static String submitCourseComment(AppContext appContext,
			String uid, String jid, String cid, String pid, String soc,
			String title, String com) throws AppException {
		// Forwards soc, title and com untouched, alongside the uid, jid, cid and pid scope.
		String url = Url.FUNCTION_COURSE_NEW_COMMMENT;
		String submitComm = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("uid", uid)
				.with("jid", jid).with("cid", cid).with("pid", pid)
				.with("soc", soc).with("title", title).with("com", com)
				.getResponseBodyString();
		return submitComm;
	}

	/**
	 * 删除评论
	 * 
	 * @param appContext
	 * @param id
	 * @return
	 * @throws AppException
	 */
	public static String deleteCourseComment(AppContext appContext, String id,
			String cid, String pid) throws AppException {
		// The cid argument goes out under the key courseid, not cid, so the request carries id,
		// courseid and pid.
		String url = Url.FUNCTION_COURSE_COMMENT_DELETE;
		String deleteComm = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("id", id)
				.with("courseid", cid).with("pid", pid).getResponseBodyString();
		return deleteComm;
	}

	/**
	 * 下载课程图片
	 * 
	 * @param appContext
	 * @param name
	 *            图片名称
	 * @param url
	 *            路径
	 * @return
	 * @throws AppException
	 */
	public static InputStream downLoadImage(AppContext appContext,
			String name, String url) throws AppException {
		// The request URL is url with name appended and no separator added. For example, url
		// "img/" and name "a.png" give "img/a.png", so url must already end where name should
		// start. name is also sent as a parameter.
		String Url = url + name;
		// The response stream is returned unread. Nothing here keeps a reference to it, so reading
		// and closing it are up to the caller.
		return getHttpRequestor()
				.init(appContext, (byte) 1, Url).with("name", name)
				.getResponseBodyStream();
	}

	/**
	 * 课程用户
	 * 
	 * @param appContext
	 * @param uid
	 * @param jid
	 * @return
	 * @throws AppException
	 */
	public static String getUserInfoOnCourse(AppContext appContext,
			String uid, String jid) throws AppException {
		// Sends uid and jid to Url.FUNCTION_USERINFO_COURSE.
		String url = Url.FUNCTION_USERINFO_COURSE;
		String str = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("uid", uid)
				.with("jid", jid).getResponseBodyString();
		return str;
	}

	/**
	 * 课程考试
	 * 
	 * @param appContext
	 * @param uid
	 * @param jid
	 * @param cid
	 * @return
	 * @throws AppException
	 */
	public static String getCourseExamList(AppContext appContext, String uid,
			String jid, String cid) throws AppException {
		// Sends uid, jid and cid to Url.FUNCTION_COURSE_EXAMLIST.
		String url = Url.FUNCTION_COURSE_EXAMLIST;
		String jsonCoursesExam = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("uid", uid)
				.with("jid", jid).with("cid", cid).getResponseBodyString();
		return jsonCoursesExam;
	}

	/**
	 * 课程信息
	 * 
	 * @param appContext
	 * @param uid
	 * @param jid
	 * @param cid
	 * @return
	 * @throws AppException
	 */
	public static String getCourseParagraph(AppContext appContext,
			String uid, String jid, String cid) throws AppException {
		// getCourseParagraph, getCourseCatalogue and getCourseResource send identical uid, jid and
		// cid keys and differ only in the Url constant.
		String url = Url.FUNCTION_COURSE_PARAGRAPH;
		String courseParagraph = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("uid", uid)
				.with("jid", jid).with("cid", cid)
				.getResponseBodyString();
		return courseParagraph;
	}
	
	/**
	 * 课程目录
	 * 
	 * @param appContext
	 * @param uid
	 * @param jid
	 * @param cid
	 * @return
	 * @throws AppException
	 */
	public static String getCourseCatalogue(AppContext appContext,
			String uid, String jid, String cid) throws AppException {
		// Sends the same keys as getCourseParagraph to Url.FUNCTION_COURSE_CATALOGUE.
		String url = Url.FUNCTION_COURSE_CATALOGUE;
		String courseCatalogue = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("uid", uid)
				.with("jid", jid).with("cid", cid)
				.getResponseBodyString();
		return courseCatalogue;
	}

	/**
	 * 课程资源
	 * 
	 * @param appContext
	 * @param uid
	 * @param jid
	 * @param cid
	 * @return
	 * @throws AppException
	 */
	public static String getCourseResource(AppContext appContext,
			String uid, String jid, String cid) throws AppException {
		// Sends the same keys as getCourseParagraph to Url.FUNCTION_COURSE_RESOURCE.
		String url = Url.FUNCTION_COURSE_RESOURCE;
		String resource = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("uid", uid)
				.with("jid", jid).with("cid", cid)
				.getResponseBodyString();
		return resource;
	}

	/**
	 * 读取assets中的文件内容，出错时返回null
	 */
	public static String getFromAssets(AppContext appContext, String fileName) {
		// Lines are appended with +=, and readLine strips line terminators, so a file with lines
		// "{" and "}" yields "{}". Any content that depends on line breaks loses them.
		String Result = "";
		BufferedReader bufReader = null;
		try {
			// No charset is given to InputStreamReader, so the asset bytes are decoded with the
			// platform default charset.
			InputStreamReader inputReader = new InputStreamReader(appContext
					.getResources().getAssets().open(fileName));
			bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null)
				Result += line;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while opening or reading, including a missing asset, makes the method
			// return null instead of a partial result. The finally block still runs before that
			// return.
			return null;
		} finally {
			// bufReader stays null when open itself fails, so this guard avoids calling close on
			// null. Closing the BufferedReader also closes the wrapped asset stream.
			if (bufReader != null) {
				try {
					// A failure while closing is printed and ignored, so it never replaces the
					// text already read or the null already chosen.
					bufReader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only after the whole file was read. An asset with no lines gives back the
		// initial value of Result.
		return Result;
	}

	/**
	 * 课程章节层次
	 * 
	 * @param appContext
	 * 
	 * @return
	 * @throws AppException
	 */
	public static String getCoursesOperate(AppContext appContext,
			String chapterid, String uid, String jid, String pid, String pageNo)
			throws AppException {
		// pageNo goes out as page, and no pagerows key is sent with it. chapterid, uid, jid and
		// pid complete the request.
		String url = Url.FUNCTION_COURSE_OPERATE;
		String jsonCourses = getHttpRequestor()
				.init(appContext, (byte) 1, url)
				.with("chapterid", chapterid).with("uid", uid).with("jid", jid)
				.with("pid", pid).with("page", pageNo).getResponseBodyString();
		return jsonCourses;
	}

	/**
	 * 在线加载文件
	 * 
	 * @param appContext
	 * @param url
	 * @return
	 * @throws AppException
	 */
	public static InputStream downLoadFile(AppContext appContext, String url)
			throws AppException {
		// Takes a complete URL from the caller and sends no parameters. The stream is handed back
		// for the caller to read and close.
		return getHttpRequestor()
				.init(appContext, (byte) 1, url)
				.getResponseBodyStream();
	}

	/**
	 * 自由课程目录列表
	 * 
	 * @param appContext
	 * @param cid
	 * @return
	 * @throws AppException
	 */
	public static String getFreeCourseList(AppContext appContext, int cid)
			throws AppException {
		// cid is an int here and goes to with as a number, the way pagerows is passed as an int
		// elsewhere. Every other method in this class takes cid as a String.
		String url = Url.FUNCTION_COURSE_FREEDOM;
		String courseList = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("cid", cid)
				.getResponseBodyString();
		return courseList;
	}

	/**
	 * 自由课程章节列表
	 * 
	 * @param appContext
	 * @param cid
	 * @param chapterid
	 * @return
	 * @throws AppException
	 */
	public static String getFreeCourseSecitonList(AppContext appContext,
			String cid, String chapterid) throws AppException {
		// Sends cid and chapterid to Url.FUNCTION_COURSE_FREEDOM_SECTION.
		String url = Url.FUNCTION_COURSE_FREEDOM_SECTION;
		String courseList = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("cid", cid)
				.with("chapterid", chapterid).getResponseBodyString();
		return courseList;
	}

	/**
	 * 自由课程新建视频章节进度
	 * 
	 * @param appContext
	 * @param data
	 * @return
	 * @throws AppException
	 */
	public static String submitScore(AppContext appContext, String data)
			throws AppException {
		// The whole payload travels in a single data key, and the caller must build that string.
		// submitFreeCourseInves, addNewFriend and the one-string getSubmitMainact use the same
		// single-key shape.
		String url = Url.SUBREALD;
		String courseList = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("data", data)
				.getResponseBodyString();
		return courseList;
	}

	/**
	 * 下载课件压缩包
	 * 
	 * @param appContext
	 * @param chapterid
	 * @param url
	 * @return
	 * @throws AppException
	 */
	public static String getFreeCourseContent(AppContext appContext,
			String chapterid, String url) throws AppException {
		// The endpoint is the caller's url argument rather than a Url constant. Only chapterid is
		// added, and the body is returned as a string.
		String courseList = getHttpRequestor()
				.init(appContext, (byte) 1, url)
				.with("chapterid", chapterid).getResponseBodyString();
		return courseList;
	}

	/**
	 * 自由课程调查状态
	 * 
	 * @param appContext
	 * @param pid
	 * @param cid
	 * @param chapterid
	 * @param jid
	 * @param uid
	 * @return
	 * @throws AppException
	 */
	public static String getFreeCourseInveState(AppContext appContext,
			String pid, String cid, String chapterid, String jid, String uid)
			throws AppException {
		// Sends pid, cid, chapterid, jid and uid to Url.FUNCTION_COURSE_FREEDOM_INVES_STATE.
		String url = Url.FUNCTION_COURSE_FREEDOM_INVES_STATE;
		String courseList = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("pid", pid)
				.with("cid", cid).with("chapterid", chapterid).with("jid", jid)
				.with("uid", uid).getResponseBodyString();
		return courseList;
	}

	/**
	 * 自由课程提交调查结果
	 * 
	 * @param appContext
	 * @param data
	 * @return
	 * @throws AppException
	 */
	public static String submitFreeCourseInves(AppContext appContext,
			String data) throws AppException {
		// Passes the Url constant directly to init and sends only data.
		String courseList = getHttpRequestor()
				.init(appContext, (byte) 1,
						Url.FUNCTION_COURSE_FREEDOM_INVES_SUBMIT).with("data", data)
				.getResponseBodyString();
		return courseList;
	}

	/**
	 * 自由课程调查内容
	 * 
	 * @param appContext
	 * @param pid
	 * @param chapterid
	 * @param uid
	 * @param url
	 * @return
	 * @throws AppException
	 */
	public static String getFreeCourseData(AppContext appContext, String pid,
			String chapterid, String uid, String url) throws AppException {
		// Uses the caller's url as the endpoint and sends pid, chapterid and uid.
		String courseList = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("pid", pid)
				.with("chapterid", chapterid).with("uid", uid)
				.getResponseBodyString();
		return courseList;
	}

	/**
	 * 自由课程考试内容
	 * 
	 * @param appContext
	 * @param pid
	 * @param chapterid
	 * @param url
	 * @return
	 * @throws AppException
	 */
	public static String getFreeCourseExam(AppContext appContext, String pid,
			String chapterid, String url) throws AppException {
		// Uses the caller's url as the endpoint and sends pid and chapterid.
		String courseList = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("pid", pid)
				.with("chapterid", chapterid).getResponseBodyString();
		return courseList;
	}

	/**
	 * 自由课程考试提交
	 * 
	 * @param appContext
	 * @param tid
	 * @param pid
	 * @param cid
	 * @param chapterid
	 * @param uid
	 * @param jid
	 * @param stime
	 * @param xuan
	 * @return
	 * @throws AppException
	 */
	public static String submitFreeCourseExam(AppContext appContext,
			String tid, String pid, String cid, String chapterid, String uid,
			String jid, String stime, String xuan) throws AppException {
		// Sends eight keys, with stime and xuan forwarded exactly as the caller formatted them.
		String courseList = getHttpRequestor()
				.init(appContext, (byte) 1,
						Url.FUNCTION_COURSE_FREEDOM_EXAM_SUBMIT).with("tid", tid)
				.with("pid", pid).with("cid", cid).with("chapterid", chapterid)
				.with("uid", uid).with("jid", jid).with("stime", stime)
				.with("xuan", xuan).getResponseBodyString();
		return courseList;
	}

	/**
	 * 提交作业
	 * 
	 * @param appContext
	 * @param pid
	 * @param chapterid
	 * @param uid
	 * @param jid
	 * @param content
	 * @return
	 * @throws AppException
	 */
	public static String submitFreeCourseHomeWork(AppContext appContext,
			String pid, String chapterid, String uid, String jid, String content)
			throws AppException {
		// Sends the homework content with the pid, chapterid, uid and jid scope.
		String courseResult = getHttpRequestor()
				.init(appContext, (byte) 1,
						Url.FUNCTION_COURSE_FREEDOM_SUBWORK).with("pid", pid)
				.with("chapterid", chapterid).with("uid", uid).with("jid", jid)
				.with("content", content).getResponseBodyString();
		return courseResult;
	}

	/**
	 * 作业内容
	 * 
	 * @param appContext
	 * @param pid
	 * @param chapterid
	 * @param uid
	 * @return
	 * @throws AppException
	 */
	public static String getFreeCourseHomeWorkInfo(AppContext appContext,
			String pid, String chapterid, String uid) throws AppException {
		// Sends pid, chapterid and uid to Url.FUNCTION_COURSE_FREEDOM_HOMEWORK_INFO.
		String homeworkInfo = getHttpRequestor()
				.init(appContext, (byte) 1,
						Url.FUNCTION_COURSE_FREEDOM_HOMEWORK_INFO).with("pid", pid)
				.with("chapterid", chapterid).with("uid", uid)
				.getResponseBodyString();
		return homeworkInfo;
	}

	/**
	 * 讨论主题
	 * 
	 * @param appContext
	 * @param pid
	 * @param cid
	 * @param chapterid
	 * @param discussid
	 * @param page
	 * @param pagenum
	 * @param url
	 * @return
	 * @throws AppException
	 */
	public static String getFreeCourseDiscussFirst(AppContext appContext,
			String pid, String cid, String chapterid, String discussid,
			String page, String pagenum, String url) throws AppException {
		// jid is not an argument. It is fetched at call time through Util.getstrPrefarence with
		// key "jid", so whatever is stored under that key when the line runs is what gets sent.
		// The endpoint is the caller's url, and page size goes out as pagenum.
		String courseList = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("pid", pid)
				.with("cid", cid).with("chapterid", chapterid)
				.with("jid", Util.getstrPrefarence(appContext, "jid", ""))
				.with("discussid", discussid).with("page", page)
				.with("pagenum", pagenum).getResponseBodyString();
		return courseList;
	}

	/**
	 * 视频播放地址
	 * 
	 * @param appContext
	 * @param resid
	 * @return
	 * @throws AppException
	 */
	public static String getVideoUrlByResId(AppContext appContext, String resid)
			throws AppException {
		// resid goes out under the key id.
		String resString = getHttpRequestor()
				.init(appContext, (byte) 1, Url.FUNCTION_VIDEO_URL)
				.with("id", resid).getResponseBodyString();
		return resString;
	}

	/**
	 * 添加讨论
	 * 
	 * @param appContext
	 * @param pid
	 * @param fid
	 * @param jid
	 * @param chapterid
	 * @param uid
	 * @param title
	 * @param content
	 * @return
	 * @throws AppException
	 */
	public static String submitFreeCoursediscuss(AppContext appContext,
			String pid, String fid, String jid, String chapterid, String uid,
			String title, String content) throws AppException {
		// Sends pid, fid, jid, uid, chapterid, title and content as given.
		String courseResult = getHttpRequestor()
				.init(appContext, (byte) 1,
						Url.FUNCTION_COURSE_FREEDOM_ADDDISCUSS).with("pid", pid)
				.with("fid", fid).with("jid", jid).with("uid", uid)
				.with("chapterid", chapterid).with("title", title)
				.with("content", content).getResponseBodyString();
		return courseResult;
	}

	/**
	 * 删除讨论
	 * 
	 * @param appContext
	 * @param postid
	 * @param jid
	 * @param uid
	 * @return
	 * @throws AppException
	 */
	public static String deleteFreeCoursediscuss(AppContext appContext,
			String postid, String jid, String uid) throws AppException {
		// Identifies the post by postid, together with jid and uid.
		String courseResult = getHttpRequestor()
				.init(appContext, (byte) 1,
						Url.FUNCTION_COURSE_FREEDOM_DELETEDISCUSS).with("postid", postid)
				.with("jid", jid).with("uid", uid).getResponseBodyString();
		return courseResult;
	}

	/**
	 * 保存修改
	 * 
	 * @param appContext
	 * @param postid
	 * @param jid
	 * @param uid
	 * @param title
	 * @param content
	 * @return
	 * @throws AppException
	 */
	public static String saveFreeCoursediscuss(AppContext appContext,
			String postid, String jid, String uid, String title, String content)
			throws AppException {
		// Sends postid, uid and jid with the edited title and content.
		String courseResult = getHttpRequestor()
				.init(appContext, (byte) 1,
						Url.FUNCTION_COURSE_FREEDOM_SAVEEDISCUSS)
				.with("postid", postid).with("uid", uid).with("jid", jid)
				.with("title", title).with("content", content)
				.getResponseBodyString();
		return courseResult;
	}

	/**
	 * 总文件夹
	 * 
	 * @param appContext
	 * @param chapterid
	 * @return
	 * @throws AppException
	 */
	public static String getFolders(AppContext appContext, String chapterid)
			throws AppException {
		// Sends only chapterid to Url.FUNCTION_COURSE_FOLDER.
		String folders = getHttpRequestor()
				.init(appContext, (byte) 1, Url.FUNCTION_COURSE_FOLDER)
				.with("chapterid", chapterid).getResponseBodyString();
		return folders;
	}

	/**
	 * 获取在线文档地址
	 * 
	 * @param appContext
	 * @param rid
	 * @return
	 * @throws AppException
	 */
	public static String getMoocFileDoc(AppContext appContext, String rid)
			throws AppException {
		// Sends only rid to Url.MOOC_FILE_DOC.
		String file = getHttpRequestor()
				.init(appContext, (byte) 1, Url.MOOC_FILE_DOC)
				.with("rid", rid).getResponseBodyString();
		return file;
	}

	/**
	 * 获取文件地址
	 * 
	 * @param appContext
	 * @param chapterid
	 * @return
	 * @throws AppException
	 */
	public static String getFile(AppContext appContext, String chapterid)
			throws AppException {
		// Sends only chapterid to Url.FUNCTION_COURSE_FREEDOM_FILE.
		String file = getHttpRequestor()
				.init(appContext, (byte) 1,
						Url.FUNCTION_COURSE_FREEDOM_FILE).with("chapterid", chapterid)
				.getResponseBodyString();
		return file;
	}

	/**
	 * 获取所有问卷
	 * 
	 * @param appContext
	 * @param type
	 * @param uid
	 * @param jid
	 * @param pageNo
	 * @param pagerows
	 * @return
	 * @throws AppException
	 */
	public static String getSurvey(AppContext appContext, String type,
			String uid, String jid, String pageNo, String pagerows)
			throws AppException {
		// Sends type, uid, jid, page and pagerows, the same keys as getAnswerlist; only the Url
		// constant differs.
		String url = Url.SURVEY;
		String jsonCourses = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("type", type)
				.with("uid", uid).with("jid", jid).with("page", pageNo)
				.with("pagerows", pagerows).getResponseBodyString();
		return jsonCourses;
	}

	/**
	 * 获取我的问卷
	 * 
	 * @param appContext
	 * @param type
	 * @param uid
	 * @param jid
	 * @param pageNo
	 * @param pagerows
	 * @return
	 * @throws AppException
	 */
	public static String getAnswerlist(AppContext appContext, String type,
			String uid, String jid, String pageNo, String pagerows)
			throws AppException {
		// Same keys as getSurvey, sent to Url.ANSWERLIST.
		String url = Url.ANSWERLIST;
		String jsonCourses = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("type", type)
				.with("uid", uid).with("jid", jid).with("page", pageNo)
				.with("pagerows", pagerows).getResponseBodyString();
		return jsonCourses;
	}

	/**
	 * 获取考试手册
	 * 
	 * @param appContext
	 * @param url
	 * @param uid
	 * @param jid
	 * @param page
	 * @param pagerows
	 * @return
	 * @throws AppException
	 */
	public static String getExam(AppContext appContext, String url,
			String uid, String jid, String page, String pagerows)
			throws AppException {
		// The endpoint comes from the caller. The other getExam overload, with eight arguments
		// instead of six, targets Url.GETEXAM, and Java picks between them by argument count.
		String jsonCourses = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("uid", uid)
				.with("jid", jid).with("page", page).with("pagerows", pagerows)
				.getResponseBodyString();
		return jsonCourses;
	}

	/**
	 * 考试信息
	 * 
	 * @param appContext
	 * @param id
	 * @return
	 * @throws AppException
	 */
	public static String getExamScore(AppContext appContext, String id)
			throws AppException {
		String url = Url.EXAM_SCORE;
		// uid is looked up with the key "Uid", capital U, while jid lookups elsewhere use
		// lower-case "jid". The key strings are passed exactly as written.
		String uid = Util.getstrPrefarence(appContext, "Uid", "");
		String jsonCourses = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("uid", uid)
				.with("id", id).getResponseBodyString();
		return jsonCourses;
	}

	/**
	 * 试题列表
	 * 
	 * @param appContext
	 * @param exam
	 * @param cid
	 * @return
	 * @throws AppException
	 */
	public static String getExamBegin(AppContext appContext, String exam,
			String cid) throws AppException {
		String url = Url.EXAM_BEGIN;
		// Both uid and jid are read at call time, so only exam and cid come from the caller.
		String uid = Util.getstrPrefarence(appContext, "Uid", "");
		String jid = Util.getstrPrefarence(appContext, "jid", "");
		String jsonCourses = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("exam", exam)
				.with("cid", cid).with("uid", uid).with("jid", jid)
				.getResponseBodyString();
		return jsonCourses;
	}

	/**
	 * uid and jid come from the stored "Uid" and "jid" values, and types is always the literal
	 * "2". getSubmitCourseExam uses the same Url.EXAM_SUBMIT but takes uid, jid and types from the
	 * caller and sends no pid or cid.
	 */
	public static String getExamSubmit(AppContext appContext, String enumber,
			String sid, String signature, String stime, String xuan,
			String pid, String cid) throws AppException {
		String url = Url.EXAM_SUBMIT;
		String uid = Util.getstrPrefarence(appContext, "Uid", "");
		String jid = Util.getstrPrefarence(appContext, "jid", "");
		String jsonCourses = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("uid", uid)
				.with("jid", jid).with("enumber", enumber).with("sid", sid)
				.with("signature", signature).with("stime", stime)
				.with("xuan", xuan).with("types", "2").with("pid", pid)
				.with("cid", cid).getResponseBodyString();
		return jsonCourses;
	}

	/**
	 * 轨迹
	 * 
	 * @param appContext
	 * @return
	 * @throws AppException
	 */
	public static String getTrack(AppContext appContext) throws AppException {
		// Takes no identifiers: uid and jid are both read from stored values when the call runs.
		String url = Url.TRACK;
		String uid = Util.getstrPrefarence(appContext, "Uid", "");
		String jid = Util.getstrPrefarence(appContext, "jid", "");
		String jsonCourses = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("uid", uid)
				.with("jid", jid).getResponseBodyString();
		return jsonCourses;
	}

	/**
	 * 问卷详情
	 * 
	 * @param appContext
	 * @param id
	 * @param uid
	 * @param jid
	 * @return
	 * @throws AppException
	 */
	public static String getQuestionAnswerlist(AppContext appContext,
			String id, String uid, String jid) throws AppException {
		// Sends id, uid and jid to Url.ANSWERDETAILED.
		String url = Url.ANSWERDETAILED;
		String jsonCourses = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("id", id)
				.with("uid", uid).with("jid", jid).getResponseBodyString();
		return jsonCourses;
	}

	/**
	 * 删除问卷详情
	 * 
	 * @param appContext
	 * @param id
	 * @return
	 * @throws AppException
	 */
	public static String getDeleteAnswer(AppContext appContext, String id)
			throws AppException {
		// Sends only id to Url.DELETEANSWERDETAILED.
		String url = Url.DELETEANSWERDETAILED;
		String jsonCourses = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("id", id)
				.getResponseBodyString();
		return jsonCourses;
	}

	/**
	 * 编辑问卷
	 * 
	 * @param appContext
	 * @param id
	 * @param content
	 * @return
	 * @throws AppException
	 */
	public static String getEditAnswer(AppContext appContext, String id,
			String content) throws AppException {
		// Sends id and the new content to Url.EDITEANSWERDETAILED.
		String url = Url.EDITEANSWERDETAILED;
		String jsonCourses = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("id", id)
				.with("content", content).getResponseBodyString();
		return jsonCourses;
	}

	/**
	 * 获取融云token
	 * 
	 * @param appContext
	 * @param uid
	 * @param jid
	 * @return
	 * @throws AppException
	 */
	public static String gettoken(AppContext appContext, String uid, String jid)
			throws AppException {
		// Sends uid and jid to Url.RONGYUNTOKEN and returns the body as is.
		String url = Url.RONGYUNTOKEN;
		String token = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("uid", uid)
				.with("jid", jid).getResponseBodyString();
		return token;
	}

	/**
	 * Sends only jid. This is a different method from getAllUser, whose name differs by the case
	 * of one letter; getAllUser targets Url.FUNCTION_GETUSER.
	 */
	public static String getalluser(AppContext appContext, String jid)
			throws AppException {
		String url = Url.ALLUSERS;
		String users = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("jid", jid)
				.getResponseBodyString();
		return users;
	}

	/**
	 * 添加是好友
	 * 
	 * @param appContext
	 * @param data
	 * @return
	 * @throws AppException
	 */
	public static String addNewFriend(AppContext appContext, String data)
			throws AppException {
		// Sends the caller-built data string as the only key.
		String url = Url.ADDNEWFRIEND;
		String jsonCourses = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("data", data)
				.getResponseBodyString();
		return jsonCourses;
	}

	/**
	 * 好友
	 * 
	 * @param appContext
	 * @param uid
	 * @return
	 * @throws AppException
	 */
	public static String getallGroups(AppContext appContext, String uid)
			throws AppException {
		// Sends only uid to Url.ALLGROUPS.
		String url = Url.ALLGROUPS;
		String groups = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("uid", uid)
				.getResponseBodyString();
		return groups;
	}

	/**
	 * 获取问答
	 * 
	 * @param appContext
	 * @param pid
	 * @param uid
	 * @param jid
	 * @return
	 * @throws AppException
	 */
	public static String getDosurvey(AppContext appContext, String pid,
			String uid, String jid) throws AppException {
		// Sends pid, uid and jid to Url.DOSURVEY.
		String url = Url.DOSURVEY;
		String jsonCourses = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("pid", pid)
				.with("uid", uid).with("jid", jid).getResponseBodyString();
		return jsonCourses;
	}

	/**
	 * 提交问卷
	 * 
	 * @param appContext
	 * @param data
	 * @return
	 * @throws AppException
	 */
	public static String getSubmitMainact(AppContext appContext, String data)
			throws AppException {
		// The one-string getSubmitMainact targets Url.SUBMITSURVEY. The overload taking four
		// strings targets Url.ANSWERSUBMITQUE, so calling the wrong arity changes the endpoint.
		String url = Url.SUBMITSURVEY;
		String jsonCourses = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("data", data)
				.getResponseBodyString();
		return jsonCourses;
	}

	/**
	 * 问答评论
	 * 
	 * @param appContext
	 * @param fid
	 * @param uid
	 * @param jid
	 * @param type
	 * @param comment
	 * @return
	 * @throws AppException
	 */
	public static String getDoaddbloccomment(AppContext appContext, String fid,
			String uid, String jid, String type, String comment)
			throws AppException {
		// Sends fid, uid, jid, type and comment as given.
		String url = Url.ANSWERCOMENT;
		String jsonCourses = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("fid", fid)
				.with("uid", uid).with("jid", jid).with("type", type)
				.with("comment", comment).getResponseBodyString();
		return jsonCourses;
	}

	/**
	 * 提交客户端问答
	 * 
	 * @param appContext
	 * @param uid
	 * @param jid
	 * @param type
	 * @param comment
	 * @return
	 * @throws AppException
	 */
	public static String getSubmitMainact(AppContext appContext, String uid,
			String jid, String type, String comment) throws AppException {
		// Overload picked by its four strings. It sends uid, jid, type and comment to
		// Url.ANSWERSUBMITQUE.
		String url = Url.ANSWERSUBMITQUE;
		String jsonCourses = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("uid", uid)
				.with("jid", jid).with("type", type).with("comment", comment)
				.getResponseBodyString();
		return jsonCourses;
	}
	/**
	 *是否为云平台管理员
	 */
	public static String getUserProvider(AppContext appContext, String uid,
			String jid) throws AppException {
		// Sends uid and jid to Url.USERPROVIDER.
		String url = Url.USERPROVIDER;
		String info =  getHttpRequestor().init(appContext, (byte) 1,url)
											.with("uid",uid)
											.with("jid", jid)
											.getResponseBodyString();
		return info;
	}
	
	/**
	 * 我的问答
	 * 
	 * @param appContext
	 * @param uid
	 * @param jid
	 * @return
	 * @throws AppException
	 */
	public static String getQuestionCourse(AppContext appContext, String uid,
			String jid) throws AppException {
		// Sends uid and jid to Url.ANSWERCOURSE.
		String url = Url.ANSWERCOURSE;
		String jsonCourses = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("uid", uid)
				.with("jid", jid).getResponseBodyString();
		return jsonCourses;
	}

	/**
	 * uid and jid come from the stored "Uid" and "jid" values, while chapterid, pid and cid come
	 * from the caller.
	 */
	public static String getFreeStartTime(AppContext appContext,
			String chapterid, String pid, String cid) throws AppException {
		String url = Url.FREE_START_TIME;
		String uid = Util.getstrPrefarence(appContext, "Uid", "");
		String jid = Util.getstrPrefarence(appContext, "jid", "");
		String jsonCourses = getHttpRequestor()
				.init(appContext, (byte) 1, url).with("uid", uid)
				.with("jid", jid).with("chapterid", chapterid).with("pid", pid)
				.with("cid", cid).getResponseBodyString();
		return jsonCourses;
	}

	/**
	 * The studylogid argument goes out under the key id.
	 */
	public static String setFreeEndTime(AppContext appContext, String studylogid)
			throws AppException {
		String url = Url.FREE_END_TIME;
		String jsonCourses = getHttpRequestor()
				.init(appContext, (byte) 1, url)
				.with("id", studylogid).getResponseBodyString();
		return jsonCourses;
	}
	/**
	 * 获取学习时长
	 * @param appContext
	 * @return
	 * @throws AppException
	 */
	public static String getCourseStudy(AppContext appContext, String uid,String jid,String cid,String pid,String vid)
			throws AppException {
		// Sends the uid, jid, cid, pid and vid quintet to Url.COURSESTUDY.
		String url = Url.COURSESTUDY;
		String jsonCourses = getHttpRequestor()
									.init(appContext, (byte) 1, url)
									.with("uid", uid)
									.with("jid",jid)
									.with("cid",cid)
									.with("pid",pid)
									.with("vid",vid)
									.getResponseBodyString();
		return jsonCourses;
	}
	/**
	 * Sends the same five keys as getCourseStudy to Url.TIMECONTROL.
	 */
	public static String getTimeControl(AppContext appContext,String uid, String jid,String cid,String pid,String vid)throws AppException{
		String url =Url.TIMECONTROL;
		String jsonCourses = getHttpRequestor()
											.init(appContext, (byte) 1, url)
											.with("uid", uid)
											.with("jid", jid)
											.with("cid", cid)
											.with("pid", pid)
											.with("vid", vid)
											.getResponseBodyString();
		return jsonCourses;
	}
	/**
	 * 获取考试手册
	 */
	public static String getExam(AppContext appContext, String pid,String uid, String jid, String cid,String exam, String sid, String types)throws AppException{
		// Sends seven keys to Url.GETEXAM, with types supplied by the caller.
		String url = Url.GETEXAM;
		String jsonCourses = getHttpRequestor()
											.init(appContext, (byte) 1, url)
											.with("pid",pid)
											.with("uid", uid)
											.with("jid",jid )
											.with("exam", exam)
											.with("sid", sid)
											.with("cid", cid)
											.with("types", types)
											.getResponseBodyString();
		return jsonCourses;
	}
	/**
	 * The data argument goes out under the key xuan, the key getExamSubmit also uses for answers.
	 */
	public static String getSubmitCourseExam(AppContext appContext, String enumber, String sid, String signature, String stime,String jid, String uid, String types, String data)throws AppException{
		String url=Url.EXAM_SUBMIT;
		String jsonCourses = getHttpRequestor()
											.init(appContext, (byte) 1, url)
											.with("enumber", enumber)
											.with("sid", sid)
											.with("signature", signature)
											.with("stime", stime)
											.with("jid", jid)
											.with("uid",uid)
											.with("types", types)
											.with("xuan", data)
											.getResponseBodyString();
		return jsonCourses;
	}
	/**
	 * Sends uid and jid to Url.ANALISE.
	 */
	public static String getAnalysisc(AppContext appContext, String uid,String jid)throws AppException{
		String url = Url.ANALISE;
		String jsonCourses = getHttpRequestor()
											.init(appContext, (byte) 1, url)
											.with("uid",uid)
											.with("jid",jid)
											.getResponseBodyString();
		return jsonCourses;
	}
	
	/**
	 * 获取云平台的管理员
	 */
	public static String getAllUser(AppContext appContext,String jid, String uid, String type,String pageNo) throws AppException {
		// Sends jid, uid and type to Url.FUNCTION_GETUSER.
		String urlString = Url.FUNCTION_GETUSER;
		String info = getHttpRequestor().init(appContext,(byte) 1, urlString)
										.with("jid", jid).with("uid", uid)
										.with("type", type).getResponseBodyString();
		return info;
	}
	/**
	 * Sends only uid to Url.FUNCTION_GETCOUNT.
	 */
	public static String getCount(AppContext appContext,String uid)throws AppException{
		String urlString = Url.FUNCTION_GETCOUNT;
		String info = getHttpRequestor().init(appContext,(byte) 1, urlString)
										.with("uid", uid)
										.getResponseBodyString();
		return info;
	}
	/**
	 * Sends jid, chapterid and pid to Url.FUNCTION_COURSE_OPERATE_SELECT_SZTUDE.
	 */
	public static String getOperatorStudentCount(AppContext appContext,String jid,String chapterid,String pid)throws AppException{
		String urlString=Url.FUNCTION_COURSE_OPERATE_SELECT_SZTUDE;
		String info=getHttpRequestor().init(appContext, (byte) 1, urlString)
				.with("jid", jid).with("chapterid", chapterid)
				.with("pid", pid).getResponseBodyString();
		return info;
	}
}
