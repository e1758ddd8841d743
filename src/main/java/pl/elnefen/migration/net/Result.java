/*
 * Holds either a string result or an exception, depending on the constructor used; the other field
 * stays null, and both remain publicly writable.
 */
package pl.elnefen.migration.net;

public class Result {
    public String mResultValue;
    public Exception mException;

    public Result(String resultValue) {
        mResultValue = resultValue;
    }

    public Result(Exception exception) {
        mException = exception;
    }
}
