/*
 * Models two shapes of record in one serializable type: the twelve-argument constructor fills
 * summit id, vote and reply counts and update stamps, while the eight-argument one fills answeruid
 * instead and leaves those at their defaults. Besides the server values it carries per-item flags
 * for voted, edit and network state that callers change through setters. Instances sort in
 * descending order of their createdate strings, compared as text.
 */
package com.obdavex.summitplus.app.model;

import java.io.Serializable;

/**
 * 问答类
 *
 */
public class QuestionAnswer implements Serializable,Comparable<QuestionAnswer>{

	private static final long serialVersionUID = 1L;
	/**问题id*/
	private int questionuid; 
	/**summitid*/
	private int summituid;
	/**用户id*/
	private int useruid;
	/**用户名*/
	private String userlastname;
	/**用户名*/
	private String userfirstname;
	/**问题内容*/
	private String content;
	/**有帮助数*/
	private int voteamount;
	/**创建时间*/
	private String createdate;
	/**回复数*/
	private int replyamount;
	/**时间戳*/
	private long updateTime;
	/**最后一次更新时间*/
	private String lastUpdateTime;
	/** Answer ID */
	private int answeruid;
	/** 问题或答案点赞状态*/
	private boolean isvoted;
	/***网络状态*/
	private int mState = 1;
	/***编辑*/
	private boolean isEdit;
	/**
	 * Leaves every field at its Java default except mState, which its initializer sets to 1.
	 */
	public QuestionAnswer() {
	}
	
	/**
	 * Sets all fields except answeruid, isEdit and mState, so answeruid stays 0, isEdit false and
	 * mState 1.
	 */
	public QuestionAnswer(int questionuid, int summituid, int useruid,
			String userlastname, String userfirstname, String content,
			int voteamount, String createdate, int replyamount,
			long updateTime, String lastUpdateTime, boolean isvoted) {
		this.questionuid = questionuid;
		this.summituid = summituid;
		this.useruid = useruid;
		this.userlastname = userlastname;
		this.userfirstname = userfirstname;
		this.content = content;
		this.voteamount = voteamount;
		this.createdate = createdate;
		this.replyamount = replyamount;
		this.updateTime = updateTime;
		this.lastUpdateTime = lastUpdateTime;
		this.isvoted = isvoted;
	}
	
	/**
	 * Takes answeruid first and questionuid second, unlike the other constructor; summituid,
	 * voteamount, replyamount and updateTime stay 0 and lastUpdateTime stays null.
	 */
	public QuestionAnswer(int answeruid, int questionuid, int useruid,
			String userlastname, String userfirstname, String content,
			String createdate, boolean isvoted) {
		this.answeruid = answeruid;
		this.questionuid = questionuid;
		this.useruid = useruid;
		this.userlastname = userlastname;
		this.userfirstname = userfirstname;
		this.content = content;
		this.createdate = createdate;
		this.isvoted = isvoted;
	}

	public int getQuestionuid() {
		return questionuid;
	}

	public void setQuestionuid(int questionuid) {
		this.questionuid = questionuid;
	}

	public int getSummituid() {
		return summituid;
	}

	public void setSummituid(int summituid) {
		this.summituid = summituid;
	}

	public int getUseruid() {
		return useruid;
	}

	public void setUseruid(int useruid) {
		this.useruid = useruid;
	}

	public String getUserlastname() {
		return userlastname;
	}

	public void setUserlastname(String userlastname) {
		this.userlastname = userlastname;
	}

	public String getUserfirstname() {
		return userfirstname;
	}

	public void setUserfirstname(String userfirstname) {
		this.userfirstname = userfirstname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getVoteamount() {
		return voteamount;
	}

	public void setVoteamount(int voteamount) {
		this.voteamount = voteamount;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public int getReplyamount() {
		return replyamount;
	}

	public void setReplyamount(int replyamount) {
		this.replyamount = replyamount;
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

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public int getAnsweruid() {
		return answeruid;
	}

	public void setAnsweruid(int answeruid) {
		this.answeruid = answeruid;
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

	/**
	 * False by default; within this class only setEdit changes it.
	 */
	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	/**
	 * Voted flag as given to a constructor or setIsvoted; changing it does not adjust voteamount,
	 * so callers update the count themselves.
	 */
	public boolean isIsvoted() {
		return isvoted;
	}

	public void setIsvoted(boolean isvoted) {
		this.isvoted = isvoted;
	}

	@Override
	public int compareTo(QuestionAnswer qa) {
		// Compares the other item's createdate to this one's, reversing the usual order: with "9"
		// and "10", "10".compareTo("9") is negative, so "9" sorts first because text order puts
		// "9" above "10". Either createdate being null throws NullPointerException.
		return qa.getCreatedate().compareTo(this.getCreatedate());
	}
}
