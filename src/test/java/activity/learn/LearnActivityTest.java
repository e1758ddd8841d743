package activity.learn;

import activity.Host;

import android.app.Activity;
import android.database.Cursor;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import data.course.Course;
import data.database.SQLite;
import data.database.SQLiteParams;
import data.database.SQLiteSchema;

import java.util.Arrays;

import learn.DateInDays;
import learn.course.MemoCourse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.elnefen.R;

import visualize.components.framework.AnyComponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the course list's row and count buttons: pages are answered, graded, scheduled, and the counts drop. */
@RunWith(RobolectricTestRunner.class)
public class LearnActivityTest {
	private int cid, today;
	private Activity main;

	@Before
	public void setUp() throws Exception {
		Host.boot();
		SQLiteSchema.checkAndUpdateTables();
		cid = capitals();
		today = DateInDays.today();
		main = Host.launch();
		// The counts are repetitions, new pages and drills: page 1 is due, pages 2 and 3 are new,
		// and page 4 is today's drill.
		Host.shows(main, "1 / 2 / 1");
	}

	/** A row starts with the repetitions, then the new pages: each is answered, scored, graded and scheduled. */
	@Test
	public void rowLearnsRepetitionsThenNewPages() throws Exception {
		ListView list = (ListView) main.findViewById(R.id.lvStudyPlanList);
		// A row click starts with the due repetition, page 1.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity a = Host.follow(main);
		assertTrue(page(a).contains("Capital of Italy?"));
		answer(a, "spellpad", "Rome");
		a.findViewById(R.id.bLearnNext).performClick();
		assertEquals("Your answer: 100%", ((TextView) a.findViewById(R.id.tLearnInfo)).getText().toString());
		a.findViewById(R.id.bLearnGrade5).performClick();
		assertTrue(page(a).contains("Capital of France?"));
		answer(a, "spellpad", "Lyon");
		a.findViewById(R.id.bLearnNext).performClick();
		assertEquals("Your answer: 0%", ((TextView) a.findViewById(R.id.tLearnInfo)).getText().toString());
		// Grade 2 fails the page, so it goes to the drills and counts there.
		a.findViewById(R.id.bLearnGrade2).performClick();
		assertTrue(page(a).contains("Capital of Spain?"));
		Activity m = Host.back(a, main);
		// the failed page went to the final drills
		Host.shows(m, "0 / 1 / 2");
		assertTrue(itemInt(cid, "NextRepetition", 1) > today);
		// A failed page gets status 2, the same as the drill page in capitals().
		assertEquals(2, itemInt(cid, "Status", 2));
		assertTrue(itemInt(cid, "NextRepetition", 2) > today);
		SQLiteParams sql = SQLite.getInstance().prepareForReader("SELECT TodayDone, OptRec FROM Courses WHERE Id = ?");
		sql.addParam(cid);
		Cursor c = sql.executeReader();
		c.moveToNext();
		assertEquals(1, c.getInt(0));
		// The course's stored OptRec must differ from a fresh engine's after grading.
		assertFalse(Arrays.equals(new MemoCourse().engine().getOptRec().getBytes(), c.getBlob(1)));
		c.close();
	}

	@Test
	public void failedDrillComesAgainUntilPassed() throws Exception {
		Activity a = learn(main, R.id.bStudyPlanDrills);
		assertTrue(page(a).contains("Capital of Peru?"));
		a.findViewById(R.id.bLearnNext).performClick();
		// Grade 1 keeps the drill on the screen, so it comes again.
		a.findViewById(R.id.bLearnGrade1).performClick();
		assertFalse(a.isFinishing());
		a.findViewById(R.id.bLearnNext).performClick();
		a.findViewById(R.id.bLearnGrade4).performClick();
		// Grade 4 passes the only drill and the screen finishes.
		assertTrue(a.isFinishing());
		Activity m = Host.back(a, main);
		Host.shows(m, "1 / 2 / 0");
		// A passed drill gets status 1, like the due repetition.
		assertEquals(1, itemInt(cid, "Status", 4));
	}

	/** The tests' course: a repetition due yesterday, two new pages, and a final drill of today. */
	public static int capitals() {
		int cid = Course.create("Capitals", true).id(), today = DateInDays.today();
		// Last 5 days ago and next yesterday gives interval 4, so the page is due.
		item(cid, 1, 1, today - 5, today - 1, "Capital of Italy? <spellpad correct=\"Rome\"/>");
		item(cid, 2, 0, 0, 0, "Capital of France? <spellpad correct=\"Paris\"/>");
		item(cid, 3, 0, 0, 0, "Capital of Spain?");
		// Status 2 with both days today counts as today's drill.
		item(cid, 4, 2, today, today, "Capital of Peru?");
		return cid;
	}

	/** The learning screen, from one of the course list's count buttons. */
	public static Activity learn(Activity main, int button) throws Exception {
		main.findViewById(button).performClick();
		Activity a = Host.follow(main);
		assertTrue(a instanceof LearnActivity);
		return a;
	}

	public static String page(Activity a) throws Exception {
		Host.settle();
		// The screen settles first, so the last loaded data is the current page.
		return shadowOf((WebView) a.findViewById(R.id.wPreviewPage)).getLastLoadDataWithBaseURL().data;
	}

	/** The bridge through which the page's script calls the learning screen. */
	public static VisualizerAbstractActivity.JavaBridge bridge(Activity a) {
		return (VisualizerAbstractActivity.JavaBridge) shadowOf((WebView) a.findViewById(R.id.wPreviewPage)).getJavascriptInterface("JavaBridge");
	}

	/** The element id of the page's first component with this tag. */
	public static String component(Activity a, String tag) {
		for (AnyComponent c : ((LearnActivity) a).vis.usedComponents())
			if (c.tag.equals(tag))
				return c.elementId;
		throw new AssertionError("no " + tag);
	}

	/** As the page's script does: the answer of the page's first component with this tag, through the bridge. */
	public static void answer(Activity a, String tag, String value) throws Exception {
		// The bridge is called directly instead of running the page's script.
		bridge(a).storeAnswer(component(a, tag), value);
		Host.settle();
	}

	public static int itemInt(int cid, String column, int page) {
		SQLiteParams sql = SQLite.getInstance().prepare("SELECT " + column + " FROM Items WHERE CourseId = ? AND PageNum = ?");
		sql.addParam(cid);
		sql.addParam(page);
		return sql.executeInt();
	}

	/** A page of the course: its name "Page N", the answer "Answer N", a learning status and its days. */
	public static void item(int cid, int page, int status, int last, int next, String question) {
		SQLiteParams sql = SQLite.getInstance().prepare("INSERT INTO Items (CourseId, PageNum, Name, QueueOrder, Question, Answer,"
				+ " Status, LastRepetition, NextRepetition, NewInterval, Repetitions) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		sql.addParam(cid);
		sql.addParam(page);
		sql.addParam("Page " + page);
		// QueueOrder equals the page number, so pages are learned in page order.
		sql.addParam(page);
		sql.addParam(question);
		sql.addParam("Answer " + page);
		sql.addParam(status);
		sql.addParam(last);
		sql.addParam(next);
		// The interval is next minus last in days: 4 for page 1 and 0 for new pages.
		sql.addParam(next - last);
		// Only pages with status 1 count one repetition.
		sql.addParam(status == 1 ? 1 : 0);
		sql.insert();
	}
}
