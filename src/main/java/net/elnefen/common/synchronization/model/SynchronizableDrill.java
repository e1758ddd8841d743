package net.elnefen.common.synchronization.model;

import java.util.Date;

/**
 * A page in the final drill of a day.
 */
public interface SynchronizableDrill extends Synchronizable {

	/**
	 * Course id, page number and date together place the page in one day's drill.
	 */
	String getCourseId();
	void setCourseId(String courseId);

	int getPageNumber();
	void setPageNumber(int pageNumber);

	Date getDate();
	void setDate(Date date);

	int getCounter();
	void setCounter(int counter);

	boolean isDone();
	void setDone(boolean done);
}
