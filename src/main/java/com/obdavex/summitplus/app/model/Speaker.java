/*
 * Serializable speaker record holding ids and profile text, an avatar address string, a transient
 * decoded avatar, a sort letter for indexed lists, the speaker's sessions and an optional nested
 * Speaker that carries fuller details.
 */
package com.obdavex.summitplus.app.model;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.Vector;

/**
 * 演讲者类
 *
 */
public class Speaker implements Serializable {

	private static final long serialVersionUID = 1L;
	/**演讲者id*/
	private int speakeruid;
	/**姓*/
	private String lastname;
	/**名*/
	private String firstname;
	/**公司*/
	private String company;
	/**职位*/
	private String jobtitle;
	/**头像地址*/
	private String logo;
	/**简介*/
	private String introduction;
	/**头像*/
	private transient Bitmap bitmap;
	/**姓名首字母*/
	private String sortLetters;
	/**演讲者的演讲list*/
	private Vector<Session> sessionVc = new Vector<Session>();
	/**演讲者详情*/
	private Speaker speakerInfo;

	public Speaker() {
	}

	/**
	 * Leaves sortLetters and speakerInfo null and sessionVc as an empty Vector; callers fill these
	 * after construction.
	 */
	public Speaker(int speakeruid, String lastname, String firstname,
			String company, String jobtitle, String logo, String introduction) {
		this.speakeruid = speakeruid;
		this.lastname = lastname;
		this.firstname = firstname;
		this.company = company;
		this.jobtitle = jobtitle;
		this.logo = logo;
		this.introduction = introduction;
	}

	public int getSpeakeruid() {
		return speakeruid;
	}

	public String getLastname() {
		return lastname;
	}

	public String getFirstname() {
		return firstname;
	}

	public String getCompany() {
		return company;
	}

	public String getJobtitle() {
		return jobtitle;
	}

	public String getLogo() {
		return logo;
	}

	public String getIntroduction() {
		return introduction;
	}

	/**
	 * The bitmap is transient, so it is null after deserialization and must be loaded again from
	 * the logo address.
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	/**
	 * Returns the live Vector itself, so sessions added through it change this speaker's list
	 * directly.
	 */
	public Vector<Session> getSessionVc() {
		return sessionVc;
	}

	/**
	 * Replaces the whole list; passing null makes getSessionVc return null afterward.
	 */
	public void setSessionVc(Vector<Session> sessionVc) {
		this.sessionVc = sessionVc;
	}

	public Speaker getSpeakerInfo() {
		return speakerInfo;
	}

	public void setSpeakerInfo(Speaker speakerInfo) {
		this.speakerInfo = speakerInfo;
	}
}
