package net.elnefen.common.synchronization.model;

import java.util.Date;

/**
 * Base of the model classes: holds the modified date.
 */
public abstract class SynchronizableData implements Synchronizable {

	/**
	 * Null until setModified is called; no default time is filled in.
	 */
	private Date modified;

	public Date getModified() {
		return modified;
	}

	public void setModified(Date modified) {
		this.modified = modified;
	}
}
