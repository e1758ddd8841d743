/*
 * Holds one course's descriptive data as a plain mutable bean. Every field starts null and is set
 * one setter at a time, with no checks, defaults or derived values, so the getters return exactly
 * what a reader or store put in. Through SynchronizableData and SynchronizableCourse it is handled
 * together with the other synchronizable types.
 */
package net.elnefen.common.synchronization.model;

import java.util.Date;

/**
 * Course metadata as exchanged by synchronization.
 */
public class Course extends SynchronizableData implements SynchronizableCourse {

	/**
	 * Every field here is a reference type, so any field that is never set stays null rather than
	 * taking a default.
	 */
	private String id;
	private String baseCourseId;
	private String languageSource;
	private String languageTaught;
	/**
	 * The only Date field. The getter returns the same Date object the setter received, so
	 * changing that object afterwards changes the course's value.
	 */
	private Date createDate;
	private String type;
	/**
	 * Held as text, so any comparison of versions is a string comparison unless the caller parses
	 * it.
	 */
	private String version;
	private String title;
	private String titlePrefix;
	private String subtitle;
	private String author;
	private String rightsOwner;
	private String translator;
	/**
	 * Kept as a single String. This class neither parses nor checks its contents.
	 */
	private String pagesConfiguration;

	public void setId(String id) {
		this.id = id;
	}
	public String getId() {
		return id;
	}
	public void setBaseCourseId(String baseCourseId) {
		this.baseCourseId = baseCourseId;
	}
	public String getBaseCourseId() {
		return baseCourseId;
	}
	public void setLanguageSource(String languageSource) {
		this.languageSource = languageSource;
	}
	public String getLanguageSource() {
		return languageSource;
	}
	public void setLanguageTaught(String languageTaught) {
		this.languageTaught = languageTaught;
	}
	public String getLanguageTaught() {
		return languageTaught;
	}
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	public Date getCreateDate() {
		return createDate;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getType() {
		return type;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getVersion() {
		return version;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	public void setTitlePrefix(String titlePrefix) {
		this.titlePrefix = titlePrefix;
	}
	public String getTitlePrefix() {
		return titlePrefix;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getAuthor() {
		return author;
	}
	public void setRightsOwner(String rightsOwner) {
		this.rightsOwner = rightsOwner;
	}
	public String getRightsOwner() {
		return rightsOwner;
	}
	public void setTranslator(String translator) {
		this.translator = translator;
	}
	public String getTranslator() {
		return translator;
	}
	public void setPagesConfiguration(String pagesConfiguration) {
		this.pagesConfiguration = pagesConfiguration;
	}
	public String getPagesConfiguration() {
		return pagesConfiguration;
	}
}
