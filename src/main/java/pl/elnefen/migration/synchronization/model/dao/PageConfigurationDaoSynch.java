/*
 * Implements the page-configuration DAO with no behaviour: both lookups return null and add and
 * update change nothing.
 */
package pl.elnefen.migration.synchronization.model.dao;

import java.util.Date;
import java.util.List;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.daos.PageConfigurationDao;
import net.elnefen.common.synchronization.model.SynchronizablePageConfiguration;

public class PageConfigurationDaoSynch implements PageConfigurationDao {

    @Override
    public void add(SynchronizablePageConfiguration page, SynchronizationContext context) {

    }

    @Override
    public void update(SynchronizablePageConfiguration page, SynchronizationContext context) {

    }

    @Override
    public SynchronizablePageConfiguration getLocal(SynchronizablePageConfiguration e, SynchronizationContext context) {
        // Returns null for any input, so every incoming configuration appears to have no local
        // counterpart.
        return null;
    }

    @Override
    public List<SynchronizablePageConfiguration> getSynchronizables(Date modified, SynchronizationContext synchronizationContext) {
        // Returns null rather than an empty list, even when configurations might be expected.
        return null;
    }
}
