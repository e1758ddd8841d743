/*
 * Contract for the learning state of one memorized page, keyed by course id and page number. Its
 * paired getters and setters cover scheduling, grade statistics and factor values, plus the
 * modified date from Synchronizable.
 */
package net.elnefen.common.synchronization.model;

import java.util.Date;

/**
 * Learning state of one memorized page, written as a repetition element.
 */
public interface SynchronizableRepetition extends Synchronizable {

	String getCourseId();
	void setCourseId(String courseId);

	int getPageNumber();
	void setPageNumber(int pageNumber);

	/**
	 * Takes and returns a whole Date, while the interval beside it is a plain int.
	 */
	Date getLastRepetition();
	void setLastRepetition(Date date);

	int getInterval();
	void setInterval(int interval);

	boolean isDismissed();
	void setDismissed(boolean dismissed);

	float getAFactor();
	void setAFactor(float aFactor);

	float getUFactor();
	void setUFactor(float uFactor);

	float getEstimatedFi();
	void setEstimatedFi(float estimatedFi);

	float getExpectedFi();
	void setExpectedFi(float expectedFi);

	float getNormalizedGrade();
	void setNormalizedGrade(float normalizedGrade);

	int getRepetitionCategory();
	void setRepetitionCategory(int repetitionCategory);

	int getFirstGrade();
	void setFirstGrade(int firstGrade);

	int getLastGrade();
	void setLastGrade(int lastGrade);

	int getLapses();
	void setLapses(int lapses);

	int getRepetitions();
	void setRepetitions(int repetitions);

	/**
	 * Kept as one String, not a list; this interface fixes no format for it.
	 */
	String getPreviousIntervals();
	void setPreviousIntervals(String previousIntervals);
}
