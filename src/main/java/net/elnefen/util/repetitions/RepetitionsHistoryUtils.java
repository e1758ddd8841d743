/*
 * Repetition number is one more than the count of comma-separated previous intervals: "3,5" gives
 * 3, while null or empty gives 1.
 */
package net.elnefen.util.repetitions;

public class RepetitionsHistoryUtils {
	
	private static final String INTERVALS_SEPARATOR = ",";
	
	public static int getRepetitionNumber(int interval, String previousIntervals) {
		int repNumber = 1;
		
		if (previousIntervals != null && previousIntervals.length() != 0) {			
			String[] splittedIntervals = previousIntervals.split(INTERVALS_SEPARATOR);
			repNumber = splittedIntervals.length + 1;
		} 
		
		return repNumber;
	}
}
