package activity;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import data.course.Course;
import data.database.SQLite;
import data.database.SQLiteParams;
import data.database.SQLiteSchema;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.elnefen.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() throws Exception {
		Host.boot();
	}

	/** From the launcher: the splash creates the schema and hands on to the course list, empty at first. */
	@Test
	public void startsIntoTutorialWithNoCourses() throws Exception {
		Activity a = Host.launch();
		assertTrue(a instanceof MainActivity);
		assertEquals("1.39", SQLiteSchema.getVersionString(SQLite.getInstance()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.lStudyPlanTutorial).getVisibility());
	}

	/** A course in the database shows as a row with its counts, prepared at start. */
	@Test
	public void startsIntoCourseRowWithCounts() throws Exception {
		SQLiteSchema.checkAndUpdateTables();
		Course c = Course.create("Capitals", true);
		for (int n = 1; n <= 3; n++) {
			SQLiteParams sql = SQLite.getInstance().prepare(
					"INSERT INTO Items (CourseId, PageNum, Name, QueueOrder, Question, Answer) VALUES (?, ?, ?, ?, ?, ?)");
			sql.addParam(c.id());
			sql.addParam(n);
			sql.addParam("Page " + n);
			sql.addParam(n);
			sql.addParam("Question " + n);
			sql.addParam("Answer " + n);
			sql.insert();
		}
		Activity a = Host.launch();
		assertEquals(View.GONE, a.findViewById(R.id.lStudyPlanTutorial).getVisibility());
		String texts = Host.texts(a);
		assertTrue(texts, texts.contains("Capitals"));
		assertTrue(texts, texts.contains("0 / 3 / 0"));
	}
}
