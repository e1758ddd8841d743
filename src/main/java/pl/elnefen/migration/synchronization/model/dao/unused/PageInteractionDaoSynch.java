/*
 * Provides a PageInteractionDao whose four methods touch no data. add and update ignore the
 * interaction they receive, and both lookups return null.
 */
package pl.elnefen.migration.synchronization.model.dao.unused;

import java.util.Date;
import java.util.List;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.daos.PageInteractionDao;
import net.elnefen.common.synchronization.model.SynchronizablePageInteraction;

/**
 * NOT IMPLEMENTED
 *
 */
public class PageInteractionDaoSynch implements PageInteractionDao {

	@Override
	public void add(SynchronizablePageInteraction interaction,
			SynchronizationContext context) {
		
	}

	/**
	 * Never finds a local copy, so every lookup for an incoming interaction ends with null.
	 */
	@Override
	public SynchronizablePageInteraction getLocal(
			SynchronizablePageInteraction interaction, SynchronizationContext context) {
		return null;
	}

	/**
	 * Returns null, not an empty list, for any date.
	 */
	@Override
	public List<SynchronizablePageInteraction> getSynchronizables(Date date,
			SynchronizationContext context) {
		return null;
	}

	@Override
	public void update(SynchronizablePageInteraction interaction,
			SynchronizationContext context) {
		
	}

	

}
