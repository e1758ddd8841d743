/*
 * Checks the learning settings screen: turning off repetition info and choosing a course language
 * are saved to prefs, and grading afterwards shows no interval toast; the font size entered
 * through its dialog is applied to the page and stored in the course.
 */
package activity.properties;

import activity.Host;
import activity.learn.LearnActivityTest;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import data.MyApp;
import data.course.Course;
import data.database.SQLiteSchema;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pl.elnefen.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The learning settings from the learning screen's menu: saved, and learning follows them. */
@RunWith(RobolectricTestRunner.class)
public class LearnSettingsActivityTest {
	private int cid;

	@Before
	public void setUp() throws Exception {
		Host.boot();
		SQLiteSchema.checkAndUpdateTables();
		cid = LearnActivityTest.capitals();
	}

	@Test
	public void repetitionInfoIsTurnedOff() throws Exception {
		Activity learn = LearnActivityTest.learn(Host.launch(), R.id.bStudyPlanNewItems);
		// With repetition info still on, grading shows a "Next repetition in" toast.
		grade(learn);
		String interval = ShadowToast.getTextOfLatestToast();
		assertTrue(interval, interval.startsWith("Next repetition in"));
		// Cleared so the later showedToast check sees only toasts shown after the change.
		ShadowToast.reset();

		Activity settings = Host.menu(learn, R.id.mLearnSettings);
		assertTrue(settings instanceof LearnSettingsActivity);
		settings.findViewById(R.id.cbLearnSettingsRepsInfo).performClick();
		((Spinner) settings.findViewById(R.id.sLearnSettingsCourseLang)).setSelection(2);
		// Lets the checkbox and spinner changes reach the prefs before they are read.
		Host.settle();
		assertTrue(MyApp.prefs().getBool("no-repetition-info"));
		// Position 2 is stored as 1, so the pref does not hold the spinner position itself.
		assertEquals(1, MyApp.prefs().getInt("course-lang", -1));
		settings.onBackPressed();
		learn = Host.back(settings, learn);

		// After page 1 is graded, the next new page is Spain.
		assertTrue(LearnActivityTest.page(learn).contains("Capital of Spain?"));
		grade(learn);
		// The interval toast seen before the change is not shown again.
		assertFalse(ShadowToast.showedToast(interval));

		// Font: one size for the course's pages, asked from the current one, kept in the course
		settings = Host.menu(learn, R.id.mLearnSettings);
		settings.findViewById(R.id.bLearnSettingsFontChange).performClick();
		// The font dialog is read after the settings screen hands back to the learning screen.
		learn = Host.back(settings, learn);
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tEnteredValue)).setText("17");
		Host.button(DialogInterface.BUTTON_POSITIVE);
		// 30 points at 4/3 px per point gives 40px.
		assertTrue(LearnActivityTest.page(learn).contains("font-size: 40px;")); // (17 + 13) points
		Course c = new Course();
		c.load(cid);
		// The course keeps the entered 17, not the 30 used on the page.
		assertEquals(17, c.fontSizeAnswer);
	}

	/**
	 * Next, then grade 4.
	 */
	private static void grade(Activity learn) {
		learn.findViewById(R.id.bLearnNext).performClick();
		learn.findViewById(R.id.bLearnGrade4).performClick();
	}
}
