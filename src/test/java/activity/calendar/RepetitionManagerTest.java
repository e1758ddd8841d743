package activity.calendar;

import activity.Host;
import activity.learn.LearnActivityTest;

import data.course.Course;
import data.database.SQLiteSchema;

import java.util.Map;

import learn.DateInDays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RepetitionManagerTest {
	@Before
	public void setUp() throws Exception {
		Host.boot();
		SQLiteSchema.checkAndUpdateTables();
	}

	/** A course with memorized items: pairs of (day due, number of items). */
	static Course course(String title, int... due) {
		Course c = Course.create(title, true);
		int page = 0;
		for (int k = 0; k < due.length; k += 2)
			for (int n = 0; n < due[k + 1]; n++)
				LearnActivityTest.item(c.id(), ++page, 1, due[k] - 1, due[k], "Question " + page);
		return c;
	}

	@Test
	public void countsPerDayWithDaysOffAndLimits() {
		int t = DateInDays.today();
		Course a = course("A", t - 1, 3, t + 2, 4);
		course("B", t + 2, 2);
		new RepetitionManager(); // as the calendar opens: the updates below use its database
		RepetitionManager.updateLimitState(null, false);
		new RepetitionManager();
		Map<Integer, Integer> total = RepetitionManager.getRepetitionsTotal();
		// overdue ones count today
		assertEquals(3, (int) total.get(t));
		assertEquals(6, (int) total.get(t + 2));

		// a day off of one course moves its load to the next day
		RepetitionManager.insertDisableDay(t + 2, a.guid);
		new RepetitionManager();
		total = RepetitionManager.getRepetitionsTotal();
		assertEquals(2, (int) total.get(t + 2));
		assertEquals(4, (int) total.get(t + 3));
		assertFalse(RepetitionManager.getDisableDays(null).contains(t + 2));
		RepetitionManager.insertDisableDay(t + 2, null);
		new RepetitionManager();
		total = RepetitionManager.getRepetitionsTotal();
		assertNull(total.get(t + 2));
		assertEquals(6, (int) total.get(t + 3));
		assertTrue(RepetitionManager.getDisableDays(null).contains(t + 2));
		RepetitionManager.deleteDisalbeDay(t + 2, null);

		// a limit spreads the course's load over the next days, up to the limit each
		RepetitionManager.updateLimitValue(a.guid, 2);
		RepetitionManager.updateLimitState(a.guid, true);
		new RepetitionManager();
		int[] spread = { 2, 1, 2, 2 };
		for (int d = 0; d < 4; d++)
			assertEquals((Integer) spread[d], RepetitionManager.getRepetitionForCourse(a.guid, t + d));
		assertEquals(2, RepetitionManager.getLimits(a.guid).repetitionsPerCourse);
		assertNull(RepetitionManager.getLimits(null));

		// a limit of 0 limits nothing
		RepetitionManager.updateLimitValue(a.guid, 0);
		new RepetitionManager();
		assertEquals((Integer) 3, RepetitionManager.getRepetitionForCourse(a.guid, t));
	}
}
