/*
 * Carries one session's schedule and venue data: the date in three forms (source string, long
 * value and formatted string), begin and end times, place, capacity, description, update stamps,
 * rooms, speakers, document strings, date lists and a nested Session reference. It is a
 * serializable bean in which the two constructors fill different subsets and everything else
 * arrives through setters. No setter keeps the date forms or the time fields in step with each
 * other, so whoever fills one must fill the rest. Sessions sort by the raw sessiondate string.
 */
package com.obdavex.summitplus.app.model;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * 会场/演讲类
 *
 */
public class Session implements Serializable,Comparable<Session> {

	private static final long serialVersionUID = 1L;
	/**演讲id*/
	private int sessionuid;
	/**演讲主题*/
	private String subject;
	/**演讲时间（str）*/
	private String sessiondate;
	/**演讲时间（字符串转换时间戳）*/
    private long sessiondateLong;
    /**演讲时间（毫秒转字符串）*/
    private String sessiondateFormat;
	/**演讲开始时间*/
	private String begintime;
	/**演讲结束时间*/
	private String endtime;
	/**演讲地点名称*/
    private String placename; 
    /**读取状态*/
    private boolean ischecked;
    /**最大容纳量*/
    private int maxcapacity;
	/**房间list*/
    private Vector<Room> roomVc = new Vector<Room>();
    /**speaker list*/
    private Vector<Speaker> speakerVc = new Vector<Speaker>();
    /**文档list*/
    private Vector<String> documentVc = new Vector<String>();
    /**日期list*/
    private Vector<String> dateVc = new Vector<String>();
    /**日期list*/
    private Map<String,Long> dateMap = new TreeMap<String,Long>();
    /**时间戳*/
    private long updateTime;
    /**最后一次更新时间*/
    private String lastUpdateTime;
    /**演讲描述*/
	private String description;
	/***网络状态*/
	private int mState = 1;
	/**
	 * begin and end are set only through their setters; neither constructor touches them, and
	 * nothing links them to begintime or endtime.
	 */
	private String begin;
	private String end;

	/**会场*/
	private Session sessionInfo;

	/**
	 * Leaves the collections as empty Vectors and an empty TreeMap, mState at 1, and every other
	 * field null, false or zero.
	 */
	public Session() {
		super();
	}

	/**
	 * Stores the given Vectors by reference, so a null argument replaces the empty default with
	 * null and later getters return null; dateVc, dateMap, mState, begin, end and sessionInfo keep
	 * their defaults.
	 */
	public Session(int sessionuid, String subject, String sessiondate,
			long sessiondateLong, String sessiondateFormat, String begintime, String endtime,
			String placename, boolean ischecked, int maxcapacity,
			Vector<Room> roomVc, Vector<Speaker> speakerVc,Vector<String> documentVc,String description, long updateTime,
			String lastUpdateTime) {
		super();
		this.sessionuid = sessionuid;
		this.subject = subject;
		this.sessiondate = sessiondate;
		this.sessiondateLong = sessiondateLong;
		this.sessiondateFormat = sessiondateFormat;
		this.begintime = begintime;
		this.endtime = endtime;
		this.placename = placename;
		this.ischecked = ischecked;
		this.maxcapacity = maxcapacity;
		this.roomVc = roomVc;
		this.speakerVc = speakerVc;
		this.documentVc = documentVc;
		this.description = description;
		this.updateTime = updateTime;
		this.lastUpdateTime = lastUpdateTime;
	}
	
	/**
	 * Skips maxcapacity, rooms, speakers, documents and description, so capacity stays 0, the
	 * three Vectors stay empty and description stays null.
	 */
	public Session(int sessionuid, String subject, String sessiondate,
			long sessiondateLong, String sessiondateFormat, String begintime, String endtime,
			String placename, boolean ischecked, long updateTime,
			String lastUpdateTime) {
		super();
		this.sessionuid = sessionuid;
		this.subject = subject;
		this.sessiondate = sessiondate;
		this.sessiondateLong = sessiondateLong;
		this.sessiondateFormat = sessiondateFormat;
		this.begintime = begintime;
		this.endtime = endtime;
		this.placename = placename;
		this.ischecked = ischecked;
		this.updateTime = updateTime;
		this.lastUpdateTime = lastUpdateTime;
	}

	public int getMaxcapacity() {
		return maxcapacity;
	}

	public void setMaxcapacity(int maxcapacity) {
		this.maxcapacity = maxcapacity;
	}

	public Vector<Room> getRoomVc() {
		return roomVc;
	}

	public void setRoomVc(Vector<Room> roomVc) {
		this.roomVc = roomVc;
	}
	
	public Vector<Speaker> getSpeakerVc() {
		return speakerVc;
	}

	public void setSpeakerVc(Vector<Speaker> speakerVc) {
		this.speakerVc = speakerVc;
	}

	public Vector<String> getDocumentVc() {
		return documentVc;
	}

	public void setDocumentVc(Vector<String> documentVc) {
		this.documentVc = documentVc;
	}

	/**
	 * A Session held inside a Session; serializing the outer one also writes this one, and Java
	 * serialization writes a back-reference if the chain leads to an object already written.
	 */
	public Session getSessionInfo() {
		return sessionInfo;
	}

	public void setSessionInfo(Session sessionInfo) {
		this.sessionInfo = sessionInfo;
	}

	public int getSessionuid() {
		return sessionuid;
	}
	
	public void setSessionuid(int sessionuid) {
		this.sessionuid = sessionuid;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSessiondate() {
		return sessiondate;
	}

	public void setSessiondate(String sessiondate) {
		this.sessiondate = sessiondate;
	}

	public String getBegintime() {
		return begintime;
	}

	public void setBegintime(String begintime) {
		this.begintime = begintime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getPlacename() {
		return placename;
	}

	public void setPlacename(String placename) {
		this.placename = placename;
	}

	public boolean isIschecked() {
		return ischecked;
	}

	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	/**
	 * The default is a TreeMap, which iterates keys in ascending String order; setDateMap can swap
	 * in any Map, after which that order is no longer guaranteed.
	 */
	public Map<String, Long> getDateMap() {
		return dateMap;
	}

	public void setDateMap(Map<String, Long> dateMap) {
		this.dateMap = dateMap;
	}

	/**
	 * Value kept beside sessiondate and sessiondateFormat; setting any one of the three leaves the
	 * others unchanged.
	 */
	public long getSessiondateLong() {
		return sessiondateLong;
	}

	public void setSessiondateLong(long sessiondateLong) {
		this.sessiondateLong = sessiondateLong;
	}

	public String getSessiondateFormat() {
		return sessiondateFormat;
	}

	public void setSessiondateFormat(String sessiondateFormat) {
		this.sessiondateFormat = sessiondateFormat;
	}

	public Vector<String> getDateVc() {
		return dateVc;
	}

	public void setDateVc(Vector<String> dateVc) {
		this.dateVc = dateVc;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Returns 1 unless setmState has changed it, since that is the field's initial value.
	 */
	public int getmState() {
		return mState;
	}

	public void setmState(int mState) {
		this.mState = mState;
	}

	public String getBegin() {
		return begin;
	}

	public void setBegin(String begin) {
		this.begin = begin;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	@Override
	public int compareTo(Session s) {
		// Uses the raw sessiondate string rather than sessiondateLong, so order follows character
		// codes: "9" sorts after "10" because '9' is greater than '1'. A null sessiondate on
		// either side throws NullPointerException.
		return this.getSessiondate().compareTo(s.getSessiondate());
	}
}
