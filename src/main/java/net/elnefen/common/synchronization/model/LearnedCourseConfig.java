/*
 * Plain data holder for a course's daily learning limits and page configuration text, filled by
 * LearnedCourseConfigParser; unlike LearnedCourse it declares its own modified date instead of
 * inheriting one.
 */
package net.elnefen.common.synchronization.model;

import java.util.Date;

public class LearnedCourseConfig implements SynchronizableCourseConfig {
	private int repetitionsPerDay;   
	private int pagesPerDay;     
	private Date modified;  
	/**
	 * LearnedCourseConfigParser sets null here when the exercises-config element has no text,
	 * never an empty string.
	 */
	private String pagesConfiguration;
	
	public LearnedCourseConfig() {
		super();
	}
	
	public int getRepetitionsPerDay() {
		return repetitionsPerDay;
	}
	public void setRepetitionsPerDay(int repetitionsPerDay) {
		this.repetitionsPerDay = repetitionsPerDay;
	}
	public int getPagesPerDay() {
		return pagesPerDay;
	}
	public void setPagesPerDay(int pagesPerDay) {
		this.pagesPerDay = pagesPerDay;
	}
	public Date getModified() {
		return modified;
	}
	public void setModified(Date modified) {
		this.modified = modified;
	}
	public String getPagesConfiguration() {
		return pagesConfiguration;
	}
	public void setPagesConfiguration(String pagesConfiguration) {
		this.pagesConfiguration = pagesConfiguration;
	}

	
}
