/*
 * Declares the question-and-answer calls: reads of questions, questionnaires and replies, plus
 * calls that add, modify, vote on or delete questions and replies. Each takes a ready URL and a
 * RequestHttpCallback and returns nothing, so results come back only through the callback.
 */
package com.obdavex.http.questionanswer.api.server;

import com.obdavex.http.api.RequestHttpCallback;

public interface QuestionAnswerHttpServer {

	public void requestQuestionList(String url,RequestHttpCallback callback);
	
	public void requestQuestionnaire(String url,RequestHttpCallback callback);
	
	public void requestQuestionnaireSet(String url,RequestHttpCallback callback);
	
	public void requestReplyList(String url,RequestHttpCallback callback);
	
	public void requestAddQuestion(String url,RequestHttpCallback callback);
	
	public void requestAddReply(String url,RequestHttpCallback callback);
	
	public void requestModifyQuestion(String url,RequestHttpCallback callback);

	public void requestModifyReply(String url,RequestHttpCallback callback);
	
	public void requestSetVote(String url,RequestHttpCallback callback);
	
	public void requestDeleteQuestion(String url,RequestHttpCallback callback);
	
	public void requestDeleteReply(String url,RequestHttpCallback callback);
}
