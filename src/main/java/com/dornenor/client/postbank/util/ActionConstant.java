/*
 * Holds fixed string and number constants shared by other classes: a notification action name, an
 * extra key with its flag value, and an item-count threshold.
 */
package com.dornenor.client.postbank.util;

public class ActionConstant {
	public static final String NOTIFICATION_FLAG_KEY = "notificationFlagKey";
	public static final String NOTIFICATION_ACTION = "com.baibutao.apps.waibao.shenzhu.notification";
	public static final int NOTIFICATION_FLAG_VALUE = 1;

	/**
	 * 如果没有更多item*/
	public static final int TOAST_NOT_MORE_ITEMS_NUM = 5;
}
