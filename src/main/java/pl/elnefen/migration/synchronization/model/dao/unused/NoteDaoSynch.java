/*
 * Satisfies NoteDao with no note storage behind it. Both write methods discard their argument, and
 * getLocal and getSynchronizables answer null for every input.
 */
package pl.elnefen.migration.synchronization.model.dao.unused;

import java.util.Date;
import java.util.List;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.daos.NoteDao;
import net.elnefen.common.synchronization.model.SynchronizableNote;

/**
 * NOT IMPLEMENTED
 *
 */
public class NoteDaoSynch implements NoteDao {

	@Override
	public void add(SynchronizableNote note, SynchronizationContext asc) {
		
	}

	@Override
	public SynchronizableNote getLocal(SynchronizableNote note,
			SynchronizationContext asc) {
		return null;
	}

	/**
	 * Gives the same null whatever date or context is passed, so no note is offered for sending.
	 */
	@Override
	public List<SynchronizableNote> getSynchronizables(Date date,
			SynchronizationContext asc) {
		return null;
	}

	@Override
	public void update(SynchronizableNote note, SynchronizationContext asc) {
		
	}

	

}
