package com.obdavex.summitplus.app.server;

import com.obdavex.summitplus.app.server.impl.QuestionAnswerHttpServerImpl;

import org.json.JSONObject;

/**
 * Question, reply, vote and questionnaire requests; changes take their arguments as a JSONObject,
 * lookups take ids.
 */
public interface QuestionAnswerHttpServer {
	/**
	 * 获取大会提问列表
	 * @param summituid  大会id
	 * @param callback
	 */
	public void requestQuestionList(int summituid, QuestionAnswerHttpServerImpl.HttpQuestionListCallback callback);

	/**
	 * 获取提问回答列表
	 * @param questionuid  提问id
	 * @param callback
	 */
	public void requestReplyList(int questionuid, QuestionAnswerHttpServerImpl.HttpReplyListCallback callback);

	/**
	 * 新增回答
	 * @param jsonObject
	 * @param callback
	 */
	public void requestAddReply(JSONObject jsonObject, QuestionAnswerHttpServerImpl.HttpAddReplyCallback callback);

	/**
	 * 新增提问
	 * @param jsonObject
	 * @param callback
	 */
	public void requestAddQuestion(JSONObject jsonObject, QuestionAnswerHttpServerImpl.HttpAddQuestionCallback callback);

	/**
	 * 修改提问
	 * @param jsonObject
	 * @param callback
	 */
	public void requestModifyQuestion(JSONObject jsonObject, QuestionAnswerHttpServerImpl.HttpModifyQuestionCallback callback);

	/**
	 * 修改回答
	 * @param jsonObject
	 * @param callback
	 */
	public void requestModifyReply(JSONObject jsonObject, QuestionAnswerHttpServerImpl.HttpModifyReplyCallback callback);

	/**
	 * 删除提问
	 * @param jsonObject
	 * @param callback
	 */
	public void requestDeleteQuestion(JSONObject jsonObject, QuestionAnswerHttpServerImpl.HttpDeleteQuestionCallback callback);

	/**
	 * 删除回答
	 * @param jsonObject
	 * @param callback
	 */
	public void requestDeleteReply(JSONObject jsonObject, QuestionAnswerHttpServerImpl.HttpDeleteReplyCallback callback);

	/**
	 * 设置问答投票
	 * @param jsonObject  问答id
	 * @param method   setQuestionVote:提问  setAnswerVote:回答
	 * @param callback
	 */
	public void requestSetVote(JSONObject jsonObject,String method,QuestionAnswerHttpServerImpl.HttpSetVoteCallback callback);
	/**
	 * 获取调查问卷（初始化判断）
	 * @param useruid   用户id
	 * @param token 用户token
	 * @param summituid  大会id  
	 * @param callback 
	 */
	public void requestQuestionnaire(int useruid,String token, int summituid, QuestionAnswerHttpServerImpl.HttpQuestionnaireCallback callback);

	/**
	 * 提交调查问卷
	 * @param useruid  用户id
	 * @param token   用户token
	 * @param jsonObject   问题id+选项+用户id
	 * @param callback 
	 */
	public void requestQuestionnaireSet(int useruid ,String token,JSONObject jsonObject, QuestionAnswerHttpServerImpl.HttpQuestionnaireSetCallback callback);


	
}
