package net.elnefen.common.synchronization.model;

/**
 * Speech setting of one page.
 */
public interface SynchronizablePageSpeechSettings extends Synchronizable {

	/**
	 * Integer and Boolean, so both page number and removed may be null.
	 */
	Integer getPageNumber();

	Boolean getRemoved();

	String getValue();
}
