/*
 * Checked exception with no message, cause or fields, constructible only from this package or
 * subclasses.
 */
package data.activate;

public class TMobileGracePeriodException extends Exception {
	
	protected TMobileGracePeriodException() {
	}
}
