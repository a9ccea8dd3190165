/*
 * Holds one questionnaire's id, name and summit id with its topics and two independent completion
 * markers, plus a current-topic counter that starts at 1. Instances are serializable and sort by
 * name.
 */
package com.obdavex.summitplus.app.model;

import java.io.Serializable;
import java.util.Vector;

/**
 * 调查问卷类
 *
 */
public class Questionnaire implements Serializable,Comparable<Questionnaire>{

	private static final long serialVersionUID = 1L;
	/**问卷id*/
	private int paperuid; 
	/**问卷主题*/
	private String name; 
	/**summitid*/
	private int summituid;
	/**问卷题目*/
	private Vector<QuestionnaireTopic>topiclist = new Vector<QuestionnaireTopic>();
	/**是否答完*/
	private String complete = null;
	/**
	 * Separate from the String complete field: setComplete(String) and setComplete(boolean) are
	 * overloads that each write only their own field, so the two can disagree.
	 */
	private boolean isComplete;
	/**当前题目*/
	private int currentNum = 1;
	
	public Questionnaire() {
		super();
	}
	public Questionnaire(int paperuid, String name, int summituid) {
		super();
		this.paperuid = paperuid;
		this.name = name;
		this.summituid = summituid;
	}
	
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public int getPaperuid() {
		return paperuid;
	}
	public void setPaperuid(int paperuid) {
		this.paperuid = paperuid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getSummituid() {
		return summituid;
	}
	public void setSummituid(int summituid) {
		this.summituid = summituid;
	}
	/**
	 * Returns the stored Vector itself, so callers that add or remove topics through it change
	 * this questionnaire.
	 */
	public Vector<QuestionnaireTopic> getTopiclist() {
		return topiclist;
	}
	/**
	 * Replaces the list wholesale; passing null makes later getTopiclist calls return null.
	 */
	public void setTopiclist(Vector<QuestionnaireTopic> topiclist) {
		this.topiclist = topiclist;
	}
	public String getComplete() {
		return complete;
	}
	public void setComplete(String complete) {
		this.complete = complete;
	}
	public boolean isComplete() {
		return isComplete;
	}
	public void setComplete(boolean isComplete) {
		this.isComplete = isComplete;
	}
	public int getCurrentNum() {
		return currentNum;
	}
	public void setCurrentNum(int currentNum) {
		this.currentNum = currentNum;
	}
	@Override
	public int compareTo(Questionnaire questionnaire) {
		// Case-sensitive String order of names; a null name on either side throws
		// NullPointerException.
		return this.getName().compareTo(questionnaire.getName());
	}
}
