/*
 * Immutable result of one server call: a success flag, the server's message and the whole reply
 * object as model, all fixed by the package-private constructor.
 */
package com.dornenor.client.postbank.remote;

/**
 * 服务器的回复：success、message 和整个回复（model）
 */
public class Response {

	private final boolean success;

	private final String message;

	private final Object model;

	Response(boolean success, String message, Object model) {
		this.success = success;
		this.message = message;
		this.model = model;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public Object getModel() {
		return model;
	}
}
