/*
 * Holds the texts of one page as a mutable bean: lesson, chapter and question titles, question,
 * answer, English variants of question, answer and question title, and speech. No field is derived
 * from another, and unset texts stay null.
 */
package net.elnefen.common.synchronization.model;

/**
 * The texts of one page; courseId holds the course guid.
 */
public class PageContent extends SynchronizableData implements SynchronizablePageContent {

	private String courseId;
	/**
	 * A primitive int, so it is 0 until set. A page numbered 0 cannot be told apart from one never
	 * given a number.
	 */
	private int pageNumber;
	private String lessonTitle;
	private String chapterTitle;
	private String questionTitle;
	private String question;
	private String answer;
	/**
	 * The EN-suffixed fields are separate from question, answer and questionTitle. Nothing here
	 * copies one set into the other, so each must be set on its own.
	 */
	private String questionEN;
	private String answerEN;
	private String questionTitleEN;
	/**
	 * Speech is stored as plain text like the other fields. This class does not parse or check it.
	 */
	private String speech;

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}
	public int getPageNumber() {
		return pageNumber;
	}
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}
	public String getLessonTitle() {
		return lessonTitle;
	}
	public void setLessonTitle(String lessonTitle) {
		this.lessonTitle = lessonTitle;
	}
	public String getChapterTitle() {
		return chapterTitle;
	}
	public void setChapterTitle(String chapterTitle) {
		this.chapterTitle = chapterTitle;
	}
	public String getQuestionTitle() {
		return questionTitle;
	}
	public void setQuestionTitle(String questionTitle) {
		this.questionTitle = questionTitle;
	}
	public String getQuestion() {
		return question;
	}
	public void setQuestion(String question) {
		this.question = question;
	}
	public String getAnswer() {
		return answer;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	public String getQuestionEN() {
		return questionEN;
	}
	public void setQuestionEN(String questionEN) {
		this.questionEN = questionEN;
	}
	public String getAnswerEN() {
		return answerEN;
	}
	public void setAnswerEN(String answerEN) {
		this.answerEN = answerEN;
	}
	public String getQuestionTitleEN() {
		return questionTitleEN;
	}
	public void setQuestionTitleEN(String questionTitleEN) {
		this.questionTitleEN = questionTitleEN;
	}
	public String getSpeech() {
		return speech;
	}
	public void setSpeech(String speech) {
		this.speech = speech;
	}
}
