package net.elnefen.common.synchronization.daos;

import java.util.Date;
import java.util.List;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.model.Synchronizable;

/**
 * Local store of one kind of synchronizable.
 */
public interface SynchronizableDao<T extends Synchronizable> {

	/**
	 * The local objects modified since the given date; null may mean none.
	 */
	List<T> getSynchronizables(Date from, SynchronizationContext context);

	/**
	 * The local counterpart of a received object, or null when there is none.
	 */
	T getLocal(T synchronizable, SynchronizationContext context);

	/**
	 * For a received object that has a local counterpart, as getLocal reports it.
	 */
	void update(T synchronizable, SynchronizationContext context);

	/**
	 * For a received object for which getLocal returned null.
	 */
	void add(T synchronizable, SynchronizationContext context);
}
