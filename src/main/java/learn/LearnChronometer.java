package learn;

import android.os.SystemClock;

/**
 * Counts learning time; LearnManagerService starts it again when the day's learning is prepared.
 */
public class LearnChronometer {

	private static long startTime = SystemClock.elapsedRealtime();

	public static void reset() {
		startTime = SystemClock.elapsedRealtime();
	}
}
