/*
 * Checks a course's properties screen: a course is disabled from it, and since a disabled course
 * then opens its properties instead of the learning screen, it is deleted from there and the
 * course list falls back to its tutorial.
 */
package activity.properties;

import activity.Host;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import data.course.Course;
import data.database.SQLiteSchema;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.elnefen.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A course's properties from the course list's config button: disabled, then deleted. */
@RunWith(RobolectricTestRunner.class)
public class CoursePropertiesActivityTest {
	@Before
	public void setUp() throws Exception {
		Host.boot();
	}

	@Test
	public void courseIsDisabledThenDeleted() throws Exception {
		// Tables must exist before Course.create writes the course.
		SQLiteSchema.checkAndUpdateTables();
		// The guid is kept to look the course up once it is deleted.
		String guid = Course.create("Capitals", true).guid;
		Activity main = Host.launch();
		ListView list = (ListView) main.findViewById(R.id.lvStudyPlanList);
		// Row 0 is the only course in the list.
		list.getChildAt(0).findViewById(R.id.iStudyPlanConfig).performClick();
		Activity p = Host.follow(main);
		assertTrue(p instanceof CoursePropertiesActivity);
		Host.shows(p, "Capitals\nDisabled\n");
		p.findViewById(R.id.cbPropertiesDisabled).performClick();
		// Once the box is checked, the Learn button is turned off.
		assertTrue(!p.findViewById(R.id.bPropertiesLearn).isEnabled());
		p.onBackPressed();
		main = Host.back(p, main);

		// a disabled course opens its properties instead of the learning screen
		list = (ListView) main.findViewById(R.id.lvStudyPlanList);
		list.performItemClick(list.getChildAt(0), 0, 0);
		p = Host.follow(main);
		assertTrue(((CheckBox) p.findViewById(R.id.cbPropertiesDisabled)).isChecked());
		p.findViewById(R.id.bPropertiesDelete).performClick();
		Host.button(DialogInterface.BUTTON_POSITIVE);
		assertTrue(p.isFinishing());
		main = Host.back(p, main);
		// An id of 0 here means no course with that guid is left.
		assertEquals(0, Course.findCourseIdByGuid(guid));
		// With no courses left, the course list shows its tutorial.
		assertEquals(View.VISIBLE, main.findViewById(R.id.lStudyPlanTutorial).getVisibility());
	}
}
