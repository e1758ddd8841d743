package net.elnefen.common.synchronization.model;

import java.util.Date;

/**
 * Learning state of a whole course; optRec is the encoded optimization record.
 */
public interface SynchronizableLearnedCourse extends Synchronizable {

	String getCourseId();
	void setCourseId(String courseId);

	String getOptRec();
	void setOptRec(String optRec);

	Integer getLastPageNumber();
	void setLastPageNumber(Integer lastPageNumber);

	Integer getSelectedUnitNumber();
	void setSelectedUnitNumber(Integer selectedUnitNumber);

	Date getClearDate();
	void setClearDate(Date clearDate);

	int getTreeNumber();
	void setTreeNumber(int treeNumber);

	int getRevision();
	void setRevision(int revision);
}
