package activity.synchro;

import activity.Host;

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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import pl.elnefen.R;

import server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncActivityTest {
	private LocalServer server;

	@Before
	public void setUp() throws Exception {
		Host.boot();
		server = new LocalServer(Files.createTempDirectory("server").toFile(), 0);
		write("accounts.properties", "ann=secret\n");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Without an account the sync screen asks for one: Register opens the browser, Back leaves, OK saves it. */
	@Test
	public void accountIsAskedForRegisteredAndSaved() throws Exception {
		Activity main = Host.launch();
		Intent toSync = menuSync(main);
		SyncActivity sync = (SyncActivity) Host.start(toSync);
		Intent toConfig = shadowOf(sync).getNextStartedActivity();
		SyncConfigActivity config = (SyncConfigActivity) Host.start(toConfig);

		config.findViewById(R.id.bOptionsSyncRegister).performClick();
		Intent web = shadowOf(config).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertTrue(web.getDataString(), web.getDataString().contains("registration"));

		config.onBackPressed();
		shadowOf(sync).receiveResult(toConfig, shadowOf(config).getResultCode(), null);
		assertTrue(sync.isFinishing());

		config = (SyncConfigActivity) Host.start(toConfig);
		shadowOf(config).clickMenuItem(R.id.mSyncConfigSchool);
		fill(config, "ann", "secret");
		((EditText) config.findViewById(R.id.tOptionsSyncSchool)).setText("Lyceum");
		config.findViewById(R.id.bOptionsSyncOk).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		assertEquals("ann", MyApp.prefs().getString("smnet login"));
		assertEquals("secret", MyApp.prefs().getString("smnet password"));
		assertEquals("Lyceum", MyApp.prefs().getString("smnet school"));
	}

	/** A wrong password is refused by the sign-in server, with the code's message. */
	@Test
	public void wrongPasswordIsRefused() throws Exception {
		SyncActivity sync = (SyncActivity) Host.start(menuSync(Host.launch()));
		signIn(sync, "ann", "wrong");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(sync.getString(R.string.sync_error_smnet_login_sso), shadowOf(d).getMessage().toString());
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
			item(made.id(), n, "UPDATE Items SET Status = 1, LastRepetition = ?, Repetitions = 1, NewInterval = 3, Modified = 1 WHERE PageNum = ?", today);
			item(Course.findCourseIdByGuid("rivers"), n, null, 0);
		}
		write("sync/ann.xml", "<synchro><courses><course guid=\"rivers\" title=\"Rivers\" private=\"false\" version=\"1\">"
				+ "<item num=\"1\" lastRep=\"2024-05-01\" rep=\"2\" lap=\"0\" nwIntrv=\"9000\"/>"
				+ "<item num=\"2\" lastRep=\"2024-05-01\" rep=\"2\" lap=\"0\" nwIntrv=\"9000\"/></course></courses></synchro>");
		Activity main = Host.launch();
		assertTrue(Host.texts(main).contains("0 / 3 / 0"));

		Intent toSync = menuSync(main);
		SyncActivity sync = (SyncActivity) Host.start(toSync);
		signIn(sync, "ann", "secret");
		String texts = Host.texts(sync);
		assertTrue(texts, texts.contains("Capitals") && texts.contains("Rivers"));
		assertEquals(2, ((LinearLayout) sync.findViewById(R.id.listCourses)).getChildCount());
		sync.findViewById(R.id.llSelectAll).performClick();
		sync.findViewById(R.id.bSyncStart).performClick();
		Host.settle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String summary = shadowOf(d).getMessage().toString();
		assertTrue(summary, summary.contains("Received:") && summary.contains(", 2 pages"));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(main).receiveResult(toSync, shadowOf(sync).getResultCode(), null);
		Host.settle();

		String held = new String(Files.readAllBytes(new File(server.dir, "sync/ann.xml").toPath()), "UTF-8");
		assertTrue(held, held.contains("Capitals") && held.contains("Question 3"));
		assertTrue(held, held.contains("lastRep=\"" + XmlHelper.formatXMLDate(today) + "\""));
		texts = Host.texts(main);
		assertTrue(texts, texts.contains("0 / 1 / 0") && !texts.contains("0 / 3 / 0"));

		assertFalse(DateInDays.isSame(MyApp.courses().get("rivers").syncDate, DateInDays.ZERO_DATE));
		sync = (SyncActivity) Host.start(menuSync(main));
		shadowOf(sync).clickMenuItem(R.id.mSyncReset);
		Host.settle();
		assertTrue(DateInDays.isSame(MyApp.courses().get("rivers").syncDate, DateInDays.ZERO_DATE));
	}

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
		shadowOf(sync).receiveResult(toConfig, shadowOf(config).getResultCode(), null);
		Host.settle();
	}

	private static void fill(Activity config, String user, String password) {
		((EditText) config.findViewById(R.id.tOptionsSyncUserName)).setText(user);
		((EditText) config.findViewById(R.id.tOptionsSyncPassword)).setText(password);
	}

	/** A page of the course, then the update (if any) that gives it a learning state. */
	private static void item(int courseId, int n, String update, int day) {
		SQLiteParams sql = SQLite.getInstance().prepare(
				"INSERT INTO Items (CourseId, PageNum, Name, QueueOrder, Question, Answer) VALUES (?, ?, ?, ?, ?, ?)");
		sql.addParam(courseId);
		sql.addParam(n);
		sql.addParam("Page " + n);
		sql.addParam(n);
		sql.addParam("Question " + n);
		sql.addParam("Answer " + n);
		sql.insert();
		if (update == null)
			return;
		sql = SQLite.getInstance().prepare(update + " AND CourseId = ?");
		sql.addParam(day);
		sql.addParam(n);
		sql.addParam(courseId);
		sql.execute();
	}

	private void write(String name, String text) throws Exception {
		File f = new File(server.dir, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}
}
