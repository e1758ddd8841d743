package learn;

/**
 * The learning-time counter LearnManagerService resets when the day's learning is prepared;
 * nothing reads a learning time, so it keeps none.
 */
public class LearnChronometer {

    /**
     * Empty: there is no learning time to clear.
     */
    public static void reset() {
    }
}
