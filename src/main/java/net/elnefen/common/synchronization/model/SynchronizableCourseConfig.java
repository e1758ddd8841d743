package net.elnefen.common.synchronization.model;

/**
 * Per-course daily limits and exercise configuration.
 */
public interface SynchronizableCourseConfig extends Synchronizable {

	/**
	 * An int cannot be null, so no limit here can be marked as unset.
	 */
	int getRepetitionsPerDay();

	int getPagesPerDay();

	String getPagesConfiguration();
}
