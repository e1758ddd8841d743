package net.elnefen.common.synchronization.model.observers;

import net.elnefen.common.synchronization.model.Synchronizable;

/**
 * Receives each synchronizable a parser has read.
 */
public interface SynchronizableObserver {
	/**
	 * Called from endElement once for each non-null item, in document order.
	 */
	void notify(Synchronizable synchronizable);
}
