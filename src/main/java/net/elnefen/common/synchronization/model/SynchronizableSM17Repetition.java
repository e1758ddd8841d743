/*
 * Contract for one repetition record with grade, interval, timing and page data;
 * XmlGeneratorFactory turns any instance that matches no earlier branch into a
 * RepetitionHistoryXmlGenerator.
 */
package net.elnefen.common.synchronization.model;

import java.util.Date;

public interface SynchronizableSM17Repetition extends Synchronizable {
	
	int getNumber();
	void setNumber(int number);
	
	String getCourseId();
	void setCourseId(String courseId);
	
	Date getDateTime(); 
	void setDateTime(Date dateTime); 
	
	int getGrade();
	void setGrade(int grade);
	
	int getInterval();
	void setInterval(int interval);
	
	int getNextRepetitionDay();
	void setNextRepetitionDay(int nextRepetitionDay);

	int getSecsToCheck();
	void setSecsToCheck(int secsToCheck);
	
	int getSecsToGrade();
	void setSecsToGrade(int secsToGrade);
	
	int getPageNumber();
	void setPageNumber(int pageNumber);
}
