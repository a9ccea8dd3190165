/*
 * Serializable sponsor record with two construction forms, a short one for list rows and a full
 * one for the detail screen. It also holds a transient logo bitmap decoded from logoStr, a sort
 * letter for indexed lists and an optional nested Sponsor with details.
 */
package com.obdavex.summitplus.app.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 赞助商类
 *
 */
public class Sponsor implements Serializable {

	private static final long serialVersionUID = 1L;
	/**赞助商id*/
	private int sponsoruid;
	/**名称*/
	private String name;
	/**logo地址*/
	private String logoStr;
	/**logo*/
	private transient Bitmap logo;
	/**描述*/
	private String description;
	/**网址*/
	private String url;
	/**邮箱*/
	private String email;
	/**电话*/
	private String telephone;
	/**地址*/
	private String address;
	/**联系人*/
	private String contact;
	/**名称首字母*/
	private String sortLetters;
	/**赞助商详情*/
	private Sponsor sponsorInfo;

	public Sponsor() {
	}

	/**
	 * 列表中的赞助商
	 */
	public Sponsor(int sponsoruid, String name, String logoStr,
			String description) {
		// The list form leaves url, email, telephone, address and contact null.
		this.sponsoruid = sponsoruid;
		this.name = name;
		this.logoStr = logoStr;
		this.description = description;
	}

	/**
	 * 赞助商详情
	 */
	public Sponsor(int sponsoruid, String name, String logoStr,
			String description, String url, String email, String telephone,
			String address, String contact) {
		// The detail form sets every text field, but logo, sortLetters and sponsorInfo stay unset.
		this.sponsoruid = sponsoruid;
		this.name = name;
		this.logoStr = logoStr;
		this.description = description;
		this.url = url;
		this.email = email;
		this.telephone = telephone;
		this.address = address;
		this.contact = contact;
	}

	public int getSponsoruid() {
		return sponsoruid;
	}

	public String getName() {
		return name;
	}

	public String getLogoStr() {
		return logoStr;
	}

	/**
	 * logo is transient, so it is null after deserialization and must be decoded again from
	 * logoStr.
	 */
	public Bitmap getLogo() {
		return logo;
	}

	public void setLogo(Bitmap logo) {
		this.logo = logo;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public String getEmail() {
		return email;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getAddress() {
		return address;
	}

	public String getContact() {
		return contact;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	/**
	 * Null until a caller attaches a detailed Sponsor, usually the one built with the detail
	 * constructor.
	 */
	public Sponsor getSponsorInfo() {
		return sponsorInfo;
	}

	public void setSponsorInfo(Sponsor sponsorInfo) {
		this.sponsorInfo = sponsorInfo;
	}
}
