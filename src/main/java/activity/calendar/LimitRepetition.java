package activity.calendar;

/**
 * A course's daily repetition cap (Courses.RepetitionsPerDay, RepetitionsLimit).
 */
public class LimitRepetition {

	public int repetitionsPerCourse;
	/** true when the cap applies */
	public boolean limits;

	public LimitRepetition(int repetitionsPerDay, int limitFlag) {
		repetitionsPerCourse = repetitionsPerDay;
		limits = limitFlag != 0;
	}
}
