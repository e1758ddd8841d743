/*
 * Holds one user's speech setting for a page as a mutable bean: course, user, page number, removal
 * flag and value.
 */
package net.elnefen.common.synchronization.model;

/**
 * A page speech setting of one user, as read from a page-speech-setting element.
 */
public class PageSpeechSettings extends SynchronizableData implements SynchronizablePageSpeechSettings {

	private String courseId;
	private int userId;
	/**
	 * Boxed Integer, unlike PageConfiguration's int page number, so null can mean no page was
	 * given instead of reading as 0.
	 */
	private Integer pageNumber;
	/**
	 * Boxed, so it stays null until set rather than defaulting to false.
	 */
	private Boolean removed;
	private String value;

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public Integer getPageNumber() {
		return pageNumber;
	}
	public void setPageNumber(Integer pageNumber) {
		this.pageNumber = pageNumber;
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
