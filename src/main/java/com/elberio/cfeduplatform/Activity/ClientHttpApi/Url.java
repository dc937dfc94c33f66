/*
 * Builds the absolute HTTP addresses the client calls, once, when the class is initialised. HOST
 * is read from the cfedu.host system property and falls back to a default name; Ip joins it to the
 * index2.php entry point, and nearly every other field appends a query of module m, controller c
 * and action a to Ip. Static initialisers run in text order, and a field used by a later
 * initialiser must be declared above it, so HOST has to stay before Ip and Ip before everything
 * built from it. Every value is computed once, so setting cfedu.host, or reassigning HOST or Ip
 * after the class has loaded, leaves the derived fields holding the old prefix.
 */
package com.elberio.cfeduplatform.Activity.ClientHttpApi;

public class Url {

	// 服务器地址；系统属性 cfedu.host 可指向别的服务器（如本机的 stub server）
	public static String HOST = System.getProperty("cfedu.host", "eduplatform.example");

	public static String Ip = "http://" + HOST + "/index2.php";
	/**
	 * Ends in a slash, so a relative path under public/book/data/ can be appended directly with no
	 * separator of its own.
	 */
	public static String IMGIp = "http://" + HOST + "/public/book/data/";
	/**
	 * Holds only the scheme and host, with no path or entry script, unlike Ip.
	 */
	public static String userInfo = "http://" + HOST;
	/**
	 * Targets index.php rather than index2.php and ends in '&', so callers can append further
	 * key=value pairs to the query without adding a separator.
	 */
	public static String WEBVIEWIP = "http://" + HOST + "/index.php?app=mobile&mod=HdtaskInterface&act=freecoursehd&";
	/**
	 * VIDEO and MEDIA use fixed host names and are not built from HOST. Overriding cfedu.host, for
	 * example to reach a local stub server, does not redirect them.
	 */
	public static String VIDEO = "http://video.eduplatform.example";
	public static String MEDIA = "http://media.eduplatform.example";

	public static String FUNCTION_LOGIN = Ip + "?m=android&c=index&a=login";

	public static String FUNCTION_GETLEARNCIRCLELIST = Ip + "?m=android&c=index&a=msg";

	public static String FUNCTION_USERIINFO = Ip + "?m=android&c=weibo&a=userinfo";

	// 关注
	public static String FUNCTION_DOFOLLOW = Ip + "?m=android&c=weibo&a=dosfollow";
	// 取消关注
	public static String FUNCTION_DESFOLLOW = Ip + "?m=android&c=weibo&a=desfollow";

	public static String FUNCTION_FOWUSOR = Ip + "?m=android&c=weibo&a=fowusor";

	public static String FUNCTION_WEIBOINFO = Ip + "?m=android&c=index&a=weiboinfo";
	// 删除微博
	public static String FUNCTION_DELWEIBO = Ip + "?m=android&c=weibo&a=delweibo";
	// 删除评论
	public static String FUNCTION_DELCOMT = Ip + "?m=android&c=index&a=delcomt";

	// 顶部点击
	public static String FUNCTION_COUNTNEW = Ip + "?m=android&c=Index&a=countnew";

	public static String FUNCTION_COUNTWEIBEIBO = Ip + "?m=android&c=weibo&a=contweibo";

	public static String FUNCTION_COURSES = Ip + "?m=android&c=learn&a=getcourselist";


	public static String FUNCTION_HUDONGCOURSEINDEX = Ip + "?m=android&c=learn&a=hudongindex";
	public static String FUNCTION_DOWNIMAGE = Ip + "?";

	// 用户信息
	public static String FUNCTION_USERINFO_COURSE = Ip + "?m=android&c=learn&a=learnerinfo";

	// 学员所学课程
	public static String FUNCTION_COURSE_LEARN = Ip + "?m=android&c=learn&a=learncourse";

	// 我的问答
	public static String FUNCTION_MYWENDA = Ip + "?m=android&c=myLearn&a=myauslist";

	// 课程问答
	public static String FUNCTION_COURSE_WENDA = Ip + "?m=android&c=TaskLearn&a=faqlist";

	// 问答回复
	public static String FUNCTION_COURSE_WENDA_REPLY = Ip + "?m=android&c=myLearn&a=ausinfo";

	// 删除问答
	public static String FUNCTION_COURSE_DELETE_WENDA = Ip + "?m=android&c=TaskLearn&a=delfaq";
	// 回复提交
	public static String FUNCTION_COURSE_NEW_WENDA_REPLY_COMMIT = Ip + "?";
	// 提问提交
	public static String FUNCTION_COURSE_NEW_WENDA_QUESTION_COMMIT = Ip + "?m=android&c=TaskLearn&a=fadedit";

	/**
	 * Holds exactly the same string as FUNCTION_COURSE_WENDA_REPLY (myLearn, ausinfo), so both
	 * fields address one server action.
	 */
	public static String FUNCTION_COURSE_NEW_WENDA_DETAIL = Ip + "?m=android&c=myLearn&a=ausinfo";


	// 我的笔记
	public static String FUNCTION_MYNOTE = Ip + "?m=android&c=myLearn&a=mynotelist";

	// 课程笔记
	public static String FUNCTION_COURSE_NOTE = Ip + "?m=android&c=TaskLearn&a=notelist";

	// 笔记详情
	public static String FUNCTION_COURSE_NOTE_DETAIL = Ip + "?m=android&c=myLearn&a=mynoteinfo";

	// 笔记修改
	public static String FUNCTION_COURSE_NOTE_MODIFY = Ip + "?m=android&c=myLearn&a=editnoteinfo";

	// 笔记删除
	public static String FUNCTION_COURSE_NOTE_DELETE = Ip + "?m=android&c=myLearn&a=delmynote";

	// 笔记新建提交
	public static String FUNCTION_COURSE_NEW_NOTE_COMMIT = Ip + "?m=android&c=TaskLearn&a=doaddnote";

	// 我的评论
	public static String FUNCTION_MY_COMMENT = Ip + "?m=android&c=myLearn&a=mycommentlist";

	// 课程评论
	public static String FUNCTION_COURSE_COMMENT = Ip + "?m=android&c=TaskLearn&a=comlist";

	// 评论删除
	public static String FUNCTION_COURSE_COMMENT_DELETE = Ip + "?m=android&c=TaskLearn&a=delcom";

	// 新建评论
	public static String FUNCTION_COURSE_NEW_COMMMENT = Ip + "?m=android&c=TaskLearn&a=addcom";

	// 课程中的测验列表
	public static String FUNCTION_COURSE_EXAMLIST = Ip + "?";

	public static String FUNCTION_COURSE_CATALOGUE = Ip + "?";
	public static String FUNCTION_COURSE_PARAGRAPH = Ip + "?";
	public static String FUNCTION_COURSE_RESOURCE = Ip + "?";

	public static String FUNCTION_DOPRAISED = Ip + "?m=android&c=index&a=dopraised";

	public static String FUNCTION_CONTFOLL = Ip + "?m=android&c=weibo&a=contfollwlist";

	// 评论列表
	public static String FUNCTION_COMLIST = Ip + "?m=android&c=weibo&a=comlist";

	// @我的动态列表
	public static String FUNCTION_ATMELIST = Ip + "?m=android&c=weibo&a=atmelist";
	// 赞的动态列表
	public static String FUNCTION_PRAISEDLIST = Ip + "?m=android&c=weibo&a=praisedlist";
	// 话题列表
	public static String FUNCTION_TOPCLIST = Ip + "?m=android&c=weibo&a=topiclist";

	// 搜索
	public static String FUNCTION_SEARCH = Ip + "?m=android&c=weibo&a=seachindex";

	// 发微博
	public static String FUNCTION_DOSAVEWEIBO = Ip + "?m=android&c=weibo&a=dosaveweibo";
	// 发微博获取 @ #
	public static String FUNCTION_BEFORE_PUBLISH = Ip + "?m=android&c=weibo&a=before_publish";
	// 评论
	public static String FUNCTION_DOCOMMENT = Ip + "?m=android&c=index&a=docomment";

	/**
	 * The controller is written Index with a capital, as in FUNCTION_COUNTNEW, while most
	 * neighbours use index. Each query is sent exactly as written, so changing the case changes
	 * the request.
	 */
	public static String FUNCTION_FAVORItELIST = Ip + "?m=android&c=Index&a=favoriteList";

	/**
	 * 左侧
	 */
	// 新建组队互动
	public static String SUBREALD = Ip + "?m=android&c=Freecourse&a=subreald";
	// 全部组队互动
	public static String FUNCTION_COURSE_OPERATE = Ip + "?m=android&c=Freecourse&a=getreald";
	// 新建组队互动选择学员
	public static String FUNCTION_COURSE_OPERATE_SELECT_SZTUDE = Ip + "?m=android&c=Freecourse&a=getBlocUser";
	// 收藏
	public static String FUNCTION_DOFAVORItE = Ip + "?m=android&c=Weibo&a=dofavorite";
	// 取消收藏
	public static String FUNCTION_EXCFAVORItE = Ip + "?m=android&c=Weibo&a=excfavorite";

	/**
	 * From here the query is concatenated as a separate literal after '?'. The result is the same
	 * as a single string, for example Ip + "?m=android&c=Freecourse&a=gettopchapter". Because Ip
	 * is not final, the join happens at class initialisation, not at compile time.
	 */
	public static String FUNCTION_COURSE_FREEDOM = Ip + "?" + "m=android&c=Freecourse&a=gettopchapter";
	public static String FUNCTION_COURSE_FREEDOM_SECTION = Ip + "?" + "m=android&c=Freecourse&a=getchapter";
	public static String FUNCTION_COURSE_FREEDOM_RICHTEXT = Ip + "?" + "m=android&c=Freecourse&a=getrichtext";
	public static String FUNCTION_COURSE_FOLDER = Ip + "?" + "m=android&c=Freecourse&a=getfolder";

	public static String FUNCTION_COURSE_FREEDOM_FILE = Ip + "?"
			+ "m=android&c=Freecourse&a=getfile";

	public static String FUNCTION_COURSE_FREEDOM_INVES_STATE = Ip + "?"
			+ "m=android&c=Freecourse&a=completeSurvey";
	public static String FUNCTION_COURSE_FREEDOM_INVES_SUBJECT = Ip + "?"
			+ "m=android&c=Freecourse&a=notAttendSurvey";
	public static String FUNCTION_COURSE_FREEDOM_INVES_SUBJECT_KEY = Ip + "?"
			+ "m=android&c=Freecourse&a=attendSurvey";
	public static String FUNCTION_COURSE_FREEDOM_INVES_SUBMIT = Ip + "?"
			+ "m=android&c=Freecourse&a=subSurvey";
	public static String FUNCTION_COURSE_FREEDOM_EXAM_STATE = Ip + "?"
			+ "m=android&c=Freecourse&a=getuseranswertest";
	public static String FUNCTION_COURSE_FREEDOM_HOMEWORK_INFO = Ip + "?"
			+ "m=android&c=Freecourse&a=getwork";

	/**
	 * Built on Ip under the video controller, not on the fixed VIDEO host, so unlike VIDEO it
	 * follows cfedu.host.
	 */
	public static String FUNCTION_VIDEO_URL = Ip + "?"
			+ "m=android&c=video&a=getdetid";

	public static String FUNCTION_COURSE_FREEDOM_EXAM_SUBJECT = Ip + "?"
			+ "m=android&c=Freecourse&a=gettest";
	public static String FUNCTION_COURSE_FREEDOM_EXAM_SUBMIT = Ip + "?"
			+ "m=android&c=Freecourse&a=subtest";
	public static String FUNCTION_COURSE_FREEDOM_EXAM_RESULT = Ip + "?"
			+ "m=android&c=Freecourse&a=getcompletetest";
	public static String FUNCTION_COURSE_FREEDOM_EXAM_UPLOAD = Ip + "?"
			+ "m=android&c=Freecourse&a=uploadtestfile";
	public static String FUNCTION_COURSE_FREEDOM_HOMEWORK_UPLOAD = Ip + "?"
			+ "m=android&c=Freecourse&a=uploadworkfile";
	public static String FUNCTION_COURSE_FREEDOM_HMWK = Ip + "?";

	public static String FUNCTION_COURSE_FREEDOM_SUBWORK = Ip + "?"
			+ "m=android&c=Freecourse&a=subwork";
	public static String FUNCTION_COURSE_FREEDOM_DISCUSS = Ip + "?"
			+ "m=android&c=Freecourse&a=gettopdiscuss";
	public static String FUNCTION_COURSE_FREEDOM_DISCUSS_SECOND = Ip + "?"
			+ "m=android&c=Freecourse&a=getdiscuss";
	public static String FUNCTION_COURSE_FREEDOM_ADDDISCUSS = Ip + "?"
			+ "m=android&c=Freecourse&a=adddiscuss";
	public static String FUNCTION_COURSE_FREEDOM_DELETEDISCUSS = Ip + "?"
			+ "m=android&c=Freecourse&a=deldiscuss";
	public static String FUNCTION_COURSE_FREEDOM_SAVEEDISCUSS = Ip + "?"
			+ "m=android&c=Freecourse&a=savediscuss";

	// 问卷调查
	public static String SURVEY = Ip + "?m=Android&c=Dosurvey&a=researchnew";

	/**
	 * The survey and answer-list endpoints use module Android with a capital A, while most earlier
	 * ones use android. The strings are sent verbatim, so keep their case when editing them.
	 */
	public static String DOSURVEY = Ip + "?m=Android&c=Dosurvey&a=diaocha";

	public static String SUBMITSURVEY = Ip + "?m=Android&c=Dosurvey&a=mainact";

	// 回答列表
	public static String ANSWERLIST = Ip + "?m=Android&c=Answerlist&a=ost";

	// 回答列表详情
	public static String ANSWERDETAILED = Ip + "?m=Android&c=Answerlist&a=detailed";

	// 删除列表详情
	public static String DELETEANSWERDETAILED = Ip + "?m=android&c=TaskLearn&a=delfaq";

	// 修改问答
	public static String EDITEANSWERDETAILED = Ip + "?m=android&c=TaskLearn&a=modifyfaq";
	//回答
	public static String ANSWERCOMENT = Ip + "?m=Android&c=Answerlist&a=doaddbloccomment";

	public static String ANSWERCOURSE = Ip + "?m=Android&c=Answerlist&a=Release_problem";
	//提交答案
	public static String ANSWERSUBMITQUE = Ip + "?m=Android&c=Answerlist&a=publishQue";

	// 完成课程
	public static String LEARN_OVER = Ip + "?m=android&c=Learn&a=chapterClick";

//	------------考试中心接口------

	// 考中心未考列表
	public static String EXAM_UNFINISHED = Ip + "?"
			+ "m=android&c=Examlist&a=examlist";

	// 考试中心已考列表
	public static String EXAM_FINISHED = Ip + "?"
			+ "m=android&c=Examlist&a=examed";

	// 成绩
	public static String EXAM_SCORE = Ip + "?"
			+ "m=android&c=Examlist&a=queryCredited";
	// 开始考试
	public static String EXAM_BEGIN = Ip + "?"
			+ "m=android&c=Examlist&a=getUserExam";
	// 提交考试
	public static String EXAM_SUBMIT = Ip + "?"
			+ "m=android&c=Examlist&a=doexam";

	/**
	 * Shares the Examlist controller with the other exam endpoints, but its action is doajaxfile.
	 * The track and Rongcloud endpoints below are built the same way, by joining Ip with '?' and a
	 * separate query literal.
	 */
	public static String EXAM_UPLOAD = Ip + "?"
			+ "m=android&c=Examlist&a=doajaxfile";
//  ================轨迹接口===============
	    //上传轨迹坐标
	    public static String TRACK = Ip + "?"
				+ "m=Android&c=Trajectory&a=index";

	// token
	public static String RONGYUNTOKEN = Ip + "?" + "m=Android&c=Rongcloud&a=gettoken";


	// 所有用户
	public static String ALLUSERS = Ip + "?"
			+ "m=Android&c=Rongcloud&a=getalluser";

	//   添加好友
	public static String ADDNEWFRIEND = Ip + "?"
			+ "m=Android&c=Rongcloud&a=addfriend";

	// 所有群组
	public static String ALLGROUPS = Ip + "?"
			+ "m=Android&c=Rongcloud&a=getallgroups";

	// 用户信息接口
	public static String USERPROVIDER = Ip + "?"
			+ "m=Android&c=Rongcloud&a=userinfo";

	/*
	  组队互动---------开始
     */

	/**
	 * 开始上课时间
	 */
	public static String FREE_START_TIME = Ip + "?"
			+ "m=android&c=Freecourselog&a=startstudy";

	/**
	 * 结束上课时间
	 */
	public static String FREE_END_TIME = Ip + "?"
			+ "m=android&c=Freecourselog&a=endstudy";

	/*
	 * 组队互动--结束
	 */



	/**
	 * 视频切片开始上课
	 */
	public static String COURSESTUDY = Ip+"?m=android&c=video&a=courseStudy";
	/**
	 * 视频切片结束上课
	 */
	public static String TIMECONTROL = Ip+"?m=android&c=video&a=timecontrol";
	/**
	 * 视频切片获取考试题目
	 */
	public static String GETEXAM = Ip+"?m=android&c=video&a=getExam";

	/**
	 * 数据分析
	 */
	public static String ANALISE = Ip+"?m=Android&c=Trajectory&a=userdetail";

	/**
	 * 课程章节列表
	 */
	public static String CHAPTERLISTERS = Ip+"?m=android&c=video&a=videodellist";

	/**
	 * 缓存文件Id
	 */
	public static String MOOC_FILE_DOC = Ip+"?m=android&c=Freecourse&a=getDocView";


	/**
	 *  获取同校学生
	 */
	public static String FUNCTION_GETUSER = Ip+"?m=Android&c=Rongcloud&a=getalluser";
	/**
	 * 获取聊天人的数量
	 */
	public static String FUNCTION_GETCOUNT = Ip+"?m=Android&c=Rongcloud&a=getCount";
}
