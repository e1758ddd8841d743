/*
 * Robolectric tests of the course list on the main screen. They cover creating a course from the
 * menu, importing from a folder or from a picked file, and renaming and deleting through the
 * list's action mode. Each test boots the app, then checks row text in which a course's counts
 * read as three numbers separated by slashes. The private helpers open the new-course dialog
 * fragment, optionally go on to its import dialog, and trigger action-mode items on the first row.
 */
package activity.courses;

import activity.Host;
import activity.MainActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import data.course.Course;
import data.database.SQLiteSchema;
import data.io.storage.Storage2;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pl.elnefen.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StudyPlanActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		Host.boot();
	}

	/** Menu Create: an empty name only warns; a name gives an empty course in the list. */
	@Test
	public void createsCourse() throws Exception {
		MainActivity a = (MainActivity) Host.launch();
		// An empty name only shows a toast; the helper clicks the menu item again, giving a fresh
		// dialog for the second attempt.
		newCourseDialog(a, "").findViewById(R.id.efd_create).performClick();
		assertEquals(a.getString(R.string.edit_no_name), ShadowToast.getTextOfLatestToast());
		newCourseDialog(a, "Verbs").findViewById(R.id.efd_create).performClick();
		Host.settle();
		// A new course has no pages, so all three counts are zero.
		Host.shows(a, "Verbs", "0 / 0 / 0");
	}

	/** Import from a folder: the file dialog walks into a subfolder and lists only course files; a CSV file becomes pages. */
	@Test
	public void importsCsvFromFolder() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DIR/words");
		// Three lines, the last without a tab; the expected middle count of 2 shows that this line
		// yields no page.
		Host.write(new File(dir, "animals.csv"), "cat\tkot\ndog\tpies\nno tab here\n");
		// A non-course file in the same folder, which the file dialog must leave out of its
		// listing.
		Host.write(new File(dir, "readme.doc"), "x");
		MainActivity a = (MainActivity) Host.launch();
		importDialog(a, "Animals").findViewById(R.id.bImportFolder).performClick();
		AlertDialog files = ShadowAlertDialog.getLatestAlertDialog();
		// The first listing holds the parent entry and the words folder. Clicking item 1 enters
		// that folder, whose listing shows the CSV but not the .doc.
		assertEquals("[.., words]", Arrays.toString(shadowOf(files).getItems()));
		shadowOf(files).clickOnItem(1);
		files = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("[.., animals.csv]", Arrays.toString(shadowOf(files).getItems()));
		shadowOf(files).clickOnItem(1);
		Host.settle();
		Host.shows(a, "Animals", "0 / 2 / 0");
	}

	/** The Dropbox button: the picked Q&A file is imported; a blank line ends a page. */
	@Test
	public void importsQaFromDropbox() throws Exception {
		File f = new File(tmp.getRoot(), "capitals.txt");
		// Begins with a byte-order mark and a title line. Three questions split by blank lines,
		// the middle one without an answer, give 3 pages. Since the name field is empty, the
		// course takes the title.
		Host.write(f, "\uFEFFT:Capitals\nQ:France?\nA:Paris\n\nQ:Poland?\n\nQ:Spain?\nA:Madrid\n");
		MainActivity a = (MainActivity) Host.launch();
		importDialog(a, "").findViewById(R.id.bImportDropbox).performClick();
		// The button starts an activity for result; replying RESULT_OK with the file's Uri
		// delivers the pick.
		ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		Host.settle();
		Host.shows(a, "Capitals", "0 / 3 / 0");
	}

	/** The list's action mode renames a course, then deletes it with its files, though the list is drawn again before OK. */
	@Test
	public void renamesAndDeletesCourse() throws Exception {
		// Tables are created here because courses are made directly, before any activity is
		// launched.
		SQLiteSchema.checkAndUpdateTables();
		Course c = Course.create("Old", true);
		Course.create("Other", true);
		// The course's folder is the parent of its package path. A file is written there so the
		// test can see deletion remove the whole folder.
		File dir = new File(Storage2.getSmpakFilePath(c.guid)).getParentFile();
		Host.write(new File(dir, "course.smdif"), "x");
		MainActivity a = (MainActivity) Host.launch();

		actionMode(a, R.id.mStudyPlanRename);
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tEnteredValue)).setText("New");
		Host.button(DialogInterface.BUTTON_POSITIVE);
		String texts = Host.texts(a);
		assertTrue(texts, texts.contains("New") && !texts.contains("Old"));

		actionMode(a, R.id.mStudyPlanDelete);
		ListView lv = (ListView) a.findViewById(R.id.lvStudyPlanList);
		// Building a row view between the dialog opening and OK redraws the list, yet the delete
		// must still hit the course chosen earlier.
		lv.getAdapter().getView(1, null, lv);
		Host.button(DialogInterface.BUTTON_POSITIVE);
		texts = Host.texts(a);
		assertTrue(texts, texts.contains("Other") && !texts.contains("New"));
		// Zero from the guid lookup means the course row is gone.
		assertEquals(0, Course.findCourseIdByGuid(c.guid));
		assertFalse(dir.exists());
	}

	private View newCourseDialog(MainActivity a, String name) throws Exception {
		shadowOf(a).clickMenuItem(R.id.mStudyPlanCreate);
		Host.settle();
		// Found by its fragment tag after settling, because the menu click only schedules the
		// dialog.
		View v = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("NEW_COURSE_TAG")).getView();
		((EditText) v.findViewById(R.id.efd_course_name)).setText(name);
		return v;
	}

	private View importDialog(MainActivity a, String name) throws Exception {
		newCourseDialog(a, name).findViewById(R.id.efd_import).performClick();
		Host.settle();
		return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("IMPORT_TAG")).getView();
	}

	/** Long-presses the first row and picks the item from the action mode's menu. */
	private void actionMode(MainActivity a, int item) throws Exception {
		ListView lv = (ListView) a.findViewById(R.id.lvStudyPlanList);
		// Calls the long-click listener directly for row 0, then drives the activity's action-mode
		// menu.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
		a.actionMode.getMenu().performIdentifierAction(item, 0);
	}
}
