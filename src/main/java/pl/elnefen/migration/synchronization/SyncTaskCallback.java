package pl.elnefen.migration.synchronization;

/**
 * Receives the notice that a sync finished successfully.
 */
public interface SyncTaskCallback {
    /**
     * Finishes whatever needs to be done after the sync
     */
    public void onSuccessfulSynchronization();
}
