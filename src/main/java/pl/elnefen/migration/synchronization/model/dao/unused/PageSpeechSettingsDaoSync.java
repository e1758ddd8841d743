/*
 * Answers the PageSpeechSettingsDao contract with no storage. getLocal and getSynchronizables
 * return null, and update and add leave their settings argument unsaved.
 */
package pl.elnefen.migration.synchronization.model.dao.unused;

import java.util.Date;
import java.util.List;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.daos.PageSpeechSettingsDao;
import net.elnefen.common.synchronization.model.SynchronizablePageSpeechSettings;

public class PageSpeechSettingsDaoSync implements PageSpeechSettingsDao {

	/**
	 * Null for every settings object, so nothing local is ever matched.
	 */
	@Override
	public SynchronizablePageSpeechSettings getLocal(
			SynchronizablePageSpeechSettings obj,
			SynchronizationContext synchronizationContext) {
		
		return null;
	}

	@Override
	public void update(SynchronizablePageSpeechSettings settings,
			SynchronizationContext synchronizationContext) {
		
		
	}

	@Override
	public void add(SynchronizablePageSpeechSettings settings,
			SynchronizationContext synchronizationContext) {
	}

	/**
	 * The lu date has no effect on the result, which is always null.
	 */
	@Override
	public List<SynchronizablePageSpeechSettings> getSynchronizables(Date lu,
			SynchronizationContext synchronizationContext) {
		return null;
	}
	
}
