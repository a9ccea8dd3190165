/*
 * Serializable venue record for a summit. It holds a local database row id, the server place and
 * summit ids, name, coordinates kept as strings, region, address and contact, and a second
 * converted coordinate pair stored beside the raw one.
 */
package com.obdavex.summitplus.app.model;

import java.io.Serializable;

/**
 * summit举办地点类
 *
 */
public class Place implements Serializable {

	private static final long serialVersionUID = 1L;
	/**本地数据库记录id*/
	private int id;
	/**地点id*/
	private int placeuid;
	/**summitid*/
	private int summituid;
	/**地点名称*/
	private String name;
	/**经度*/
	private String longitude;
	/**纬度*/
	private String latitude;
	/**国家*/
	private String country;
	/**省份*/
	private String province;
	/**地址*/
	private String address;
	/**联系人*/
	private String contact;
	/**联系方式*/
	private String contactinfo;
	/**转换为百度坐标后的纬度*/
	private String convertLatitude;
	/**转换为百度坐标后的经度*/
	private String convertLongitude;

	public Place() {
	}

	/**
	 * Fills the fields that come from the server, but leaves id and summituid at 0 and both
	 * converted coordinates null, so callers set those separately.
	 */
	public Place(int placeuid, String name, String longitude, String latitude,
			String country, String province, String address, String contact,
			String contactinfo) {
		this.placeuid = placeuid;
		this.name = name;
		this.longitude = longitude;
		this.latitude = latitude;
		this.country = country;
		this.province = province;
		this.address = address;
		this.contact = contact;
		this.contactinfo = contactinfo;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPlaceuid(int placeuid) {
		this.placeuid = placeuid;
	}

	public void setSummituid(int summituid) {
		this.summituid = summituid;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Raw coordinates stay as strings; any parsing to numbers happens in the caller.
	 */
	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setContactinfo(String contactinfo) {
		this.contactinfo = contactinfo;
	}

	/**
	 * The converted pair is independent of longitude and latitude: setting either pair never
	 * updates the other, so both converted values must be set after conversion.
	 */
	public String getConvertLatitude() {
		return convertLatitude;
	}

	public void setConvertLatitude(String convertLatitude) {
		this.convertLatitude = convertLatitude;
	}

	public String getConvertLongitude() {
		return convertLongitude;
	}

	public void setConvertLongitude(String convertLongitude) {
		this.convertLongitude = convertLongitude;
	}
}
