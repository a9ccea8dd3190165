/*
 * Describes one topic of a questionnaire by its ids, description, type code, options and a Vector
 * of answered-option prefixes. Options and prefixes are held as Vectors exposed directly through
 * getters, and topics sort by description text.
 */
package com.obdavex.summitplus.app.model;

import java.io.Serializable;
import java.util.Vector;

/**
 * 调查问卷题目类
 *
 */
public class QuestionnaireTopic implements Serializable,Comparable<QuestionnaireTopic> {

	private static final long serialVersionUID = 1L;
	/**题目id*/
	private int topicuid;
	/**问卷id*/
	private int paperuid;
	/**问卷描述*/
	private String description;
	/**答案前缀*/
	private Vector<String>answeredoptionprefixVc;
	/**问卷题目选项list*/
	private Vector<QuestionnaireOption>optionlist = new Vector<QuestionnaireOption>();
	/**question type*/
	private int type;
	
	public QuestionnaireTopic() {
		super();
	}

	/**
	 * Takes no options, so optionlist keeps its empty Vector, while answeredoptionprefixVc holds
	 * whatever reference is passed, possibly null; the no-argument constructor leaves that field
	 * null.
	 */
	public QuestionnaireTopic(int topicuid, int paperuid, String description,
			Vector<String> answeredoptionprefixVc, int type) {
		super();
		this.topicuid = topicuid;
		this.paperuid = paperuid;
		this.description = description;
		this.answeredoptionprefixVc = answeredoptionprefixVc;
		this.type = type;
	}

	public int getTopicuid() {
		return topicuid;
	}

	public void setTopicuid(int topicuid) {
		this.topicuid = topicuid;
	}

	public int getPaperuid() {
		return paperuid;
	}

	public void setPaperuid(int paperuid) {
		this.paperuid = paperuid;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the stored Vector itself, so options added through it land in this topic.
	 */
	public Vector<QuestionnaireOption> getOptionlist() {
		return optionlist;
	}

	public void setOptionlist(Vector<QuestionnaireOption> optionlist) {
		this.optionlist = optionlist;
	}

	public Vector<String> getAnsweredoptionprefixVc() {
		return answeredoptionprefixVc;
	}

	public void setAnsweredoptionprefixVc(Vector<String> answeredoptionprefixVc) {
		this.answeredoptionprefixVc = answeredoptionprefixVc;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	@Override
	public int compareTo(QuestionnaireTopic questionnaireTopic) {
		// Orders by description with String.compareTo, so two topics with equal descriptions
		// compare as 0 even when their topicuid differs; a null description throws
		// NullPointerException.
		return this.getDescription().compareTo(questionnaireTopic.getDescription());
	}
}
