/*
 * Plain data holder for one graded repetition of a page: each field has a getter and a setter with
 * no checks or conversion, and the modified date comes from SynchronizableData.
 */
package net.elnefen.common.synchronization.model;

import java.util.Date;

/**
 * One graded repetition of a page, as read from a repetition-history element.
 */
public class SM17Repetition extends SynchronizableData implements SynchronizableSM17Repetition {

	/**
	 * Until set, the int fields stay 0 and courseId and dateTime stay null, so a reader cannot
	 * tell an unset value from a real 0.
	 */
	private int number;
	private String courseId;
	private Date dateTime;
	private int grade;
	private int interval;
	private int nextRepetitionDay;
	private int secsToCheck;
	private int secsToGrade;
	private int pageNumber;

	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public String getCourseId() {
		return courseId;
	}
	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}
	public Date getDateTime() {
		return dateTime;
	}
	/**
	 * The Date reference itself is stored, so changing that Date object afterwards also changes
	 * this repetition.
	 */
	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}
	public int getGrade() {
		return grade;
	}
	public void setGrade(int grade) {
		this.grade = grade;
	}
	public int getInterval() {
		return interval;
	}
	public void setInterval(int interval) {
		this.interval = interval;
	}
	public int getNextRepetitionDay() {
		return nextRepetitionDay;
	}
	public void setNextRepetitionDay(int nextRepetitionDay) {
		this.nextRepetitionDay = nextRepetitionDay;
	}
	public int getSecsToCheck() {
		return secsToCheck;
	}
	public void setSecsToCheck(int secsToCheck) {
		this.secsToCheck = secsToCheck;
	}
	public int getSecsToGrade() {
		return secsToGrade;
	}
	public void setSecsToGrade(int secsToGrade) {
		this.secsToGrade = secsToGrade;
	}
	public int getPageNumber() {
		return pageNumber;
	}
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}
}
