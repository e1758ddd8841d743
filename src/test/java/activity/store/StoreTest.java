package activity.store;

import activity.Host;
import activity.MainActivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import data.MyApp;
import data.Txt;
import data.course.CourseUpdateInstaller;
import data.course.Media;
import data.io.storage.Storage2;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.elnefen.R;
import server.LocalServer;
import server.StoreFiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store against the local store server, from the course list's Catalog menu. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private LocalServer server;
	private File capitals;

	@Before
	public void setUp() throws Exception {
		Host.boot();
		// French verbs is the paid course: 9.99 EUR, 20% off. Idioms sits in a folder that is
		// hidden without show all.
		server = StoreFiles.server(tmp.newFolder(), "store/1 Languages/verbs.properties", "price=9.99\ncurrency=EUR\nproduct-id=7\ndiscount=20\n");
		// The archive file is kept so tests can compare its size or delete it. It is version 1
		// with 3 pages.
		capitals = StoreFiles.course(server, "1 Languages", "capitals", "Capitals of Europe", "en", "de", 1, 3);
		StoreFiles.course(server, "1 Languages", "verbs", "French verbs", "de", "fr", 1, 2);
		StoreFiles.course(server, "2 Extras", "idioms", "German idioms", "de", "fr", 1, 2);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Folders with courses in the UI language; "show all" adds the others; a folder lists courses, icons,
	 * prices and discounts; a course's details show the description from the server, the size and Download.
	 */
	@Test
	public void catalogueListsFoldersCoursesAndDetails() throws Exception {
		Activity folders = open(Host.launch(), R.id.mStudyPlanCatalog);
		assertTrue(folders instanceof StoreFoldersActivity);
		Host.shows(folders, "Languages");
		assertFalse(Host.texts(folders).contains("Extras"));
		folders.findViewById(R.id.cbStoreShowAll).performClick();
		Host.settle();
		Host.shows(folders, "Extras");
		Activity courses = click(folders, "Languages");
		Host.shows(courses, "Capitals of Europe", "French verbs", "9.99 EUR", "-20%");
		assertTrue(new File(Media.getIconPath("capitals")).length() > 0);
		// Toggled again here, show all is off, and French verbs leaves the list.
		courses.findViewById(R.id.cbStoreShowAll).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(Host.texts(courses).contains("French verbs"));

		Activity details = click(courses, "Capitals of Europe");
		WebView web = (WebView) details.findViewById(R.id.wStoreDetailsBody);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>About Capitals of Europe</p>"));
		Host.shows(details, "Size: " + Txt.formatFileSize(capitals.length()), "Download");
	}

	/** Download → the archive is installed → Learn goes back to the course list, which shows the course. */
	@Test
	public void downloadInstallsCourseOnCourseList() throws Exception {
		Activity details = install();
		Host.button(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(R.id.resultStartLearning, shadowOf(details).getResultCode());
		// Each back hands the result one screen up: details, courses, folders, course list.
		Activity main = back(back(back(details)));
		assertTrue(main instanceof MainActivity);
		Host.shows(main, "Capitals of Europe", "0 / 3 / 0");
	}

	/** Delete on the details of an installed course removes it. */
	@Test
	public void deleteRemovesInstalledCourse() throws Exception {
		install();
		Activity details = details("Capitals of Europe");
		details.findViewById(R.id.bStoreDetailsDelete).performClick();
		Host.button(DialogInterface.BUTTON_POSITIVE);
		assertNull(MyApp.courses().get("capitals"));
		assertEquals(View.VISIBLE, details.findViewById(R.id.lStoreDetailsPre2).getVisibility());
	}

	/** A newer archive on the server is fetched in the background and installed at the next start. */
	@Test
	public void newerArchiveIsInstalledAsUpdate() throws Exception {
		install();
		StoreFiles.course(server, "1 Languages", "capitals", "Capitals of Europe", "en", "de", 2, 4);
		// Screen 1 is the folder screen, whose menu holds Refresh.
		shadowOf(screens.get(1)).clickMenuItem(R.id.mStoreRefresh);
		Host.settle();
		// MainActivity offers the download after the catalogue refresh, the install at the next start
		Host.button(DialogInterface.BUTTON_POSITIVE);
		assertTrue(CourseUpdateInstaller.updateExists("capitals"));
		Host.boot();
		MainActivity main = (MainActivity) Host.launch();
		assertTrue(Host.message(), Host.message().contains("Capitals of Europe"));
		Host.button(DialogInterface.BUTTON_POSITIVE);
		// Version 2 has 4 pages, so the list shows "0 / 4 / 0".
		assertEquals(2, MyApp.courses().get("capitals").version());
		assertFalse(CourseUpdateInstaller.updateExists("capitals"));
		Host.shows(main, "0 / 4 / 0");
	}

	/** An archive the server no longer holds (404) ends in "File not found" and installs nothing. */
	@Test
	public void missingArchiveFailsDownload() throws Exception {
		Activity details = details("Capitals of Europe");
		// With the archive gone, the server answers 404.
		assertTrue(capitals.delete());
		details.findViewById(R.id.bStoreDetailsDownload).performClick();
		Host.button(DialogInterface.BUTTON_POSITIVE);
		assertEquals("File not found.", Host.message());
		assertNull(MyApp.courses().get("capitals"));
		assertFalse(new File(Storage2.getSmpakFilePath("capitals")).exists());
	}

	/**
	 * Buy on a paid course's details: billing is unavailable, so nothing is bought or downloaded.
	 * Redeem opens the code screen.
	 */
	@Test
	public void buyEndsNotBoughtAndRedeemAsksForCode() throws Exception {
		MyApp.prefs().put("storage-all-courses", true);
		Activity details = details("French verbs");
		assertEquals("9.99 EUR", ((TextView) details.findViewById(R.id.bStoreDetailsBuy)).getText().toString());
		details.findViewById(R.id.bStoreDetailsBuy).performClick();
		Host.button(DialogInterface.BUTTON_POSITIVE);
		assertFalse(details.isFinishing());
		// No activity is started, so billing never opened a purchase.
		assertNull(shadowOf(details).getNextStartedActivity());
		assertFalse(new File(Storage2.getSmpakFilePath("verbs")).exists());
		assertTrue(details.findViewById(R.id.bStoreDetailsBuy).isEnabled());
		details.findViewById(R.id.bStoreDetailsRedeem).performClick();
		Host.button(DialogInterface.BUTTON_POSITIVE);
		assertTrue(Host.follow(details) instanceof StoreActivateActivity);
	}

	/** Details of a free course, downloaded and installed, up to the "learn / continue" question. */
	private Activity install() throws Exception {
		Activity details = details("Capitals of Europe");
		details.findViewById(R.id.bStoreDetailsDownload).performClick();
		Host.button(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Download finished.", Host.message());
		assertEquals(3, MyApp.courses().get("capitals").newCount());
		assertEquals(View.VISIBLE, details.findViewById(R.id.tStoreDetailsInstalled).getVisibility());
		return details;
	}

	static Activity details(String title) throws Exception {
		return click(click(open(Host.launch(), R.id.mStudyPlanCatalog), "Languages"), title);
	}

	/** The screens opened so far, from the course list on. */
	static final List<Activity> screens = new ArrayList<Activity>();

	static Activity open(Activity a, int menuItem) throws Exception {
		screens.clear();
		screens.add(a);
		shadowOf(a).clickMenuItem(menuItem);
		return next(a);
	}

	static Activity next(Activity a) throws Exception {
		Activity next = Host.follow(a);
		// Host.follow returns the same activity when nothing was started, and it must not be added
		// twice.
		if (next != a) screens.add(next);
		return next;
	}

	/** Clicks the row or cell of a list or grid that shows text, and follows what it starts. */
	static Activity click(Activity a, String text) throws Exception {
		View v = find(a.getWindow().getDecorView(), text);
		while (!(v.getParent() instanceof AbsListView)) v = (View) v.getParent();
		AbsListView list = (AbsListView) v.getParent();
		// performClick is false when the row has no listener of its own, so the list's item click
		// is used instead.
		if (!v.performClick()) list.performItemClick(v, list.getPositionForView(v), 0);
		return next(a);
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = find(((ViewGroup) v).getChildAt(i), text);
				if (r != null) return r;
			}
		return null;
	}

	/** The finished activity's result handed to the one that started it, as Android does. */
	static Activity back(Activity child) throws Exception {
		assertTrue(child.isFinishing());
		// The finished child leaves the list, and its result goes to the last screen left.
		screens.remove(child);
		return Host.back(child, screens.get(screens.size() - 1));
	}
}
