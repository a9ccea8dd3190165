/*
 * Plain value holder for one HTTP response. Each of its four values, the status code, the body
 * text, an error message and a parsed JSON object, is filled through its own setter.
 */
package com.obdavex.http.api;

import org.json.JSONObject;

/**
 * http请求结果：状态码、返回内容、错误信息
 */
public class HttpResult {
	private int code;
	private String result;
	private String message;
	private JSONObject jsonObject;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setJsonObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}
}
