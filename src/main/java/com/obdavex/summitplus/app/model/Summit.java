/*
 * Holds one summit's data: ids, name, description, organizer, banner, place, begin and end both as
 * long values and as strings, update stamps, a logo string and a joined flag, plus two Bitmaps and
 * a nested Summit reference. The Bitmaps are transient, so serialization drops them and a
 * deserialized copy has them null until setLogo or setBackground runs again. The long and String
 * forms of each date are separate fields that callers must keep consistent themselves. Summits
 * sort by begindateStr text.
 */
package com.obdavex.summitplus.app.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * summit会议类
 *
 */
public class Summit implements Serializable,Comparable<Summit> {

	private static final long serialVersionUID = 1L;
	/**summitid*/
	private int summituid;
	/**本地数据库记录id*/
	private int id;
	/**逻辑标示*/
    private boolean isShow;
	/**summit名称*/
	private String name;
	/**summit描述*/
	private String description;
	/**summit主办人*/
	private String organizer;
	/**summit banner*/
	private String banner;
	/**summit logo*/
	private transient Bitmap logo;
	/**summit background*/
	private transient Bitmap background;
	/**place object*/
	private Place place;
	/**summit begin date*/
	private long begindate;
	/**summit end date*/
	private long enddate;
	/**summit place name*/
    private String placename;
	/**时间戳*/
    private long updateTime;
    /**最后一次更新时间*/
    private String lastUpdateTime;
    /**summit logo string*/
    private String logoStr;
    /** 加入标示，true 为已加入，false 为未加入*/
    private boolean isjoined;
    /** summit date */
    private String summitDate;
    /** summit begin date */
    private String begindateStr;
    /** summit end date */
    private String enddateStr;
    /**summit*/
    private Summit summitInfo;
	/**
	 * Leaves every field at its Java default, including id, isShow, both Bitmaps and summitInfo.
	 */
	public Summit() {
	}
	
	/**
	 * Takes no local id, isShow, Bitmaps or summitInfo, so those stay 0, false and null; placename
	 * comes after both long dates in the parameter list.
	 */
	public Summit(int summituid, String name, String description,
			String organizer, String banner, Place place, long begindate,
			long enddate, String placename, long updateTime,
			String lastUpdateTime, String logoStr, boolean isjoined, String summitDate, String begindateStr, String enddateStr) {
		super();
		this.summituid = summituid;
		this.name = name;
		this.description = description;
		this.organizer = organizer;
		this.banner = banner;
		this.place = place;
		this.begindate = begindate;
		this.enddate = enddate;
		this.placename = placename;
		this.updateTime = updateTime;
		this.lastUpdateTime = lastUpdateTime;
		this.logoStr = logoStr;
		this.isjoined = isjoined;
		this.summitDate = summitDate;
		this.begindateStr = begindateStr;
		this.enddateStr = enddateStr;
	}

	public Summit getSummitInfo() {
		return summitInfo;
	}

	public void setSummitInfo(Summit summitInfo) {
		this.summitInfo = summitInfo;
	}
	
	public String getPlacename() {
		return placename;
	}

	public void setPlacename(String placename) {
		this.placename = placename;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Null before any setLogo call and after deserialization, because the field is transient;
	 * logoStr is a separate value that nothing here turns into this Bitmap.
	 */
	public Bitmap getLogo() {
		return logo;
	}

	public void setLogo(Bitmap logo) {
		this.logo = logo;
	}

	/**
	 * Transient like logo, so it is null again in any deserialized copy.
	 */
	public Bitmap getBackground() {
		return background;
	}

	public void setBackground(Bitmap background) {
		this.background = background;
	}

	public int getSummituid() {
		return summituid;
	}

	public void setSummituid(int summituid) {
		this.summituid = summituid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getOrganizer() {
		return organizer;
	}

	public void setOrganizer(String organizer) {
		this.organizer = organizer;
	}

	public String getBanner() {
		return banner;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	/**
	 * A non-transient field of a Serializable class, so it is written during serialization;
	 * writing fails with NotSerializableException unless the Place object is serializable.
	 */
	public Place getPlace() {
		return place;
	}

	public void setPlace(Place place) {
		this.place = place;
	}

	public long getBegindate() {
		return begindate;
	}

	public void setBegindate(long begindate) {
		this.begindate = begindate;
	}

	public long getEnddate() {
		return enddate;
	}

	public void setEnddate(long enddate) {
		this.enddate = enddate;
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

	public String getLogoStr() {
		return logoStr;
	}

	public void setLogoStr(String logoStr) {
		this.logoStr = logoStr;
	}

	/**
	 * Joined flag as given to the constructor or setIsjoined; nothing here derives it from other
	 * fields.
	 */
	public boolean isIsjoined() {
		return isjoined;
	}

	public void setIsjoined(boolean isjoined) {
		this.isjoined = isjoined;
	}
	
	/**
	 * Independent of isjoined; it defaults to false and only setShow changes it.
	 */
	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public String getSummitDate() {
		return summitDate;
	}

	public void setSummitDate(String summitDate) {
		this.summitDate = summitDate;
	}

	public String getBegindateStr() {
		return begindateStr;
	}

	public void setBegindateStr(String begindateStr) {
		this.begindateStr = begindateStr;
	}

	public String getEnddateStr() {
		return enddateStr;
	}

	public void setEnddateStr(String enddateStr) {
		this.enddateStr = enddateStr;
	}

	/**
	 * Local record id, separate from summituid; only setId changes it, and neither constructor
	 * sets it.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public int compareTo(Summit s) {
		// Text order of begindateStr, not the long begindate, so summits compare by character
		// codes; a null begindateStr on either side throws NullPointerException.
		return this.getBegindateStr().compareTo(s.getBegindateStr());
	}
}
