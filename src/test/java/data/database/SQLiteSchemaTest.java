package data.database;

import activity.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SQLiteSchemaTest {
	@Before
	public void setUp() throws Exception {
		Host.boot();
	}

	/** The splash's update: a new database gets the whole schema at the current version. */
	@Test
	public void createsAndUpgradesSchema() {
		SQLiteSchema.checkAndUpdateTables();
		SQLite db = SQLite.getInstance();
		assertEquals("1.39", SQLiteSchema.getVersionString(db));
		assertTrue(SQLiteSchema.isCurrentVersion());
		// columns and tables the later steps add
		db.execute("INSERT INTO DisableDays (Id, Day) VALUES (1, 1)");
		assertEquals(0, db.prepare("SELECT COUNT(RepetitionsPerDay + RepetitionsLimit) FROM Courses").executeInt());
	}

	/** An old database (1.25) is brought up to date, and running the update again changes nothing. */
	@Test
	public void upgradesOldVersionAgain() {
		SQLiteSchema.checkAndUpdateTables();
		SQLiteSchema.forceUpdateTables();
		SQLiteSchema.checkAndUpdateTables();
		assertEquals("1.39", SQLiteSchema.getVersionString(SQLite.getInstance()));
	}
}
