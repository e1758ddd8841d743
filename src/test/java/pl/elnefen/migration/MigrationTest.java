/*
 * Drives the migration screens end to end against a local server: introduction, warning, sign-in,
 * course list and synchronization. Each test starts with cleared introduction preferences and
 * three learnt courses. The server knows one account and lists only Capitals as available, and it
 * is stopped after each test. Helpers chain the screens in order, login leading to courses and
 * courses to synchronize, each following the activity the previous one started.
 */
package pl.elnefen.migration;

import activity.Host;
import activity.MainActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import net.elnefen.common.synchronization.SynchronizablesManagerTest;
import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.model.LearnedCourse;
import net.elnefen.common.synchronization.model.Synchronizable;
import net.elnefen.common.synchronization.parsers.LearnedCourseParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.elnefen.R;
import server.LocalServer;
import server.StoreFiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MigrationTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private LocalServer server;
	private String capitals, rivers, words;

	@Before
	public void setUp() throws Exception {
		Host.boot();
		// Clearing the preference makes the introduction show at launch again.
		prefs().edit().clear().commit();
		capitals = SynchronizablesManagerTest.learntCourse("Capitals", 0, true);
		rivers = SynchronizablesManagerTest.learntCourse("Rivers", 0, true);
		// Flags 2 make My words the private course. With Capitals listed in available.txt and
		// Rivers not, the three give an available, an unavailable and a private course.
		words = SynchronizablesManagerTest.learntCourse("My words", 2, true);
		server = StoreFiles.server(tmp.newFolder(), "accounts.properties", "anna=secret\n", "available.txt", capitals + "\n");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** At start the introduction shows until "don't show again" is ticked; the menu shows it anyway. */
	@Test
	public void introductionAtStartAndFromTheMenu() throws Exception {
		Activity intro = Host.launch();
		assertTrue(intro instanceof MigrationActivity);
		intro.findViewById(R.id.cbDontShowAgain).performClick();
		// Closing after the tick finishes the screen and stores the choice, so the next launch
		// goes to the main screen.
		intro.findViewById(R.id.button2).performClick();
		assertTrue(intro.isFinishing());
		assertTrue(prefs().getBoolean(MigrationActivity.DONT_SHOW_AGAIN, false));

		// A fresh boot keeps the stored preference, so this launch opens the main screen.
		Host.boot();
		Activity main = Host.launch();
		assertTrue(main instanceof MainActivity);
		Activity forced = Host.menu(main, R.id.mMainMigration);
		assertTrue(forced instanceof MigrationActivity);
		assertFalse(forced.isFinishing());
		// Opened from the menu, the introduction hides its tick box.
		assertEquals(View.INVISIBLE, forced.findViewById(R.id.cbDontShowAgain).getVisibility());
	}

	/**
	 * Begin, confirm the warning, sign in: empty fields and a wrong password are refused. The local
	 * courses and the private one show with their availability on the service.
	 */
	@Test
	public void signInShowsCoursesWithAvailability() throws Exception {
		Activity login = login();
		signIn(login, "anna", "");
		assertEquals(login.getString(R.string.login_empty), Host.message());
		signIn(login, "anna", "wrong");
		assertEquals(login.getString(R.string.sync_error_smnet_login), Host.message());
		// A refused sign-in starts no next screen.
		assertEquals(null, shadowOf(login).getNextStartedActivity());

		Activity courses = courses(login);
		// The account gets user id 1, the folder the server keeps its uploads under.
		assertEquals(1, courses.getIntent().getIntExtra(SynchronizeActivity.USER_ID_EXTRA, 0));
		assertTrue(courses.getIntent().getStringExtra(SynchronizeActivity.SESSION_ID_EXTRA).length() > 0);
		assertTrue(row(courses, "Capitals").findViewById(R.id.tvCourseName).isEnabled());
		assertTrue(row(courses, "My words").findViewById(R.id.tvCourseName).isEnabled());
		// Rivers is not in available.txt, so its name is disabled.
		assertFalse(row(courses, "Rivers").findViewById(R.id.tvCourseName).isEnabled());
	}

	/** The chosen courses go up; the server keeps their learning state; the screen ends done. */
	@Test
	public void uploadSendsLearningStateAndEnds() throws Exception {
		Activity sync = synchronize();
		assertEquals(sync.getString(R.string.all_courses_synchronized), text(sync, R.id.tvTest));
		assertEquals(View.VISIBLE, sync.findViewById(R.id.btnGoBack).getVisibility());
		assertEquals(View.VISIBLE, sync.findViewById(R.id.btnDownload).getVisibility());
		SynchronizationContext ctx = new SynchronizationContext(1, null);
		for (String guid : new String[] {capitals, words}) {
			// Each upload lands in uploads/USERID/GUID.xml in the server folder.
			byte[] xml = Files.readAllBytes(new File(server.dir, "uploads/1/" + guid + ".xml").toPath());
			List<Synchronizable> read = SynchronizablesManagerTest.parse(new LearnedCourseParser(ctx), xml);
			assertEquals(guid, ((LearnedCourse) read.get(0)).getCourseId());
			assertTrue(((LearnedCourse) read.get(0)).getOptRec().length() > 0);
			// the private course goes up with its page contents, the store's without
			assertEquals(guid.equals(words), new String(xml, "UTF-8").contains("<page-content"));
		}
		// Rivers was not ticked, so it has no upload.
		assertFalse(new File(server.dir, "uploads/1/" + rivers + ".xml").exists());

		sync.findViewById(R.id.btnGoBack).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(sync).getNextStartedActivity().getComponent().getClassName());
	}

	/** The server cannot keep an upload: the screen ends in its error state. */
	@Test
	public void failedUploadEndsInError() throws Exception {
		// A plain file named uploads keeps the server from storing any upload there.
		Host.write(new File(server.dir, "uploads"), "not a folder");
		Activity sync = synchronize();
		// The screen's text doubles as the assertion message, so a failure shows what the screen
		// said.
		assertTrue(text(sync, R.id.tvTest), text(sync, R.id.tvTest).startsWith("Issue with upload"));
		assertEquals(View.VISIBLE, sync.findViewById(R.id.btnGoBack).getVisibility());
	}

	private Activity login() throws Exception {
		Activity intro = Host.launch();
		intro.findViewById(R.id.btnBegin).performClick();
		// Confirms the warning dialog that Begin opens before the login screen starts.
		Host.button(AlertDialog.BUTTON_POSITIVE);
		Activity login = Host.follow(intro);
		assertTrue(login instanceof LoginActivity);
		return login;
	}

	private void signIn(Activity login, String user, String password) throws Exception {
		((TextView) login.findViewById(R.id.etLoginUser)).setText(user);
		((TextView) login.findViewById(R.id.etLoginPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		// Settling lets the sign-in request and its reply finish before the test checks the
		// result.
		Host.settle();
	}

	private Activity courses(Activity login) throws Exception {
		signIn(login, "anna", "secret");
		Activity courses = Host.follow(login);
		assertTrue(courses instanceof CoursesActivity);
		return courses;
	}

	private Activity synchronize() throws Exception {
		// Only Capitals and My words are ticked, so Rivers must stay off the server.
		Activity courses = courses(login());
		((CheckBox) row(courses, "Capitals").findViewById(R.id.checkBox)).performClick();
		((CheckBox) row(courses, "My words").findViewById(R.id.checkBox)).performClick();
		courses.findViewById(R.id.btnSynchronize).performClick();
		Activity sync = Host.follow(courses);
		assertTrue(sync instanceof SynchronizeActivity);
		return sync;
	}

	private static View row(Activity courses, String title) {
		RecyclerView list = (RecyclerView) courses.findViewById(R.id.recyclerView);
		// The list creates its row views only once measured and laid out, here on a 480 by 800
		// area. Only the rows it laid out are searched.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) list.getChildAt(i);
			if (title.equals(text(row, R.id.tvCourseName))) return row;
		}
		// The failure lists the screen's texts to show which rows were there.
		throw new AssertionError("no row " + title + " in " + Host.texts(courses));
	}

	private static String text(Object parent, int id) {
		// Accepts an activity or a view as the parent to search; the found view must be a
		// TextView.
		View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/**
	 * The preferences file holding the don't-show-again flag, opened in private mode.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(MigrationActivity.DONT_SHOW_AGAIN_PREFS, 0);
	}
}
