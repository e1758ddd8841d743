package net.elnefen.common.synchronization.model;

/**
 * The texts of one page.
 */
public interface SynchronizablePageContent extends Synchronizable {

	String getCourseId();
	void setCourseId(String courseId);

	int getPageNumber();
	void setPageNumber(int pageNumber);

	String getLessonTitle();
	void setLessonTitle(String lessonTitle);

	String getChapterTitle();
	void setChapterTitle(String chapterTitle);

	String getQuestionTitle();
	void setQuestionTitle(String questionTitle);

	String getQuestion();
	void setQuestion(String question);

	String getAnswer();
	void setAnswer(String answer);

	String getQuestionEN();
	void setQuestionEN(String questionEN);

	String getAnswerEN();
	void setAnswerEN(String answerEN);

	String getQuestionTitleEN();
	void setQuestionTitleEN(String questionTitleEN);

	String getSpeech();
	void setSpeech(String speech);
}
