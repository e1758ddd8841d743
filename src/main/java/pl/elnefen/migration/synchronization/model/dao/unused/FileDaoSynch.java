/*
 * Implements FileDao so the synchronization layer has a file DAO to call. add and update return
 * without storing the file, and getLocal and getSynchronizables both return null.
 */
package pl.elnefen.migration.synchronization.model.dao.unused;

import java.util.Date;
import java.util.List;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.daos.FileDao;
import net.elnefen.common.synchronization.model.SynchronizableFile;

/**
 * NOT IMPLEMENTED
 *
 */
public class FileDaoSynch implements FileDao{

	@Override
	public void add(SynchronizableFile file, SynchronizationContext context) {
		
	}

	@Override
	public SynchronizableFile getLocal(SynchronizableFile file,
			SynchronizationContext context) {
		return null;
	}

	/**
	 * A null here, not an empty list, is what any caller receives.
	 */
	@Override
	public List<SynchronizableFile> getSynchronizables(Date date,
			SynchronizationContext context) {
		return null;
	}

	@Override
	public void update(SynchronizableFile file, SynchronizationContext context) {
		
	}

	

}
