package data.course;

import activity.Host;
import activity.MainActivity;
import activity.learn.LearnActivityTest;

import android.app.AlertDialog;
import android.database.Cursor;

import data.MyApp;
import data.database.SQLite;
import data.database.SQLiteParams;
import data.io.storage.Archives;
import data.io.storage.Storage2;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import pl.elnefen.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseParserTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		Host.boot();
	}

	/**
	 * An archive (V1 course.smpak with a V2 course.smdif patching two of its three pages) installs as
	 * the store installs it; each page's PrevNum is the page before it, and the exam keeps its pass mark.
	 */
	@Test
	public void installsArchiveWithPatch() throws Exception {
		// A fixed guid, so the archive path and the later lookups agree.
		String guid = "0b7e9a52-4c1d-4f7a-9d1e-2a6c8f3b5d01";
		String smpak = Storage2.getSmpakFilePath(guid);
		// A V1 archive whose XML files each start with a byte order mark; page 4 is the exam with
		// its pass mark.
		Archives.write(new File(smpak), false,
				"course.xml", "\uFEFF<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<course>\n<guid>" + guid
						+ "</guid>\n<title>Geography</title>\n<element id=\"1\" type=\"exercise\" name=\"One\"/>\n"
						+ "<element id=\"2\" type=\"exercise\" name=\"Two\"/>\n<element id=\"3\" type=\"exercise\" name=\"Three\"/>\n<element id=\"4\" type=\"exam\"/>\n</course>",
				"item00001.xml", "\uFEFF<item><question>France?</question><answer>Paris</answer></item>",
				"item00002.xml", "\uFEFF<item><question>Spain?</question><answer>Lisbon</answer></item>",
				"item00003.xml", "\uFEFF<item><question>Italy?</question><answer>Milan</answer></item>",
				"item00004.xml", "\uFEFF<item><exam-treshold>60</exam-treshold></item>");
		// The V2 patch sits next to the archive. It replaces pages 2 and 3, so Lisbon becomes
		// Madrid and Milan becomes Rome, while page 1 keeps Paris.
		Archives.write(new File(new File(smpak).getParent(), "course.smdif"), true,
				"item00002.xml", "\uFEFF<item><question>Spain?</question><answer>Madrid</answer></item>",
				"item00003.xml", "\uFEFF<item><question>Italy?</question><answer>Rome</answer></item>");
		MainActivity a = install(guid);

		Host.shows(a, "Geography", "0 / 3 / 0");
		SQLiteParams sql = SQLite.getInstance().prepareForReader(
				"SELECT PageNum, PrevNum, Answer FROM Items WHERE CourseId = ? ORDER BY PageNum");
		sql.addParam(Course.findCourseIdByGuid(guid));
		Cursor c = sql.executeReader();
		// Rows read "PageNum PrevNum Answer". The first page has PrevNum 0, and the exam has an
		// empty answer.
		assertEquals("1 0 Paris|2 1 Madrid|3 2 Rome|4 3 |", rows(c));
		// the exam's pass mark, kept as its Lapses
		assertEquals(60, LearnActivityTest.itemInt(Course.findCourseIdByGuid(guid), "Lapses", 4));
	}

	/** An archive whose XML files have no byte order mark installs all the same. */
	@Test
	public void installsArchiveWithoutByteOrderMark() throws Exception {
		String guid = "5d2c7e41-9a3b-4f6e-8c1d-7b0a2e4f6a13";
		Archives.write(new File(Storage2.getSmpakFilePath(guid)), false,
				"course.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<course>\n<guid>" + guid
						+ "</guid>\n<title>Rivers</title>\n<element id=\"1\" type=\"exercise\" name=\"One\"/>\n</course>",
				"item00001.xml", "<item><question>Longest?</question><answer>Nile</answer></item>");
		MainActivity a = install(guid);

		Host.shows(a, "Rivers", "0 / 1 / 0");
		assertEquals("1 Longest? Nile|", items(guid));
	}

	/** A Q&A file with no byte order mark: an answer on two lines is one answer, and the last needs no blank line after it. */
	@Test
	public void importsQaAnswerOverTwoLines() throws Exception {
		MainActivity a = (MainActivity) Host.launch();
		// T: gives the title. The two A: lines join with one space, and the last answer ends the
		// file with no blank line after it.
		CourseParserFromQA qa = new CourseParserFromQA(write("rivers.txt", "T:Rivers\nQ:Longest?\nA:The Nile,\nA:in Africa\n\nQ:In Paris?\nA:The Seine"), false, false, "");
		qa.attach(a);
		// The import runs as a task; settle waits for it before anything is checked.
		qa.execute();
		Host.settle();

		Host.shows(a, "Rivers", "0 / 2 / 0");
		assertEquals("1 Longest? The Nile, in Africa|2 In Paris? The Seine|", items(MyApp.courses().getFirst().guid()));
	}

	/** A bad Q&A file (a tag line with no colon) ends in an error and no course; a CSV file with no TAB line gives an empty course. */
	@Test
	public void importsBadFiles() throws Exception {
		MainActivity a = (MainActivity) Host.launch();
		// The file keeps its byte order mark, so the failure comes from the "Q" line with no colon
		// and not from the mark.
		CourseParserFromQA qa = new CourseParserFromQA(write("bad.txt", "\uFEFFQ\nA:x\n"), false, false, "");
		qa.attach(a);
		qa.execute();
		Host.settle();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.title_error), shadowOf(error).getTitle().toString());
		// A failed import leaves no course behind.
		assertEquals(0, SQLite.getInstance().executeInt("SELECT COUNT(*) FROM Courses"));
		error.dismiss();

		CourseParserFromCSV csv = new CourseParserFromCSV(write("plain.csv", "no tab\nhere\n"), false, false, "");
		csv.attach(a);
		csv.execute();
		Host.settle();
		assertFalse(a.getString(R.string.title_error).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		// The course takes its title from the file name without the extension, and holds no pages.
		Host.shows(a, "plain", "0 / 0 / 0");
	}

	/** The course list, and the archive of the course installed as the store installs it. */
	private static MainActivity install(String guid) throws Exception {
		MainActivity a = (MainActivity) Host.launch();
		// Reads the archive at the store's path for this guid, as a store install would.
		CourseParser task = new CourseParser(guid);
		task.attach(a);
		task.execute();
		Host.settle();
		return a;
	}

	private String write(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		Host.write(f, text);
		return f.getPath();
	}

	private static String items(String guid) {
		SQLiteParams sql = SQLite.getInstance().prepareForReader("SELECT PageNum, Question, Answer FROM Items WHERE CourseId = ? ORDER BY PageNum");
		sql.addParam(Course.findCourseIdByGuid(guid));
		return rows(sql.executeReader());
	}

	/**
	 * Each row is its three columns read as text, joined by spaces and ended by '|'. The cursor is
	 * always closed.
	 */
	static String rows(Cursor c) {
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext())
			sb.append(c.getString(0)).append(' ').append(c.getString(1)).append(' ').append(c.getString(2)).append('|');
		c.close();
		return sb.toString();
	}
}
