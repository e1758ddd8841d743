/*
 * Contract for types that report an integer position through position().
 */
package net.elnefen.util.flags;

public interface EnumFlag {
	public int position();
}
