package net.elnefen.common.synchronization.model;

/**
 * Speech setting of a course, one per type.
 */
public interface SynchronizableCourseSpeechSettings extends Synchronizable {

	String getType();

	/**
	 * Boolean, not boolean, so it may be null as well as true or false.
	 */
	Boolean getRemoved();

	String getValue();
}
