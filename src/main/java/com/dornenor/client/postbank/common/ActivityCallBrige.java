/*
 * Eagerly created singleton with no state or behavior beyond returning its instance.
 */
package com.dornenor.client.postbank.common;

public class ActivityCallBrige {

	private static final ActivityCallBrige INSTANCE = new ActivityCallBrige();

	private ActivityCallBrige() {
	}

	public static ActivityCallBrige getInstance() {
		return INSTANCE;
	}
}
