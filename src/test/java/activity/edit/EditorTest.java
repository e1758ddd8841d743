/*
 * Robolectric tests of the page editor. The page list activity and the page editor activity are
 * driven as a pair: the list is paused and stopped while an editor is open, then resumed when the
 * editor's result is delivered back. Tests build a course through the editor UI or directly as
 * ItemBody rows, whose previous-page and parent-chapter numbers set order and nesting. They then
 * check list rows, stored fields and the QueueOrder learning order. The add and tap helpers end in
 * open, and save ends in back, so an editor must be open before save, back, current or type.
 */
package activity.edit;

import activity.Host;
import activity.MainActivity;
import activity.edit.pages.EditChapterFragment;
import activity.edit.pages.EditCustomFragment;
import activity.edit.pages.EditFillTheGapFragment;
import activity.edit.pages.EditItemHelper;
import activity.edit.pages.EditMultipleChoiceFragment;
import activity.edit.pages.EditQAFragment;
import activity.learn.PreviewPageActivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import data.MyApp;
import data.course.Course;
import data.course.items.ItemBody;
import data.database.SQLite;
import data.database.SQLiteSchema;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import pl.elnefen.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
	/**
	 * The course that all pages belong to, created fresh in setUp.
	 */
	Course course;
	/**
	 * Kept so the helpers can step the list through its lifecycle around each editor.
	 */
	ActivityController<EditPageListActivity> listC;
	/**
	 * Replaced each time an editor is opened, whether from the list or directly by page number.
	 */
	ActivityController<EditPageActivity> editor;

	@Before
	public void setUp() throws Exception {
		Host.boot();
		// Tables are made before Course.create, which writes rows.
		SQLiteSchema.checkAndUpdateTables();
		course = Course.create("Capitals", true);
	}

	/**
	 * From the start: the course row's edit button, a page of each kind added and one edited; the
	 * list and learning see them, and each page opens again as its kind with its fields.
	 */
	@Test
	public void fromStartAddEachKindEditOneAndLearn() throws Exception {
		// Each row holds the type button, the expected fragment class, then pairs of field id and
		// text. A null text means a checkbox to click rather than a field to type into.
		Object[][] kinds = {
				{ R.id.scdf_qa, EditQAFragment.class, R.id.epg_question, "1 < 2 & \"so\"" },
				{ R.id.scdf_fill_the_gap, EditFillTheGapFragment.class, R.id.epg_before, "The capital of Italy is",
						R.id.epg_gap, "Rome|Roma", R.id.epg_after, "." },
				{ R.id.scdf_multiple_choice, EditMultipleChoiceFragment.class, R.id.epg_question, "Capital of Spain?",
						R.id.epg_option1, "Madrid", R.id.epg_option2, "Lisbon", R.id.epg_correct1, null },
				{ R.id.scdf_chapter, EditChapterFragment.class, R.id.epg_title, "Asia" } };
		EditPageListActivity list = openList();
		for (Object[] k : kinds) {
			add(list, (Integer) k[0]);
			// Pairs start at index 2, so k[i + 1] is the value for field k[i].
			for (int i = 2; i < k.length; i += 2)
				if (k[i + 1] == null) page().findViewById((Integer) k[i]).performClick();
				else type((Integer) k[i], (String) k[i + 1]);
			save(list);
		}
		// Row 0 is the QA page. It opens read-only, so edit mode is switched on before the answer
		// is typed.
		tap(list, 0); // the first page, edited
		shadowOf(editor.get()).clickMenuItem(R.id.em_edit);
		type(R.id.epg_answer, "Paris");
		save(list);

		// Untitled pages are listed as Page #n, while the chapter shows its title.
		Host.shows(list, "Page #1", "Page #2", "Page #3", "Asia", "Pages: 4");
		ItemBody ib = new ItemBody(course.id());
		ib.load(course.id(), 1);
		// The question is stored with markup characters turned into entities, so the typed string
		// comes back escaped.
		assertEquals("1 &lt; 2 &amp; &quot;so&quot;", ib.question);
		assertEquals("Paris", ib.answer);
		ib.load(course.id(), 3);
		// Page 3 is the multiple-choice page; its checked first option is stored with the correct
		// attribute.
		assertTrue(ib.question, ib.question.contains("<option correct=\"true\">Madrid</option>\n<option>Lisbon</option>"));
		assertEquals(4, MyApp.courses().get(course.guid).newCount()); // the chapter is shown once too
		// Pages were added in the order of kinds, so page n is checked against kinds[n - 1]: the
		// fragment class and every field or checkbox.
		for (int n = 1; n <= kinds.length; n++) {
			Object[] k = kinds[n - 1];
			editor(n);
			assertEquals(k[1], current().getClass());
			for (int i = 2; i < k.length; i += 2)
				if (k[i + 1] == null) assertTrue(((CheckBox) page().findViewById((Integer) k[i])).isChecked());
				else assertEquals(k[i + 1], ((EditText) page().findViewById((Integer) k[i])).getText().toString());
			// Destroyed before the next iteration replaces the editor field.
			editor.pause().stop().destroy();
		}
	}

	/** Chapters and pages with numbers, into a chapter and back, search and its clear button, go to a page. */
	@Test
	public void pageListWalksSearchesAndGoesTo() throws Exception {
		// The chapter comes first at the top level, with France first inside it and Italy after
		// page 2. Japan follows the chapter at the top level, and the names follow creation order.
		ItemBody chapter = page(0, 0, ItemBody.KIND_CHAPTER, "Europe", "Europe");
		page(0, chapter.pageNum, ItemBody.KIND_QA, "Page #2", "France");
		page(2, chapter.pageNum, ItemBody.KIND_QA, "Page #3", "Italy");
		page(chapter.pageNum, 0, ItemBody.KIND_QA, "Page #4", "Japan");
		EditPageListActivity list = openList();
		// Only the top level is listed: the chapter and the page after it.
		assertEquals("Europe\nPage #4\n", rows(list));

		ListView lv = (ListView) list.list().switcher.getCurrentView();
		// The chapter's own button opens it, listing only its two pages.
		lv.getChildAt(0).findViewById(R.id.eiCourseTocChapter).performClick();
		Host.settle();
		assertEquals("Page #2\nPage #3\n", rows(list));
		list.onBackPressed(); // up to the top, not closed
		Host.settle();
		assertEquals("Europe\nPage #4\n", rows(list));
		assertFalse(list.isFinishing());

		// Search looks at content: "Ital" finds Page #3 through its question and is kept in
		// SearchString. Clearing sets it back to null and restores the top level.
		list.list().search.setText("Ital");
		Host.settle();
		assertEquals("Page #3\n", rows(list));
		assertEquals("Ital", list.SearchString);
		list.list().searchClearBtn.performClick();
		Host.settle();
		assertEquals("Europe\nPage #4\n", rows(list));
		assertEquals(null, list.SearchString);

		shadowOf(list).clickMenuItem(R.id.mEditPageListGoto);
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tEnteredValue)).setText("3");
		Host.button(DialogInterface.BUTTON_POSITIVE);
		// Go-to starts the editor at page 3 instead of moving the list. The next Back, now at the
		// top level, finishes the list.
		assertEquals(3, shadowOf(list).getNextStartedActivity().getIntExtra(EditPageActivity.EXTRA_PAGENUM, 0));
		list.onBackPressed();
		assertTrue(list.isFinishing());
	}

	/** A page added in a chapter goes after its last page; Back from a page elsewhere takes the list there. */
	@Test
	public void addInChapterThenBackFollowsThePager() throws Exception {
		ItemBody chapter = page(0, 0, ItemBody.KIND_CHAPTER, "Europe", "Europe");
		page(0, chapter.pageNum, ItemBody.KIND_QA, "Page #2", "France");
		page(chapter.pageNum, 0, ItemBody.KIND_QA, "Page #3", "Japan");
		EditPageListActivity list = openList();
		((ListView) list.list().switcher.getCurrentView()).getChildAt(0).findViewById(R.id.eiCourseTocChapter).performClick();
		Host.settle();
		// Adding while inside the chapter asks for parent = the chapter's number and previous = 2,
		// its last page.
		add(list, R.id.scdf_qa);
		Intent in = editor.getIntent();
		assertEquals(chapter.pageNum, in.getIntExtra(EditPageActivity.EXTRA_PARENT, -1));
		assertEquals(2, in.getIntExtra(EditPageActivity.EXTRA_PAGEPREV, -1));
		type(R.id.epg_question, "Spain");
		save(list);
		// The new page takes number 4 and sits after page 2 inside the chapter.
		assertEquals("Page #2\nPage #4\n", rows(list));
		tap(list, 0);
		editor.get().mViewPager.setCurrentItem(3); // the whole course: Europe, 2, 4, then 3 at the top
		// Back from a top-level page leaves the list at the top level, not inside the chapter.
		back(list);
		assertEquals("Europe\nPage #3\n", rows(list));
	}

	/** Tap, edit, cancel, swap, save, preview. */
	@Test
	public void editCancelSwapSaveAndPreview() throws Exception {
		ItemBody ib = page(0, 0, ItemBody.KIND_QA, "Page #1", "France");
		ib.answer = "Paris";
		// Saved before the list opens, so the editor shows both fields.
		ib.save(true);
		EditPageListActivity list = openList();
		tap(list, 0);
		// Pages open read-only; edit enables the fields, and cancel restores the text and locks
		// them again.
		assertFalse(question().isEnabled());
		shadowOf(editor.get()).clickMenuItem(R.id.em_edit);
		assertTrue(question().isEnabled());
		type(R.id.epg_question, "Spain");
		shadowOf(editor.get()).clickMenuItem(R.id.em_cancel);
		assertEquals("France", question().getText().toString());
		assertFalse(question().isEnabled());

		shadowOf(editor.get()).clickMenuItem(R.id.em_edit);
		// Swap exchanges question and answer, and the save stores them reversed, as the reload at
		// the end confirms.
		shadowOf(editor.get()).clickMenuItem(R.id.em_swap);
		assertEquals("Paris", question().getText().toString());
		shadowOf(editor.get()).clickMenuItem(R.id.em_save);
		shadowOf(editor.get()).clickMenuItem(R.id.em_preview);
		Intent preview = shadowOf(editor.get()).getNextStartedActivity();
		assertEquals(PreviewPageActivity.class.getName(), preview.getComponent().getClassName());
		// The preview receives the page number under the PAGE_NUM extra.
		assertEquals(1, preview.getIntExtra("PAGE_NUM", 0));
		shadowOf(editor.get()).clickMenuItem(android.R.id.home); // Up: the course list below
		assertEquals(MainActivity.class.getName(), shadowOf(editor.get()).getNextStartedActivity().getComponent().getClassName());
		ib.load(course.id(), 1);
		assertEquals("Paris", ib.question);
		assertEquals("France", ib.answer);
	}

	/** A page of other content opens from the list in the custom editor, which saves it whole. */
	@Test
	public void customPageSavesItsContent() throws Exception {
		// A question made only of component tags opens in the custom editor, whose single field
		// holds the whole markup.
		page(0, 0, ItemBody.KIND_QA, "Page #1", "<spellpad correct=\"a\"/><spellpad correct=\"b\"/>");
		tap(openList(), 0);
		assertEquals(EditCustomFragment.class, current().getClass());
		assertEquals(editor.get().getString(R.string.edit_custome), editor.get().getSupportActionBar().getTitle());
		shadowOf(editor.get()).clickMenuItem(R.id.em_edit);
		type(R.id.epg_content, "<spellpad correct=\"c\"/>");
		shadowOf(editor.get()).clickMenuItem(R.id.em_save);
		ItemBody ib = new ItemBody(course.id());
		ib.load(course.id(), 1);
		assertEquals("<spellpad correct=\"c\"/>", ib.question);
	}

	/**
	 * Long presses: a page copied and pasted after another shows twice; a chapter cut (not opened
	 * meanwhile) and pasted moves with its page; a page pasted into an empty chapter; a page and a
	 * chapter with its page deleted. The list, its count and the learning order follow.
	 */
	@Test
	public void longPressCopiesCutsPastesAndDeletes() throws Exception {
		// Five pages: 1 at the top, the Europe chapter after it holding 3, page 4 after the
		// chapter, and an empty Asia chapter after 4.
		page(0, 0, ItemBody.KIND_QA, "Page #1", "France");
		ItemBody chapter = page(1, 0, ItemBody.KIND_CHAPTER, "Europe", "Europe");
		page(0, chapter.pageNum, ItemBody.KIND_QA, "Page #3", "Italy");
		page(chapter.pageNum, 0, ItemBody.KIND_QA, "Page #4", "Japan");
		page(4, 0, ItemBody.KIND_CHAPTER, "Asia", "Asia");
		EditPageListActivity list = openList();
		// Copy row 0 and paste on row 2 (Page #4): the copy lands after it as new page 6, and the
		// count rises to 6.
		press(list, 0, R.id.mEditPageListCopy);
		press(list, 2, R.id.mEditPageListPaste);
		assertEquals("Page #1\nEurope\nPage #4\nPage #1\nAsia\n", rows(list));
		Host.shows(list, "Pages: 6");
		// Cutting Europe (row 1) and pasting on row 3, the copy of page 1, moves the chapter there
		// with its page 3. In the order, 2 and 3 then follow 6.
		press(list, 1, R.id.mEditPageListCut);
		View europe = ((ListView) list.list().switcher.getCurrentView()).getChildAt(1);
		europe.findViewById(R.id.eiCourseTocChapter).performClick(); // not opened until pasted
		Host.settle();
		press(list, 3, R.id.mEditPageListPaste);
		assertEquals("Page #1\nPage #4\nPage #1\nEurope\nAsia\n", rows(list));
		assertEquals("1 4 6 2 3 5 ", order());
		// Row 2 is now the copy, page 6. Pasting on the empty Asia chapter (row 4) puts it inside,
		// so it leaves the top rows and follows 5 in the order.
		press(list, 2, R.id.mEditPageListCut);
		press(list, 4, R.id.mEditPageListPaste);
		assertEquals("Page #1\nPage #4\nEurope\nAsia\n", rows(list));
		assertEquals("1 4 2 3 5 6 ", order());
		// Row 1, Page #4, is deleted. Row 2 is then Asia, whose deletion takes page 6 with it,
		// leaving 3 pages numbered 1 to 3.
		press(list, 1, R.id.mEditPageListDelete);
		Host.button(DialogInterface.BUTTON_POSITIVE);
		press(list, 2, R.id.mEditPageListDelete);
		Host.button(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Page #1\nEurope\n", rows(list));
		Host.shows(list, "Pages: 3");
		assertEquals("1 2 3 ", order());
		ItemBody ib = new ItemBody(course.id());
		// Page 1 at the top and page 3 inside Europe each still have no previous page.
		for (int first : new int[] { 1, 3 }) {
			ib.load(course.id(), first);
			assertEquals(0, ib.prevNum()); // still first in its chapter
		}
	}

	// ------------------------------------------------------------------ helpers

	/** The course list from the launcher, and its row's edit button. */
	EditPageListActivity openList() throws Exception {
		// The list is built from the intent that the main screen's edit button started, then taken
		// through setup.
		Activity main = Host.launch();
		main.findViewById(R.id.iStudyPlanEdit).performClick();
		listC = Robolectric.buildActivity(EditPageListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		Host.settle();
		return listC.get();
	}

	ItemBody page(int prev, int parent, int kind, String name, String question) {
		// Saved at once; the returned body carries its pageNum, which callers pass as a later prev
		// or parent.
		ItemBody ib = ItemBody.create(course.id(), prev, parent, 10, kind);
		ib.setName(name);
		ib.question = question;
		ib.save(true);
		return ib;
	}

	/** The editor opened at one of the course's pages. */
	void editor(int pageNum) throws Exception {
		// Built directly from the guid and page number, without going through the list.
		Intent i = new Intent(MyApp.context(), EditPageActivity.class);
		i.putExtra(EditPageActivity.EXTRA_GUID, course.guid);
		i.putExtra(EditPageActivity.EXTRA_PAGENUM, pageNum);
		i.putExtra(EditPageActivity.EXTRA_ID, -1);
		editor = Robolectric.buildActivity(EditPageActivity.class, i).setup();
		Host.settle();
	}

	void add(EditPageListActivity list, int typeButton) throws Exception {
		shadowOf(list).clickMenuItem(R.id.mEditPageListAdd);
		Host.settle();
		DialogFragment d = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("TYPE_TAG");
		// The type dialog is a fragment found by tag; clicking a kind's button makes the list
		// start the editor, which open then builds.
		d.getDialog().findViewById(typeButton).performClick();
		open();
	}

	void tap(EditPageListActivity list, int row) throws Exception {
		ListView lv = (ListView) list.list().switcher.getCurrentView();
		// A plain item click on the row makes the list start the editor.
		lv.performItemClick(lv.getChildAt(row), row, lv.getItemIdAtPosition(row));
		open();
	}

	/** The editor the list started; the list stops meanwhile. */
	void open() throws Exception {
		// The list is paused and stopped first, as it would be behind a started activity. peek
		// leaves the intent queued, so back can consume it for receiveResult.
		listC.pause().stop();
		editor = Robolectric.buildActivity(EditPageActivity.class, shadowOf(listC.get()).peekNextStartedActivity()).setup();
		Host.settle();
	}

	/** Save, Back, and the editor's result to the list, which comes back to the front. */
	void save(EditPageListActivity list) throws Exception {
		shadowOf(editor.get()).clickMenuItem(R.id.em_save);
		back(list);
	}

	void back(EditPageListActivity list) throws Exception {
		// Back makes the editor set its result. That result is handed to the list against the
		// intent it started, before the editor is destroyed and the list restarted.
		editor.get().onBackPressed();
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), shadowOf(editor.get()).getResultCode(),
				shadowOf(editor.get()).getResultIntent());
		editor.pause().stop().destroy();
		listC.restart().resume();
		Host.settle();
	}

	/** Holds the row down until it is long-pressed, then picks the item of the action mode's menu. */
	void press(EditPageListActivity list, int row, int item) throws Exception {
		ListView lv = (ListView) list.list().switcher.getCurrentView();
		View v = lv.getChildAt(row);
		// Touches five pixels inside the row's top-left corner.
		float x = v.getLeft() + 5, y = v.getTop() + 5;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // past the long-press timeout
		lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		Host.settle();
		assertEquals(null, shadowOf(list).peekNextStartedActivity()); // no page opened on release
		// The long press must select exactly that row in the adapter.
		assertEquals(row, (int) ((EditPageListFragment.TocListAdapter) lv.getAdapter()).getSelectedPos());
		Menu m = list.list().mMode.getMenu();
		// Fails if the item is hidden in the action mode's menu for this selection.
		assertTrue(m.findItem(item).isVisible());
		m.performIdentifierAction(item, 0);
		Host.settle();
	}

	/** The course's pages in learning order. */
	String order() {
		// QueueOrder sorts the pages into learning order; the query is not filtered by course,
		// since each test makes only one.
		Cursor c = SQLite.getInstance().prepareForReader("SELECT PageNum FROM Items ORDER BY QueueOrder").executeReader();
		String s = "";
		while (c.moveToNext())
			s += c.getInt(0) + " ";
		c.close();
		return s;
	}

	EditItemHelper current() {
		EditPageActivity e = editor.get();
		// ViewPager fragments are tagged with the pager id and position, so the fragment for the
		// current item is looked up that way.
		return (EditItemHelper) e.getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.eoc_frag_handset_item_pager + ":" + e.mViewPager.getCurrentItem());
	}

	View page() {
		return current().getView();
	}

	EditText question() {
		return current().question;
	}

	void type(int id, String text) {
		((EditText) page().findViewById(id)).setText(text);
	}

	/**
	 * Builds each row's view from the adapter over getCount, so rows that are not laid out as
	 * children are included too.
	 */
	static String rows(EditPageListActivity list) {
		ListView lv = (ListView) list.list().switcher.getCurrentView();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getCount(); i++)
			sb.append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.etCourseTocName))
					.getText()).append('\n');
		return sb.toString();
	}
}
