/*
 * Contract for a page's metadata without its text: paired getters and setters for each value, plus
 * the modified date from Synchronizable.
 */
package net.elnefen.common.synchronization.model;

/**
 * A course page without its content; lockedBy 0 means not locked.
 */
public interface SynchronizablePage extends Synchronizable {

	int getNumber();
	void setNumber(int number);

	String getType();
	void setType(String type);

	String getContentType();
	void setContentType(String contentType);

	String getName();
	void setName(String name);

	String getTag();
	void setTag(String tag);

	String getLevel();
	void setLevel(String level);

	String getKeywords();
	void setKeywords(String keywords);

	/**
	 * Stored as an int, not a flag.
	 */
	int getLockedBy();
	void setLockedBy(int lockedBy);

	boolean isDisabled();
	void setDisabled(boolean disabled);
}
