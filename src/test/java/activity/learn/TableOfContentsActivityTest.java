package activity.learn;

import activity.Host;

import android.app.Activity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import data.database.SQLite;
import data.database.SQLiteParams;
import data.database.SQLiteSchema;

import java.lang.reflect.Field;

import learn.DateInDays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pl.elnefen.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The table of contents from the learning screen's menu: the chapter tree, a chosen page, forget and dismiss. */
@RunWith(RobolectricTestRunner.class)
public class TableOfContentsActivityTest {
	private int cid;
	private Activity learn, toc;

	@Before
	public void setUp() throws Exception {
		Host.boot();
		SQLiteSchema.checkAndUpdateTables();
		cid = LearnActivityTest.capitals();
		// the four pages are in chapter 5, "Europe"
		LearnActivityTest.item(cid, 5, 1, 0, 0, "Europe");
		SQLite.getInstance().getDb().execSQL("UPDATE Items SET Type = ?, Name = ? WHERE PageNum = ?", new Object[] { 5, "Europe", 5 });
		SQLite.getInstance().getDb().execSQL("UPDATE Items SET ParentNum = ? WHERE PageNum < ?", new Object[] { 5, 5 });
		learn = LearnActivityTest.learn(Host.launch(), R.id.bStudyPlanReps);
		toc = Host.menu(learn, R.id.mLearnToc);
		assertTrue(toc instanceof TableOfContentsActivity);
	}

	@Test
	public void chosenPageIsBrowsed() throws Exception {
		// the current page's chapter, named in the breadcrumbs; up to the course's top, down again
		Host.shows(toc, "Europe\nPage 1\nPage 2\nPage 3\nPage 4\n");
		toc.findViewById(R.id.tCourseTocBreadCrumbs).performClick();
		Host.settle();
		assertFalse(Host.texts(toc).contains("Page 1"));
		ListView lv = list();
		lv.performItemClick(row(lv, 5), 0, 0);
		Host.settle();
		Host.shows(toc, "Page 3");

		actionMode(3).performIdentifierAction(R.id.mCourseTocShow, 0);
		assertTrue(toc.isFinishing());
		Activity a = Host.back(toc, learn);
		assertTrue(LearnActivityTest.page(a).contains("Capital of Spain?"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.bLearnPrev).getVisibility());
		a.findViewById(R.id.bLearnNext).performClick();
		assertTrue(LearnActivityTest.page(a).contains("Capital of Peru?"));
	}

	@Test
	public void pageIsDismissedAndForgotten() throws Exception {
		// the long-pressed row's page, not the one being learnt (page 1, memorized), even once a scroll has reused its row
		Menu menu = actionMode(2);
		ListView lv = list();
		lv.getAdapter().getView(lv.getPositionForView(row(lv, 3)), row(lv, 2), lv);
		menu.performIdentifierAction(R.id.mCourseTocDismiss, 0);
		assertEquals(3, status(2));
		Host.settle();
		menu = actionMode(2);
		assertFalse(menu.findItem(R.id.mCourseTocDismiss).isEnabled());
		menu.performIdentifierAction(R.id.mCourseTocForget, 0);
		assertEquals(0, status(2));
		menu = actionMode(2);
		assertTrue(menu.findItem(R.id.mCourseTocDismiss).isEnabled());
		assertEquals(1, status(1));
		assertEquals(DateInDays.today() - 1, LearnActivityTest.itemInt(cid, "NextRepetition", 1));

		// the page being learnt, dismissed (a tap moves the mode to it): it leaves the day's queues, and the session is over
		list().performItemClick(row(list(), 1), 0, 0);
		menu.performIdentifierAction(R.id.mCourseTocDismiss, 0);
		toc.finish();
		assertTrue(Host.back(toc, learn).isFinishing());
	}

	/** An exam chosen there is taken: Start exam, its test pages, failed at 40% then passed at 60%, its pass mark. */
	@Test
	public void chosenExamIsTaken() throws Exception {
		exam(6, 7, 0, 60, "The exam");
		exam(7, 9, 6, 2, "<spellpad correct=\"a\"/>");
		exam(8, 9, 6, 3, "<spellpad correct=\"b\"/>");
		toc.findViewById(R.id.tCourseTocBreadCrumbs).performClick();
		Host.settle();
		actionMode(6).performIdentifierAction(R.id.mCourseTocShow, 0);
		Activity a = Host.back(toc, learn);
		TextView next = (TextView) a.findViewById(R.id.bLearnNext);
		for (String[] run : new String[][] {{"a", "x", "40", "0"}, {"x", "b", "60", "1"}}) {
			assertEquals("Start exam", next.getText().toString());
			next.performClick();
			LearnActivityTest.answer(a, "spellpad", run[0]);
			next.performClick();
			LearnActivityTest.answer(a, "spellpad", run[1]);
			next.performClick();
			assertEquals("Exam result: " + run[2] + "%", ShadowToast.getTextOfLatestToast());
			assertEquals(Integer.parseInt(run[3]), status(6));
		}
	}

	/** A page of an exam (type 7) or of its tests (type 9): the exam's pass mark, or the test's points. */
	private void exam(int page, int type, int parent, int points, String question) {
		LearnActivityTest.item(cid, page, 0, 0, 0, question);
		SQLiteParams sql = SQLite.getInstance().prepare("UPDATE Items SET Type = ?, ParentNum = ?, Lapses = ?, ExamPoints = ? WHERE CourseId = ? AND PageNum = ?");
		sql.addParam(type);
		sql.addParam(parent);
		sql.addParam(points);
		sql.addParam(points);
		sql.addParam(cid);
		sql.addParam(page);
		sql.execute();
	}

	private ListView list() {
		return (ListView) ((ViewSwitcher) toc.findViewById(R.id.vsCourseTocSwitcher)).getCurrentView();
	}

	private static View row(ListView lv, int page) {
		for (int i = 0; i < lv.getChildCount(); i++)
			if (Integer.valueOf(page).equals(lv.getChildAt(i).getTag(R.id.tagPageNum)))
				return lv.getChildAt(i);
		throw new AssertionError("no row for page " + page);
	}

	/** Long-presses the page's row: the action mode's menu. */
	private Menu actionMode(int page) throws Exception {
		ListView lv = list();
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, page), 0, 0);
		Field f = TableOfContentsActivity.class.getDeclaredField("actionMode");
		f.setAccessible(true);
		return ((ActionMode) f.get(toc)).getMenu();
	}

	private int status(int page) {
		return LearnActivityTest.itemInt(cid, "Status", page);
	}
}
