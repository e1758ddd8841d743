/*
 * Plain data holder for one course's learning state, filled by LearnedCourseParser from a
 * learned-course element and its opt-rec child, with the modified date inherited from
 * SynchronizableData.
 */
package net.elnefen.common.synchronization.model;

import java.util.Date;

public class LearnedCourse extends SynchronizableData implements SynchronizableLearnedCourse{
	
	private String courseId;
	private String optRec;
	private int revision;               
	/**
	 * Boxed so absence is kept: LearnedCourseParser leaves it null when the last-page-number
	 * attribute is missing, and selectedUnitNumber works the same way.
	 */
	private Integer lastPageNumber;         
	private Integer selectedUnitNumber;   
	private Date clearDate;             
	/**
	 * LearnedCourseParser stores 1 here when the tree-number attribute is missing or "0".
	 */
	private int treeNumber; 
	
	public LearnedCourse() {
		super();
	}
	
	public String getCourseId() {
		return courseId;
	}
	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}
	public String getOptRec() {
		return optRec;
	}
	public void setOptRec(String optRec) {
		this.optRec = optRec;
	}
	public int getRevision() {
		return revision;
	}
	public void setRevision(int revision) {
		this.revision = revision;
	}
	public Integer getLastPageNumber() {
		return lastPageNumber;
	}
	public void setLastPageNumber(Integer lastPageNumber) {
		this.lastPageNumber = lastPageNumber;
	}
	public Integer getSelectedUnitNumber() {
		return selectedUnitNumber;
	}
	public void setSelectedUnitNumber(Integer selectedUnitNumber) {
		this.selectedUnitNumber = selectedUnitNumber;
	}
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
	

}
