/*
 * Holds one user's speech setting for a course as a mutable bean: course, user, setting type,
 * removal flag and value.
 */
package net.elnefen.common.synchronization.model;

/**
 * A course speech setting of one user, as read from a course-speech-setting element.
 */
public class CourseSpeechSettings extends SynchronizableData implements SynchronizableCourseSpeechSettings {

	private String courseId;
	/**
	 * A primitive int, so it reads 0 until set.
	 */
	private int userId;
	private String type;
	/**
	 * Boxed, so null can mean no removal flag was given. This differs from PageConfiguration,
	 * whose primitive flag defaults to false.
	 */
	private Boolean removed;
	private String value;

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public Boolean getRemoved() {
		return removed;
	}
	public void setRemoved(Boolean removed) {
		this.removed = removed;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
