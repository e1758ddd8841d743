/*
 * Holds the XML tag and attribute names for course data as string constants.
 */
package net.elnefen.common.synchronization.utils;

public class SynchronizableCourseXmlElements {
	public static final String TAG_COURSE = "course";

	public static final String TAG_COURSE_RIGHTS_OWNER = "rights-owner";
	public static final String TAG_COURSE_TITLE = "title";
	public static final String TAG_COURSE_TITLE_PREFIX = "title-prefix";
	public static final String TAG_COURSE_TITLE_SUBTITLE = "title-subtitle";
	public static final String TAG_COURSE_DEFAULT_EXERCISE_CONFIG = "default-exercise-config";
	public static final String TAG_COURSE_AUTHOR = "author";
	public static final String TAG_COURSE_TRANSLATOR = "translator";

	public static final String ATTR_TYPE = "type";
	public static final String ATTR_BASE_COURSE_ID = "base-course-id";
	public static final String ATTR_LANGUAGE_TAUGHT = "language-taught";
	public static final String ATTR_LANGUAGE_SOURCE = "language-source";
	/**
	 * Same value as the modified attribute that the page, repetition and notification parsers read
	 * through dateTime.
	 */
	public static final String ATTR_MODIFIED = "modified";
	public static final String ATTR_VERSION = "version";
	public static final String ATTR_CREATE_DATE = "create-date";

	/**
	 * Private, so the class serves only as a holder of constants and is never instantiated.
	 */
	private SynchronizableCourseXmlElements() {
	}
}
