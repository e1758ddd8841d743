package activity;

import android.app.Activity;
import android.view.View;

import data.database.SQLite;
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
		// A new database gets schema version 1.39.
		assertEquals("1.39", SQLiteSchema.getVersionString(SQLite.getInstance()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.lStudyPlanTutorial).getVisibility());
	}

	/** A database of an older version (1.25) is upgraded by the splash before the course list opens. */
	@Test
	public void upgradesOldDatabase() throws Exception {
		// Builds the current schema, then makes it look like version 1.25: the DisableDays table
		// gone and the version row set back.
		SQLiteSchema.checkAndUpdateTables();
		SQLite.getInstance().execute("DROP TABLE DisableDays");
		SQLite.getInstance().getDb().execSQL("UPDATE Version SET Major = ?, Minor = ?", new Object[] { 1, 25 });
		// Closed so the launch opens the database afresh and the splash sees the old version.
		SQLite.closeAll();
		assertTrue(Host.launch() instanceof MainActivity);
		assertEquals("1.39", SQLiteSchema.getVersionString(SQLite.getInstance()));
		// The upgrade recreates DisableDays, and it starts empty.
		assertEquals(0, SQLite.getInstance().prepare("SELECT COUNT(*) FROM DisableDays").executeInt());
	}
}
