package net.elnefen.common.synchronization.model;

import java.util.Date;

/**
 * Anything exchanged by synchronization; the modified date decides which side is newer.
 */
public interface Synchronizable {
	/**
	 * In SynchronizableData this is null until set, so comparisons must handle null.
	 */
	Date getModified();
	void setModified(Date modified);
}
