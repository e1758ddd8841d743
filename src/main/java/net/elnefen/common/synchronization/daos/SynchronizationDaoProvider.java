/*
 * Gives shared synchronization code one object from which it reaches every local store, so that
 * code never names a platform's storage classes. Each getter returns the store for one kind of
 * synchronizable. The note, page, repetition, tree and similar stores extend SynchronizableDao, so
 * callers read changes, find local counterparts, and update or add through the same four calls.
 */
package net.elnefen.common.synchronization.daos;

/**
 * Gives the DAO of each kind of synchronizable; a platform supplies its own.
 */
public interface SynchronizationDaoProvider {

	CourseDao getCourseDao();

	DrillDao getDrillDao();

	LearnedCourseDao getLearnedCourseDao();

	LearnedPageDao getLearnedPageDao();

	PageContentDao getPageContentDao();

	PageInteractionDao getPageInteractionDao();

	PageDao getPageDao();

	RepetitionDao getRepetitionDao();

	FileDao getFileDao();

	NoteDao getNoteDao();

	LearnedCourseConfigDao getLearnedCourseConfigDao();

	CalendarDayDao getCalendarDayDao();

	PageConfigurationDao getPageConfigurationDao();

	RepetitionHistoryDao getRepetitionHistoryDao();

	UserNotificationDao getUserNotificationDao();

	CourseSpeechSettingsDao getCourseSpeechSettingsDao();

	PageSpeechSettingsDao getPageSpeechSettingsDao();

	TreeDao getTreeDao();

	TreeNodeDao getTreeNodeDao();
}
