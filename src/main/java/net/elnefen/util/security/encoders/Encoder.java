/*
 * Contract for turning one string into an encoded string.
 */
package net.elnefen.util.security.encoders;

public interface Encoder {
	public String encode(String toEncode);
}
