/*
 * Checks that a page's error report, opened from the learning screen's menu, is posted to a local
 * server: without a description the server refuses it and the screen stays open, and with one the
 * report is kept as a properties file holding the typed and chosen fields.
 */
package activity.maintenance;

import activity.Host;
import activity.learn.LearnActivityTest;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import data.database.SQLiteSchema;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pl.elnefen.R;

import server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A page's error report from the learning screen's menu, posted to the error-report server. */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportActivityTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private LocalServer server;
	private Activity report;

	@Before
	public void setUp() throws Exception {
		Host.boot();
		// A fresh folder from the rule, so any error_reports folder found later was made by this
		// test.
		server = new LocalServer(tmp.newFolder(), 0);
		SQLiteSchema.checkAndUpdateTables();
		LearnActivityTest.capitals();
		Activity learn = LearnActivityTest.learn(Host.launch(), R.id.bStudyPlanReps);
		report = Host.menu(learn, R.id.mLearnReport);
		assertTrue(report instanceof ErrorReportActivity);
		// The screen names the course and the page being learnt, page 1, before anything is typed.
		Host.shows(report, "Capitals\nPage:\n1\n");
		((EditText) report.findViewById(R.id.tErrorEmail)).setText("ann@example.com");
		((Spinner) report.findViewById(R.id.sErrorFrequency)).setSelection(2);
	}

	@After
	public void tearDown() {
		// Stopped after each test so its server does not outlive it.
		server.stop();
	}

	/** The server refuses a report without a description: the failure is shown, nothing is kept; a described one is kept. */
	@Test
	public void reportIsRefusedThenSentAndKept() throws Exception {
		report.findViewById(R.id.bErrorSend).performClick();
		Host.settle();
		// The shown failure carries the server's own refusal text.
		assertEquals("Sending the report failed:\nIOException\nERROR no description", Host.message());
		assertFalse(report.isFinishing());
		// No error_reports folder means the refused report was not stored at all.
		assertFalse(new File(server.dir, "error_reports").exists());

		((EditText) report.findViewById(R.id.tErrorDescription)).setText("Rome is misspelt");
		report.findViewById(R.id.bErrorSend).performClick();
		Host.settle();
		assertEquals(report.getString(R.string.report_success), ShadowToast.getTextOfLatestToast());
		// A sent report closes the screen, unlike the refused one.
		assertTrue(report.isFinishing());
		Properties kept = new Properties();
		kept.load(new FileInputStream(new File(server.dir, "error_reports/1.properties")));
		assertEquals("Rome is misspelt", kept.getProperty("desc"));
		assertEquals("ann@example.com", kept.getProperty("email"));
		// Page "1" is the page being learnt when the report was opened.
		assertEquals("1", kept.getProperty("page"));
		// "2" is the spinner position selected in setUp.
		assertEquals("2", kept.getProperty("frequency"));
		assertEquals("Capitals", kept.getProperty("name"));
	}
}
