/*
 * Mutable holder for one learned course's sync state, implementing SynchronizableLearnedCourse
 * with plain getters and setters and no checks. The Date fields keep whatever reference is passed
 * in, so the caller and this object share it.
 */
package data.course;

import java.util.Date;

import net.elnefen.common.synchronization.model.SynchronizableLearnedCourse;

public class LearnedCourseEntity implements SynchronizableLearnedCourse {

	private String courseId;
	private String optRec;
	/**
	 * Boxed, so it can be null, unlike treeNumber and revision, which start at 0.
	 */
	private Integer lastPageNumber;
	private Integer selectedUnitNumber;
	private Date clearDate;
	private int treeNumber;
	private int revision;
	private Date modified;

	public String getCourseId() {
		return this.courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getOptRec() {
		return this.optRec;
	}

	public void setOptRec(String optRec) {
		this.optRec = optRec;
	}

	public Integer getLastPageNumber() {
		return this.lastPageNumber;
	}

	public void setLastPageNumber(Integer lastPageNumber) {
		this.lastPageNumber = lastPageNumber;
	}

	public Integer getSelectedUnitNumber() {
		return this.selectedUnitNumber;
	}

	public void setSelectedUnitNumber(Integer selectedUnitNumber) {
		this.selectedUnitNumber = selectedUnitNumber;
	}

	/**
	 * Hands back the stored Date itself, so changing it changes this entity.
	 */
	public Date getClearDate() {
		return clearDate;
	}

	public void setClearDate(Date clearDate) {
		this.clearDate = clearDate;
	}

	public int getTreeNumber() {
		return treeNumber;
	}

	public void setTreeNumber(int treeNumber) {
		this.treeNumber = treeNumber;
	}

	public int getRevision() {
		return revision;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}

	public Date getModified() {
		return modified;
	}

	/**
	 * Stores the given Date reference as is; a later change by the caller shows here too.
	 */
	public void setModified(Date modified) {
		this.modified = modified;
	}
}
