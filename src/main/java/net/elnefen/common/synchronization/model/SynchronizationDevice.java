package net.elnefen.common.synchronization.model;

import java.util.Locale;

/**
 * Client platforms; toString is the platform name stored in the context and sent to the server.
 */
public enum SynchronizationDevice {
	ANDROID;

	@Override
	public String toString() {
		// Locale.US keeps the lowercase name, "android", the same whatever the device's locale.
		return name().toLowerCase(Locale.US);
	}
}
