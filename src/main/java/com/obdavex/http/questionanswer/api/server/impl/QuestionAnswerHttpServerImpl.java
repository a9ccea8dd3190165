/*
 * Maps each question-and-answer call onto the inherited requestHttp, always asynchronous, and
 * picks GET or POST for each call. The question list, the questionnaire and the reply list use
 * GET. The questionnaire set and every add, modify, vote and delete call use POST. The caller
 * builds the URL beforehand and gets results only through the callback.
 */
package com.obdavex.http.questionanswer.api.server.impl;

import android.content.Context;
import android.os.Handler;

import com.obdavex.http.api.HttpFunction;
import com.obdavex.http.api.RequestHttpCallback;
import com.obdavex.http.questionanswer.api.server.QuestionAnswerHttpServer;

public class QuestionAnswerHttpServerImpl extends HttpFunction implements
		QuestionAnswerHttpServer {
	protected static final String TAG = QuestionAnswerHttpServerImpl.class
			.getName();

	/**
	 * Context and handler are handed to HttpFunction unchanged.
	 */
	public QuestionAnswerHttpServerImpl(Context context, Handler hander) {
		super(context, hander);
	}

	/**
	 * Sends a GET, since the third argument is true.
	 */
	public void requestQuestionList(String url, RequestHttpCallback callback) {
		requestHttp(url, false, true, callback);
	}

	public void requestQuestionnaire(String url, RequestHttpCallback callback) {
		requestHttp(url, false, true, callback);
	}

	/**
	 * Unlike requestQuestionnaire just above, this passes false as the GET flag, so it goes out as
	 * a POST.
	 */
	public void requestQuestionnaireSet(String url, RequestHttpCallback callback) {
		requestHttp(url, false, false, callback);
	}

	/**
	 * A read, so it uses the same asynchronous GET flags as the question list.
	 */
	public void requestReplyList(String url, RequestHttpCallback callback) {
		requestHttp(url, false, true, callback);
	}

	/**
	 * Write operations go out as POSTs with no form fields, so their data must be carried in the
	 * URL itself.
	 */
	public void requestAddQuestion(String url, RequestHttpCallback callback) {
		requestHttp(url, false, false, callback);
	}

	public void requestAddReply(String url, RequestHttpCallback callback) {
		requestHttp(url, false, false, callback);
	}

	public void requestSetVote(String url, RequestHttpCallback callback) {
		requestHttp(url, false, false, callback);
	}

	/**
	 * The modify and delete calls below share the write flags, so the URL alone decides which
	 * operation the server performs.
	 */
	public void requestModifyQuestion(String url, RequestHttpCallback callback) {
		requestHttp(url, false, false, callback);
	}

	public void requestDeleteQuestion(String url, RequestHttpCallback callback) {
		requestHttp(url, false, false, callback);
	}

	public void requestModifyReply(String url, RequestHttpCallback callback) {
		requestHttp(url, false, false, callback);
	}

	public void requestDeleteReply(String url, RequestHttpCallback callback) {
		requestHttp(url, false, false, callback);
	}
}
