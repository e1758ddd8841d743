/*
 * Picks the DAO that stores a given synchronizable object by testing its runtime type against a
 * fixed chain of model types. Each DAO is fetched from the SynchronizationDaoProvider passed to
 * the constructor. The factory keeps no other state and caches nothing. Each call asks the
 * provider again, so callers get whatever DAO the provider currently hands out.
 */
package net.elnefen.common.synchronization.daos;

import net.elnefen.common.synchronization.model.Synchronizable;
import net.elnefen.common.synchronization.model.SynchronizableCalendarDay;
import net.elnefen.common.synchronization.model.SynchronizableCourse;
import net.elnefen.common.synchronization.model.SynchronizableCourseConfig;
import net.elnefen.common.synchronization.model.SynchronizableCourseSpeechSettings;
import net.elnefen.common.synchronization.model.SynchronizableDrill;
import net.elnefen.common.synchronization.model.SynchronizableFile;
import net.elnefen.common.synchronization.model.SynchronizableLearnedCourse;
import net.elnefen.common.synchronization.model.SynchronizableLearnedPage;
import net.elnefen.common.synchronization.model.SynchronizableNote;
import net.elnefen.common.synchronization.model.SynchronizablePage;
import net.elnefen.common.synchronization.model.SynchronizablePageConfiguration;
import net.elnefen.common.synchronization.model.SynchronizablePageContent;
import net.elnefen.common.synchronization.model.SynchronizablePageInteraction;
import net.elnefen.common.synchronization.model.SynchronizablePageSpeechSettings;
import net.elnefen.common.synchronization.model.SynchronizableRepetition;
import net.elnefen.common.synchronization.model.SynchronizableSM17Repetition;
import net.elnefen.common.synchronization.model.SynchronizableTree;
import net.elnefen.common.synchronization.model.SynchronizableTreeNode;
import net.elnefen.common.synchronization.model.SynchronizableUserNotification;

/**
 * Stateless apart from the provider, so one instance can serve any number of lookups. Callers must
 * handle a null result for unknown types.
 */
public class SynchronizationDaoFactory {

    /**
     * Source of every DAO returned. It is set once in the constructor and read on each getDao
     * call.
     */
    private SynchronizationDaoProvider daoProvider;

    /**
     * The provider is stored as given and is not checked here. A null provider only fails later,
     * when getDao matches a type and calls one of its getters.
     */
    public SynchronizationDaoFactory(SynchronizationDaoProvider daoProvider) {
        this.daoProvider = daoProvider;
    }

    /**
     * Returns a wildcard-typed DAO, so callers that want to save a concrete entity through it must
     * cast it to the matching SynchronizableDao type.
     */
    public SynchronizableDao<? extends Synchronizable> getDao(Synchronizable synchronizable) {
        // The tests run top to bottom, and the first match wins. Only that branch's provider
        // getter is called. An object matching several tests, such as a subtype of a type listed
        // further down, gets the DAO of the earliest test, so a new, more specific type must be
        // placed above its supertype. Some pairings do not mirror the names:
        // SynchronizableCourseConfig goes to getLearnedCourseConfigDao, and
        // SynchronizableSM17Repetition goes to getRepetitionHistoryDao. A null argument fails
        // every instanceof test, as does any type not listed, and both fall through to null.
        return synchronizable instanceof SynchronizableCourse ? daoProvider.getCourseDao() :
                synchronizable instanceof SynchronizableLearnedCourse ? daoProvider.getLearnedCourseDao() :
                        synchronizable instanceof SynchronizableLearnedPage ? daoProvider.getLearnedPageDao() :
                                synchronizable instanceof SynchronizablePageContent ? daoProvider.getPageContentDao() :
                                        synchronizable instanceof SynchronizablePageInteraction ? daoProvider.getPageInteractionDao() :
                                                synchronizable instanceof SynchronizablePage ? daoProvider.getPageDao() :
                                                        synchronizable instanceof SynchronizableRepetition ? daoProvider.getRepetitionDao() :
                                                                synchronizable instanceof SynchronizableDrill ? daoProvider.getDrillDao() :
                                                                        synchronizable instanceof SynchronizableTree ? daoProvider.getTreeDao() :
                                                                                synchronizable instanceof SynchronizableTreeNode ? daoProvider.getTreeNodeDao() :
                                                                                        synchronizable instanceof SynchronizableFile ? daoProvider.getFileDao() :
                                                                                                synchronizable instanceof SynchronizableNote ? daoProvider.getNoteDao() :
                                                                                                        synchronizable instanceof SynchronizableCourseConfig ? daoProvider.getLearnedCourseConfigDao() :
                                                                                                                synchronizable instanceof SynchronizableCalendarDay ? daoProvider.getCalendarDayDao() :
                                                                                                                        synchronizable instanceof SynchronizablePageConfiguration ? daoProvider.getPageConfigurationDao() :
                                                                                                                                synchronizable instanceof SynchronizableSM17Repetition ? daoProvider.getRepetitionHistoryDao() :
                                                                                                                                        synchronizable instanceof SynchronizableUserNotification ? daoProvider.getUserNotificationDao() :
                                                                                                                                                synchronizable instanceof SynchronizablePageSpeechSettings ? daoProvider.getPageSpeechSettingsDao() :
                                                                                                                                                        synchronizable instanceof SynchronizableCourseSpeechSettings ? daoProvider.getCourseSpeechSettingsDao() :
                                                                                                                                                                null;
    }


}
