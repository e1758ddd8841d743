package net.elnefen.common.synchronization.model;

import java.util.Date;

/**
 * A page the user has started learning; date is its last repetition day.
 */
public interface SynchronizableLearnedPage extends Synchronizable {

	void setCourseId(String courseId);

	int getPageNumber();
	void setPageNumber(int pageNumber);

	/**
	 * Holds a full Date, though only its day is meant.
	 */
	Date getDate();
	void setDate(Date date);
}
