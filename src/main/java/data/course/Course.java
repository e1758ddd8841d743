/*
 * Holds a course's attributes in memory and persists them to the Courses table of the shared
 * SQLite database, with per-language descriptions in CourseDescriptions. create inserts a row and
 * assigns the id. load fills an object from an existing row. save, saveAsync and the description
 * setter write back and need a positive id. delete removes a course and its rows in dependent
 * tables inside one transaction.
 */
package data.course;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.SparseArray;

import data.Txt;
import data.database.SQLite;
import data.database.SQLiteParams;

import java.io.File;
import java.util.Date;
import java.util.UUID;

import learn.course.MemoCourse;

import pl.elnefen.R;

/**
 * Klasa reprezentująca atrybuty kursu.
 */
final public class Course {
	
	public String boxLink;
	public String rightsOwner;
	public String translators;
	public String title;
	public String path;
	public String guid;
	public String author;
	public String mediaPath;
	public CourseType type;
	public Date created;
	public Date modified;
	public int defTemplateId;
	public int defItemsPerDay;
	/**
	 * All three language fields are -1 after construction, meaning no language chosen yet.
	 */
	public int langSource;
	public int langTaught;
	public int langTranslations;
	public int productId;
	public int fontSizeCommand;
	public int fontSizeQuestion;
	public int fontSizeAnswer;
	/**
	 * Bit set of the FLAGS_ values, tested with & by isPrivate and isEditable. For example, flags
	 * 6 (2|4) is both editable and private.
	 */
	public int flags;
	
	final public static String PHOTO_PATH = "media/photo.gif";
	final public static String XML_NAME = "course.xml";
	
	public static int FLAGS_DISABLED = 1;
	public static int FLAGS_EDITABLE = 2;
	public static int FLAGS_PRIVATE = 4;
	public static int FLAGS_SYNC_SELECTED = 8;
	
	public int version;
	
	/**
	 * Maps a language code to its description text; filled by load and by the setter.
	 */
	private final SparseArray<String> descriptions = new SparseArray<String>();	

	/**
	 * Stays 0 until create stores the inserted row id or load finds a row; the methods that write
	 * to the database require it to be above 0.
	 */
	private int _id;
	
	public int id() { return _id; }

	
	
	/**
	 * Returns an empty string, not null, for a language without a stored description.
	 */
	public String description(int language) {
		return descriptions.get(language, "");
	}
	
	/**
	 * Language -1 is ignored. Otherwise the map is updated before the id check, so on an object
	 * without an id the value is kept in memory even though IllegalArgumentException is thrown and
	 * nothing is written.
	 */
	public void description(int language, String value) {
		if (language != -1) {
			this.descriptions.put(language, value);
			if (_id > 0) {
				SQLiteParams sql = SQLite.getInstance().prepare("INSERT OR REPLACE INTO CourseDescriptions (CourseId, Lang, Value) VALUES (?, ?, ?)");
				sql.addParam(_id);
				sql.addParam(language);
				sql.addParam(value);
				sql.insert();
			}
			else
				throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Defaults for a new, unsaved course: a fresh random guid, modified equal to created, and
	 * flags and productId at 0. _id is left 0, so this object cannot be saved until create or load
	 * gives it an id.
	 */
	public Course() {
		this.title = Txt.get(R.string.no_name);
		this.author = "";
		this.translators = "";
		this.rightsOwner = "";
		this.mediaPath = "";
		this.boxLink = "";
		this.type = CourseType.REGULAR;
		this.path = "";
		this.guid = UUID.randomUUID().toString();
		this.created = new Date();
		this.langSource = -1;
		this.langTaught = -1;
		this.langTranslations = -1;
		this.modified = this.created;
		this.defItemsPerDay = MemoCourse.DEFAULT_ITEMS_DAILY;
	}
	
	public boolean isGlossary() {
		return false;
	}
	
	public boolean isVocabulary() {
		return type == CourseType.VOCABULARY;
	}
	
	public boolean isPrivate() {
		return (flags & FLAGS_PRIVATE) > 0;
	}
	
	public boolean isEditable() {
		return (flags & FLAGS_EDITABLE) > 0;
	}

	
	/**
	 * Nadaj unikalny guid oraz dodaj wpis do bazy danych.
	 * @param title
	 * @param editable false for built-in course
	 * @return course
	 */
	static public Course create(String title, boolean editable) {
		
	    // Random guid, empty path and product 0; the duplicate-guid check in the other overload
	    // still runs.
	    return create(UUID.randomUUID().toString(), title, "", 0, editable);
	}
		
	static public Course create(String guid, String title, String path, int productId, boolean editable) throws IllegalArgumentException {
		// A positive id from the lookup means a row with this guid already exists, so the
		// duplicate is rejected before anything is inserted.
		if (findCourseIdByGuid(guid) > 0)
		{
			throw new IllegalArgumentException("Already subscribed");
		}
				
		Course course = new Course();
		course.guid = guid;
		course.title = title;
		course.productId = productId;
		course.path = path;
		// Only the editable bit can be set here; the private, disabled and sync bits start
		// cleared.
		course.flags = editable ? FLAGS_EDITABLE : 0;
		
		SQLiteParams sql = SQLite.getInstance().prepare(
    		"INSERT INTO Courses (Guid, Title, ProductId, Path, Flags, Subscribed) VALUES (?, ?, ?, ?, ?, ?)");
		sql.addParam(course.guid);
		sql.addParam(course.title);
		sql.addParam(course.productId);
		sql.addParam(course.path);
		sql.addParam(course.flags);
		// The Subscribed column gets the current time; the object's created and modified are not
		// part of this insert.
		sql.addParam(new Date());
		// The returned id is what save, saveAsync and the description setter later require to be
		// positive.
		course._id = sql.insert();
		
		return course;

		
	}
	
	static public int findCourseIdByGuid(String guid) {
		
		SQLiteParams sql = SQLite.getInstance().prepare("SELECT Id FROM Courses WHERE Guid = ?");
		sql.addParam(guid);
		// create treats only values above 0 from this lookup as an existing course.
		return sql.executeInt();

		
	}

	
	/**
	 * Returns false and leaves every field unchanged when no row has this id. On a hit it reads
	 * columns by position, so each getter index must match the order of the SELECT list, then
	 * rebuilds descriptions from this course's rows.
	 */
	public boolean load(int id) {
		SQLite db = SQLite.getInstance();
		Cursor reader = null;
		try {
			SQLiteParams sql = db.prepareForReader("SELECT Guid, Version, Title, LangSource, LangTaught, LangTranslations, Type, Path, Flags, Created, Modified, Author, RightsOwner, Translators, BoxLink, DefItemsPerDay, DefTemplateId, ProductId, FontSize, FontSizeQuestion, FontSizeAnswer FROM Courses WHERE Id = ?");
			sql.addParam(id);
			reader = sql.executeReader();
			if (reader.moveToNext()) {
				_id = id;
				guid = reader.getString(0);
				version = reader.getInt(1);
				title = reader.getString(2);
				langSource = reader.getInt(3);
				langTaught = reader.getInt(4);
				langTranslations = reader.getInt(5);
				type = CourseType.fromInt(reader.getInt(6));
				path = reader.getString(7);
				// Read as a short, so only the low 16 bits of the stored flags survive.
				flags = reader.getShort(8);
				// Created and Modified are read as milliseconds since the epoch, the unit that new
				// Date(long) expects.
				created = new Date(reader.getLong(9));
				modified = new Date(reader.getLong(10));
				author = reader.getString(11);
				rightsOwner = reader.getString(12);
				translators = reader.getString(13);
				boxLink = reader.getString(14);
				defItemsPerDay = reader.getInt(15);
				defTemplateId = reader.getInt(16);
				productId = reader.getInt(17);
				fontSizeCommand = reader.getInt(18);
				fontSizeQuestion = reader.getInt(19);
				fontSizeAnswer = reader.getInt(20);
				// The first cursor is closed before the variable is reused for the descriptions
				// query; otherwise finally would only ever see the second cursor.
				reader.close();
				
				descriptions.clear();
				sql = db.prepareForReader("SELECT Lang, Value FROM CourseDescriptions WHERE CourseId = ?");
				sql.addParam(id);
				reader = sql.executeReader();
				while (reader.moveToNext()) {
					descriptions.put(reader.getInt(0), reader.getString(1));
				}
				reader.close();
				// Cleared so that finally does not close this cursor a second time.
				reader = null;
				
				
				return true;
			}
		}
		finally {
			if (reader != null)
				reader.close();
		}
		return false;
	}
	
	public void save() {
		if (_id <= 0) 
			throw new IllegalArgumentException();
		
		// Parameters are positional: the addParam calls below must follow the SET list, with _id
		// last for WHERE. Flags is not among the updated columns, so it is only written by create.
		SQLiteParams sql = SQLite.getInstance().prepare(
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
		sql.addParam(guid);
		sql.addParam(version);
		sql.addParam(title);
		sql.addParam(langSource);
		sql.addParam(langTaught);
		sql.addParam(langTranslations);
		sql.addParam(type);
		sql.addParam(path);
		sql.addParam(created);
		sql.addParam(modified);
		sql.addParam(author);
		sql.addParam(rightsOwner);
		sql.addParam(translators);
		sql.addParam(boxLink);
		sql.addParam(defItemsPerDay);
		sql.addParam(defTemplateId);
		sql.addParam(productId);
		sql.addParam(fontSizeCommand);
		sql.addParam(fontSizeQuestion);
		sql.addParam(fontSizeAnswer);
		sql.addParam(_id);
		sql.execute();
	}
	
	/**
	 * The id check runs on the caller's thread, so a missing id throws here. save runs later on a
	 * new thread, and any failure there never reaches the caller.
	 */
	public void saveAsync() {
		if (_id <= 0) 
			throw new IllegalArgumentException();
		
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				Course.this.save();
			}
		});
		th.start();
	}
	
	/**
	 * Size in bytes of the archive file, 0 for an empty path; File.length also returns 0 when the
	 * file does not exist.
	 */
	public long archiveSize() {
		if (Txt.isEmpty(path))
			return 0;
		
		File f = new File(path);
		return f.length();
	}
	
	/**
	 * Same measure for the update file whose path CourseUpdateInstaller derives from the guid;
	 * there is no empty check, so a missing file gives 0.
	 */
	public long updateSize() {
		String updatePath = CourseUpdateInstaller.getNewSmpakFilePath(guid);
		File f = new File(updatePath);
		return f.length(); 
		
	}
	
	/**
	 * Deletes the dependent rows table by table and then the Courses row, all in one transaction.
	 * On SQLiteException it rolls back and rethrows, so the listed tables are not left half
	 * cleared. ANALYZE runs only after a successful commit.
	 */
	public static void delete(int id) throws SQLiteException {
		
		SQLite db = SQLite.getInstance();
		try {
			db.beginTransaction();
			SQLiteParams sql;
			sql = db.prepare("DELETE FROM Items WHERE CourseId = ?");
			sql.addParam(id);
			sql.execute();

			sql = db.prepare("DELETE FROM DeletedItems WHERE CourseId = ?");
			sql.addParam(id);
			sql.execute();

			sql = db.prepare("DELETE FROM Exams WHERE CourseId = ?");
			sql.addParam(id);
			sql.execute();
			
			sql = db.prepare("DELETE FROM CourseDescriptions WHERE CourseId = ?");
			sql.addParam(id);
			sql.execute();
			
			sql = db.prepare("DELETE FROM LearnStats WHERE CourseId = ?");
			sql.addParam(id);
			sql.execute();
			
			sql = db.prepare("DELETE FROM FreeDays WHERE CourseId = ?");
			sql.addParam(id);
			sql.execute();
			
			sql = db.prepare("DELETE FROM FreeWeekDays WHERE CourseId = ?");
			sql.addParam(id);
			sql.execute();
			
			sql = db.prepare("DELETE FROM Notes WHERE CourseId = ?");
			sql.addParam(id);
			sql.execute();

			sql = db.prepare("DELETE FROM GlossaryPhrases WHERE CourseId = ?");
			sql.addParam(id);
			sql.execute();

			sql = db.prepare("DELETE FROM Courses WHERE Id = ?");
			sql.addParam(id);
			sql.execute();
			
			
			db.commitTransaction();
			db.execute("ANALYZE");

		} catch (SQLiteException ex) {
			db.rollbackTransaction();
			throw ex; // rethrow
		}
	}

	
}
