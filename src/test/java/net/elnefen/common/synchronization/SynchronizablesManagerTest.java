/*
 * Builds a learnt course straight in the database, has the synchronization manager write it as
 * XML, and reads that XML back. It reads it both with the app's own parsers and with a plain DOM
 * parser. learntCourse and record set up the data, upload runs the manager for one course, and
 * parse and elements read the result. The owner and platform given to upload decide whether
 * content goes with the learning state.
 */
package net.elnefen.common.synchronization;

import activity.Host;
import activity.learn.LearnActivityTest;

import data.course.CoursesDao;
import data.course.SynchronizationRecordDataFactory;
import data.database.SQLite;
import data.database.SQLiteParams;
import data.database.SQLiteSchema;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import learn.DateInDays;

import net.elnefen.common.algorithm.model.OptimizationRecord;
import net.elnefen.common.synchronization.model.Course;
import net.elnefen.common.synchronization.model.LearnedCourse;
import net.elnefen.common.synchronization.model.PageContent;
import net.elnefen.common.synchronization.model.Synchronizable;
import net.elnefen.common.synchronization.model.observers.SynchronizableObserver;
import net.elnefen.common.synchronization.parsers.CourseParser;
import net.elnefen.common.synchronization.parsers.LearnedCourseParser;
import net.elnefen.common.synchronization.parsers.PageContentParser;
import net.elnefen.common.synchronization.parsers.SynchronizationParser;

import org.joda.time.format.ISODateTimeFormat;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import pl.elnefen.migration.synchronization.model.dao.AndroidDaoProvider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SynchronizablesManagerTest {
	@Before
	public void setUp() throws Exception {
		Host.boot();
	}

	/** The record learntCourse stores: every array filled with seeded values, negatives too. */
	static learn.course.OptimizationRecord record() {
		// A fixed seed makes every call yield the same values. A test can therefore rebuild the
		// expected record by calling this again instead of keeping the stored one.
		Random r = new Random(1);
		learn.course.OptimizationRecord rec = new learn.course.OptimizationRecord();
		for (int i = 0; i < 20; i++) {
			rec.dfm[i] = r.nextInt();
			rec.dfCases[i] = r.nextInt();
			rec.firstGradeGraph[i] = r.nextDouble();
			rec.firstGradeCases[i] = r.nextInt();
			for (int j = 0; j < 20; j++) {
				rec.ofm[i][j] = r.nextInt();
				rec.rfm[i][j] = r.nextInt();
				rec.cases[i][j] = r.nextInt();
				for (int k = 0; k < 20; k++) {
					// The casts keep only the low 16 bits, so the short arrays also receive
					// negative values.
					rec.ret[i][j][k] = (short) r.nextInt();
					rec.retCases[i][j][k] = (short) r.nextInt();
				}
			}
		}
		for (int i = 0; i < 30; i++) {
			rec.fiGradeGraph[i] = r.nextDouble();
			rec.fiGradeGraphCases[i] = r.nextInt();
		}
		return rec;
	}

	/**
	 * A course as the app keeps it after learning: record() in Courses.OptRec (or none when
	 * optRec is false), pages 1..4 in Items with status memorized, dismissed, final drill, untouched.
	 * Returns its guid.
	 */
	public static String learntCourse(String title, int flags, boolean optRec) {
		// The tables must exist before the course row is created and updated.
		SQLiteSchema.checkAndUpdateTables();
		CoursesDao c = CoursesDao.create(UUID.randomUUID().toString(), title, "", 0, false);
		learn.course.OptimizationRecord rec = record();
		// The record is bound as a parameter only when optRec is true; otherwise the SQL writes
		// NULL. The parameters added below must therefore follow the placeholders in exactly this
		// order.
		SQLiteParams q = SQLite.getInstance().prepare("UPDATE Courses SET OptRec = " + (optRec ? "?" : "NULL") + ", Flags = ?, LastPageNum = ?, Version = ?, Modified = ? WHERE Id = ?");
		if (optRec) q.addParam(rec.getBytes());
		q.addParam(flags);
		// LastPageNum 3 and Version 7 come back as the learned course's last page number and
		// revision in the upload test.
		q.addParam(3);
		q.addParam(7);
		q.addParam(new Date());
		q.addParam(c.id());
		q.execute();
		int[] status = {1, 3, 2, 0};
		// Page n was last seen n days ago and is next due in 9n days, a gap of 10n days.
		for (int n = 1; n <= 4; n++)
			LearnActivityTest.item(c.id(), n, status[n - 1], DateInDays.today() - n, DateInDays.today() + 9 * n, "Question " + n);
		return c.guid;
	}

	/**
	 * Fills a context with the course's id, guid, ownership and platform and no client-server
	 * clock offset. It then returns the manager's synchronizables for the epoch date as bytes.
	 */
	static byte[] upload(String guid, boolean owner, String platform) throws Exception {
		SynchronizationContext sc = new SynchronizationContext(1, new AndroidDaoProvider());
		sc.set("clientServerOffset", 0);
		sc.set("courseId", new CoursesDao().getCourseId(guid));
		sc.set("guid", guid);
		sc.set("courseOwner", owner);
		sc.set("platform", platform);
		return new SynchronizablesManager(sc).getSynchronizables(new Date(0)).toByteArray();
	}

	/** What one of the app's own parsers reads back from the XML. */
	public static List<Synchronizable> parse(SynchronizationParser parser, byte[] xml) throws Exception {
		// The parser reports each item it reads to the observer, which collects them in order.
		final List<Synchronizable> read = new ArrayList<Synchronizable>();
		parser.setObserver(new SynchronizableObserver() {
			@Override
			public void notify(Synchronizable s) {
				read.add(s);
			}
		});
		parser.parse(new ByteArrayInputStream(xml));
		return read;
	}

	/**
	 * A plain DOM parse, apart from the app's parsers, to count or inspect the elements of one tag
	 * anywhere in the document.
	 */
	static NodeList elements(byte[] xml, String name) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
		return doc.getElementsByTagName(name);
	}

	/** A learnt course on Android, not its owner: the learning state only, the record encoded as text that reads back whole. */
	@Test
	public void uploadHoldsLearnedCourseRecordRepetitionsDrillsAndLearnedPages() throws Exception {
		String guid = learntCourse("Capitals", 8, true);
		byte[] xml = upload(guid, false, "android");

		List<Synchronizable> courses = parse(new LearnedCourseParser(new SynchronizationContext(1, null)), xml);
		assertEquals(1, courses.size());
		LearnedCourse lc = (LearnedCourse) courses.get(0);
		assertEquals(guid, lc.getCourseId());
		assertEquals(7, lc.getRevision());
		assertEquals(Integer.valueOf(3), lc.getLastPageNumber());
		// Only Base64 characters appear: the record travels as text, and its ASCII bytes are what
		// the deserializer reads back.
		assertTrue(lc.getOptRec().matches("[A-Za-z0-9+/=]+"));
		OptimizationRecord rec = new SynchronizationRecordDataFactory().createDeserializer().deserialize(lc.getOptRec().getBytes("US-ASCII"));
		// A second call to the seeded record() rebuilds the expected arrays.
		learn.course.OptimizationRecord app = record();
		assertArrayEquals(app.ofm, rec.ofm);
		assertArrayEquals(app.rfm, rec.rfm);
		assertArrayEquals(app.cases, rec.cases);
		assertArrayEquals(app.dfm, rec.dfm);
		assertArrayEquals(app.dfCases, rec.dfCases);
		assertArrayEquals(app.firstGradeGraph, rec.firstGradeGraph, 0);
		assertArrayEquals(app.firstGradeCases, rec.firstGradeCases);
		assertArrayEquals(app.fiGradeGraph, rec.fiGradeGraph, 0);
		assertArrayEquals(app.fiGradeGraphCases, rec.fiGradeGraphCases);
		assertArrayEquals(app.ret, rec.ret);
		assertArrayEquals(app.retCases, rec.retCases);

		NodeList reps = elements(xml, "repetition");
		// only the memorized page: a dismissed one is no repetition
		assertEquals(1, reps.getLength());
		assertEquals("1", ((Element) reps.item(0)).getAttribute("page-number"));
		// 10 is the gap between the dates learntCourse gave page 1: today + 9 minus today - 1.
		assertEquals("10", ((Element) reps.item(0)).getAttribute("interval"));
		assertEquals("false", ((Element) reps.item(0)).getAttribute("dismissed"));
		// entities that leave their modified date unset are still written with a readable date
		ISODateTimeFormat.dateTimeNoMillis().parseDateTime(((Element) reps.item(0)).getAttribute("modified"));
		NodeList drills = elements(xml, "drill");
		assertEquals(1, drills.getLength());
		assertEquals("3", ((Element) drills.item(0)).getAttribute("page-number"));
		assertEquals(3, elements(xml, "learned-page").getLength());
		// Without ownership, no pages or page contents are written.
		assertEquals(0, elements(xml, "page").getLength() + elements(xml, "page-content").getLength());
	}

	/** A user-made course (editable among other flags), sent as its owner off Android: its content too. */
	@Test
	public void privateCourseUploadHoldsPagesContentsTreeAndNodes() throws Exception {
		// Flags 10 with no record: the course counts as private, as the next line checks.
		String guid = learntCourse("My words", 10, false);
		assertEquals(guid, new CoursesDao().getPrivateCoursesWithBasicInfo().get(0).getGuid());
		byte[] xml = upload(guid, true, "we pretend we are not android");

		SynchronizationContext ctx = new SynchronizationContext(1, null);
		List<Synchronizable> contents = parse(new PageContentParser(ctx), xml);
		// There is one content per page, in page order, so index 1 holds page 2.
		assertEquals(4, contents.size());
		assertEquals("Question 2", ((PageContent) contents.get(1)).getQuestion());
		assertEquals("Answer 2", ((PageContent) contents.get(1)).getAnswer());
		List<Synchronizable> courses = parse(new CourseParser(ctx), xml);
		assertEquals(1, courses.size());
		assertEquals("My words", ((Course) courses.get(0)).getTitle());
		assertEquals("regular", ((Course) courses.get(0)).getType());
		assertEquals(6, elements(xml, "page").getLength());
		assertEquals(1, elements(xml, "tree").getLength());
		assertEquals(6, elements(xml, "tree-node").getLength());
		// a course never learnt (no record) still sends its learned course, with an empty record
		LearnedCourse lc = (LearnedCourse) parse(new LearnedCourseParser(ctx), xml).get(0);
		OptimizationRecord rec = new SynchronizationRecordDataFactory().createDeserializer().deserialize(lc.getOptRec().getBytes("US-ASCII"));
		// A zero cell shows the decoded record is empty.
		assertEquals(0, rec.ofm[1][2]);
	}
}
