/*
 * Tests the sync screens against a local server that each test starts on a temporary folder, with
 * one account, ann with password secret. The tests open the sync screen from the main menu. When
 * no account is saved, the sync screen starts the account screen, and Robolectric's receiveResult
 * hands that screen's result code back to it. The tests cover entering and saving an account,
 * refused logins, an exchange of course states in both directions, and a server lost in
 * mid-session.
 */
package activity.synchro;

import activity.Host;
import activity.learn.LearnActivityTest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import data.MyApp;
import data.course.Course;
import data.database.SQLite;
import data.database.SQLiteParams;
import data.database.SQLiteSchema;
import data.io.XmlHelper;

import java.io.File;
import java.nio.file.Files;

import learn.DateInDays;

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

import synchro.SMNetSynchronizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncActivityTest {
	/**
	 * JUnit deletes the folder after each test, and with it the server's stored files.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private LocalServer server;

	@Before
	public void setUp() throws Exception {
		Host.boot();
		// Every test starts with this single account known to the server.
		server = StoreFiles.server(tmp.newFolder(), "accounts.properties", "ann=secret\n");
	}

	@After
	public void tearDown() {
		// Stops the server after each test, so the next one starts its own.
		server.stop();
	}

	/** Without an account the sync screen asks for one: Register opens the browser, Back leaves, OK saves it. */
	@Test
	public void accountIsAskedForRegisteredAndSaved() throws Exception {
		Activity main = Host.launch();
		Intent toSync = menuSync(main);
		SyncActivity sync = (SyncActivity) Host.start(toSync);
		// The sync screen starts the account screen by itself because no account has been saved
		// yet.
		Intent toConfig = shadowOf(sync).getNextStartedActivity();
		SyncConfigActivity config = (SyncConfigActivity) Host.start(toConfig);

		config.findViewById(R.id.bOptionsSyncRegister).performClick();
		Intent web = shadowOf(config).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertTrue(web.getDataString(), web.getDataString().contains("registration"));

		// Backing out returns a result without an account, and on that result the sync screen
		// finishes.
		config.onBackPressed();
		shadowOf(sync).receiveResult(toConfig, shadowOf(config).getResultCode(), null);
		assertTrue(sync.isFinishing());

		config = (SyncConfigActivity) Host.start(toConfig);
		// The school menu item is clicked before the school field is filled, and the school is
		// then saved along with the login.
		shadowOf(config).clickMenuItem(R.id.mSyncConfigSchool);
		fill(config, "ann", "secret");
		((EditText) config.findViewById(R.id.tOptionsSyncSchool)).setText("Lyceum");
		config.findViewById(R.id.bOptionsSyncOk).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		assertEquals("ann", MyApp.prefs().getString("smnet login"));
		assertEquals("secret", MyApp.prefs().getString("smnet password"));
		assertEquals("Lyceum", MyApp.prefs().getString("smnet school"));
	}

	/**
	 * A wrong password is refused by the sign-in server, with the code's message. A ticket the sign-in
	 * server never gave is refused by the sync server: login reads its fault 7 (the sync screen's
	 * "login refused").
	 */
	@Test
	public void wrongPasswordAndTicketAreRefused() throws Exception {
		SyncActivity sync = (SyncActivity) Host.start(menuSync(Host.launch()));
		signIn(sync, "ann", "wrong");
		assertEquals(sync.getString(R.string.sync_error_smnet_login_sso), Host.message());
		// A ticket the sign-in server never issued makes the sync server's login return its fault
		// code.
		assertEquals(7, new SMNetSynchronizer().login("ann", "ST-1", "", null));
	}

	/**
	 * A course made and learned on the device goes up with its pages and item states; the server's
	 * newer state of another course comes down into the course list; the menu resets the dates.
	 */
	@Test
	public void synchronisesBothWays() throws Exception {
		SQLiteSchema.checkAndUpdateTables();
		int today = DateInDays.today();
		Course made = Course.create("Capitals", true);
		Course.create("rivers", "Rivers", "", 0, false);
		for (int n = 1; n <= 3; n++) {
			// Capitals' three pages get today and three days from today; Rivers' three get zeros.
			LearnActivityTest.item(made.id(), n, 1, today, today + 3, "Question " + n);
			LearnActivityTest.item(Course.findCourseIdByGuid("rivers"), n, 0, 0, 0, "Question " + n);
		}
		// Capitals' items are marked as modified, so the sync sends their states to the server.
		SQLiteParams sql = SQLite.getInstance().prepare("UPDATE Items SET Modified = ? WHERE CourseId = ?");
		sql.addParam(1);
		sql.addParam(made.id());
		sql.execute();
		// The server already holds a newer state for Rivers, with repetitions on pages 1 and 2;
		// these two pages are the "2 pages" the summary reports as received.
		Host.write(new File(server.dir, "sync/ann.xml"), "<synchro><courses><course guid=\"rivers\" title=\"Rivers\" private=\"false\" version=\"1\">"
				+ "<item num=\"1\" lastRep=\"2024-05-01\" rep=\"2\" lap=\"0\" nwIntrv=\"9000\"/>"
				+ "<item num=\"2\" lastRep=\"2024-05-01\" rep=\"2\" lap=\"0\" nwIntrv=\"9000\"/></course></courses></synchro>");
		Activity main = Host.launch();
		Host.shows(main, "0 / 3 / 0");

		Intent toSync = menuSync(main);
		SyncActivity sync = (SyncActivity) Host.start(toSync);
		signIn(sync, "ann", "secret");
		Host.shows(sync, "Capitals", "Rivers");
		// The list holds one row for each course, local or on the server.
		assertEquals(2, ((LinearLayout) sync.findViewById(R.id.listCourses)).getChildCount());
		sync.findViewById(R.id.llSelectAll).performClick();
		sync.findViewById(R.id.bSyncStart).performClick();
		Host.settle();
		String summary = Host.message();
		assertTrue(summary, summary.contains("Received:") && summary.contains(", 2 pages"));
		Host.button(AlertDialog.BUTTON_POSITIVE);
		// Hands the sync screen's result to the main screen, which then refreshes the figures it
		// shows.
		shadowOf(main).receiveResult(toSync, shadowOf(sync).getResultCode(), null);
		Host.settle();

		String held = new String(Files.readAllBytes(new File(server.dir, "sync/ann.xml").toPath()), "UTF-8");
		assertTrue(held, held.contains("Capitals") && held.contains("Question 3"));
		// The date stored on the device goes up in the format XmlHelper writes, so the server's
		// file holds today's date.
		assertTrue(held, held.contains("lastRep=\"" + XmlHelper.formatXMLDate(today) + "\""));
		// Once the two received Rivers pages are in, the main screen's figures change from 0 / 3 /
		// 0.
		Host.shows(main, "0 / 1 / 0");
		assertFalse(Host.texts(main).contains("0 / 3 / 0"));

		// The sync set Rivers' sync date; the reset item in the menu clears it back to ZERO_DATE.
		assertFalse(DateInDays.isSame(MyApp.courses().get("rivers").syncDate, DateInDays.ZERO_DATE));
		sync = (SyncActivity) Host.start(menuSync(main));
		shadowOf(sync).clickMenuItem(R.id.mSyncReset);
		Host.settle();
		assertTrue(DateInDays.isSame(MyApp.courses().get("rivers").syncDate, DateInDays.ZERO_DATE));
	}

	/** A sync whose server has gone away after the sign-in ends in an error, not in a summary. */
	@Test
	public void failedSyncIsShownAsError() throws Exception {
		SyncActivity sync = (SyncActivity) Host.start(menuSync(Host.launch()));
		signIn(sync, "ann", "secret");
		// The address is read before the stop and written back after it, so the sync still goes to
		// the same address, where nothing is listening any more.
		String address = System.getProperty("elnefen.server");
		server.stop();
		System.setProperty("elnefen.server", address);
		sync.findViewById(R.id.bSyncStart).performClick();
		Host.settle();
		assertEquals(sync.getString(R.string.error_unable_to_connect), Host.message());
	}

	/**
	 * Clicks the main screen's sync item and returns the intent it started, for Host.start to
	 * open.
	 */
	private static Intent menuSync(Activity main) {
		shadowOf(main).clickMenuItem(R.id.mMainSync);
		return shadowOf(main).getNextStartedActivity();
	}

	/** Enters the account on the screen the sync screen opened and hands its answer back. */
	private static void signIn(SyncActivity sync, String user, String password) throws Exception {
		Intent toConfig = shadowOf(sync).getNextStartedActivity();
		SyncConfigActivity config = (SyncConfigActivity) Host.start(toConfig);
		fill(config, user, password);
		config.findViewById(R.id.bOptionsSyncOk).performClick();
		// The account screen's result code reaches the sync screen as if that screen had just
		// finished.
		shadowOf(sync).receiveResult(toConfig, shadowOf(config).getResultCode(), null);
		Host.settle();
	}

	private static void fill(Activity config, String user, String password) {
		((EditText) config.findViewById(R.id.tOptionsSyncUserName)).setText(user);
		((EditText) config.findViewById(R.id.tOptionsSyncPassword)).setText(password);
	}
}
