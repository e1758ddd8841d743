/*
 * Holds the tag and attribute names of repetition XML as string constants. RepetitionHistoryParser
 * reads next-repetition-day through ATTR_NEXT_REPETITION_DAY, and the literal strings it uses for
 * its other attributes equal the constants here.
 */
package net.elnefen.common.synchronization.utils;

public class SynchronizableRepetitionXmlElements {
	
	public class ATTR_DATE_TIME {
		
	}
	
	public static String ATTR_NEXT_REPETITION_DAY = "next-repetition-day";

	public static final String TAG_REPETITION = "repetition";

	/**
	 * The element name that RepetitionHistoryParser matches both to start and to return an
	 * SM17Repetition.
	 */
	public static final String TAG_REPETITION_HISTORY = "repetition-history";

	public static final String ATTR_PAGE_NUMBER = "page-number";
	public static final String ATTR_NUMBER = "number";
	public static final String ATTR_GRADE = "grade";
	public static final String ATTR_LAST_GRADE = "last-grade";
	public static final String ATTR_INTERVAL = "interval";
	public static final String ATTR_EXPECTED_FI = "expected-fi";
	public static final String ATTR_REPETITIONS = "repetitions";
	public static final String ATTR_LAPSES = "lapses";
	public static final String ATTR_LAST_REP = "last-repetition";
	public static final String ATTR_NORM_GRADE = "normalized-grade";
	public static final String ATTR_ESTIMATED_FI = "estimated-fi";
	public static final String ATTR_FIRST_GRADE = "first-grade";
	/**
	 * RepetitionHistoryParser parses this attribute with the zone-less "yyyy-MM-dd HH:mm:ss"
	 * pattern, unlike ATTR_MODIFIED, which is an ISO time with an offset.
	 */
	public static final String ATTR_DATE_TIME = "date-time";
	/**
	 * These two values are stored through setSecsToGrade and setSecsToCheck by
	 * RepetitionHistoryParser.
	 */
	public static final String ATTR_TIME_TO_GRADE = "time-to-grade";
	public static final String ATTR_TIME_TO_CHECK = "time-to-check";
	public static final String ATTR_MODIFIED = "modified";
	public static final String ATTR_DISMISSED = "dismissed";
	public static final String ATTR_PREVIOUS_INTERVALS = "interval-history";
	public static final String ATTR_U_FACTOR = "u-factor";
	public static final String ATTR_A_FACTOR = "a-factor";
	public static final String ATTR_REP_CAT = "repetitions-category";
}
