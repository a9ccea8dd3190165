/*
 * Serializable private-message record holding sender name, time text, content, a direction flag
 * and the sender's avatar image.
 */
package com.obdavex.summitplus.app.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 私信消息类
 *
 */
public class MessageEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	/**发送者*/
	private String name;
	/**发送时间*/
	private String date;
	/**消息内容*/
	private String content;
	/**true 为对方发来的消息，false 为自己发出的消息*/
	private boolean isFrom;
	/**发送者头像*/
	private transient Bitmap bitmap;

	public MessageEntity() {
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isFrom() {
		return isFrom;
	}

	public void setFrom(boolean isFrom) {
		this.isFrom = isFrom;
	}

	/**
	 * The avatar field is transient, so after Java deserialization this returns null and the image
	 * must be set again.
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
