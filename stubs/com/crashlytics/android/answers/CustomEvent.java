// Stand-in for Crashlytics Answers' CustomEvent (not served): a named event that goes nowhere.
package com.crashlytics.android.answers;

public class CustomEvent {
	public CustomEvent(String name) {
	}
}
