/*
 * Singleton that loads a properties file from the app's assets once init has run. Endpoint URLs
 * are the base URL plus a per-key path, while the version and feature lookups return raw values.
 */
package com.dornenor.client.postbank.config;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取 assets/config.properties：服务器地址（weidu.base.url，可由同名的系统属性覆盖）、
 * 各接口相对该地址的路径、版本和功能配置
 */
public class Config {

	private static final String CONFIG_FILE = "config.properties";

	private static final String BASE_URL_KEY = "weidu.base.url";

	private static final Config INSTANCE = new Config();

	private final Properties properties = new Properties();

	private Config() {
	}

	public static Config getConfig() {
		return INSTANCE;
	}

	/**
	 * Must run before any lookup, or every lookup sees empty properties. A read failure is
	 * rethrown unchecked, so the caller fails at once.
	 */
	public void init(Context context) {
		try {
			InputStream in = context.getAssets().open(CONFIG_FILE);
			try {
				properties.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + CONFIG_FILE, e);
		}
	}

	/**
	 * 接口的完整地址
	 */
	public String getProperty(String key) {
		// A system property with the same key, when set, replaces the file's base. The path is
		// appended with no separator added, so the stored values must carry their own slashes.
		return System.getProperty(BASE_URL_KEY, properties.getProperty(BASE_URL_KEY)) + properties.getProperty(key);
	}

	public String getVersionProperty(String key) {
		return properties.getProperty(key);
	}

	public String getFeatureProperties(String key) {
		return properties.getProperty(key);
	}
}
