/*
 * Logs, at verbose level, the time elapsed since construction or the previous stop, tagged with a
 * prefix and step number; each stop restarts the clock, and a disabled instance does nothing.
 */
package data;

import android.os.SystemClock;
import android.util.Log;

public class StopWatch {
	private boolean en;
	private long dt;
	private String pre;
	public StopWatch (String prefix) {
		this(prefix, true);
	}
	public StopWatch (String prefix, boolean enabled) {
		dt = SystemClock.elapsedRealtime();
		en = enabled;
		pre = prefix;
	}
	
	public void stop(int step) {
		if (en) {
			long dtCurrent = SystemClock.elapsedRealtime();
			// For example, 1534 ms elapsed is logged as 1.534 seconds.
			float seconds = (float)(dtCurrent - dt) / 1000;
			Log.v(String.format("%s: %d", pre, step),
					String.format("Operation took %.3f seconds", seconds));
			dt = SystemClock.elapsedRealtime();
		}
	}
}
