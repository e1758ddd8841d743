/*
 * Drives the backup screen through Robolectric: a manual backup and restore, the refusal of a
 * corrupt file, and the scheduled backup made when the app starts. Each test boots the host with
 * scheduled backups off, opens the screen from the main menu, and checks the database, the
 * preferences and the backup file on disk.
 */
package activity.maintenance;

import activity.Host;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import data.MyApp;
import data.course.Course;
import data.database.BackupOccurrence;
import data.database.DatabaseBackuper;
import data.database.SQLite;
import data.database.SQLiteSchema;

import java.io.File;
import java.io.FileInputStream;
import java.util.zip.GZIPInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.elnefen.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {
	private Activity main;

	@Before
	public void setUp() throws Exception {
		Host.boot();
		// With backups off, a launch writes no backup file, so scheduledBackupWhenDue can see the
		// file appear only after it picks a frequency.
		MyApp.prefs().put("backup occurence", BackupOccurrence.OFF.toInt());
	}

	/**
	 * Keeps the main screen in a field so backsUpAndRestores can return to it and read its course
	 * list.
	 */
	private Activity openBackup() throws Exception {
		main = Host.launch();
		Activity a = Host.menu(main, R.id.mMainBackup);
		assertTrue(a instanceof BackupActivity);
		return a;
	}

	/**
	 * Without a backup file the restore says so. Back up now, add a course, restore: the list shows
	 * the backed-up courses at the current schema.
	 */
	@Test
	public void backsUpAndRestores() throws Exception {
		SQLiteSchema.checkAndUpdateTables();
		Course.create("Capitals", true);
		Activity b = openBackup();
		// The restore panel stays hidden while no backup has been made from this screen.
		assertEquals(View.GONE, b.findViewById(R.id.lOptionsDbRestore).getVisibility());
		b.findViewById(R.id.bOptionsDbRestoreNow).performClick();
		assertEquals(b.getString(R.string.options_db_error_no_backup_file), Host.message());
		// a corrupt backup is refused, and the database in use stays
		Host.write(new File(DatabaseBackuper.primaryBackupPath()), "not a backup");
		b.findViewById(R.id.bOptionsDbRestoreNow).performClick();
		Host.button(DialogInterface.BUTTON_POSITIVE);
		assertEquals(b.getString(R.string.options_db_error_restore), Host.message());
		assertEquals(1, SQLite.getInstance().executeInt("SELECT COUNT(*) FROM Courses"));
		// the backup will hold an older schema, which the restore must bring up to date
		SQLite.getInstance().getDb().execSQL("UPDATE Version SET Minor = ?", new Object[] { 25 });

		b.findViewById(R.id.bOptionsDbCreateNow).performClick();
		Host.settle();
		assertEquals(View.VISIBLE, b.findViewById(R.id.lOptionsDbRestore).getVisibility());
		assertTrue(((TextView) b.findViewById(R.id.tOptionsDbPrevDate)).getText().length() > 0);
		// The backup is the database file gzipped, so its first 15 unpacked bytes are the header
		// every SQLite database file starts with.
		byte[] head = new byte[15];
		GZIPInputStream in = new GZIPInputStream(new FileInputStream(DatabaseBackuper.primaryBackupPath()));
		in.read(head);
		in.close();
		assertEquals("SQLite format 3", new String(head, "US-ASCII"));

		// Rivers exists only after the backup, so the restore must drop it.
		Course.create("Rivers", true);
		b.findViewById(R.id.bOptionsDbRestoreNow).performClick();
		Host.button(DialogInterface.BUTTON_POSITIVE);
		assertEquals(39, SQLite.getInstance().executeInt("SELECT Minor FROM Version"));
		b.finish();
		Host.shows(Host.follow(main), "Capitals");
		assertFalse(Host.texts(main).contains("Rivers"));
	}

	/** The chosen frequency is saved; a start backs up only when a week has passed. */
	@Test
	public void scheduledBackupWhenDue() throws Exception {
		Activity b = openBackup();
		((Spinner) b.findViewById(R.id.sOptionsDbPeriod)).setSelection(BackupOccurrence.EVERY_WEEK.toInt());
		Host.settle();
		assertEquals(BackupOccurrence.EVERY_WEEK.toInt(), MyApp.prefs().getInt("backup occurence"));
		File file = new File(DatabaseBackuper.primaryBackupPath());
		// No file yet, since the setup turned scheduled backups off.
		assertFalse(file.exists());

		// Each boot and launch acts as a fresh start of the app, which is when a due backup is
		// made.
		Host.boot();
		Host.launch();
		assertTrue(file.exists());
		long day = 86400000L;
		// The time is cut to whole seconds because File.setLastModified may truncate to the
		// precision the file system keeps, and the equality below needs the exact value back.
		long sixDaysAgo = (System.currentTimeMillis() - 6 * day) / 1000 * 1000;
		file.setLastModified(sixDaysAgo);
		Host.boot();
		Host.launch();
		// Six days is less than a week, so the start leaves the file untouched.
		assertEquals(sixDaysAgo, file.lastModified());
		// Eight days old (six plus two) is past a week, so the next start writes a new backup and
		// its time moves forward.
		file.setLastModified(sixDaysAgo - 2 * day);
		Host.boot();
		Host.launch();
		assertTrue(file.lastModified() > sixDaysAgo);
	}
}
