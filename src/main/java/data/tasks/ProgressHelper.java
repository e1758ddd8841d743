/*
 * Throttles progress work by time since boot. isTick returns true only when more than 250 ms have
 * passed since the last true result or construction, then restarts that interval. isVisible
 * returns true once, on the first call made more than 3 s after construction.
 */
package data.tasks;

import android.os.SystemClock;

/**
 * This class helps decide when to update the progress dialog.
 */
public class ProgressHelper {
    private final long PERIOD = 250;   // ms
    private final long HIDDEN = 3000;   // ms
    private long lastTime;
    private long initTime;


    public ProgressHelper() {
        lastTime = SystemClock.elapsedRealtime();
        initTime = lastTime;
    }



    public boolean isTick() {
        boolean res = false;

        // Example: built at 1000 ms, a call at 1200 gives false and one at 1300 gives true and
        // sets lastTime to 1300.
        if (SystemClock.elapsedRealtime() - lastTime > PERIOD)
        {
            lastTime = SystemClock.elapsedRealtime();
            res = true;
        }
        return res;
    }

    public boolean isVisible() {
        boolean res = false;
        if (initTime != 0) {
            if (SystemClock.elapsedRealtime() - initTime > HIDDEN)
            {
                // Zero marks that the delay has fired, so every later call returns false.
                initTime = 0;
                res = true;
            }
        }
        return res;
    }

}
