/*
 * Process-wide in-memory cache with two static maps: one holds named lists and the other holds
 * named single objects. init() creates one shared instance and makes sure both maps exist.
 * setCommonCache replaces the list stored under a name, while setCommonObjectCache keeps the first
 * non-null object stored under a name. The typed finders scan a caller's list in order for the
 * first item with a matching uid, and return null when nothing matches.
 */
package com.obdavex.summitplus.app.util;

import com.obdavex.summitplus.app.base.BaseCacheServer;
import com.obdavex.summitplus.app.model.QuestionAnswer;
import com.obdavex.summitplus.app.model.Questionnaire;
import com.obdavex.summitplus.app.model.Session;
import com.obdavex.summitplus.app.model.Speaker;
import com.obdavex.summitplus.app.model.Sponsor;
import com.obdavex.summitplus.app.model.Summit;
import com.obdavex.summitplus.app.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheUtil implements BaseCacheServer{
	protected static final String TAG = CacheUtil.class.getName();

	/**
	 * Created by the first init() call and returned by every later call.
	 */
	private static CacheUtil cacheUtil = null;

	/**
	 * Static, so its contents outlive any instance; cleanCache empties it in place rather than
	 * replacing it.
	 */
	public static Map<String, List<?>> COMMON_LIST_CACHE_MAP = null;

	/**
	 * Held while setCommonCache writes to the list map.
	 */
	public static Object lock = new Object();

	//缓存对象
	public static Object lockObject = new Object();
	/**
	 * Holds the single-object entries; setCommonObjectCache writes to it under lockObject.
	 */
	public static Map<String, Object> COMMON_OBJECT_CACHE_MAP = null;

	/**
	 * 构造
	 */
	private CacheUtil() {
		// Creates each map only when it is missing, so entries already cached survive
		// construction.
		if (COMMON_LIST_CACHE_MAP == null) {
			COMMON_LIST_CACHE_MAP = new HashMap<String, List<?>>();
		}

		if(COMMON_OBJECT_CACHE_MAP==null){
			COMMON_OBJECT_CACHE_MAP = new HashMap<String,Object>();
		}
	}

	/**
	 * 初始化
	 */
	public static CacheUtil init() {
		if (cacheUtil == null) {
			cacheUtil = new CacheUtil();
		}
		return cacheUtil;
	}

	/**
	 * 清理缓存
	 */
	public void cleanCache(){
		// Both maps are cleared in place, so any code holding a reference to a map sees it empty
		// afterward.
		if(COMMON_LIST_CACHE_MAP==null){
			COMMON_LIST_CACHE_MAP = new HashMap<String,List<?>>();
		}else {
			COMMON_LIST_CACHE_MAP.clear();
		}

		if(COMMON_OBJECT_CACHE_MAP==null){
			COMMON_OBJECT_CACHE_MAP = new HashMap<String,Object>();
		}else{
			COMMON_OBJECT_CACHE_MAP.clear();
		}
	}

	/**
	 * 获得缓存
	 * @return
	 */
	public CacheUtil getCacheUtil(){
		return cacheUtil;
	}

	/**
	 * 创建common缓存
	 */
	public void setCommonCache(String cacheName, List<?> cacheList) {
		if (cacheName != null) {
			try {
				// Every branch below stores the list, so a new list always replaces an earlier one
				// under the same name; a null list is stored as well.
				synchronized (lock) {
					if (COMMON_LIST_CACHE_MAP == null) {
						COMMON_LIST_CACHE_MAP = new HashMap<String, List<?>>();
						COMMON_LIST_CACHE_MAP.put(cacheName, cacheList);
					} else if (COMMON_LIST_CACHE_MAP.get(cacheName) == null) {
						COMMON_LIST_CACHE_MAP.put(cacheName, cacheList);
					} else {
						COMMON_LIST_CACHE_MAP.put(cacheName, cacheList);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				MLog.logInfo(TAG, "set " + cacheName + " is fail");
			} finally {
				// This runs even after an exception, so "complete" is logged whenever the list is
				// non-null.
				if (cacheList != null) {
					MLog.logInfo(TAG, "set " + cacheName + " is complete list.size:"+cacheList.size());
				}
			}
		}
	}

	/**
	 * 获得缓存
	 */
	public List<?> getCommonCache(String cacheName) {
		// Returns null for a null name, an unknown name, or a name mapped to null, and callers
		// cannot tell these apart.
		List<?> cacheList = null;

		if(cacheName==null){
			return cacheList;
		}

		try {
			if (COMMON_LIST_CACHE_MAP != null
					&& COMMON_LIST_CACHE_MAP.get(cacheName) != null) {
				cacheList = COMMON_LIST_CACHE_MAP.get(cacheName);
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return cacheList;
	}
	/**
	 * 缓存大小
	 * @return
	 */
	public int getCommCacheSize(){
		// Counts the names in the list map, or 0 if the map has not been created.
		if(COMMON_LIST_CACHE_MAP!=null){
			return COMMON_LIST_CACHE_MAP.size();
		}
		return 0;
	}


	//具体内容获取

	/**
	 * 获取Summit
	 * @param summituid
	 * @param summitList
	 * @return
	 */
	public Summit getSummit(int summituid,List<Summit> summitList){
		// Linear scan where the first match wins: with summituid 7 and matches at positions 2 and
		// 5, position 2 is returned. Returns null for a null or empty list or no match. If the
		// scan throws, for example on a null element before any match, the exception is printed
		// and null is returned.
		Summit summitT = null;
		if(summitList==null||summitList.size()==0){
			return summitT;
		}

		try {
			for (Summit summit : summitList) {
				if(summit.getSummituid()==summituid){
					summitT = summit;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return summitT;
	}

	/**
	 * 获取Session
	 * @param sessionuid
	 * @param sessionList
	 * @return
	 */
	public Session getSession(int sessionuid,List<Session> sessionList){
		// Same first-match scan as getSummit, keyed on getSessionuid.
		Session sessionT = null;
		if(sessionList==null||sessionList.size()==0){
			return sessionT;
		}

		try {
			for (Session session: sessionList) {
				if(session.getSessionuid()==sessionuid){
					sessionT = session;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sessionT;
	}

	/**
	 * 获取Speaker
	 * @param speakeruid
	 * @param speakerList
	 * @return
	 */
	public Speaker getSpeaker(int speakeruid,List<Speaker> speakerList){
		// Same first-match scan as getSummit, keyed on getSpeakeruid.
		Speaker speakerT = null;
		if(speakerList==null||speakerList.size()==0){
			return speakerT;
		}

		try {
			for (Speaker speaker: speakerList) {
				if(speaker.getSpeakeruid()==speakeruid){
					speakerT = speaker;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return speakerT;
	}

	/**
	 * 获取公司
	 */
	public Sponsor getSponsor(int sponsoruid,List<Sponsor> sponsorList){
		// Same first-match scan as getSummit, keyed on getSponsoruid.
		Sponsor sponsorT = null;
		if(sponsorList==null||sponsorList.size()==0){
			return sponsorT;
		}

		try {
			for (Sponsor sponsor: sponsorList) {
				if(sponsor.getSponsoruid()==sponsoruid){
					sponsorT = sponsor;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sponsorT;
	}

	public static final String DOCUMENT = "document";
	public static final String SESSION = "session";
	public static final String SPEAKER = "speaker";
	public static final String SUMMIT = "summit";
	public static final String SPONSOR = "sponsor";
	public static final String PARTNER = "partner";
	public static final String SPEAKER_SESSION = "speaker_session";
	public static final String QUESTION_ANSWER = "question_answer";
	public static final String QUESTION_ANSWER_COMMENT = "question_answer_comment";
	public static final String ATTENDEE="attendee";
	public static final String QUESTIONNAIR ="questionnair";

	//缓存object内容，已存在的不覆盖
	public void setCommonObjectCache(String cacheName,Object cacheObject){
		// A non-null value already cached is kept. For example, set("x", A) followed by set("x",
		// B) leaves A. An entry holding null is replaced. A null name is ignored without logging.
		if(cacheName!=null){
			try {
				synchronized (lockObject) {
					if(COMMON_OBJECT_CACHE_MAP==null){
						COMMON_OBJECT_CACHE_MAP = new HashMap<String, Object>();
						//设置缓存
						COMMON_OBJECT_CACHE_MAP.put(cacheName, cacheObject);
					}else if(COMMON_OBJECT_CACHE_MAP.get(cacheName)==null){
						//设置缓存
						COMMON_OBJECT_CACHE_MAP.put(cacheName, cacheObject);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				MLog.logInfo(TAG, "set " + cacheName + " is fail");
			} finally {
				// Logged even when the put threw, after the failure message.
				MLog.logInfo(TAG, "set " + cacheName + " is complete o:"+cacheObject);
			}
		}
	}

	/**
	 * 获得缓存
	 * @param cacheName
	 * @return
	 */
	public Object getCommonObjectCache(String cacheName){
		Object cacheObject = null;
		// Unlike getCommonCache, this does not check the map for null, so init() or
		// setCommonObjectCache must have created it first.
		if(COMMON_OBJECT_CACHE_MAP.get(cacheName)!=null){
			cacheObject = COMMON_OBJECT_CACHE_MAP.get(cacheName);
		}
		return cacheObject;
	}

	/**
	 * 缓存大小
	 * @return
	 */
	public int getCommObjectCacheSize(){
		// Counts the names in the object map, or 0 if the map has not been created.
		if(COMMON_OBJECT_CACHE_MAP!=null){
			return COMMON_OBJECT_CACHE_MAP.size();
		}
		return 0;
	}

	/**
	 * 获取问题
	 * @param questionuid
	 * @param questionAnswerList
	 * @return
	 */
	public QuestionAnswer getQuestionAnswer(int questionuid,List<QuestionAnswer> questionAnswerList){
		// Matches on getQuestionuid; getQuestionAnswerReply scans the same kind of list by
		// getAnsweruid instead.
		QuestionAnswer questionAnswerT= null;
		if(questionAnswerList==null||questionAnswerList.size()==0){
			return questionAnswerT;
		}

		try {
			for (QuestionAnswer questionAnswer: questionAnswerList) {
				if(questionAnswer.getQuestionuid()==questionuid){
					questionAnswerT = questionAnswer;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return questionAnswerT;
	}

	/**
	 * 获取答案回复
	 * @param answeruid
	 * @param questionAnswerList
	 * @return
	 */
	public QuestionAnswer getQuestionAnswerReply(int answeruid,List<QuestionAnswer> questionAnswerList){
		// Same first-match scan as getQuestionAnswer, keyed on getAnsweruid.
		QuestionAnswer questionAnswerT= null;
		if(questionAnswerList==null||questionAnswerList.size()==0){
			return questionAnswerT;
		}

		try {
			for (QuestionAnswer questionAnswer: questionAnswerList) {
				if(questionAnswer.getAnsweruid()==answeruid){
					questionAnswerT = questionAnswer;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return questionAnswerT;
	}

	/**
	 * Same first-match scan as getSummit, keyed on getPaperuid.
	 */
	public Questionnaire getQuestionnaire(int paperuid,List<Questionnaire> questionnaireList){
		Questionnaire questionnaireT = null;
		if(questionnaireList==null||questionnaireList.size()==0){
			return questionnaireT;
		}

		try {
			for (Questionnaire questionnaire: questionnaireList) {
				if(questionnaire.getPaperuid()==paperuid){
					questionnaireT = questionnaire;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return questionnaireT;
	}

	/**
	 * 获取参会者
	 * @param useruid
	 * @param userInfoList
	 * @return
	 */
	public UserInfo getAttendee(int useruid,List<UserInfo> userInfoList){
		// Same first-match scan as getSummit, keyed on getUseruid.
		UserInfo userInfoT = null;
		if(userInfoList==null||userInfoList.size()==0){
			return userInfoT;
		}

		try {
			for (UserInfo userInfo: userInfoList) {
				if (userInfo.getUseruid() == useruid) {
					userInfoT = userInfo;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return userInfoT;
	}
}
