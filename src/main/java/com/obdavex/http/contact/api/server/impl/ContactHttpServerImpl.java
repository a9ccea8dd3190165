/*
 * Sends the contact-area reads (speaker, sponsor, document and attendee lists and details) through
 * the inherited requestHttp, passing the caller's URL and callback unchanged. Every method uses
 * the same flags, asynchronous and GET, so the URL the caller supplies is all that tells them
 * apart.
 */
package com.obdavex.http.contact.api.server.impl;

import android.content.Context;
import android.os.Handler;

import com.obdavex.http.api.HttpFunction;
import com.obdavex.http.api.RequestHttpCallback;
import com.obdavex.http.contact.api.server.ContactHttpServer;

public class ContactHttpServerImpl extends HttpFunction implements ContactHttpServer {
	protected static final String TAG = ContactHttpServerImpl.class.getName();

	/**
	 * The context and handler go straight to HttpFunction, and this class keeps no copy of either.
	 */
	public ContactHttpServerImpl(Context context, Handler hander) {
		super(context, hander);
	}

	/**
	 * Passing true as the third argument means GET, per the requestHttp contract.
	 */
	public void requestSpeakerList(String url,RequestHttpCallback callback) {
		requestHttp(url, false, true, callback);
	}

	public void requestSpeakerDetail(String url,RequestHttpCallback callback) {
		// Same flags as the list read; only the URL picks the speaker.
		requestHttp(url, false, true, callback);
	}

	public void requestSponsorList(String url,RequestHttpCallback callback) {
		requestHttp(url, false, true, callback);
	}

	public void requestSponsorDetail(String url,RequestHttpCallback callback) {
		requestHttp(url, false, true, callback);
	}

	public void requestDocumentList(String url,RequestHttpCallback callback) {
		requestHttp(url, false, true, callback);
	}

	public void requestAttendeeList(String url,RequestHttpCallback callback) {
		requestHttp(url, false, true, callback);
	}
}
