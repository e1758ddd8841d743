/*
 * Implements the learned-course configuration DAO with no behaviour: getLocal and
 * getSynchronizables return null, and add and update change nothing, so no configuration is read
 * or written.
 */
package pl.elnefen.migration.synchronization.model.dao;

import java.util.Date;
import java.util.List;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.daos.LearnedCourseConfigDao;
import net.elnefen.common.synchronization.model.SynchronizableCourseConfig;

public class LearnedCourseConfigDaoSynch implements LearnedCourseConfigDao {

    @Override
    public void add(SynchronizableCourseConfig synchronizableCourseConfig, SynchronizationContext synchronizationContext) {

    }

    @Override
    public SynchronizableCourseConfig getLocal(SynchronizableCourseConfig synchronizableCourseConfig, SynchronizationContext synchronizationContext) {
        // Returns null for any input, so no incoming configuration has a local counterpart.
        return null;
    }

    @Override
    public void update(SynchronizableCourseConfig synchronizableCourseConfig, SynchronizationContext synchronizationContext) {

    }

    @Override
    public List<SynchronizableCourseConfig> getSynchronizables(Date modified, SynchronizationContext synchronizationContext) {
        // Returns null rather than an empty list, whatever the modified date.
        return null;
    }
}
