/*
 * Holds one call's URL, whether it is sent as POST, and its named parameters, which
 * encodeParameters turns into a form-urlencoded string in the order addParameter first saw each
 * name.
 */
package com.dornenor.client.postbank.remote;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一次请求：地址、方式和参数
 */
public class Request {

	private final String url;

	private final boolean post;

	/**
	 * Insertion-ordered: adding a name again replaces its value but keeps its first position in
	 * the encoded string.
	 */
	private final Map<String, Object> parameters = new LinkedHashMap<String, Object>();

	Request(String url, boolean post) {
		this.url = url;
		this.post = post;
	}

	public void addParameter(String name, Object value) {
		parameters.put(name, value);
	}

	String getUrl() {
		return url;
	}

	boolean isPost() {
		return post;
	}

	/**
	 * 参数按 application/x-www-form-urlencoded 编码
	 */
	String encodeParameters() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, Object> entry : parameters.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
				// A null value still writes the name with an empty value, e.g. {a=1, b=null}
				// encodes as "a=1&b=".
				if (entry.getValue() != null) {
					sb.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
