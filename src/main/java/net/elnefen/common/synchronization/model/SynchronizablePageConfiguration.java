package net.elnefen.common.synchronization.model;

/**
 * Exercise configuration of one page.
 */
public interface SynchronizablePageConfiguration extends Synchronizable {

	/**
	 * The page is referred to by number only; no page object is held.
	 */
	int getPageNumber();

	boolean isRemoved();

	String getConfiguration();
}
