/*
 * SynchronizableDao fixed to SynchronizableCourseSpeechSettings; it adds no methods of its own.
 */
package net.elnefen.common.synchronization.daos;

import net.elnefen.common.synchronization.model.SynchronizableCourseSpeechSettings;

public interface CourseSpeechSettingsDao extends SynchronizableDao<SynchronizableCourseSpeechSettings> {
}
