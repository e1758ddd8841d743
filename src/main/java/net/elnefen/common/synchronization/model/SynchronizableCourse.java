/*
 * Contract for a synchronized course description whose fields CourseParser fills from a course
 * element's attributes and text children on its Course object; XmlGeneratorFactory turns any
 * instance that matches no earlier branch into a CourseXmlGenerator.
 */
package net.elnefen.common.synchronization.model;

import java.util.Date;

public interface SynchronizableCourse extends Synchronizable {
	
	void setId(String id);
	String getId();
	
	void setBaseCourseId(String baseCourseId);
	String getBaseCourseId();

	void setLanguageSource(String languageSource);
	String getLanguageSource();

	void setLanguageTaught(String languageTaught);
	String getLanguageTaught();
	
	void setCreateDate(Date createDate);
	Date getCreateDate();

	void setType(String type);
	String getType();
	
	void setVersion(String version);
	String getVersion();
	
	void setTitle(String title);
	String getTitle();
	
	/**
	 * CourseParser fills the title prefix from title-prefix and the subtitle from the
	 * title-subtitle element.
	 */
	void setTitlePrefix(String titlePrefix);
	String getTitlePrefix();
	
	void setSubtitle(String subtitle);
	String getSubtitle();
	
	void setAuthor(String author);
	String getAuthor();
	
	void setRightsOwner(String rightsOwner);  
	String getRightsOwner();
	
	void setTranslator(String translator);  
	String getTranslator();
	
	/**
	 * CourseParser fills this from the default-exercise-config element's text.
	 */
	void setPagesConfiguration(String pagesConfiguration);
	String getPagesConfiguration();
		
}
