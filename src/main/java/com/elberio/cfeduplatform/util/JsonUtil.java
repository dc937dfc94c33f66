/*
 * Turns JSON reply text from the server into the app's entities, lists and maps, with one public
 * static parser per reply shape. Many parsers first pass text containing a backslash through
 * escapeStrayBackslashes, build a JSONObject, go on only when "status" reads "1", and then copy
 * fields with getString. Optional keys go through the private getString helper, which yields ""
 * for an absent key. A JSONException is printed and the method returns what it has built so far:
 * an empty or partly filled list, a partly filled entity, or null, depending on where the result
 * object is created. A few parsers hand the mapping to FastJsonTool. The methods share no mutable
 * state, so no call order is needed.
 */
package com.elberio.cfeduplatform.util;

import android.content.Context;

import com.elberio.cfeduplatform.entity.AnswerDetailedEntity;
import com.elberio.cfeduplatform.entity.ComlistUser;
import com.elberio.cfeduplatform.entity.Curriculum;
import com.elberio.cfeduplatform.entity.FansUser;
import com.elberio.cfeduplatform.entity.FieldPractice;
import com.elberio.cfeduplatform.entity.Jiaarr;
import com.elberio.cfeduplatform.entity.MicroblogUser;
import com.elberio.cfeduplatform.entity.PraisedUser;
import com.elberio.cfeduplatform.entity.ProjectGrade;
import com.elberio.cfeduplatform.entity.RealdresultEntity;
import com.elberio.cfeduplatform.entity.TrackLeftEntity;
import com.elberio.cfeduplatform.entity.Userinfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no mutable fields. The one static field is a compiled Pattern, and each escape call wraps it
 * in its own Matcher.
 */
public class JsonUtil {

	/** A backslash that begins no JSON escape, or an escaped backslash (\\) as a whole. */
	private static final Pattern STRAY_BACKSLASH = Pattern.compile("\\\\(\\\\|(?![\"/bfnrtu]))");

	/**
	 * Doubles each backslash that begins no JSON escape, so that a reply with a stray backslash
	 * parses while escapes such as \" or \n still parse to their characters. Text passed
	 * once comes out the same when passed again.
	 */
	public static String escapeStrayBackslashes(String str) {
		// Example: the six characters a\qb\"c match only at the first backslash, because \" is a
		// known escape, so the result is a\\qb\"c, which JSONObject reads as a\qb"c. For \\q the
		// first alternative takes both backslashes together and puts the same two back. The second
		// backslash is therefore never tested on its own against q, and is not doubled again.
		return STRAY_BACKSLASH.matcher(str).replaceAll("\\\\\\\\");
	}

	/**
	 * 参加记录
	 * 
	 * @param str
	 * @return
	 */
	public static TrackLeftEntity JsonTrackLeftEntity(String str) {
		// The entity is created before the null check, so a null str gives an empty entity rather
		// than null.
		TrackLeftEntity trackleft = new TrackLeftEntity();
		try {
			if (str != null) {
				JSONObject sjson = new JSONObject(str);
				// Both nested objects are fetched before any setter runs, so if either one is
				// absent the JSONException comes before any field is set, and the entity comes
				// back empty.
				JSONObject studylen = sjson.getJSONObject("studylen");
				JSONObject chaptertypecount = sjson.getJSONObject("chaptertypecount");
				// Each getString throws on a missing key. Fields set before the failing key stay
				// on the returned entity, and the later ones stay unset.
				trackleft.setHour(studylen.getString("hour"));// 学习时长--时
				trackleft.setDay(studylen.getString("day"));// 学习时长--天
				trackleft.setMinute(studylen.getString("minute"));// 学习时长--分
				trackleft.setDate(sjson.getString("date"));// 更新时间
				trackleft.setRename(sjson.getString("rename"));
				trackleft.setSumcourse(sjson.getString("sumcourse"));
				trackleft.setTests(chaptertypecount.getString("tests"));// 考试
				trackleft.setWorks(chaptertypecount.getString("works"));// 作业
				trackleft.setSurvey(chaptertypecount.getString("survey"));// 问卷
				trackleft.setDiscuss(chaptertypecount.getString("discuss"));// 讨论
				trackleft.setSitenow(chaptertypecount.getString("sitenow"));// 现场
				trackleft.setSysdeal(chaptertypecount.getString("sysdeal"));// 预埋
				trackleft.setFlash(chaptertypecount.getString("flash"));// 课件
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return trackleft;
	}

	public static ArrayList<Jiaarr> JsonJiaarr(Context context, String str) {
		// The list exists before parsing, so a failed parse or a status other than "1" returns an
		// empty list, not null.
		ArrayList<Jiaarr> list = new ArrayList<Jiaarr>();
		try {
			JSONObject reObject = new JSONObject(str);
			if ("1".equals(reObject.getString("status"))) {
				JSONArray adlist = reObject.getJSONArray("jidarr");
				for (int i = 0; i < adlist.length(); i++) {
					// An element that is not a JSON object throws ClassCastException here, and the
					// JSONException catch does not handle it.
					JSONObject reObjects = (JSONObject) adlist.get(i);
					Jiaarr jiaarr = new Jiaarr();
					// "" + get(...) turns any value, numbers included, into its text. A JSON null
					// comes back from get as JSONObject.NULL, which gives the text "null".
					jiaarr.setTopic("" + reObjects.get("topic"));
					jiaarr.setJid("" + reObjects.get("jid"));
					jiaarr.setLogo("" + reObjects.get("logo"));
					jiaarr.setPhone("" + reObjects.get("phone"));
					jiaarr.setStime("" + reObjects.get("stime"));
					jiaarr.setAbout("" + reObjects.get("about"));
					jiaarr.setType("" + reObjects.get("type"));
					jiaarr.setCtime("" + reObjects.get("ctime"));
					jiaarr.setEtime("" + reObjects.get("etime"));
					jiaarr.setEmail("" + reObjects.get("email"));
					jiaarr.setName("" + reObjects.get("name"));
					jiaarr.setJtcoursenum("" + reObjects.get("jtcoursenum"));
					jiaarr.setMaxuser("" + reObjects.get("maxuser"));
					jiaarr.setRealname("" + reObjects.get("realname"));
					jiaarr.setScore("" + reObjects.get("score"));
					// A missing key in an entry throws before this add, which ends the loop.
					// Entries added earlier remain in the returned list.
					list.add(jiaarr);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static Userinfo JsonUser(String str) {
		Userinfo User = null;
		try {
			// The check dereferences str, so a null str throws NullPointerException, which the
			// JSONException catch does not handle.
			if (str.contains("\\")) {// json中包含特殊字符范（\）,进行解析前进行特殊处理；
				// The contains test is only a shortcut: text with no backslash would come out of
				// escapeStrayBackslashes unchanged anyway.
				str = escapeStrayBackslashes(str);
			}
			// The user is created before the JSON is parsed, so whenever this method returns
			// normally the result is non-null. A bad reply gives an empty Userinfo.
			User = new Userinfo();
			JSONObject reObject = new JSONObject(str);
			// message is set before the status check, so a status other than "1" yields a user
			// carrying only the message.
			User.setMessage(reObject.getString("message"));
			if ("1".equals(reObject.getString("status"))) {
				JSONObject Location = reObject.getJSONObject("userinfo");
				User.setCtime(new String("" + Location.getString("ctime")));
				User.setIdcard(new String("" + Location.getString("idcard")));
				User.setLocation(new String("" + Location.getString("location")));
				User.setPic(new String("" + Location.getString("pic")));
				User.setRealname(new String("" + Location.getString("realname")));
				User.setSex(new String("" + Location.getString("sex")));
				User.setUid(new String("" + Location.getString("uid")));
				User.setUname(new String("" + Location.getString("uname")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return User;
	}

	public static Userinfo Jsonuser(String str) {

		// The user stays null unless status is "1". Once it has been created, a later missing key
		// returns a partly filled user instead of null.
		Userinfo User = null;
		try {
			if (str.contains("\\")) {// json中包含特殊字符范（\）,进行解析前进行特殊处理；
				str = escapeStrayBackslashes(str);
			}
			JSONObject reObject = new JSONObject(str);
			if ("1".equals(reObject.getString("status"))) {
				User = new Userinfo();
				// These three counts are read from the top level of the reply, not from the nested
				// userinfo object.
				User.setFanscount(reObject.getString("contfw"));
				User.setAttentioncount(reObject.getString("contfollw"));// 我的关注
				User.setWebcount(reObject.getString("contweibo"));

				JSONObject Location = reObject.getJSONObject("userinfo");
				// vftitle and uid use the helper, so an absent key gives "". The other fields use
				// plain getString and throw when their key is missing.
				User.setVftitle(getString(Location, "vftitle"));
				User.setLocation(new String("" + Location.getString("location")));
				User.setPic(new String("" + Location.getString("pic")));
				User.setSex(new String("" + Location.getString("sex")));
				User.setUname(new String("" + Location.getString("uname")));
				User.setUid(getString(Location, "uid"));

				// weibolist is required. When it is absent, JSONException fires after the userinfo
				// fields are already set, and the partly filled user is returned.
				JSONArray adlist = reObject.getJSONArray("weibolist");
				for (int i = 0; i < adlist.length(); i++) {
					JSONObject reObjects = (JSONObject) adlist.get(i);
					// Each pass overwrites uid, so the user ends up with the uid of the last
					// weibolist entry, and keeps the userinfo uid when that list is empty.
					User.setUid(new String("" + reObjects.getString("uid")));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return User;
	}

	/**
	 * Builds one MicroblogUser per post in a feed reply. The status must be "1" and the top-level
	 * "wlist" value must not be empty; then the array named by the wlist parameter is read. Fields
	 * of the forwarded post are filled only when transpond_id is not "0". An entry is added only
	 * after every required key in it has been read.
	 */
	public static ArrayList<MicroblogUser> JsonMicroblogUser(String str, String wlist) {
		ArrayList<MicroblogUser> adssList = new ArrayList<MicroblogUser>();
		try {
			if (str.contains("\\")) {// json中包含特殊字符范（\）,进行解析前进行特殊处理；
				str = escapeStrayBackslashes(str);
			}
			JSONObject reObject = new JSONObject(str);
			if ("1".equals(reObject.getString("status"))) {
				// The emptiness test reads the literal key "wlist", whatever the parameter holds.
				// A value of "" gives an empty list, and a missing key throws, which also leaves
				// the list empty.
				if (!"".equals(reObject.getString("wlist")) && (reObject.getString("wlist") != null)) {
					JSONArray adlist = reObject.getJSONArray(wlist);
					for (int i = 0; i < adlist.length(); i++) {
						JSONObject reObjects = (JSONObject) adlist.get(i);
						MicroblogUser ad = new MicroblogUser();

						ad.setComment(new String("" + reObjects.getString("comment")));
						ad.setContent(new String("" + reObjects.getString("content")));
						ad.setCtime(new String("" + reObjects.getString("ctime")));
						ad.setFrom(new String("" + reObjects.getString("from")));
						ad.setFrom2(new String("" + reObjects.getString("from2")));
						// gfpic goes through the helper, so it is "" when absent. The surrounding
						// plain getString calls throw when their key is missing.
						ad.setGfpic(getString(reObjects, "gfpic"));

						ad.setIspraised(new String("" + reObjects.getString("ispraised")));
						ad.setPic(new String("" + reObjects.getString("pic")));
						ad.setPreised(new String("" + reObjects.getString("praised")));
						ad.setTranspond(new String("" + reObjects.getString("transpond")));
						ad.setTranspond_id(new String("" + reObjects.getString("transpond_id")));
						ad.setIsattention(new String("" + reObjects.getString("follow_status")));
						ad.setIscollect(new String("" + reObjects.getString("favorite_status")));

						// A topicnum of "" means the post has no topic. Any other value must be a
						// JSON object, or getJSONObject throws: this entry and the rest are lost,
						// while earlier entries are kept.
						if (!reObjects.getString("topicnum").equals("") && reObjects.getString("topicnum") != null) {
							JSONObject Topic = reObjects.getJSONObject("topicnum");
							ad.setTopicnum(new String("" + Topic.getString("topicnum")));
							ad.setTopicname(new String("" + Topic.getString("name")));
							ad.setTopic_id(new String("" + Topic.getString("topic_id")));
						}

						ad.setType(new String("" + reObjects.getString("type")));
						// type picks which type_data keys supply the media link. "1" gives picurl
						// and thumbmiddleurl, "4" gives songurl as picurl, and "3" gives source as
						// picurl and flashimg as videoimg. Other type values leave these fields
						// unset.
						if ("1".equals(new String("" + reObjects.getString("type")))) {
							// This inner catch takes any Exception, so a missing or malformed
							// type_data loses only these media fields, and the post is still
							// added.
							try {
								JSONObject Type_data = reObjects.getJSONObject("type_data");
								ad.setPicurl(Type_data.getString("picurl"));
								ad.setThumburl(Type_data.getString("thumbmiddleurl"));
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						if ("4".equals(new String("" + reObjects.getString("type")))) {
							try {
								JSONObject Type_data = reObjects.getJSONObject("type_data");
								ad.setPicurl(Type_data.getString("songurl"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						if ("3".equals(new String("" + reObjects.getString("type")))) {
							try {
								JSONObject Type_data = reObjects.getJSONObject("type_data");
								ad.setPicurl(Type_data.getString("source"));
								ad.setVideoimg(Type_data.getString("flashimg"));
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						ad.setUid(new String("" + reObjects.getString("uid")));
						ad.setUname(new String("" + reObjects.getString("uname")));
						ad.setVfpic(getString(reObjects, "vfpic"));
						ad.setVftitle(getString(reObjects, "vftitle"));
						ad.setWeibo_id(new String("" + reObjects.getString("weibo_id")));

						// Any transpond_id other than "0" is handled as a forward. It then
						// requires ttype, tconent, tfrom2, tctime, tweibo_id and a tuser object,
						// and a missing one throws and ends the loop.
						if (!"0".equals(reObjects.getString("transpond_id"))) {
							ad.setTtype(new String("" + reObjects.getString("ttype")));
							ad.setTconent(new String("" + reObjects.getString("tconent")));
							// The raw ttype_data text is kept beside the picture fields parsed
							// from it below. When the key is absent the helper stores "".
							ad.setTtype_data(getString(reObjects, "ttype_data"));
							// For forwards only ttype "1" and "4" are examined, so for any other
							// ttype ttypepic and tthumburl stay unset.
							if ("1".equals(new String("" + reObjects.getString("ttype")))) {
								try {
									JSONObject Type_data = reObjects.getJSONObject("ttype_data");
									ad.setTtypepic(new String("" + Type_data.getString("picurl")));
									ad.setTthumburl(Type_data.getString("thumbmiddleurl"));
								} catch (Exception e) {
									e.printStackTrace();
								}

							}

							if ("4".equals(new String("" + reObjects.getString("ttype")))) {
								try {
									JSONObject Type_data = reObjects.getJSONObject("ttype_data");
									ad.setTtypepic(Type_data.getString("songurl"));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// ---以上判断ttype的类型；
							ad.setTfrom(new String("" + reObjects.getString("tfrom2")));
							ad.setTtime(new String("" + reObjects.getString("tctime")));
							ad.setTweibo_id(new String("" + reObjects.getString("tweibo_id")));

							// tuser must be a JSON object. Its uname, uid and pic are required,
							// while vfpic and gfpic default to "".
							JSONObject Tuser = reObjects.getJSONObject("tuser");
							ad.setTname(new String("" + Tuser.getString("uname")));
							ad.setTvfpic(getString(Tuser, "vfpic"));
							ad.setTgfpic(getString(Tuser, "gfpic"));
							ad.setTid(new String("" + Tuser.getString("uid")));
							ad.setTpic(new String("" + Tuser.getString("pic")));
						}
						// A post whose required key fails never reaches this add, so the list
						// holds only fully read posts.
						adssList.add(ad);
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return adssList;
	}

		/**
		 * Gives each post the same mapping as JsonMicroblogUser, but has no emptiness guard. After
		 * status "1" it reads the array named by wlist directly, so a missing or non-array value
		 * throws and returns an empty list.
		 */
		public static ArrayList<MicroblogUser> JsonMicroblogOtherUser(String str, String wlist) {
			ArrayList<MicroblogUser> adssList = new ArrayList<MicroblogUser>();
			try {
				if (str.contains("\\")) {// json中包含特殊字符范（\）,进行解析前进行特殊处理；
					str = escapeStrayBackslashes(str);
				}
				JSONObject reObject = new JSONObject(str);
				if ("1".equals(reObject.getString("status"))) {
					
						// An empty array gives an empty list. No top-level key other than status
						// and the one named by wlist is read.
						JSONArray adlist = reObject.getJSONArray(wlist);
						for (int i = 0; i < adlist.length(); i++) {
							JSONObject reObjects = (JSONObject) adlist.get(i);
							MicroblogUser ad = new MicroblogUser();

							ad.setComment(new String("" + reObjects.getString("comment")));
							ad.setContent(new String("" + reObjects.getString("content")));
							ad.setCtime(new String("" + reObjects.getString("ctime")));
							ad.setFrom(new String("" + reObjects.getString("from")));
							ad.setFrom2(new String("" + reObjects.getString("from2")));
							ad.setGfpic(getString(reObjects, "gfpic"));
							ad.setIspraised(new String("" + reObjects.getString("ispraised")));
							ad.setPic(new String("" + reObjects.getString("pic")));
							ad.setPreised(new String("" + reObjects.getString("praised")));
							ad.setTranspond(new String("" + reObjects.getString("transpond")));
							ad.setTranspond_id(new String("" + reObjects.getString("transpond_id")));
							ad.setIsattention(new String("" + reObjects.getString("follow_status")));
							ad.setIscollect(new String("" + reObjects.getString("favorite_status")));

							if (!reObjects.getString("topicnum").equals("") && reObjects.getString("topicnum") != null) {
								JSONObject Topic = reObjects.getJSONObject("topicnum");
								ad.setTopicnum(new String("" + Topic.getString("topicnum")));
								ad.setTopicname(new String("" + Topic.getString("name")));
								ad.setTopic_id(new String("" + Topic.getString("topic_id")));
							}

							ad.setType(new String("" + reObjects.getString("type")));
							if ("1".equals(new String("" + reObjects.getString("type")))) {
								try {
									JSONObject Type_data = reObjects.getJSONObject("type_data");
									ad.setPicurl(Type_data.getString("picurl"));
									ad.setThumburl(Type_data.getString("thumbmiddleurl"));
								} catch (Exception e) {
									e.printStackTrace();
								}

							}

							if ("4".equals(new String("" + reObjects.getString("type")))) {
								try {
									JSONObject Type_data = reObjects.getJSONObject("type_data");
									ad.setPicurl(Type_data.getString("songurl"));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if ("3".equals(new String("" + reObjects.getString("type")))) {
								try {
									JSONObject Type_data = reObjects.getJSONObject("type_data");
									ad.setPicurl(Type_data.getString("source"));
									ad.setVideoimg(Type_data.getString("flashimg"));
								} catch (Exception e) {
									e.printStackTrace();
								}

							}

							ad.setUid(new String("" + reObjects.getString("uid")));
							ad.setUname(new String("" + reObjects.getString("uname")));
							ad.setVfpic(getString(reObjects, "vfpic"));
							ad.setVftitle(getString(reObjects, "vftitle"));
							ad.setWeibo_id(new String("" + reObjects.getString("weibo_id")));

							// Forwarded posts are handled exactly as in JsonMicroblogUser,
							// including the requirement for a tuser object.
							if (!"0".equals(reObjects.getString("transpond_id"))) {
								ad.setTtype(new String("" + reObjects.getString("ttype")));
								ad.setTconent(new String("" + reObjects.getString("tconent")));
								ad.setTtype_data(getString(reObjects, "ttype_data"));
								if ("1".equals(new String("" + reObjects.getString("ttype")))) {
									try {
										JSONObject Type_data = reObjects.getJSONObject("ttype_data");
										ad.setTtypepic(new String("" + Type_data.getString("picurl")));
										ad.setTthumburl(Type_data.getString("thumbmiddleurl"));
									} catch (Exception e) {
										e.printStackTrace();
									}

								}

								if ("4".equals(new String("" + reObjects.getString("ttype")))) {
									try {
										JSONObject Type_data = reObjects.getJSONObject("ttype_data");
										ad.setTtypepic(Type_data.getString("songurl"));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								// ---以上判断ttype的类型；
								ad.setTfrom(new String("" + reObjects.getString("tfrom2")));
								ad.setTtime(new String("" + reObjects.getString("tctime")));
								ad.setTweibo_id(new String("" + reObjects.getString("tweibo_id")));

								JSONObject Tuser = reObjects.getJSONObject("tuser");
								ad.setTname(new String("" + Tuser.getString("uname")));
								ad.setTvfpic(getString(Tuser,"vfpic"));
								ad.setTgfpic(getString(Tuser,"gfpic"));
								ad.setTid(new String("" + Tuser.getString("uid")));
								ad.setTpic(new String("" + Tuser.getString("pic")));
							}
							adssList.add(ad);
						}

					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return adssList;
		}

	/**
	 * Gives each post the same mapping again. The emptiness guard reads the literal key "list",
	 * while the array still comes from the key named by the wlist parameter.
	 */
	public static ArrayList<MicroblogUser> JsonMicroblogsearchUser(String str, String wlist) {
		ArrayList<MicroblogUser> adssList = new ArrayList<MicroblogUser>();
		try {
			if (str.contains("\\")) {// json中包含特殊字符范（\）,进行解析前进行特殊处理；
				str = escapeStrayBackslashes(str);
			}
			JSONObject reObject = new JSONObject(str);
			if ("1".equals(reObject.getString("status"))) {
				// A "list" value of "" gives an empty list. A missing "list" key throws and also
				// gives an empty list.
				if (!"".equals(reObject.getString("list")) && (reObject.getString("list") != null)) {
					JSONArray adlist = reObject.getJSONArray(wlist);
					for (int i = 0; i < adlist.length(); i++) {
						JSONObject reObjects = (JSONObject) adlist.get(i);
						MicroblogUser ad = new MicroblogUser();

						ad.setComment(new String("" + reObjects.getString("comment")));
						ad.setContent(new String("" + reObjects.getString("content")));
						ad.setCtime(new String("" + reObjects.getString("ctime")));
						ad.setFrom(new String("" + reObjects.getString("from")));
						ad.setFrom2(new String("" + reObjects.getString("from2")));
						ad.setGfpic(getString(reObjects, "gfpic"));
						ad.setIspraised(new String("" + reObjects.getString("ispraised")));
						ad.setPic(new String("" + reObjects.getString("pic")));
						ad.setPreised(new String("" + reObjects.getString("praised")));
						ad.setTranspond(new String("" + reObjects.getString("transpond")));
						ad.setTranspond_id(new String("" + reObjects.getString("transpond_id")));
						ad.setIsattention(new String("" + reObjects.getString("follow_status")));
						ad.setIscollect(new String("" + reObjects.getString("favorite_status")));

						if (!reObjects.getString("topicnum").equals("") && reObjects.getString("topicnum") != null) {
							JSONObject Topic = reObjects.getJSONObject("topicnum");
							ad.setTopicnum(new String("" + Topic.getString("topicnum")));
							ad.setTopicname(new String("" + Topic.getString("name")));
							ad.setTopic_id(new String("" + Topic.getString("topic_id")));
						}

						ad.setType(new String("" + reObjects.getString("type")));
						if ("1".equals(new String("" + reObjects.getString("type")))) {
							try {
								JSONObject Type_data = reObjects.getJSONObject("type_data");
								ad.setPicurl(Type_data.getString("picurl"));
								ad.setThumburl(Type_data.getString("thumbmiddleurl"));
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						if ("4".equals(new String("" + reObjects.getString("type")))) {
							try {
								JSONObject Type_data = reObjects.getJSONObject("type_data");
								ad.setPicurl(Type_data.getString("songurl"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if ("3".equals(new String("" + reObjects.getString("type")))) {
							try {
								JSONObject Type_data = reObjects.getJSONObject("type_data");
								ad.setPicurl(Type_data.getString("source"));
								ad.setVideoimg(Type_data.getString("flashimg"));
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						ad.setUid(new String("" + reObjects.getString("uid")));
						ad.setUname(new String("" + reObjects.getString("uname")));
						ad.setVfpic(getString(reObjects, "vfpic"));
						ad.setVftitle(getString(reObjects, "vftitle"));
						ad.setWeibo_id(new String("" + reObjects.getString("weibo_id")));

						if (!"0".equals(reObjects.getString("transpond_id"))) {
							ad.setTtype(new String("" + reObjects.getString("ttype")));
							ad.setTconent(new String("" + reObjects.getString("tconent")));
							ad.setTtype_data(getString(reObjects, "ttype_data"));
							if ("1".equals(new String("" + reObjects.getString("ttype")))) {
								try {
									JSONObject Type_data = reObjects.getJSONObject("ttype_data");
									ad.setTtypepic(new String("" + Type_data.getString("picurl")));
									ad.setTthumburl(Type_data.getString("thumbmiddleurl"));
								} catch (Exception e) {
									e.printStackTrace();
								}

							}

							if ("4".equals(new String("" + reObjects.getString("ttype")))) {
								try {
									JSONObject Type_data = reObjects.getJSONObject("ttype_data");
									ad.setTtypepic(Type_data.getString("songurl"));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// ---以上判断ttype的类型；
							ad.setTfrom(new String("" + reObjects.getString("tfrom2")));
							ad.setTtime(new String("" + reObjects.getString("tctime")));
							ad.setTweibo_id(new String("" + reObjects.getString("tweibo_id")));

							JSONObject Tuser = reObjects.getJSONObject("tuser");
							ad.setTname(new String("" + Tuser.getString("uname")));
							ad.setTvfpic(getString(Tuser, "vfpic"));
							ad.setTgfpic(getString(Tuser, "gfpic"));
							ad.setTid(new String("" + Tuser.getString("uid")));
							ad.setTpic(new String("" + Tuser.getString("pic")));
						}
						adssList.add(ad);
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return adssList;
	}

	/**
	 * Parses a single post that sits at the top level of the reply, with no status check. It reads
	 * isdel and from_data, which the feed parsers skip, and does not read ispraised.
	 */
	public static MicroblogUser MicroblogUse(String str) {
		MicroblogUser ad = null;
		try {
			if (str.contains("\\")) {// json中包含特殊字符范（\）,进行解析前进行特殊处理；
				str = escapeStrayBackslashes(str);
			}
			JSONObject reObjects = new JSONObject(str);

			// The post is created right after parsing succeeds, so null comes back only for text
			// that is not a JSON object. Later failures return a partly filled post.
			ad = new MicroblogUser();
			ad.setComment(new String("" + reObjects.getString("comment")));
			ad.setContent(new String("" + reObjects.getString("content")));
			ad.setCtime(new String("" + reObjects.getString("ctime")));

			ad.setFrom(new String("" + reObjects.getString("from")));
			ad.setFrom2(new String("" + reObjects.getString("from2")));
			ad.setGfpic(getString(reObjects, "gfpic"));

			ad.setIsdel(new String("" + reObjects.getString("isdel")));

			ad.setPic(new String("" + reObjects.getString("pic")));

			ad.setPreised(new String("" + reObjects.getString("praised")));
			ad.setTranspond(new String("" + reObjects.getString("transpond")));
			ad.setTranspond_id(new String("" + reObjects.getString("transpond_id")));

			ad.setType(new String("" + reObjects.getString("type")));
			ad.setIsattention(new String("" + reObjects.getString("follow_status")));
			ad.setIscollect(new String("" + reObjects.getString("favorite_status")));
			if ("1".equals(new String("" + reObjects.getString("type")))) {
				try {
					JSONObject Type_data = reObjects.getJSONObject("type_data");
					ad.setPicurl(Type_data.getString("picurl"));
					ad.setThumburl(Type_data.getString("thumbmiddleurl"));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			if ("4".equals(new String("" + reObjects.getString("type")))) {
				try {
					JSONObject Type_data = reObjects.getJSONObject("type_data");
					ad.setPicurl(Type_data.getString("songurl"));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			if ("3".equals(new String("" + reObjects.getString("type")))) {
				try {
					JSONObject Type_data = reObjects.getJSONObject("type_data");
					ad.setPicurl(Type_data.getString("source"));
					ad.setVideoimg(Type_data.getString("flashimg"));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			ad.setUid(new String("" + reObjects.getString("uid")));
			ad.setUname(new String("" + reObjects.getString("uname")));
			ad.setVfpic(getString(reObjects, "vfpic"));
			ad.setVftitle(getString(reObjects,"vftitle"));
			ad.setWeibo_id(new String("" + reObjects.getString("weibo_id")));
			// from_data is required. Its absence throws after most fields are set and before any
			// forwarded-post fields are read.
			ad.setFrom_data(new String("" + reObjects.getString("from_data")));
			if (!"0".equals(reObjects.getString("transpond_id"))) {
				ad.setTtype(new String("" + reObjects.getString("ttype")));
				ad.setTconent(new String("" + reObjects.getString("tconent")));
				ad.setTtype_data(getString(reObjects, "ttype_data"));
				if ("1".equals(new String("" + reObjects.getString("ttype")))) {
					try {
						JSONObject Type_data = reObjects.getJSONObject("ttype_data");
						ad.setTtypepic(new String("" + Type_data.getString("picurl")));
						ad.setTthumburl(Type_data.getString("thumbmiddleurl"));
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				if ("4".equals(new String("" + reObjects.getString("ttype")))) {
					try {
						JSONObject Type_data = reObjects.getJSONObject("ttype_data");
						ad.setTtypepic(Type_data.getString("songurl"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// ---以上判断ttype的类型；
				ad.setTfrom(new String("" + reObjects.getString("tfrom2")));
				ad.setTtime(new String("" + reObjects.getString("tctime")));
				ad.setTweibo_id(new String("" + reObjects.getString("tweibo_id")));

				JSONObject Tuser = reObjects.getJSONObject("tuser");
				ad.setTname(new String("" + Tuser.getString("uname")));
				ad.setTvfpic(getString(Tuser,"vfpic"));
				ad.setTgfpic(getString(Tuser,"gfpic"));
				ad.setTid(new String("" + Tuser.getString("uid")));
				ad.setTpic(new String("" + Tuser.getString("pic")));

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ad;
	}

	/**
	 * Builds one ComlistUser per entry of "comlist", after the status check.
	 */
	public static ArrayList<ComlistUser> JsonComlistUser(String str) {
		ArrayList<ComlistUser> list = new ArrayList<ComlistUser>();
		ComlistUser user = null;
		try {
			if (str.contains("\\")) {// json中包含特殊字符范（\）,进行解析前进行特殊处理；
				str = escapeStrayBackslashes(str);
			}
			JSONObject reObject = new JSONObject(str);
			if ("1".equals(reObject.getString("status"))) {
				JSONArray Comlist = reObject.getJSONArray("comlist");
				for (int i = 0; i < Comlist.length(); i++) {

					user = new ComlistUser();
					// These three are read from the top-level reply on every pass, so each item
					// carries the same comment, transpond and praised values. With an empty
					// comlist they are never read. If any of them is missing, the first pass
					// throws and the list stays empty.
					user.setComment(reObject.getString("comment"));
					user.setTranspond(reObject.getString("transpond"));
					user.setPraised(reObject.getString("praised"));

					JSONObject reObjects = (JSONObject) Comlist.get(i);

					user.setComment_id(new String("" + reObjects.getString("comment_id")));
					user.setContent(new String("" + reObjects.getString("content")));
					user.setCtime(new String("" + reObjects.getString("ctime")));

					// gfpic, vfpic and vftitle default to "" through the helper. The other fields
					// of the entry are required.
					user.setGfpic(getString(reObjects,"gfpic"));
					user.setIsdel(new String("" + reObjects.getString("isdel")));
					user.setPic(new String("" + reObjects.getString("pic")));
					user.setReply_comment_id(new String("" + reObjects.getString("reply_comment_id")));
					user.setReply_uid(new String("" + reObjects.getString("reply_uid")));
					user.setUid(new String("" + reObjects.getString("uid")));
					user.setUname(new String("" + reObjects.getString("uname")));
					user.setVfpic(getString(reObjects,"vfpic"));
					user.setVftitle(getString(reObjects,"vftitle"));
					user.setWeibo_id(new String("" + reObjects.getString("weibo_id")));

					list.add(user);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	
	/**
	 * 转发详情的显示；
	 * @param str
	 * @return
	 */
	
	public static ArrayList<ComlistUser> JsonTransmitUser(String str) {
		ArrayList<ComlistUser> list = new ArrayList<ComlistUser>();
		ComlistUser user = null;
		try {
			if (str.contains("\\")) {// json中包含特殊字符范（\）,进行解析前进行特殊处理；
				str = escapeStrayBackslashes(str);
			}
			JSONObject reObject = new JSONObject(str);
			if ("1".equals(reObject.getString("status"))) {
				JSONArray Comlist = reObject.getJSONArray("forwardlist");
				for (int i = 0; i < Comlist.length(); i++) {
				JSONObject	reObjects = (JSONObject) Comlist.get(i);
				user = new ComlistUser();
				user.setGfpic(getString(reObjects,"gfpic"));
				user.setUname(new String("" + reObjects.getString("uname")));
				user.setPic(new String("" + reObjects.getString("pic")));
				user.setVfpic(getString(reObjects,"vfpic"));
				user.setVftitle(getString(reObjects,"vftitle"));
				user.setCtime(new String("" + reObjects.getString("ctime")));
				user.setWeibo_id(new String("" + reObjects.getString("weibo_id")));
				user.setUid(new String("" + reObjects.getString("uid")));
				user.setContent(new String("" + reObjects.getString("content")));
				list.add(user);}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Builds one ComlistUser per entry of "praisedlist", after the status check.
	 */
	public static ArrayList<ComlistUser> Jsonpraised(String str) {
		ArrayList<ComlistUser> list = new ArrayList<ComlistUser>();
		ComlistUser user = null;
		try {
			if (str.contains("\\")) {// json中包含特殊字符范（\）,进行解析前进行特殊处理；
				str = escapeStrayBackslashes(str);
			}
			JSONObject reObject = new JSONObject(str);
			if ("1".equals(reObject.getString("status"))) {
				JSONArray Comlist = reObject.getJSONArray("praisedlist");
				for (int i = 0; i < Comlist.length(); i++) {
				JSONObject	reObjects = (JSONObject) Comlist.get(i);

				user = new ComlistUser();

				// The praise record's id fills comment_id and its instime fills ctime, so readers
				// of this list find the praise id and time under those names.
				user.setComment_id(new String("" + reObjects.getString("id")));
				user.setPic(new String("" + reObjects.getString("pic")));
				user.setCtime(new String("" + reObjects.getString("instime")));
				user.setJid(new String("" + reObjects.getString("jid")));
				user.setUid(new String("" + reObjects.getString("uid")));
				user.setUname(new String("" + reObjects.getString("uname")));
				user.setWeibo_id(new String("" + reObjects.getString("weibo_id")));

				list.add(user);}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 解析点赞用户
	 * @param str
	 * @return
	 */
	public static List<PraisedUser> Jsonprise(String str) {
		// Unlike most parsers here there is no backslash handling. The catch takes any Exception,
		// so an error thrown during the FastJsonTool call also falls back to this empty list.
		List<PraisedUser> list = new ArrayList<PraisedUser>();
		try {
			JSONObject jsonObject = new JSONObject(str);
			if ("1".equals(jsonObject.getString("status"))) {
				// getString hands the "list" array over as JSON text, and FastJsonTool maps that
				// text to PraisedUser objects.
				list = FastJsonTool.getObjects(jsonObject.getString("list"), PraisedUser.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Builds one ComlistUser per entry of "list". Ids, content and reply fields come from the
	 * entry, and the name and pictures come from its nested userinfo.
	 */
	public static ArrayList<ComlistUser> JsonComlist(String str) {
		ArrayList<ComlistUser> list = new ArrayList<ComlistUser>();
		ComlistUser user = null;
		try {
			if (str.contains("\\")) {// json中包含特殊字符范（\）,进行解析前进行特殊处理；
				str = escapeStrayBackslashes(str);
			}
			JSONObject reObject = new JSONObject(str);
			if ("1".equals(reObject.getString("status"))) {
			JSONArray	Comlist = reObject.getJSONArray("list");
				for (int i = 0; i < Comlist.length(); i++) {
				JSONObject	reObjects = (JSONObject) Comlist.get(i);

				user = new ComlistUser();

				user.setComment_id(new String("" + reObjects.getString("comment_id")));
				user.setContent(new String("" + reObjects.getString("content")));
				user.setCtime(new String("" + reObjects.getString("ctime")));
				user.setWeibo_id(new String("" + reObjects.getString("weibo_id")));

				user.setRepcont(new String("" + reObjects.getString("repcont")));
				user.setReply_comment_id(new String("" + reObjects.getString("reply_comment_id")));
				user.setUid(new String("" + reObjects.getString("uid")));
				user.setReply_uid(new String("" + reObjects.getString("reply_uid")));

				// userinfo must be a JSON object. When it is absent, JSONException ends the loop,
				// and only earlier entries are returned.
				JSONObject userinfo = reObjects.getJSONObject("userinfo");

				user.setUname(new String("" + userinfo.getString("uname")));
				user.setVfpic(getString(userinfo,"vfpic"));
				user.setVftitle(getString(userinfo,"vftitle"));
				user.setPic(new String("" + userinfo.getString("pic")));

				list.add(user);}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * jsobj 解析粉丝关注列表
	 * 
	 * @param str
	 * @return
	 */
	public static ArrayList<FansUser> Jsonfasn(String str) {
		// There is no status check and no backslash handling. The fan list is read whatever the
		// reply's status says.
		ArrayList<FansUser> list = new ArrayList<FansUser>();
		FansUser user = null;
		try {
			JSONObject reObject = new JSONObject(str);
			// The value is first read as text, so a follwlist of "" gives an empty list. A missing
			// key throws and also gives an empty list.
			String follwlist = reObject.getString("follwlist");
			if (!"".equals(follwlist) && (follwlist != null)) {
				JSONArray Comlist = reObject.getJSONArray("follwlist");
				for (int i = 0; i < Comlist.length(); i++) {
					JSONObject reObjects = (JSONObject) Comlist.get(i);
					user = new FansUser();
					user.setUname(new String("" + reObjects.getString("uname")));
					user.setPic(new String("" + reObjects.getString("pic")));
					user.setIsfollow(new String("" + reObjects.getString("isfollow")));
					user.setFid(new String("" + reObjects.getString("fid")));
					list.add(user);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * jsobj 解析搜索用户
	 * 
	 * @param str
	 * @return
	 */
	public static ArrayList<MicroblogUser> JsonSearchUser(String str) {
		// There is no status check. The same "list" text test as in Jsonfasn decides whether the
		// array is read at all.
		ArrayList<MicroblogUser> list = new ArrayList<MicroblogUser>();
		MicroblogUser user = null;
		try {
			if (str.contains("\\")) {// json中包含特殊字符范（\）,进行解析前进行特殊处理；
				str = escapeStrayBackslashes(str);
			}
			JSONObject reObject = new JSONObject(str);
			String items = reObject.getString("list");
			if (items != null && !"".equals(items)) {
				JSONArray Comlist = reObject.getJSONArray("list");
				if (Comlist != null) {
					for (int i = 0; i < Comlist.length(); i++) {
						JSONObject reObjects = (JSONObject) Comlist.get(i);

						user = new MicroblogUser();

						user.setUid(new String("" + reObjects.getString("uid")));
						user.setUname(new String("" + reObjects.getString("uname")));
						user.setPic(new String("" + reObjects.getString("pic")));
						user.setIsfollow(new String("" + reObjects.getString("isfollow")));
						// vfpic uses plain getString, so unlike vftitle and gfpic a missing vfpic
						// throws, ends the loop and keeps only earlier users.
						user.setVfpic(reObjects.getString("vfpic"));
						user.setVftitle(getString(reObjects,"vftitle"));
						try {
							user.setGfpic(getString(reObjects,"gfpic"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						list.add(user);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 现场练习的读取
	 * 
	 * @param str
	 * @param array
	 * @return
	 */
	public static ArrayList<FieldPractice> JsonFieldPractice(String str, String array) {
		ArrayList<FieldPractice> list = new ArrayList<FieldPractice>();
		FieldPractice user = null;
		try {
			// The whole reply must be a JSON array of objects. A reply wrapped in an object throws
			// at once, and the list comes back empty.
			JSONArray reObject = new JSONArray(str);
			for (int i = 0; i < reObject.length(); i++) {

				JSONObject reObjects = (JSONObject) reObject.get(i);

				user = new FieldPractice();

				// All four keys are required in each object. A missing one ends the loop with
				// earlier entries kept.
				user.setId(new String("" + reObjects.getString("id")));
				user.setCoursename(new String("" + reObjects.getString("coursename")));
				user.setCourseinfo(new String("" + reObjects.getString("courseinfo")));
				user.setPid(new String("" + reObjects.getString("pid")));

				list.add(user);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static ProjectGrade JsonProjectGrade(String str, String array) {
		// No JSON parsing happens here: whatever FastJsonTool.getObject builds for ProjectGrade is
		// returned unchanged.
		ProjectGrade user = FastJsonTool.getObject(str, ProjectGrade.class);
		return user;
	}

	/**
	 * realdresult is a string field of ProjectGrade that holds a nested JSON array: an outer array
	 * of groups, each an array of result objects. Example: [[r1,r2],[r3]] gives two lists, of
	 * sizes 2 and 1, in the same order.
	 */
	public static List<List<RealdresultEntity>> JsonMyGradeList(String str, String array) {
		List<List<RealdresultEntity>> allRealdlist = new ArrayList<List<RealdresultEntity>>();
		ProjectGrade realdresultEntity = FastJsonTool.getObject(str, ProjectGrade.class);
		String realdresult = realdresultEntity.getRealdresult();
		
		try {
			// An empty realdresult gives an empty outer list and skips JSON parsing.
			if (!"".equals(realdresult) && realdresult != null) {
				JSONArray realdresultArray = new JSONArray(realdresult);
				for (int i = 0; i < realdresultArray.length(); i++) {                          
					// Each group must itself be an array. An object here throws
					// ClassCastException, which the JSONException catch does not handle.
					JSONArray Array = (JSONArray) realdresultArray.get(i);                     
					List<RealdresultEntity>  realdresultEntityList =	new ArrayList<RealdresultEntity>();
					for (int j = 0; j < Array.length(); j++) {
						JSONObject reObjects = (JSONObject) Array.get(j);
						RealdresultEntity user = new RealdresultEntity();

						user.setId(new String("" + reObjects.getString("id")));
						user.setRid(new String("" + reObjects.getString("rid")));
						user.setTypes(new String("" + reObjects.getString("types")));
						user.setScore(new String("" + reObjects.getString("score")));
						user.setUid(new String("" + reObjects.getString("uid")));
						user.setUid2(new String("" + reObjects.getString("uid2")));
						user.setInstime(new String("" + reObjects.getString("instime")));

						realdresultEntityList.add(user);

					}
					// A group is added only after its inner loop completes. For
					// [[r1,r2],[r3,bad]], a missing key in bad drops the second group, and the
					// method returns just the first.
					allRealdlist.add(realdresultEntityList);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return allRealdlist;
	}

	public static String parseVideoUrl(String param) {
		String url = null;
		try {
			JSONObject json = new JSONObject(param);
			// The url is null when param is not valid JSON or has no "url" key.
			url = json.getString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * jsobj 解析任务课程
	 * 
	 * @param str
	 * @return
	 */
	public static List<Curriculum> jsonCurrtoString(String str) {
		// The list holds at most one Curriculum, built from the "couinfo" object when status is
		// "1".
		List<Curriculum> adssList = new ArrayList<Curriculum>();
		try {
			JSONObject reObject = new JSONObject(str);

			if ("1".equals(reObject.getString("status"))) {
				JSONObject reObjects = reObject.getJSONObject("couinfo");

				Curriculum curr = new Curriculum();
				curr.setCurr_Name("" + reObjects.getString("coursename"));
				curr.setCurr_jj("" + reObjects.getString("courseinfo"));
				curr.setCurr_tName("" + reObjects.getString("speaker"));
				curr.setCurr_pic(new String("" + reObjects.getString("coverimages")));
				curr.setExamid(reObjects.getString("examid"));
				// Integer.parseInt throws NumberFormatException, which the JSONException catch
				// does not handle. A complete such as "1.0" or "" therefore propagates to the
				// caller.
				curr.setComplete(Integer.parseInt(reObjects.getString("complete")));

				int temp = 0;
				try {
					// Here any failure, whether a missing alltime or text such as "" or "12.5",
					// leaves temp at 0, so shijian defaults to 0.
					temp = Integer.parseInt(new String("" + reObjects.getString("alltime")));

				} catch (Exception e) {
					e.printStackTrace();
				}
				curr.setShijian(temp);

				// The course is added only when every earlier required key was read. Otherwise the
				// list stays empty.
				adssList.add(curr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return adssList;
	}

	/**
	 * jsobj 解析课程讲座列表
	 * 
	 * @param jsstr
	 * @return
	 */
	public static List<Map<String, Object>> jsonCurrlunList(String jsstr) {
		// Returns one map per lecture, with keys id, title, etime, url, ctime, sid, cvid and pass,
		// plus exam when pass is "2".
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			JSONObject jsobj = new JSONObject(jsstr);
			// vid is read before the status check. A reply lacking vid throws and returns an empty
			// list even when status is "1".
			String cvid = jsobj.getString("vid");
			if ("1".equals(jsobj.getString("status"))) {
				JSONArray arr = jsobj.getJSONArray("list");
				for (int i = 0; i < arr.length(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					JSONObject ob = (JSONObject) arr.get(i);
					map.put("id", ob.getString("id"));
					map.put("title", ob.getString("title"));
					map.put("etime", ob.getString("etime"));
					map.put("url", ob.getString("url"));
					map.put("ctime", ob.getString("ctime"));
					map.put("sid", ob.getString("sid"));

					// The same top-level vid is copied into every map, so each lecture row carries
					// it.
					map.put("cvid", cvid);
					String pass = ob.getString("pass");
					map.put("pass", pass);
					// Only maps whose pass is "2" get an "exam" key. For all others
					// map.get("exam") returns null.
					if ("2".equals(pass)) {// 考试
						map.put("exam", ob.getString("exam"));
					}
					list.add(map);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static String jsonCurrZidtoString(String str) {
		String jsonUrl = null;

		try {
			JSONObject reObject = new JSONObject(str);

			// The url is returned only when status is "1". Any other status, or a parse failure,
			// gives null.
			if ("1".equals(reObject.getString("status"))) {
				jsonUrl = reObject.getString("url");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonUrl;
	}

	// 辅助方法：对象文本中不含该键时返回空串
	private static String getString(JSONObject object,String key)throws JSONException{
		// Presence is decided by has(), so only a direct member is read; any key that is not a
		// direct member yields "".
		return object.has(key)?object.getString(key):"";
	}
	public static AnswerDetailedEntity JsonAnswerDetailed(String json, String str) {
		// The entity is created first, so the result is never null. A missing question leaves it
		// empty, and a missing answerlist leaves only the question set.
		AnswerDetailedEntity user = new AnswerDetailedEntity();
		try {
			JSONObject sjson = new JSONObject(json);
			String question = sjson.getString("question");
			user.setQuestion(question);
			JSONArray Jarray = sjson.getJSONArray("answerlist");
			// toString writes new JSON text from the parsed array rather than copying the reply's
			// substring, so callers must parse answerlist again.
			String answerlist = Jarray.toString();
			user.setAnswerlist(answerlist);
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		} 

		return user;
	}
}
