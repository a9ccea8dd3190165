/*
 * Serializable user record used both for the logged-in account and for attendees. It holds a local
 * row id, the server user id, a password hash and login token, profile fields, a transient avatar,
 * a sort letter, an attendance status, and three flags: token validated, profile fetched, and
 * whether the entry is a locally cached user not yet logged in again. Callers create it from a
 * login response or with full data and then update it through setters.
 */
package com.obdavex.summitplus.app.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 用户信息类（登录用户及参会人员）
 *
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	/**本地数据库记录id*/
	private int id;
	/**用户id*/
	private int useruid;
	/**邮箱*/
	private String email;
	/**密码*/
	private String passwordhash;
	/**名*/
	private String firstname;
	/**姓*/
	private String lastname;
	/**职位*/
	private String jobtitle;
	/**电话（登录帐号）*/
	private String telephone;
	/**公司*/
	private String company;
	/**个人简介*/
	private String introduction;
	/**个人网站*/
	private String website;
	/**qq*/
	private long qq;
	/**微信*/
	private String wechat;
	/**头像地址*/
	private String logo;
	/**登录令牌*/
	private String token;
	/**头像*/
	private transient Bitmap bitmap;
	/**姓名首字母*/
	private String sortLetters;
	/**参会状态*/
	private int status;
	/**是否通过token验证*/
	private boolean validate;
	/**是否已获取个人资料*/
	private boolean profile;
	/**本地缓存的临时用户（尚未重新登录）*/
	private boolean temp;

	public UserInfo() {
	}

	/**
	 * 登录返回的用户
	 */
	public UserInfo(int useruid, String token, String logo) {
		// Login-response form: only the user id, token and avatar address are set. Profile fields
		// stay null, qq is 0, and all three flags are false until later steps set them.
		this.useruid = useruid;
		this.token = token;
		this.logo = logo;
	}

	public UserInfo(int useruid, String email, String passwordhash,
			String firstname, String lastname, String jobtitle,
			String telephone, String company, String introduction,
			String website, long qq, String wechat, String logo, String token,
			Bitmap bitmap) {
		// The full form also takes a decoded bitmap, but id, sortLetters, status and the three
		// flags keep their defaults.
		this.useruid = useruid;
		this.email = email;
		this.passwordhash = passwordhash;
		this.firstname = firstname;
		this.lastname = lastname;
		this.jobtitle = jobtitle;
		this.telephone = telephone;
		this.company = company;
		this.introduction = introduction;
		this.website = website;
		this.qq = qq;
		this.wechat = wechat;
		this.logo = logo;
		this.token = token;
		this.bitmap = bitmap;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUseruid() {
		return useruid;
	}

	public void setUseruid(int useruid) {
		this.useruid = useruid;
	}

	public String getPasswordhash() {
		return passwordhash;
	}

	public void setPasswordhash(String passwordhash) {
		this.passwordhash = passwordhash;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getJobtitle() {
		return jobtitle;
	}

	public void setJobtitle(String jobtitle) {
		this.jobtitle = jobtitle;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	/**
	 * qq is a long primitive, so an unset value reads as 0, not null.
	 */
	public long getQq() {
		return qq;
	}

	public void setQq(long qq) {
		this.qq = qq;
	}

	public String getWechat() {
		return wechat;
	}

	public void setWechat(String wechat) {
		this.wechat = wechat;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	/**
	 * The token has no setter; only the two argument constructors assign it.
	 */
	public String getToken() {
		return token;
	}

	/**
	 * bitmap is transient, so after deserialization it is null and must be rebuilt from logo.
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

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * False by default, so a newly created user counts as not validated until a caller sets it.
	 */
	public boolean isValidate() {
		return validate;
	}

	public void setValidate(boolean validate) {
		this.validate = validate;
	}

	public boolean isProfile() {
		return profile;
	}

	public void setProfile(boolean profile) {
		this.profile = profile;
	}

	/**
	 * Marks a user restored from local storage; it is false for users built by any constructor.
	 */
	public boolean isTemp() {
		return temp;
	}

	public void setTemp(boolean temp) {
		this.temp = temp;
	}
}
