package net.elnefen.common.synchronization.model;

/**
 * Not read or written on Android; only the type is needed.
 */
public interface SynchronizableCalendarDay extends Synchronizable {
}
