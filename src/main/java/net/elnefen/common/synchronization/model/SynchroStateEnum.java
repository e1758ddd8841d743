package net.elnefen.common.synchronization.model;

/**
 * The two directions of a course synchronization, checked by SynchronizationContext.isSynchronizable.
 */
public enum SynchroStateEnum {
	/**
	 * One value for each direction: reading course XML, or writing it.
	 */
	PARSING_XML_COURSE,
	GENERATING_XML_COURSE
}
