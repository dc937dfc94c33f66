/*
 * Holds the values shared across the app: broadcast action and extra keys, server endpoints built
 * on Url.Ip, database name and version, default screen size, option letters, request codes, intent
 * extra keys, question types, list sizes and storage paths. Most are final. height, width and
 * timeOut are plain statics that any code can overwrite at runtime.
 */
package com.elberio.cfeduplatform.util;

import com.elberio.cfeduplatform.Activity.ClientHttpApi.Url;

import java.io.File;

public class Constant {
	
	public static final String ACTION_MESSAGE="com.elberio.cfeduplatform.action.message";
	public static final String KEY_MESSAGE="msg";
	public static final String KEY_EXTRAS="extras";
	public static final String ACTION_UNREADMSG="com.elberio.cfeduplatform.unreadmsg";
	
	/**
	 * Each endpoint appends its m, c and a query parameters to Url.Ip. The string is fixed once
	 * this class is initialised, so a later change to Url.Ip doesn't reach these three.
	 */
	public static final String URL_LOGIN=Url.Ip+"?m=Android&c=Index&a=login";
	public static final String URL_COURSE_LIST=Url.Ip+"?m=android&c=learn&a=getcourselist";
	public static final String URL_LEARN_COURSE=Url.Ip+"?m=android&c=learn&a=learncourse";
	
	// Database info
	public static final String DB_NAME = "cfEduPlateform.db";
	public static final int DB_VERSION = 1;
	/**
	 * These defaults are not final, so code elsewhere can replace 720 and 1280 with the real
	 * screen size. Every reader then sees the new value.
	 */
	public static int height=720;
	public static int width=1280;
	/**
	 * Turns a zero-based option index into its letter: index 2 gives "C". There are 26 entries, so
	 * an index of 26 or more throws ArrayIndexOutOfBoundsException.
	 */
	public static final String[] ITEM_ORDER = { "A", "B", "C", "D", "E", "F",
		"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
		"T", "U", "V", "W", "X", "Y", "Z" };
	/**
	 * Not final, so one assignment changes the value for every reader.
	 */
	public static int timeOut=10000;
	
	/**
	 * This and the other nested classes are inner classes, not static ones. Their members are
	 * compile-time constants, though, so they are read as Constant.FunctionCode.X without any
	 * instance.
	 */
	public class FunctionCode{
		public static final String FUNCTION_DISCUSS_CODE="discuss";
		public static final String FUNCTION_FILE_CODE="files";
		public static final String FUNCTION_FLASH_CODE="flash";
		public static final String FUNCTION_FOLDER_CODE="folder";
		public static final String FUNCTION_HOMEWORK_CODE="works";
		public static final String FUNCTION_INTERACITON_CODE="hdresource";
		public static final String FUNCTION_INVESTIGATE_CODE="survey";
		public static final String FUNCTION_RICHT_CODE="richtext";
		public static final String FUNCTION_SYSOPERATE_CODE="";		
		public static final String FUNCTION_LABEL_CODE="tag";
		public static final String FUNCTION_EXAM_CODE="tests";
		public static final String FUNCTION_OPERATE_CODE="sitenow";
	}
	
	public class R_CODE{
		public static final int DISSCUSS_JOIN=2003;
		public static final int DISSCUSS_EDIT=2004;
		public static final int FILE_REPLY=2000;
		public static final int HMWK_FILE=2001;
		public static final int EXAM_FILE=2002;
		public static final int EXAM_LIST=2005;
		public static final int QUESTION_LIST=2006;
		public static final int TIME=2006;
		public static final int COURSE_EXAMLIST=2007;
		public static final int WENDA_REPLY=2008;
		public static final int WENDA_REPLY_HUIFU=2009;
		public static final int SHIPING_REPLY=2010;
		public static final int SHIPING_REPLY_HUIFU=2011;
		public static final int COURSE_EXAM=2012;
		public static final int COURSE_EXAM_HUIFU=2013;
		public static final int SHIPIN_END=2110;
	}
	public class Extra {
		public static final String BUNDLE="BUNDLE";
		public static final String CC_DATA = "CC_DATA";
		public static final String FC_DATA = "FC_DATA";
		public static final String SC_DATA = "SC_DATA";
		public static final String SC_ID = "SC_ID";
		public static final String SC_ADAPTER="SC_ADAPTER";		
		public static final String HW_TITLE="HW_TITLE";
		public static final String HW_DETAIL="HW_DETAIL";
		public static final String HW_ADD_FILE="HW_ADD_FILE";
		public static final String EX_CONTENT="EX_CONTENT";
		public static final String EX_STATE="EX_STATE";
		public static final String EX_ORDER="EX_ORDER";	
		public static final String EX_CHECK="EX_CHECK";	
		public static final String EX_QID="EX_QID";	
		public static final String EX_ITEM_ID="EX_ITEM_ID";	
		public static final String SC_SECTION_NAME="SC_SECTION_NAME";
		public static final String FC_NAME="FC_NAME";		
		public static final String TIME_LOG_ID="TIME_LOG_ID";
		public static final String KEY_QID="qid";
		public static final String KEY_TYPE="types";		
	}
	/**
	 * The question type numbers run from 1 to 6. No type uses 0.
	 */
	public class QueType {
		public static final int QUE_SINGLE_SELECT = 1;
		public static final int QUE_MULTIPLE_SELECT = 2;
		public static final int QUE_JUDGE = 3;
		public static final int QUE_DEPICTION=4;
		public static final int QUE_UPLOAD=5;
		public static final int QUE_EVALUATION=6;
	}
	
	public class Orientation{
		public static final int HORIZONTAL=0;
		public static final int VERTICAL=1;
	}
	/**
	 * PATH is a relative segment that starts and ends with the separator,
	 * "/com.elberio.cfeduplatform/" on Android. Callers must put a root directory in front of it.
	 * FILE_PATH then ends in ".../com.elberio.cfeduplatform/file/".
	 */
	public static final String PATH = File.separator + "com.elberio.cfeduplatform"
			+ File.separator;
	public static final String FILE_PATH = PATH + "file" + File.separator;
	public static final String PICTURE_PATH = PATH + "image" + File.separator;
	/**
	 * Both list page sizes are 20.
	 */
	public static final int PAGERROWS = 20;
	public static final int COURSE_PAGERROWS = 20;
}
