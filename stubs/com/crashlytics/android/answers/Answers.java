// Stand-in for Crashlytics Answers (not served): custom events are dropped.
package com.crashlytics.android.answers;

public class Answers {
	private static final Answers instance = new Answers();

	public static Answers getInstance() {
		return instance;
	}

	/**
	 * Drops the event, where Answers would send it.
	 */
	public void logCustom(CustomEvent event) {
	}
}
