/*
 * Keeps one course's metadata in public fields and maps it to the Courses and CourseDescriptions
 * tables through the SQLite singleton, alongside query helpers that read rows into
 * CourseBasicEntity, CourseEntity or single values. An instance gets its row id only from create
 * (insert) or load. The description setter, save and saveAsync throw when _id is not positive, so
 * they must come after one of those. Descriptions are cached per language in a SparseArray and
 * written to the table as they are set. Learned-course queries go to LearnedCourseSubDao, and
 * delete removes a course and its dependent rows in one transaction.
 */
package data.course;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.SparseArray;

import data.Txt;
import data.database.SQLite;
import data.database.SQLiteParams;
import data.model.CourseBasicEntity;
import data.model.CourseEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import learn.course.MemoCourse;
import learn.course.OptimizationRecord;

import net.elnefen.common.synchronization.model.SynchronizableLearnedCourse;

import pl.elnefen.R;

public final class CoursesDao {

	public final static String XML_NAME = "course.xml";
	public final static String PHOTO_PATH = "media/photo.gif";

	/**
	 * Bit values combined in flags and the Flags column; tests use (flags & bit) > 0, so flags 6
	 * counts as both editable and private.
	 */
	public static int 	FLAGS_DISABLED				= 1;
	public static int 	FLAGS_EDITABLE 				= 2;
	public static int 	FLAGS_PRIVATE 				= 4;
	public static int 	FLAGS_SYNC_SELECTED 		= 8;

	/**
	 * Row id in Courses; stays 0 until create or load sets it, and every write path checks it is
	 * positive.
	 */
	public int			id()					{ return _id; }
	private int			_id;
	public String		guid;
	public int			version;
	public String		title					= Txt.get(R.string.no_name);
	/**
	 * Language int to description text; filled by load and by the description setter.
	 */
	private final SparseArray<String> descriptions = new SparseArray<String>();
	public CourseType	type					= CourseType.REGULAR;
	public	String		author					= "";
	public	String		translators				= "";
	public	String		rightsOwner				= "";
	public	String		mediaPath				= "";
	public	String		boxLink					= "";
	public	String		path					= "";
	public Date			created					= new Date();
	public int			langSource				= -1;
	public int			langTaught				= -1;
	public int			langTranslations		= -1;
	public Date			modified				= created;
	public int			defItemsPerDay			= MemoCourse.DEFAULT_ITEMS_DAILY;
	public int			defTemplateId;
	public int			productId;
	public int			flags;
	public int			fontSizeCommand;
	public int			fontSizeQuestion;
	public int			fontSizeAnswer;

	/**
	 * A fresh random guid; create overwrites it and load replaces it from the row.
	 */
	public CoursesDao() {
		guid				= UUID.randomUUID().toString();
	}

	/**
	 * Gives "" for a language with no stored description.
	 */
	public String description(int lang) {
		return descriptions.get(lang, "");
	}

	/**
	 * Language -1, the same value the lang fields start with, is skipped entirely. Otherwise the
	 * text is cached, then written with INSERT OR REPLACE. Without a row id it throws
	 * IllegalArgumentException.
	 */
	public void description(int lang, String s) {
		if (lang != -1) {
			descriptions.put(lang, s);
			if (_id > 0) {
				SQLiteParams q = SQLite.getInstance().prepare("INSERT OR REPLACE INTO CourseDescriptions (CourseId, Lang, Value) VALUES (?, ?, ?)");
				q.addParam(_id);
				q.addParam(lang);
				q.addParam(s);
				q.insert();
			} else {
				throw new IllegalArgumentException();
			}
		}
	}

	public boolean isGlossary() {
		return false;
	}

	public boolean isVocabulary() {
		return type == CourseType.VOCABULARY;
	}

	/**
	 * Bit test on flags; any other bits set alongside it do not matter.
	 */
	public boolean isPrivate() {
		return (flags & FLAGS_PRIVATE) > 0;
	}

	public boolean isEditable() {
		return (flags & FLAGS_EDITABLE) > 0;
	}

	/**
	 * Reads only Id, Guid and Title for every row, with no ORDER BY, so row order is up to SQLite;
	 * a null cursor yields an empty list.
	 */
	public List<CourseBasicEntity> getAllCoursesWithBasicInfo() {
		List<CourseBasicEntity> courses = new ArrayList<CourseBasicEntity>();
		Cursor c = SQLite.getInstance().getDb().query(
				"Courses",
				new String[]{"Id", "Guid", "Title"},
				null, null, null, null, null);
		if(c != null) {
			while(c.moveToNext()) {
				CourseBasicEntity cbe = new CourseBasicEntity(
						c.getLong(c.getColumnIndex("Id")),
						c.getString(c.getColumnIndex("Guid")),
						c.getString(c.getColumnIndex("Title")));
				courses.add(cbe);
			}
			c.close();
		}
		return courses;
	}

	/**
	 * Selects rows whose Flags has the editable bit and marks each result both available and
	 * private.
	 */
	public List<CourseBasicEntity> getPrivateCoursesWithBasicInfo() {
		List<CourseBasicEntity> courses = new ArrayList<CourseBasicEntity>();
		Cursor c = SQLite.getInstance().getDb().query(
				"Courses",
				new String[]{"Id", "Guid", "Title"},
				"(Flags & ?) <> 0", new String[] {"" + FLAGS_EDITABLE}, null, null, null);
		if(c != null) {
			while(c.moveToNext()) {
				CourseBasicEntity cbe = new CourseBasicEntity(
						c.getLong(c.getColumnIndex("Id")),
						c.getString(c.getColumnIndex("Guid")),
						c.getString(c.getColumnIndex("Title")));
				cbe.setAvailable(true);
				cbe.setPrivate(true);
				courses.add(cbe);
			}
			c.close();
		}
		return courses;
	}

	/**
	 * Maps every column of every Courses row through cursorToCourseEntity; gives an empty list
	 * when the cursor is null.
	 */
	public List<CourseEntity> getAllCourses() {
		List<CourseEntity> courses = new ArrayList<CourseEntity>();
		Cursor c = SQLite.getInstance().getDb().query(
				"Courses",
				null, null, null, null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				CourseEntity course = cursorToCourseEntity(c);
				courses.add(course);
			}
		}
		return courses;
	}

	/**
	 * Columns are found by name, so their order in the table does not matter. RepetitionsLimit
	 * becomes true for any positive value, and the OptRec blob is handed to OptimizationRecord.
	 */
	private CourseEntity cursorToCourseEntity(Cursor c) {
		CourseEntity ce = new CourseEntity();
		ce.created = c.getLong(c.getColumnIndex("Created"));
		ce.id = c.getLong(c.getColumnIndex("Id"));
		ce.guid = c.getString(c.getColumnIndex("Guid"));
		ce.title = c.getString(c.getColumnIndex("Title"));
		ce.langSource = c.getInt(c.getColumnIndex("LangSource"));
		ce.langTaught = c.getInt(c.getColumnIndex("LangTaught"));
		ce.langTranslations = c.getInt(c.getColumnIndex("LangTranslations"));
		ce.type = c.getInt(c.getColumnIndex("Type"));
		ce.path = c.getString(c.getColumnIndex("Path"));
		ce.author = c.getString(c.getColumnIndex("Author"));
		ce.rightsOwner = c.getString(c.getColumnIndex("RightsOwner"));
		ce.translators = c.getString(c.getColumnIndex("Translators"));
		ce.boxLink = c.getString(c.getColumnIndex("BoxLink"));
		ce.created = c.getLong(c.getColumnIndex("Created"));
		ce.modified = c.getLong(c.getColumnIndex("Modified"));
		ce.defItemsPerDay = c.getInt(c.getColumnIndex("DefItemsPerDay"));
		ce.defTemplateId = c.getInt(c.getColumnIndex("DefTemplateId"));
		ce.subscribed = c.getLong(c.getColumnIndex("Subscribed"));
		ce.itemsPerDay = c.getShort(c.getColumnIndex("ItemsPerDay"));
		ce.today = c.getInt(c.getColumnIndex("Today"));
		ce.todayDone = c.getShort(c.getColumnIndex("TodayDone"));
		ce.lastPageNum = c.getInt(c.getColumnIndex("LastPageNum"));
		ce.requestedFI = c.getFloat(c.getColumnIndex("RequestedFI"));
		ce.optRecord = new OptimizationRecord(c.getBlob(c.getColumnIndex("OptRec")));
		ce.totalPages = c.getInt(c.getColumnIndex("TotalPages"));
		ce.inactivePages = c.getInt(c.getColumnIndex("InactivePages"));
		ce.exercisePages = c.getInt(c.getColumnIndex("ExercisePages"));
		ce.pagesDone = c.getInt(c.getColumnIndex("PagesDone"));
		ce.lastSynchro = c.getLong(c.getColumnIndex("LastSynchro"));
		ce.lastFreeDaysUpdate = c.getLong(c.getColumnIndex("LastFreeDaysUpdate"));
		ce.lastServerUpdate = c.getLong(c.getColumnIndex("LastServerUpdate"));
		ce.flags = c.getShort(c.getColumnIndex("Flags"));
		ce.menuOrder = c.getShort(c.getColumnIndex("MenuOrder"));
		ce.fontSize = c.getShort(c.getColumnIndex("FontSize"));
		ce.fontSizeQuestion = c.getShort(c.getColumnIndex("FontSizeQuestion"));
		ce.fontSizeAnswer = c.getShort(c.getColumnIndex("FontSizeAnswer"));
		ce.productId = c.getInt(c.getColumnIndex("ProductId"));
		ce.repetitionsPerDay = c.getInt(c.getColumnIndex("RepetitionsPerDay"));
		ce.repetitionsLimit = c.getInt(c.getColumnIndex("RepetitionsLimit")) > 0;
		return ce;
	}

	/**
	 * Returns 0 when no row is found.
	 */
	public int getCourseId(String guid) {
		// Matches Guid with LIKE and reads only the first row.
		Cursor c = SQLite.getInstance().getDb().query(
				"Courses", new String[]{"Id"},
				"Guid LIKE ?", new String[]{guid}, null, null, null);
		int id = 0;
		if(c != null && c.moveToFirst()) {
			id = c.getInt(c.getColumnIndex("Id"));
		}
		if(c != null) {
			c.close();
		}
		return id;
	}

	/**
	 * The id is passed as a string argument, for example 7 as "7"; gives "" when no row matches.
	 */
	public String getCourseGuid(int id) {
		Cursor c = SQLite.getInstance().getDb().query(
				"Courses", new String[]{"Guid"},
				"Id = ?", new String[]{""+id}, null, null, null);
		String guid = "";
		if(c != null && c.moveToFirst()) {
			guid = c.getString(c.getColumnIndex("Guid"));
		}
		if(c != null) {
			c.close();
		}
		return guid;
	}

	/**
	 * Each call builds a new LearnedCourseSubDao and returns its result unchanged.
	 */
	public List<SynchronizableLearnedCourse> getAllLearnedCourses(String userGuid) {
		return new LearnedCourseSubDao().getAllLearnedCourses(userGuid);
	}

	public SynchronizableLearnedCourse getLearnedCourse(String guid) {
		return new LearnedCourseSubDao().getLearnedCourse(guid);
	}

	/**
	 * Falls back to REGULAR when no row is found.
	 */
	public CourseType getCourseType(String guid) {
		// Converts the first matching row's Type through CourseType.fromInt.
		Cursor c = SQLite.getInstance().getDb().query(
				"Courses", new String[]{"Type"},
				"Guid LIKE ?", new String[]{guid}, null, null, null);
		CourseType type;
		if(c == null || !c.moveToFirst()) {
			type = CourseType.REGULAR;
		} else {
			type = CourseType.fromInt(c.getInt(c.getColumnIndex("Type")));
		}
		return type;
	}

	public String getCourseTitle(String guid) {
		// When no row matches, the literal "Course title" is returned instead of a stored title.
		Cursor c = SQLite.getInstance().getDb().query(
				"Courses", new String[]{"Title"},
				"Guid LIKE ?", new String[]{guid}, null, null, null);
		String title;
		if(c == null || !c.moveToFirst()) {
			title = "Course title";
		} else {
			title = c.getString(c.getColumnIndex("Title"));
		}
		return title;
	}

	/**
	 * Only Id, Author and Guid are filled from the first match; gives null when no row matches.
	 */
	public CourseEntity select(String guid) {
		CourseEntity ce = null;
		Cursor c = SQLite.getInstance().getDb().query(
					"Courses", null, "Guid LIKE ?", new String[]{guid}, null, null, null);
		if (c != null && c.moveToFirst()) {
			ce = new CourseEntity();
			ce.id = c.getInt(c.getColumnIndex("Id"));
			ce.author = c.getString(c.getColumnIndex("Author"));
			ce.guid = c.getString(c.getColumnIndex("Guid"));
		}
		return ce;
	}

	/**
	 * Uses a new random guid, an empty path and product 0.
	 */
	public static CoursesDao create(String title, boolean editable) {
		return create(UUID.randomUUID().toString(), title, "", 0, editable);
	}

	/**
	 * Inserts only Guid, Title, ProductId, Path, Flags and Subscribed, with Subscribed set to the
	 * current time. Other fields keep their constructor defaults and reach the table only through
	 * a later save. The row id comes from the value insert returns.
	 */
	public static CoursesDao create(String guid, String title, String path, int prodId, boolean editable) throws IllegalArgumentException {
		CoursesDao c = new CoursesDao();
		c.guid				= guid;
		c.title				= title;
		c.productId			= prodId;
		c.path				= path;
		c.flags				= editable ? FLAGS_EDITABLE : 0;
		SQLiteParams q = SQLite.getInstance().prepare("INSERT INTO Courses (Guid, Title, ProductId, Path, Flags, Subscribed) VALUES (?, ?, ?, ?, ?, ?)");
		q.addParam(c.guid);
		q.addParam(c.title);
		q.addParam(c.productId);
		q.addParam(c.path);
		q.addParam(c.flags);
		q.addParam(new Date());
		c._id = q.insert();
		return c; 
	}

	/**
	 * Returns false and leaves every field as it was when no row has this id. Values are read by
	 * position, so indexes 0 to 20 must follow the SELECT list; for example, index 18 (FontSize)
	 * fills fontSizeCommand. Created and Modified are read as long values into Date.
	 */
	public boolean load(int id) {
		SQLite db = SQLite.getInstance();
		
		Cursor r = null;
		try {
			SQLiteParams q = db.prepareForReader(
					"SELECT " +
					"Guid, Version, Title, " +
					"LangSource, LangTaught, LangTranslations, " +
					"Type, Path, Flags, " +
					"Created, Modified, " +
					"Author, RightsOwner, Translators, BoxLink, " +
					"DefItemsPerDay, DefTemplateId, ProductId, " +
					"FontSize, FontSizeQuestion, FontSizeAnswer " +
					"FROM Courses " +
					"WHERE Id = ?");
			q.addParam(id);
			r = q.executeReader();
			if (r.moveToNext()) {
				_id				= id;
				guid			= r.getString(0);
				version			= r.getInt(1);
				title			= r.getString(2);
				langSource		= r.getInt(3);
				langTaught		= r.getInt(4);
				langTranslations = r.getInt(5);
				type 			= CourseType.fromInt(r.getInt(6));
				path			= r.getString(7);
				flags			= r.getShort(8);
				created 		= new Date(r.getLong(9));
				modified 		= new Date(r.getLong(10));
				author			= r.getString(11);
				rightsOwner		= r.getString(12);
				translators		= r.getString(13);
				boxLink			= r.getString(14);
				defItemsPerDay 	= r.getInt(15);
				defTemplateId	= r.getInt(16);
				productId 		= r.getInt(17);
				fontSizeCommand		= r.getInt(18); 
				fontSizeQuestion= r.getInt(19);
				fontSizeAnswer 	= r.getInt(20);

				// The first cursor is closed before r is reused, so the finally block only has to
				// close the descriptions cursor.
				r.close();
				
				// Load descriptions...
				descriptions.clear();
				q = db.prepareForReader("SELECT Lang, Value FROM CourseDescriptions WHERE CourseId = ?");
				q.addParam(id);
				r = q.executeReader();
				while (r.moveToNext()) {
					descriptions.put(r.getInt(0), r.getString(1));
				}
				r.close();
				return true;
			}
		} finally {
			if (r != null) {
				r.close();
			}
		}
		return false;
	}

	/**
	 * Parameters are bound in the same order as the SET list, with _id last for the WHERE.
	 * FontSize is written from fontSizeCommand. Flags is not among the columns written. Throws
	 * IllegalArgumentException when there is no row id.
	 */
	public void save() {
		if (_id > 0) {
			SQLiteParams q = SQLite.getInstance().prepare(
						"UPDATE Courses SET " +
						"Guid					= ?, " +
						"Version				= ?, " +
						"Title					= ?, " +
						"LangSource				= ?, " +
						"LangTaught				= ?, " +
						"LangTranslations		= ?, " +
						"Type					= ?, " +
						"Path					= ?, " +
						"Created				= ?, " +
						"Modified				= ?, " +
						"Author					= ?, " +
						"RightsOwner			= ?, " +
						"Translators			= ?, " +
						"BoxLink				= ?, " +
						"DefItemsPerDay			= ?, " +
						"DefTemplateId			= ?, " +
						"ProductId				= ?, " +
						"FontSize				= ?, " +
						"FontSizeQuestion		= ?, " +
						"FontSizeAnswer			= ? " +
						"WHERE Id = ?");
			q.addParam(guid);
			q.addParam(version);
			q.addParam(title);
			q.addParam(langSource);
			q.addParam(langTaught);
			q.addParam(langTranslations);
			q.addParam(type);
			q.addParam(path);
			q.addParam(created);
			q.addParam(modified);
			q.addParam(author);
			q.addParam(rightsOwner);
			q.addParam(translators);
			q.addParam(boxLink);
			q.addParam(defItemsPerDay);
			q.addParam(defTemplateId);
			q.addParam(productId);
			q.addParam(fontSizeCommand);
			q.addParam(fontSizeQuestion);
			q.addParam(fontSizeAnswer);
			q.addParam(_id);
			q.execute();
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * The id check runs on the calling thread, so the exception is thrown before any thread
	 * starts. The thread is never joined, so the caller cannot tell when the update has finished.
	 */
	public void saveAsync() {
		if (_id > 0) {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					save();
				}
			});
			thread.start();
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Gives 0 for an empty path; File.length also gives 0 when the file does not exist.
	 */
	public long archiveSize() {
		if(Txt.isEmpty(path)) {
			return 0l;
		}
		File smpak = new File(path);
		return smpak.length();
	}

	/**
	 * Size of the pending update file at the path CourseUpdateInstaller derives from the guid; 0
	 * when that file is absent.
	 */
	public long updateSize() {
		String newPath = CourseUpdateInstaller.getNewSmpakFilePath(guid);
		File smpak = new File(newPath);
		return smpak.length();
	}

	/**
	 * Rows in dependent tables are removed first and the Courses row last, all inside one
	 * transaction. A SQLiteException rolls everything back and is rethrown to the caller. ANALYZE
	 * runs after commit to refresh SQLite's statistics.
	 */
	public static void delete(int id) throws SQLiteException {
		SQLite db = SQLite.getInstance();
		try {
			db.beginTransaction();
			SQLiteParams q = db.prepare("DELETE FROM Items WHERE CourseId = ?");
			q.addParam(id);
			q.execute();
			q = db.prepare("DELETE FROM DeletedItems WHERE CourseId = ?");
			q.addParam(id);
			q.execute();
			q = db.prepare("DELETE FROM Exams WHERE CourseId = ?");
			q.addParam(id);
			q.execute();
			q = db.prepare("DELETE FROM CourseDescriptions WHERE CourseId = ?");
			q.addParam(id);
			q.execute();
			q = db.prepare("DELETE FROM LearnStats WHERE CourseId = ?");
			q.addParam(id);
			q.execute();
			q = db.prepare("DELETE FROM FreeDays WHERE CourseId = ?");
			q.addParam(id);
			q.execute();
			q = db.prepare("DELETE FROM FreeWeekDays WHERE CourseId = ?");
			q.addParam(id);
			q.execute();
			q = db.prepare("DELETE FROM Notes WHERE CourseId = ?");
			q.addParam(id);
			q.execute();
			q = db.prepare("DELETE FROM GlossaryPhrases WHERE CourseId = ?");
			q.addParam(id);
			q.execute();
			q = db.prepare("DELETE FROM Courses WHERE Id = ?");
			q.addParam(id);
			q.execute();
			db.commitTransaction();
			db.execute("ANALYZE");
		} catch (SQLiteException ex) {
			db.rollbackTransaction();
			throw ex;
		}
	}

	public boolean isCoursePrivate(String courseId) {
		// Unlike the Guid LIKE lookups above, this one uses exact equality on Guid.
		Cursor c = SQLite.getInstance().getDb().query(
				"Courses",
				new String[]{"Id", "Guid", "Title"},
				"Guid = ? AND (Flags & ?) <> 0",
				new String[]{courseId, "" + FLAGS_EDITABLE}, null, null, null);
		// private (user-made) only when a matching row exists with the editable bit set, whatever
		// other flags it has
		boolean isPrivate = c != null && c.getCount() > 0;
		if (c != null) {
			c.close();
		}
		return isPrivate;
	}
}
