/*
 * Read-only contract for one page's texts; it offers getters only, so no setter can change a
 * content object through it.
 */
package net.elnefen.common.synchronization.model;

/**
 * The texts of one page.
 */
public interface SynchronizablePageContent extends Synchronizable {

	int getPageNumber();
	String getLessonTitle();
	String getChapterTitle();
	String getQuestionTitle();
	String getQuestion();
	String getAnswer();
	String getQuestionEN();
	String getAnswerEN();
	String getQuestionTitleEN();
	String getSpeech();
}
