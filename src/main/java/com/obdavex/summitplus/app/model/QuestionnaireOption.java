/*
 * Serializable answer option of a questionnaire topic, with option and topic ids, a prefix label,
 * description text and a mutable selected flag.
 */
package com.obdavex.summitplus.app.model;

import java.io.Serializable;

/**
 * 问卷题目选项类
 *
 */
public class QuestionnaireOption implements Serializable {

	private static final long serialVersionUID = 1L;
	/**选项id*/
	private int optionuid;
	/**题目id*/
	private int topicuid;
	/**选项前缀（A、B、C...）*/
	private String prefix;
	/**选项描述*/
	private String description;
	/**是否已选中*/
	private boolean check;

	public QuestionnaireOption(int optionuid, int topicuid, String prefix,
			String description) {
		this.optionuid = optionuid;
		this.topicuid = topicuid;
		this.prefix = prefix;
		this.description = description;
	}

	public int getOptionuid() {
		return optionuid;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getDescription() {
		return description;
	}

	public boolean isCheck() {
		return check;
	}

	/**
	 * check is the only field that changes after construction; it starts false and records whether
	 * the user picked this option.
	 */
	public void setCheck(boolean check) {
		this.check = check;
	}
}
