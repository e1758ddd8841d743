/*
 * Drives the calendar screen through Robolectric against a freshly booted app with courses stored
 * in the database. The helpers build courses with items due on given days, find the month fragment
 * the pager shows, read what is drawn in one day cell from the shadow canvas, and tap a cell's
 * centre. The tests compare the cell texts with the counts RepetitionManager keeps for all courses
 * and for one course.
 */
package activity.calendar;

import activity.Host;
import activity.learn.LearnActivityTest;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import data.course.Course;
import data.database.SQLiteSchema;

import java.util.Calendar;

import learn.DateInDays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import pl.elnefen.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {
	int today = DateInDays.today();

	@Before
	public void setUp() throws Exception {
		// Booting clears the statics first, and the tables must exist before course() writes
		// courses and items.
		Host.boot();
		SQLiteSchema.checkAndUpdateTables();
	}

	/** A course with memorized items: pairs of (day due, number of items). */
	static Course course(String title, int... due) {
		Course c = Course.create(title, true);
		int page = 0;
		// Pages are numbered on across the pairs: course("x", today, 2, today + 1, 1) makes pages
		// 1 and 2 due today and page 3 due tomorrow.
		for (int k = 0; k < due.length; k += 2)
			for (int n = 0; n < due[k + 1]; n++)
				LearnActivityTest.item(c.id(), ++page, 1, due[k] - 1, due[k], "Question " + page);
		return c;
	}

	/** The month the pager shows. */
	static MonthFragment page(Activity cal) {
		int item = ((ViewPager) cal.findViewById(R.id.pager)).getCurrentItem();
		// Only a fragment that has a view and shows the pager's current month counts, since the
		// manager can also hold neighbouring months.
		for (Fragment f : ((FragmentActivity) cal).getSupportFragmentManager().getFragments())
			if (f instanceof MonthFragment && f.getView() != null && ((MonthFragment) f).month == item)
				return (MonthFragment) f;
		return null;
	}

	static CalendarDay day(MonthFragment f, int day) {
		for (CalendarDay d : f.rect.getRects())
			if (d.getDays() == day)
				return d;
		return null;
	}

	/** What the page draws in the day's cell after the day's number: its count, or "". */
	static String cell(MonthFragment f, int day) {
		Canvas canvas = new Canvas();
		f.getView().draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		CalendarDay d = day(f, day);
		int x = d.getPoint().x, y = d.getPoint().y;
		String s = "";
		// A text counts when its position falls inside the cell, from the cell's top-left point
		// across getXpos() and down getYpos(). n++ > 0 skips the first such text, the day's
		// number, and joins the rest.
		for (int i = 0, n = 0; i < drawn.getTextHistoryCount(); i++) {
			ShadowCanvas.TextHistoryEvent e = drawn.getDrawnTextEvent(i);
			if (e.x >= x && e.x < x + f.rect.getXpos() && e.y > y && e.y <= y + f.rect.getYpos() && n++ > 0)
				s += e.text;
		}
		return s;
	}

	static void tap(MonthFragment f, int day) {
		CalendarDay d = day(f, day);
		float x = d.getPoint().x + f.rect.getXpos() / 2, y = d.getPoint().y + f.rect.getYpos() / 2;
		// A down then an up at the cell's centre, 10 ms apart, make up one tap.
		f.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		f.getView().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * The load of all courses; a tap on a day turns it off and moves its load to the next day, a second
	 * tap brings it back. The load of one chosen course (also after a restart), whose own day off moves
	 * only its load; of a chosen month, of today's.
	 */
	@Test
	public void showsTheLoadOfACourseAndAMonth() throws Exception {
		String capitals = course("Capitals", today - 1, 3).guid;
		course("Rivers", today, 2);
		Activity cal = Host.menu(Host.launch(), R.id.mMainCalendar);
		assertTrue(cal instanceof CalendarActivity);
		// Three items overdue since yesterday and two due today make 5 in today's cell.
		assertEquals("5", cell(page(cal), today));
		tap(page(cal), today);
		assertEquals("", cell(page(cal), today));
		// With today turned off for all courses, its 5 items move to tomorrow, which had none.
		assertEquals((Integer) 5, RepetitionManager.getRepetitionsTotal().get(today + 1));
		assertTrue(RepetitionManager.getDisableDays(null).contains(today));
		tap(page(cal), today);
		assertEquals("5", cell(page(cal), today));

		Activity select = Host.menu(cal, R.id.mCalendarFilter);
		ListView list = (ListView) ((ViewGroup) select.findViewById(android.R.id.content)).getChildAt(0);
		// The list has three entries for two courses; entry 1 picks Capitals, whose title then
		// leads the screen's texts.
		assertEquals(3, list.getCount());
		shadowOf(list).performItemClick(1);
		Host.back(select, cal);
		assertTrue(Host.texts(cal).startsWith("Capitals\n"));
		assertEquals("3", cell(page(cal), today));

		// a restart of the process keeps the course and rebuilds the counts
		Bundle saved = new Bundle();
		((CalendarActivity) cal).onSaveInstanceState(saved);
		// The saved bundle outlives Host.boot, which wipes the static counts, so the rebuilt
		// activity has to restore the course choice and count again.
		Host.boot();
		cal = Robolectric.buildActivity(CalendarActivity.class).setup(saved).get();
		Host.settle();
		assertTrue(Host.texts(cal).startsWith("Capitals\n"));
		assertEquals("3", cell(page(cal), today));
		tap(page(cal), today);
		assertEquals("", cell(page(cal), today));
		// A day off under the course filter moves only Capitals' 3 items to tomorrow; Rivers keeps
		// its 2 today, and the day-off list for all courses still lacks today.
		assertEquals((Integer) 3, RepetitionManager.getRepetitionForCourse(capitals, today + 1));
		assertEquals((Integer) 2, RepetitionManager.getRepetitionsTotal().get(today));
		assertFalse(RepetitionManager.getDisableDays(null).contains(today));

		int current = page(cal).month;
		Calendar now = Calendar.getInstance();
		Activity chooser = Host.menu(cal, R.id.mCalendarGoTo);
		((NumberPicker) chooser.findViewById(R.id.npMonthChooserYear)).setValue(now.get(Calendar.YEAR) + 1);
		chooser.findViewById(R.id.bMonthChooserOk).performClick();
		Host.back(chooser, cal);
		// The chooser keeps the month and moves the year on by one, so the pager goes 12 months
		// ahead and the title names the same month a year later.
		assertEquals(current + 12, page(cal).month);
		String[] months = cal.getResources().getStringArray(R.array.months);
		assertEquals(months[now.get(Calendar.MONTH)] + ", " + (now.get(Calendar.YEAR) + 1),
				((AppCompatActivity) cal).getSupportActionBar().getTitle());

		shadowOf(cal).clickMenuItem(R.id.mCalendarShowCurrent);
		// Settling lets the pager move back to the current month before it is checked.
		Host.settle();
		assertEquals(current, page(cal).month);
	}

	/** A daily limit saved in the calendar spreads the load over the next days and caps the repetitions prepared at the next start. */
	@Test
	public void limitCapsTheNextQueue() throws Exception {
		String capitals = course("Capitals", today - 1, 25).guid;
		Activity cal = Host.menu(Host.launch(), R.id.mMainCalendar);
		((CheckBox) cal.findViewById(R.id.limits_state)).setChecked(true);
		((EditText) cal.findViewById(R.id.limits_value)).setText("12");
		cal.findViewById(R.id.btn_limit_set).performClick();
		Host.settle();
		// 25 overdue items with a cap of 12 give 12 today, 12 tomorrow and 1 the day after.
		assertEquals("12", cell(page(cal), today));
		assertEquals((Integer) 12, RepetitionManager.getRepetitionForCourse(capitals, today + 1));
		assertEquals((Integer) 1, RepetitionManager.getRepetitionForCourse(capitals, today + 2));
		// Host.boot clears the static state, so what the main screen shows after the new launch
		// comes from what the limit saved.
		Host.boot();
		Host.shows(Host.launch(), "12 / 0 / 0");
	}
}
