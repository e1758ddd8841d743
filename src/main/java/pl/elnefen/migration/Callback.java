/*
 * Reports a per-key status: in progress, completed or error.
 */
package pl.elnefen.migration;

public interface Callback {
    void update(String key, Result result);
    enum Result {
        IN_PROGRESS, COMPLETED, ERROR
    }

}
