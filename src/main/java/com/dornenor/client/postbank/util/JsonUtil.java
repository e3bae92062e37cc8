/*
 * Turns raw responses into org.json objects and reads typed values out of them, swallowing JSON
 * errors so that callers get null or their own default instead of an exception. A response can be
 * parsed with getJsonObject or getJsonArray, and its fields then read with the typed getters. The
 * getters return the default when the object or key is null or the key is absent, and for any
 * conversion that fails.
 */
package com.dornenor.client.postbank.util;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: JsonUtil
 * @Description: JSON处理工具类
 */
public class JsonUtil {

	public static JSONObject getJsonObject(Object response) {
		if (response == null) {
			return null;
		} else if (response instanceof JSONObject) {
			return (JSONObject)response;
		}
		
		// Precondition: a non-null response that is not a JSONObject must be a String, because it
		// is cast directly and any other type throws ClassCastException.
		String result = (String)response;
		JSONObject json = null;
		// Blank text and malformed JSON both give null, and the parse error is discarded.
		if (!StringUtil.isBlank(result)) {
			try {
				json = new JSONObject(result);
			} catch (JSONException e) {
			}
		}

		return json;
	}

	
	
	public static JSONArray getJsonArray(Object response){
		if (response == null) {
			return null;
		} else if (response instanceof JSONArray) {
			return (JSONArray)response;
		}
		
		// Same rules as getJsonObject: a non-array response must be a String, and blank or
		// malformed text gives null.
		String result = (String)response;
		JSONArray json = null;
		if (!StringUtil.isBlank(result)) {
			try {
				json = new JSONArray(result);
			} catch (JSONException e) {
			}
		}

		return json;
	}
	
	public static JSONArray getJsonArray(JSONObject json, String key) {
		JSONArray result = null;
		// Also gives null when the key exists but its value is not an array, because getJSONArray
		// throws and the exception is dropped.
		if (json != null && key != null && json.has(key)) {
			try {
				result = json.getJSONArray(key);
			} catch (JSONException e) {

			}
		}

		return result;
	}

	public static JSONObject getJSONObject(JSONObject json, String key) {
		JSONObject result = null;
		if (json != null && key != null && json.has(key)) {
			try {
				result = json.getJSONObject(key);
			} catch (JSONException e) {

			}
		}

		return result;
	}

	public static String getString(JSONObject obj, String key, String defaultValue) {
		String result = defaultValue;
		try {
			if (obj == null || key == null || key.equals("")) {
				return result;
			} else if (!TextUtils.isEmpty(obj.getString(key))&&obj.has(key)) {
				try {
					result = obj.getString(key);
				} catch (JSONException e) {
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	public static int getInt(JSONObject json, String key, int defaultValue) {
		int result = defaultValue;
		// A present value that cannot be converted to int leaves the default in place. The long,
		// double and boolean getters below follow the same rule.
		if (json != null && key != null && json.has(key)) {
			try {
				result = json.getInt(key);
			} catch (JSONException e) {

			}
		}

		return result;
	}


	public static long getLong(JSONObject json, String key, long defaultValue) {
		long result = defaultValue;
		if (json != null && key != null && json.has(key)) {
			try {
				result = json.getLong(key);
			} catch (JSONException e) {

			}
		}

		return result;
	}

	public static double getDouble(JSONObject json, String key, double defaultValue) {
		double result = defaultValue;
		if (json != null && key != null && json.has(key)) {
			try {
				result = json.getDouble(key);
			} catch (JSONException e) {

			}
		}

		return result;
	}

	public static boolean getBoolean(JSONObject json, String key,
			boolean defaultValue) {
		boolean result = defaultValue;
		if (json != null && key != null && json.has(key)) {
			try {
				result = json.getBoolean(key);
			} catch (JSONException e) {

			}
		}

		return result;
	}
}
