/*
 * Holds one page's configuration text as a mutable bean, together with a removal flag.
 */
package net.elnefen.common.synchronization.model;

/**
 * Exercise configuration of one page, as read from a learned-page-configuration element.
 */
public class PageConfiguration extends SynchronizableData implements SynchronizablePageConfiguration {

	/**
	 * A primitive, so an unset page number reads as 0.
	 */
	private int pageNumber;
	/**
	 * A primitive, so an object that never had this set reports false.
	 */
	private boolean removed;
	private String configuration;

	public int getPageNumber() {
		return pageNumber;
	}
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}
	public boolean isRemoved() {
		return removed;
	}
	public void setRemoved(boolean removed) {
		this.removed = removed;
	}
	public String getConfiguration() {
		return configuration;
	}
	public void setConfiguration(String configuration) {
		this.configuration = configuration;
	}
}
