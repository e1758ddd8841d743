/*
 * Gives the synchronization layer a CourseSpeechSettingsDao with no local data behind it.
 * getSynchronizables and getLocal return null rather than a list or an object, and update and add
 * return without storing anything.
 */
package pl.elnefen.migration.synchronization.model.dao.unused;

import java.util.Date;
import java.util.List;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.daos.CourseSpeechSettingsDao;
import net.elnefen.common.synchronization.model.SynchronizableCourseSpeechSettings;

/**
 * NOT IMPLEMENTED
 *
 */
public class CourseSpeechSettingsDaoSync implements
		CourseSpeechSettingsDao {

	/**
	 * Returns null, not an empty list, whatever the date, so a caller iterating the result has to
	 * check for null first.
	 */
	@Override
	public List<SynchronizableCourseSpeechSettings> getSynchronizables(
			Date from,
			SynchronizationContext synchronizationContext) 
	{
		return null;
	}

	@Override
	public SynchronizableCourseSpeechSettings getLocal(
			SynchronizableCourseSpeechSettings obj, 
			SynchronizationContext synchronizationContext) 
	{		
		return null;
	}

	@Override
	public void update(SynchronizableCourseSpeechSettings local, 
            SynchronizationContext synchronizationContext) 
	{
		
	}

	@Override
	public void add(SynchronizableCourseSpeechSettings local, 
            SynchronizationContext synchronizationContext) 
	{
		
	}

}
