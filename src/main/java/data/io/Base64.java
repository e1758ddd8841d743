/*
 * Passes each call straight to android.util.Base64, so the flags, results and
 * IllegalArgumentException on bad input are those of the platform class.
 */
package data.io;

/**
 * Base64 through android.util.Base64 (same flags).
 */
public final class Base64 {

	public static byte[] decode(String str, int flags) {
		return android.util.Base64.decode(str, flags);
	}

	public static byte[] decode(byte[] input, int flags) {
		return android.util.Base64.decode(input, flags);
	}

	public static byte[] encode(byte[] input, int flags) {
		return android.util.Base64.encode(input, flags);
	}
}
