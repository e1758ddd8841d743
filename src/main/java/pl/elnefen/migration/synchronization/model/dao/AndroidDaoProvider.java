/*
 * Implements the synchronization DAO provider by building a new DAO object on each getter call,
 * with no caching and no state shared between calls. Most getters return classes from this
 * package. The file, note, page interaction, user notification and both speech-settings getters
 * return classes from the unused subpackage, and the repetition history getter returns null. Two
 * page-number constants are also defined here, and PageDaoSynch assigns them to the synthetic
 * chapter and section pages it puts at the front of each page list.
 */
package pl.elnefen.migration.synchronization.model.dao;

import net.elnefen.common.synchronization.daos.CalendarDayDao;
import net.elnefen.common.synchronization.daos.CourseDao;
import net.elnefen.common.synchronization.daos.CourseSpeechSettingsDao;
import net.elnefen.common.synchronization.daos.DrillDao;
import net.elnefen.common.synchronization.daos.FileDao;
import net.elnefen.common.synchronization.daos.LearnedCourseConfigDao;
import net.elnefen.common.synchronization.daos.LearnedCourseDao;
import net.elnefen.common.synchronization.daos.LearnedPageDao;
import net.elnefen.common.synchronization.daos.NoteDao;
import net.elnefen.common.synchronization.daos.PageConfigurationDao;
import net.elnefen.common.synchronization.daos.PageContentDao;
import net.elnefen.common.synchronization.daos.PageDao;
import net.elnefen.common.synchronization.daos.PageInteractionDao;
import net.elnefen.common.synchronization.daos.PageSpeechSettingsDao;
import net.elnefen.common.synchronization.daos.RepetitionDao;
import net.elnefen.common.synchronization.daos.RepetitionHistoryDao;
import net.elnefen.common.synchronization.daos.SynchronizationDaoProvider;
import net.elnefen.common.synchronization.daos.TreeDao;
import net.elnefen.common.synchronization.daos.TreeNodeDao;
import net.elnefen.common.synchronization.daos.UserNotificationDao;

import pl.elnefen.migration.synchronization.model.dao.unused.CourseSpeechSettingsDaoSync;
import pl.elnefen.migration.synchronization.model.dao.unused.FileDaoSynch;
import pl.elnefen.migration.synchronization.model.dao.unused.NoteDaoSynch;
import pl.elnefen.migration.synchronization.model.dao.unused.PageInteractionDaoSynch;
import pl.elnefen.migration.synchronization.model.dao.unused.PageSpeechSettingsDaoSync;
import pl.elnefen.migration.synchronization.model.dao.unused.UserNotificationDaoSync;

public class AndroidDaoProvider implements SynchronizationDaoProvider {

    /**
     * Page number that PageDaoSynch gives its synthetic "Chapter" page; it is one above the
     * section number, so the two pages never share a number.
     */
    public static final int CUSTOM_CHAPTER_PAGE_NUMBER = 2000000;
    /**
     * Page number that PageDaoSynch gives its synthetic "Section" page, kept distinct from the
     * chapter number.
     */
    public static final int CUSTOM_SECTION_PAGE_NUMBER = 1999999;

    @Override
    public CourseDao getCourseDao() {
        // CourseDaoSynch has no fields, so a fresh instance on each call behaves the same as a
        // reused one would.
        return new CourseDaoSynch();
    }

    @Override
    public DrillDao getDrillDao() {
        return new DrillDaoSynch();
    }

    @Override
    public LearnedCourseDao getLearnedCourseDao() {
        return new LearnedCourseDaoSynch();
    }

    @Override
    public LearnedPageDao getLearnedPageDao() {
        return new LearnedPageDaoSynch();
    }

    @Override
    public PageContentDao getPageContentDao() {
        return new PageContentDaoSynch();
    }

    @Override
    public PageInteractionDao getPageInteractionDao() {
        // The empty braces create an anonymous subclass that overrides nothing, so the result acts
        // like a plain PageInteractionDaoSynch.
        return new PageInteractionDaoSynch() {
        };
    }

    @Override
    public PageDao getPageDao() {
        return new PageDaoSynch();
    }

    @Override
    public RepetitionDao getRepetitionDao() {
        return new RepetitionDaoSynch();
    }

    @Override
    public FileDao getFileDao() {
        return new FileDaoSynch();
    }

    @Override
    public NoteDao getNoteDao() {
        return new NoteDaoSynch();
    }

    @Override
    public LearnedCourseConfigDao getLearnedCourseConfigDao() {
        return new LearnedCourseConfigDaoSynch();
    }

    @Override
    public CalendarDayDao getCalendarDayDao() {
        return new CalendarDayDaoSynch();
    }

    @Override
    public PageConfigurationDao getPageConfigurationDao() {
        return new PageConfigurationDaoSynch();
    }

    @Override
    public RepetitionHistoryDao getRepetitionHistoryDao() {
        // No repetition-history DAO is provided, so callers receive null and must check for it
        // before use.
        return null;
    }

    @Override
    public UserNotificationDao getUserNotificationDao() {
        return new UserNotificationDaoSync();
    }

    @Override
    public CourseSpeechSettingsDao getCourseSpeechSettingsDao() {
        return new CourseSpeechSettingsDaoSync();
    }

    @Override
    public PageSpeechSettingsDao getPageSpeechSettingsDao() {
        return new PageSpeechSettingsDaoSync();
    }

    @Override
    public TreeDao getTreeDao() {
        // The returned DAO builds one synthetic tree per course instead of reading stored trees.
        return new TreeDaoSynch();
    }

    @Override
    public TreeNodeDao getTreeNodeDao() {
        return new TreeNodeDaoSynch();
    }
}
