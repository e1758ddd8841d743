package net.elnefen.common.synchronization.model;

import java.util.Date;

/**
 * Learning state of a whole course; optRec is the encoded optimization record.
 */
public interface SynchronizableLearnedCourse extends Synchronizable {

	void setCourseId(String courseId);

	/**
	 * Kept as encoded text; this interface neither decodes nor checks it.
	 */
	String getOptRec();
	void setOptRec(String optRec);

	/**
	 * Integer, not int, so these may be null, unlike treeNumber and revision.
	 */
	Integer getLastPageNumber();
	void setLastPageNumber(Integer lastPageNumber);

	Integer getSelectedUnitNumber();

	Date getClearDate();

	int getTreeNumber();

	int getRevision();
	void setRevision(int revision);
}
