/*
 * Represents one subscribed course stored in the SQLite Courses table, together with its
 * per-course learning queues and its queries over the Items table. load reads a course row, and
 * the StoreCourses prefix and name when they exist, into fields. save, saveAsync and commitSave
 * write the changeable fields back to that row. prepareLearning rebuilds the day's inherited
 * queues of final drills, due repetitions and new items from item status, type and QueueOrder. The
 * remaining methods navigate items in QueueOrder, walk the parent tree, and compute statistics,
 * always filtered by the course id, which must be loaded before any write.
 */
package learn.course;

import activity.calendar.RepetitionManager;

import android.database.Cursor;

import data.MyApp;
import data.Player;
import data.StopWatch;
import data.StringBuilderEx;
import data.Txt;
import data.course.Course;
import data.course.CourseType;
import data.course.Media;
import data.course.items.ItemType;
import data.database.SQLite;
import data.database.SQLiteParams;
import data.io.Path;
import data.io.storage.Storage2;

import java.io.File;
import java.util.Date;
import java.util.UUID;

import learn.DateInDays;
import learn.RepsTable;
import learn.items.ItemStatus;
import learn.items.MemoItem;

public class MemoCourse extends StageLists implements Comparable<MemoCourse> {

	/**
	 * Defaults applied by init; they are not final, so changing them affects every course
	 * initialised afterwards.
	 */
	public static int DEFAULT_ITEMS_DAILY = 30;
	public static int DEFAULT_FI = 10;

	public int id() {
		return _id;
	}

	public String title() {
		return _title;
	}

	public void title(String value) {
		_title = value;
	}

	public String prefix() {
		return _prefix;
	}

	public String path() {
		return _path;
	}

	public String guid() {
		return _guid;
	}
	
	public boolean isGfxPresent() {
		return _gfxPresent;
	}

	public Date subscribeDate() {
		return _subscribeDate;
	}

	public SMEngine engine() {
		return _engine;
	}

	public int version() {
		return _version;
	}

	public CourseType type() {
		return _type;
	}

	public int langSource() {
		return _langSource;
	}

	public int langTaught() {
		return _langTaught;
	}

	public int productId() {
		return _productId;
	}

	public int fullStoreCourseId() {
		return _fullId;
	}

	public int countPages() {
		return countPages(false);
	}

	/**
	 * Caches the item count in a field, where zero means not yet counted, so a course with no
	 * items queries again on each call; pass refresh to recount after items change.
	 */
	public int countPages(boolean refresh) {
		if (_countPages <= 0 || refresh) {
			SQLiteParams sql = SQLite.getInstance().prepare("SELECT COUNT(*) FROM Items WHERE CourseId = ?");
			sql.addParam(_id);
			_countPages = sql.executeInt();
		}
		return _countPages;
	}

	public boolean exists() {
		File file = new File(_path);
		return file.exists();
	}

	/**
	 * Returns 0 for an empty path, and File.length also gives 0 when the file is missing, so 0
	 * does not tell the two cases apart.
	 */
	public long archiveSize() {
		if (Txt.isEmpty(_path))
			return 0;
		File file = new File(_path);
		return file.length();
	}

	public String iconPath() {
		return Media.getIconPath(_guid);
	}
	
	public boolean pendingSave() {
		return pendingSave;
	}

	/**
	 * Holds the optimization record that save serialises into the OptRec blob; load replaces it
	 * only when the stored blob is not null.
	 */
	private final SMEngine _engine = new SMEngine();
	private String _guid;
	private String _title;
	private String _prefix;
	/**
	 * Starts empty rather than null so that archiveSize works before load.
	 */
	private String _path = "";
	private int _productId;
	private int _fullId;
	private int _version;
	private int _flags;
	private CourseType _type;
	private int _langSource;
	private int _langTaught;
	private int _countPages;
	private boolean _gfxPresent;
	private Date _subscribeDate;

	public int menuOrder;
	public Date updateDate;
	public Date syncDate;
	public Date freeDaysUpdateDate;

	/**
	 * Single-entry cache of the last item built by getMemoItem; database writes do not clear it,
	 * so call resetMemoItemCache after changing an item row.
	 */
	private MemoItem lastMemoItem;

	public float requestedFI;
	/**
	 * Set by saveLater and by prepareLearning when the day counters move, and cleared only by
	 * save; commitSave acts on it.
	 */
	private boolean pendingSave;

	public MemoCourse(String guid, String title) {
		_guid = guid;
		_title = title;
		_prefix = "";
		_fullId = 0;
		init();
	}

	/**
	 * Gets a random GUID and an empty title but no database id, so save and reset throw until load
	 * has set an id above zero.
	 */
	public MemoCourse() {
		this(UUID.randomUUID().toString(), "");
	}

	/**
	 * Resets the scheduling state to defaults: the daily item count and requested FI from the
	 * static defaults, a fresh optimization record, zeroed day counters and the epoch-zero dates.
	 * It keeps the id, GUID, title, path and flags.
	 */
	private void init() {
		_subscribeDate = new Date();
		_version = 0;
		newItemsDaily = DEFAULT_ITEMS_DAILY;
		requestedFI = DEFAULT_FI;
		_type = CourseType.REGULAR;
		_engine.CreateNewOptRec();
		lastPageNum = 0;
		todayItemsDone = 0;
		updateDate = DateInDays.ZERO_DATE;
		freeDaysUpdateDate = DateInDays.ZERO_DATE;
		syncDate = DateInDays.ZERO_DATE;
		menuOrder = 0;
		pendingSave = false;
	}
	
	/**
	 * Loads the row, overwrites its scheduling fields with init defaults and writes them back, so
	 * the stored course keeps its identity but starts over.
	 */
	public static void initialize(int id) {
		MemoCourse mc = new MemoCourse();
		mc.load(id);
		mc.init();
		mc.save();
	}

	public void resetOptRec() {
		_engine.CreateNewOptRec();
		save();
	}

	/**
	 * Returns every item of the course to UNTOUCHED and deletes its free days, free week days and
	 * learning statistics inside one transaction. It then resets the in-memory fields and the
	 * optimization record and refills today's queues. Any exception is logged and not rethrown.
	 */
	public void reset() {
		if (_id <= 0)
			throw new IllegalArgumentException();

		SQLite db = SQLite.getInstance();
		try {
			StopWatch t = new StopWatch("reset", false);

			// transaction
			db.beginTransaction();

			// reset items
			SQLiteParams sql = db
					.prepare("UPDATE Items SET "
							+ "Status						= ?, "
							+ "LastRepetition		        = ?, "
							+ "NextRepetition		        = ?, "
							+ "AFactor				        = ?, "
							+ "EstimatedFI			        = ?, "
							+ "ExpectedFI			        = ?, "
							+ "FirstGrade			        = ?, "
							+ "Flags					    = ?, "
							+ "Grades						= ?, "
							+ "Lapses						= ?, "
							+ "NewInterval			        = ?, "
							+ "NormalizedGrade		        = ?, "
							+ "Repetitions			        = ?, "
							+ "RepetitionsCategory	        = ?, "
							+ "UFactor				        = ?, "
							+ "UsedInterval			        = ?, "
							+ "OrigNewInterval		        = ? "
							+ "WHERE CourseId = ?");
			// Values are bound by position and must follow the column order of the SET list above;
			// the trailing course id fills the WHERE clause.
			sql.addParam(ItemStatus.UNTOUCHED);
			sql.addParam(0); // last repetition
			sql.addParam(0); // next repetition
			sql.addParam(3);
			sql.addParam(0);
			sql.addParam(0);
			sql.addParam(6); // first grade
			sql.addParam(0); // flags
			sql.addParam(0); // grades
			sql.addParam(0); // lapses
			sql.addParam(0); // interval
			sql.addParam(0);
			sql.addParam(0); // repetitions
			sql.addParam(0); // repetitions category
			sql.addParam(0);
			sql.addParam(0); // interval
			sql.addParam(0); // interval
			sql.addParam(_id);
			sql.execute();
			t.stop(1);

			sql = db.prepare("DELETE FROM FreeDays WHERE CourseId = ?");
			sql.addParam(_id);
			sql.execute();

			sql = db.prepare("DELETE FROM FreeWeekDays WHERE CourseId = ?");
			sql.addParam(_id);
			sql.execute();

			sql = db.prepare("DELETE FROM LearnStats WHERE CourseId = ?");
			sql.addParam(_id);
			sql.execute();

			// Zeroing the sync and free-days dates in the row matches the ZERO_DATE values that
			// init sets in memory.
			sql = db.prepare("UPDATE Courses SET LastSynchro=0, LastFreeDaysUpdate=0 WHERE Id = ?");
			sql.addParam(_id);
			sql.execute();
			t.stop(2);

			// reset course values
			init();
			// resetOptRec also calls save, so the init values reach the Courses row inside the
			// same transaction.
			resetOptRec();

			t.stop(3);

			// end transaction
			db.commitTransaction();

			t.stop(4);
			// Refreshes SQLite's query planner statistics after the mass update, outside the
			// transaction.
			db.execute("ANALYZE");
			t.stop(5);
			// Rebuilds the queues for the day that the course list reports as used today.
			prepareLearning(MyApp.courses().getUsedToday(), false);
		} catch (Exception ex) {
			db.rollbackTransaction();
			Txt.logException(ex);
		}
	}
	
	/**
	 * When the stored archive path no longer exists, tries the default storage location derived
	 * from the GUID and stores that path in the row if a file is there; otherwise the path is left
	 * unchanged.
	 */
	public void checkFileExists() {
		if (!Path.exists(_path)) {
			String fileName = Storage2.getSmpakFilePath(_guid);
			if (Path.exists(fileName)) {
				_path = fileName;
				SQLiteParams sql = SQLite.getInstance().prepare("UPDATE Courses SET Path = ? WHERE Id = ?");
				sql.addParam(_path);
				sql.addParam(_id);
				sql.execute();
			}
		}
	}

	/**
	 * Leaves every field untouched when no row has the given id, so callers cannot tell a failed
	 * load from an earlier state. Dates are rebuilt from stored millisecond values, and a
	 * non-empty store name replaces the course's own title.
	 */
	public void load(int id) {
		SQLiteParams sql = SQLite
				.getInstance()
				.prepareForReader(
						"SELECT C.Guid, C.Version, C.Title, C.ItemsPerDay, C.Path, C.TodayDone, C.LastPageNum, C.Subscribed, C.RequestedFI, C.Today, C.OptRec, C.LastServerUpdate, C.Type, C.Flags, C.LangSource, C.LangTaught, C.LastSynchro, C.LastFreeDaysUpdate, C.MenuOrder, C.ProductId, S.FullId, S.Prefix, S.Name FROM Courses C LEFT JOIN StoreCourses S ON S.Guid = C.Guid WHERE C.Id = ?");
		sql.addParam(id);
		Cursor reader = sql.executeReader();
		if (reader.moveToNext()) {
			_id = id;
			_guid = reader.getString(0);
			_version = reader.getInt(1);
			_title = reader.getString(2);
			newItemsDaily = reader.getShort(3);
			_path = reader.getString(4);
			todayItemsDone = reader.getShort(5);
			lastPageNum = reader.getInt(6);
			_subscribeDate = new Date(reader.getLong(7));
			requestedFI = reader.getFloat(8);
			today = reader.getInt(9);
			byte[] buff = reader.getBlob(10);
			if (buff != null) {
				// A null blob keeps the engine's current record, which for a new object is the one
				// created by init.
				_engine.setOptRec(new OptimizationRecord(buff));
			}
			updateDate = new Date(reader.getLong(11));
			_type = CourseType.fromInt(reader.getShort(12));
			_flags = reader.getShort(13);
			_langSource = reader.getInt(14);
			_langTaught = reader.getInt(15);
			syncDate = new Date(reader.getLong(16));
			freeDaysUpdateDate = new Date(reader.getLong(17));
			menuOrder = reader.getShort(18);
			_productId = reader.getInt(19);
			if (!reader.isNull(20))
				_fullId = reader.getInt(20);
			if (!reader.isNull(21))
				_prefix = reader.getString(21);
			if (!reader.isNull(22)) {
				String val = reader.getString(22);
				if (!Txt.isEmpty(val))
					_title = val;
			}
		}
		reader.close();
	}
	
	/**
	 * Marks the course dirty without writing; commitSave performs the write later if the flag is
	 * still set.
	 */
	public void saveLater() {
		pendingSave = true;
	}
	
	public void commitSave() {
		if (pendingSave)
			save();
	}

	/**
	 * Runs save on a new thread and returns at once, so exceptions from the write are not seen by
	 * the caller; the id check runs first on the calling thread.
	 */
	public void saveAsync() {
		if (_id <= 0)
			throw new IllegalArgumentException();

		Thread th = new Thread(new Runnable() {
			public void run() {
				MemoCourse.this.save();
			}
		});
		th.start();
	}

	/**
	 * Writes only the changeable fields; GUID, title, path, type and languages are not updated
	 * here. The order of addParam calls must match the placeholders in the statement.
	 */
	public void save() {
		if (_id <= 0)
			throw new IllegalArgumentException();

		SQLiteParams sql = SQLite
				.getInstance()
				.prepare(
						"UPDATE Courses SET "
								+ "ProductId              = ?, "
								+ "ItemsPerDay			= ?, "
								+ "TodayDone				= ?, "
								+ "LastPageNum			= ?, "
								+ "RequestedFI			= ?, "
								+ "Today					= ?, "
								+ "OptRec					= ?, "
								+ "LastServerUpdate		= ?, "
								+ "Flags					= ?, "
								+ "LastSynchro            = ?, "
								+ "LastFreeDaysUpdate     = ?, "
								+ "MenuOrder              = ? "
								+ "WHERE Id = ?");

		sql.addParam(_productId);
		sql.addParam(newItemsDaily);
		sql.addParam(todayItemsDone);
		sql.addParam(lastPageNum);
		sql.addParam(requestedFI);
		sql.addParam(today);
		sql.addParam(_engine.getOptRec().getBytes());
		sql.addParam(updateDate);
		sql.addParam(_flags);
		sql.addParam(syncDate);
		sql.addParam(freeDaysUpdateDate);
		sql.addParam(menuOrder);

		sql.addParam(_id);

		sql.execute();
		pendingSave = false;
		Player.beepDebug();
	}

	/**
	 * Rebuilds the inherited queues for day now: final drills, repetitions due by today up to the
	 * planned count, then new items up to the daily quota. The day counters roll over when now is
	 * later than the stored day; resetCounters forces the rollover.
	 */
	public void prepareLearning(int now, boolean resetCounters) {
		int oldTodayItemsDone = todayItemsDone;
		int oldToday = today;

		try {
			SQLite db = SQLite.getInstance();
			StopWatch t = new StopWatch("prepare", false);
			Txt.log("prepare", _title);

			// Example: stored day 100 with 12 items done and now 101 sets the done count to 0 and
			// today to 101; with now 100 the count stays 12.
			if (now > today || resetCounters) {
				todayItemsDone = 0;
				today = now;
			}
			// When the clock is behind the stored day, today follows it back, so an earlier day
			// can be prepared.
			if (today > now) // allow to gotodays
				today = now;

			// The queues are cleared before the disabled check, so a disabled course ends with
			// empty queues; the finally block still runs on that early return.
			clearAll();

			// disabled course
			if (isDisabled())
				return;

			// Final drills left from an earlier day are turned into MEMORIZED before the drill
			// queue is read, so only drills from today onward stay in it.
			if (MyApp.prefs().getBool("cut-old-drills", true)) {
				// old final drills
				SQLiteParams sql = db.prepare(
						"UPDATE Items INDEXED BY i3 SET Status = ? WHERE CourseId = ? AND Status = ? AND LastRepetition < ?");
				sql.addParam(ItemStatus.MEMORIZED);
				sql.addParam(_id);
				sql.addParam(ItemStatus.FINAL_DRILL);
				sql.addParam(today);
				sql.execute();
			}

			t.stop(1);
			// final drills
			SQLiteParams sql = db
					.prepareForReader("SELECT PageNum FROM Items INDEXED BY i3 WHERE CourseId = ? AND NOT Disabled AND Status = ?");
			sql.addParam(_id);
			sql.addParam(ItemStatus.FINAL_DRILL);
			Cursor reader = sql.executeReader();
			while (reader.moveToNext())
				drillsAdd(reader.getInt(0));
			reader.close();

			t.stop(2);

			// repetitions check how many is for today
			int tempRep = 0;
			// The repetition limit is the count planned for this course and day in the
			// RepetitionManager map; with no entry it stays 0, and LIMIT 0 returns no rows, so no
			// repetitions are queued.
			RepetitionManager rep = new RepetitionManager();
			if(rep.getRepetitionsPerCourse().get(_id) != null) {
				rep = new RepetitionManager();
				tempRep = rep.getRepetitionsPerCourse().get(_id).get(today) == null ? 0 :rep.getRepetitionsPerCourse().get(_id).get(today) ;
			}
			int actualLimit = tempRep;

			// repetitions preload
			sql = db
					.prepareForReader("SELECT PageNum FROM Items INDEXED BY i3 WHERE CourseId = ? AND NOT Disabled AND Status = ? AND Type = ? AND NextRepetition <= ? ORDER BY NewInterval LIMIT ?");
			sql.addParam(_id);
			sql.addParam(ItemStatus.MEMORIZED);
			sql.addParam(ItemType.EXERCISE_REPEATIBLE);
			sql.addParam(today);
			sql.addParam(actualLimit);

			reader = sql.executeReader();
			while (reader.moveToNext())
				repsAdd(reader.getInt(0));
			reader.close();

			t.stop(3);
			// start loading the items as new

			int remaining = newItemsDaily - todayItemsDone;
			int lastOrder = 0;
			// QueueOrder of the last visited page, used as the starting point for new items; it
			// stays 0 when no page has been visited.
			if (lastPageNum > 0) {
				sql = db.prepare("SELECT QueueOrder FROM Items INDEXED BY i6 WHERE CourseId = ? AND PageNum = ?");
				sql.addParam(_id);
				sql.addParam(lastPageNum);
				lastOrder = sql.executeInt();
			}

			t.stop(5);
			// preload new items starting from the last visited page
			int limit = newItemsDaily - todayItemsDone - newCount();
			if (limit > 0) {
				sql = db
						.prepareForReader(
								"SELECT PageNum FROM Items INDEXED BY i5 WHERE CourseId = ? AND NOT Disabled AND Status = ? AND Type IN (?, ?, ?) AND QueueOrder >= ? AND QueueOrder <> 0 ORDER BY QueueOrder LIMIT ?");
				sql.addParam(_id);
				sql.addParam(ItemStatus.UNTOUCHED);
				sql.addParam(ItemType.EXERCISE_REPEATIBLE);
				sql.addParam(ItemType.EXERCISE_ONCE);
				sql.addParam(ItemType.PRESENTATION);
				sql.addParam(lastOrder);
				sql.addParam(limit);

				reader = sql.executeReader();
				while (reader.moveToNext())
					newAdd(reader.getInt(0));
				reader.close();
			}

			t.stop(6);
			// top up preload from the start of the course
			limit = newItemsDaily - todayItemsDone - newCount();
			if (limit > 0) {
				sql = db
						.prepareForReader(
								"SELECT I.PageNum FROM Items I INDEXED BY i5 WHERE CourseId = ? AND NOT Disabled AND Status = ? AND Type IN (?, ?, ?) AND QueueOrder <> 0 ORDER BY QueueOrder LIMIT ?");
				sql.addParam(_id);
				sql.addParam(ItemStatus.UNTOUCHED);
				sql.addParam(ItemType.EXERCISE_REPEATIBLE);
				sql.addParam(ItemType.EXERCISE_ONCE);
				sql.addParam(ItemType.PRESENTATION);
				sql.addParam(limit);
				reader = sql.executeReader();
				while (reader.moveToNext())
					newAdd(reader.getInt(0));
				reader.close();
			}

			t.stop(7);

		} finally {
			// A change in the day or the done count only marks the course dirty; the caller must
			// call commitSave or save to store it.
			if (oldTodayItemsDone != todayItemsDone || oldToday != today)
				pendingSave = true;
		}
	}

	/**
	 * Counts repeatable exercises in MEMORIZED or FINAL_DRILL status whose last repetition is the
	 * given day. The LIMIT applies to the single COUNT row, so a tempRep of 0 yields no row and
	 * the method returns 0.
	 */
	public static int getItemsDone(int _id, int today, int tempRep) {
		SQLite db = SQLite.getInstance();
		int todayDone = 0;
		SQLiteParams sql = db
				.prepareForReader("SELECT Count(*) FROM Items INDEXED BY i3 WHERE CourseId = ? AND NOT Disabled AND (Status = ? OR Status = ?) AND Type = ? AND LastRepetition=? ORDER BY NewInterval LIMIT ?");
		sql.addParam(_id);
		sql.addParam(ItemStatus.MEMORIZED);
		sql.addParam(ItemStatus.FINAL_DRILL);
		sql.addParam(ItemType.EXERCISE_REPEATIBLE);
		sql.addParam(today);
		sql.addParam(tempRep);

		Cursor reader = sql.executeReader();
		while (reader.moveToNext()) {
			todayDone = reader.getInt(0);
		}
		reader.close();
		return todayDone;
	}

	/**
	 * Reads the TodayDone value as last saved in the Courses row, so counter changes not yet saved
	 * are not reflected; returns 0 when no row matches.
	 */
	public static int getNewItemsDone(int _id) {
		SQLite db = SQLite.getInstance();
		int todayDone = 0;
		SQLiteParams sql = db.prepareForReader("SELECT TodayDone FROM Courses WHERE Id = ? ");
		sql.addParam(_id);

		Cursor reader = sql.executeReader();
		while (reader.moveToNext()) {
			todayDone = reader.getInt(0);
		}
		reader.close();
		return todayDone;
	}

	/**
	 * True when any bit of f is set in the course flags; setFlag and clearFlag change only memory
	 * until the next save.
	 */
	public boolean isFlag(int f) {
		return (_flags & f) > 0;
	}

	public void setFlag(int f) {
		_flags |= f;
	}

	public void clearFlag(int f) {
		_flags &= ~f;
	}

	public boolean isEditable() {
		return isFlag(Course.FLAGS_EDITABLE);
	}

	public boolean isSelectedForSynchro() {
		return isFlag(Course.FLAGS_SYNC_SELECTED);
	}

	public boolean isDisabled() {
		return isFlag(Course.FLAGS_DISABLED);
	}

	/**
	 * A repeated request for the same page returns the cached object without a query. A fresh item
	 * is stamped with the course's current day and requested FI, so it uses the values set by the
	 * last prepareLearning.
	 */
	public MemoItem getMemoItem(int pageNum) {
		if (lastMemoItem != null && lastMemoItem.pageNum() == pageNum)
			return lastMemoItem;

		SQLiteParams sql = SQLite
				.getInstance()
				.prepareForReader(
						"SELECT " + "PageNum, " + // 0
								"Type, " + // 1
								"Disabled, " + // 2
								"Status, " + // 3
								"LastRepetition, " + // 4
								"AFactor, " + // 5
								"EstimatedFI, " + // 6
								"ExpectedFI, " + // 7
								"FirstGrade, " + // 8
								"Flags, " + // 9
								"Grades, " + // 10
								"Lapses, " + // 11
								"NewInterval, " + // 12
								"NormalizedGrade, " + // 13
								"Repetitions, " + // 14
								"RepetitionsCategory, " + // 15
								"UFactor, " + // 16
								"UsedInterval, " + // 17
								"QueueOrder, " + // 18
								"ParentNum " + // 19
								"FROM Items INDEXED BY i6 WHERE CourseId = ? AND PageNum = ? ");
		sql.addParam(_id);
		sql.addParam(pageNum);

		Cursor reader = sql.executeReader();
		if (reader.moveToNext()) {
			ItemType type = ItemType.fromInt(reader.getInt(1));
			lastMemoItem = MemoItem.produce(type, _id);
			lastMemoItem.loadFromReader(reader);
			lastMemoItem.today(today);
			lastMemoItem.requestedFI(requestedFI);
			reader.close();
			return lastMemoItem;
		} else {
			reader.close();
			return null;
		}
	}

	/**
	 * Gets the enabled item with the lowest non-zero QueueOrder; items with QueueOrder 0 are
	 * outside the learning sequence.
	 */
	public MemoItem getFirstItem() {
		SQLiteParams sql = SQLite
				.getInstance()
				.prepare(
						"SELECT PageNum FROM Items INDEXED BY i5 WHERE CourseId = ? AND NOT Disabled AND QueueOrder <> 0 ORDER BY QueueOrder LIMIT 1");
		sql.addParam(_id);
		int pageNum = sql.executeInt();
		return getMemoItem(pageNum);
	}

	/**
	 * Self-joins Items to find the enabled item with the smallest QueueOrder above the given
	 * page's. When none is found, the cached item is returned, which is the current page when it
	 * was the last one loaded.
	 */
	public MemoItem getNextItem(int pageNum) {
		SQLiteParams sql = SQLite
				.getInstance()
				.prepare(
						"SELECT I2.PageNum FROM Items I1 INDEXED BY i6, Items I2 INDEXED BY i5 WHERE I1.CourseId = ? AND "
								+ "I2.CourseId = I1.CourseId AND "
								+ "I1.PageNum = ? AND "
								+ "I2.QueueOrder > I1.QueueOrder AND "
								+ "NOT I2.Disabled AND "
								+ "I2.QueueOrder <> 0 "
								+ "ORDER BY I2.QueueOrder LIMIT 1");
		sql.addParam(_id);
		sql.addParam(pageNum);
		int nextPage = sql.executeInt();
		return nextPage > 0 ? getMemoItem(nextPage) : lastMemoItem;
	}

	/**
	 * Mirror of getNextItem: the largest QueueOrder below the given page's, with the same fallback
	 * to the cached item.
	 */
	public MemoItem getPrevItem(int pageNum) {
		SQLiteParams sql = SQLite
				.getInstance()
				.prepare(
						"SELECT I2.PageNum FROM Items I1 INDEXED BY i6, Items I2 INDEXED BY i5 WHERE I1.CourseId = ? AND "
								+ "I2.CourseId = I1.CourseId AND "
								+ "I1.PageNum = ? AND "
								+ "I2.QueueOrder < I1.QueueOrder AND "
								+ "NOT I2.Disabled AND "
								+ "I2.QueueOrder <> 0 "
								+ "ORDER BY I2.QueueOrder DESC LIMIT 1");
		sql.addParam(_id);
		sql.addParam(pageNum);
		int prevPage = sql.executeInt();
		return prevPage > 0 ? getMemoItem(prevPage) : lastMemoItem;
	}

	public void resetMemoItemCache() {
		lastMemoItem = null;
	}

	/**
	 * If every child of parentNum is MEMORIZED or DISMISSED, and also when it has no children,
	 * marks that parent MEMORIZED, but only when its row has the Disabled column set. When a row
	 * changes, it repeats the check for the grandparent. The recursion stops at the first level
	 * where nothing is updated.
	 */
	public void checkParentMemorized(int parentNum) {
		SQLite db = SQLite.getInstance();
		SQLiteParams sql = db.prepareForReader("SELECT Status, ParentNum FROM Items INDEXED BY i2 WHERE CourseId = ?"
				+ " AND ParentNum = ?"
		);
		sql.addParam(_id);
		sql.addParam(parentNum);
		Cursor reader = sql.executeReader();
		while (reader.moveToNext()) {
			ItemStatus stat = ItemStatus.fromInt(reader.getInt(0));
			if (stat != ItemStatus.MEMORIZED && stat != ItemStatus.DISMISSED) {
				reader.close();
				return;
			}
		}
		reader.close();
		sql = db.prepare("UPDATE Items INDEXED BY i6 SET Status = ? WHERE CourseId = ? AND PageNum = ? AND Disabled");
		sql.addParam(ItemStatus.MEMORIZED);
		sql.addParam(_id);
		sql.addParam(parentNum);
		sql.execute();
		if (sql.getChanged() > 0) {
			// made memorized
			sql = db.prepare("SELECT ParentNum FROM Items INDEXED BY i6 WHERE CourseId = ? AND PageNum = ?");
			sql.addParam(_id);
			sql.addParam(parentNum);
			checkParentMemorized(sql.executeInt());
		}
	}

	/**
	 * Returns an open cursor that the caller must close. Columns are page, type, disabled, status,
	 * name, question and child count; the LEFT JOIN gives 0 children for leaf items.
	 */
	public Cursor queryForTableOfContent(int parentNum) {
		SQLiteParams sql = SQLite
				.getInstance()
				.prepareForReader(
						"SELECT I1.PageNum, I1.Type, I1.Disabled, I1.Status, I1.Name, I1.Question, COUNT(I2.PageNum) FROM Items I1 INDEXED BY i2"
								+ " LEFT JOIN Items I2 ON I2.CourseId = I1.CourseId AND I2.ParentNum = I1.PageNum" // children of myself
								+ " WHERE I1.CourseId = ? AND I1.ParentNum = ? GROUP BY I1.PageNum ORDER BY I1.QueueOrder");
		sql.addParam(_id);
		sql.addParam(parentNum);
		return sql.executeReader();
	}
	
	/**
	 * Limits the table of contents to children whose name, command, question or answer contains
	 * the filter; any percent or underscore in the filter acts as a LIKE wildcard.
	 */
	public Cursor queryFilter(int parentNum, String filter) {
		SQLiteParams sql = SQLite
				.getInstance()
				.prepareForReader(
						"SELECT I1.PageNum, I1.Type, I1.Disabled, I1.Status, I1.Name, I1.Question, COUNT(I2.PageNum) FROM Items I1 INDEXED BY i2"
								+ " LEFT JOIN Items I2 ON I2.CourseId = I1.CourseId AND I2.ParentNum = I1.PageNum" // children
								+ " WHERE I1.CourseId = ? AND I1.ParentNum = ?"
								+ " AND (I1.Name LIKE ?"
								+ " OR I1.Command LIKE ?"
								+ " OR I1.Question LIKE ?"
								+ " OR I1.Answer LIKE ?"
								+ " )"
								+ "GROUP BY I1.PageNum ORDER BY I1.QueueOrder");
		sql.addParam(_id);
		sql.addParam(parentNum);
		sql.addParam("%" + filter + "%");
		sql.addParam("%" + filter + "%");
		sql.addParam("%" + filter + "%");
		sql.addParam("%" + filter + "%");
		return sql.executeReader();
	}
	
	/**
	 * Same filter as queryFilter, but over the whole course rather than one parent's children.
	 */
	public Cursor queryFilterSearch(String filter) {
		SQLiteParams sql = SQLite
				.getInstance()
				.prepareForReader(
						"SELECT I1.PageNum, I1.Type, I1.Disabled, I1.Status, I1.Name, I1.Question, COUNT(I2.PageNum) FROM Items I1 INDEXED BY i2"
								+ " LEFT JOIN Items I2 ON I2.CourseId = I1.CourseId AND I2.ParentNum = I1.PageNum" // children
								+ " WHERE I1.CourseId = ?"
								+ " AND (I1.Name LIKE ?"
								+ " OR I1.Command LIKE ?"
								+ " OR I1.Question LIKE ?"
								+ " OR I1.Answer LIKE ?"
								+ " )"
								+ "GROUP BY I1.PageNum ORDER BY I1.QueueOrder");
		sql.addParam(_id);
		sql.addParam("%" + filter + "%");
		sql.addParam("%" + filter + "%");
		sql.addParam("%" + filter + "%");
		sql.addParam("%" + filter + "%");
		return sql.executeReader();
	}
	
	/**
	 * Lists every item of the course in QueueOrder with the same columns as the table of contents.
	 */
	public Cursor queryFilterPager() {
		SQLiteParams sql = SQLite
				.getInstance()
				.prepareForReader(
						"SELECT I1.PageNum, I1.Type, I1.Disabled, I1.Status, I1.Name, I1.Question, COUNT(I2.PageNum) FROM Items I1 INDEXED BY i2"
								+ " LEFT JOIN Items I2 ON I2.CourseId = I1.CourseId AND I2.ParentNum = I1.PageNum" // children
								+ " WHERE I1.CourseId = ? "
								+ "GROUP BY I1.PageNum ORDER BY I1.QueueOrder");
		sql.addParam(_id);
		return sql.executeReader();
	}

	/**
	 * Builds the chain of names from the page up to the root, with the root first and one name per
	 * line. Each level up pushes the lines below one step further in. Example with indent false,
	 * for root A, B and page C: "A\n  B\n    C". A page with no row stops the walk.
	 */
	public String getBreadCrumbs(int pageNum, boolean indent) {
		// Each name gets a "+ " marker so the replaceAll calls can indent every line already built
		// by two or four spaces. The markers are removed at the end.
		SQLite db = SQLite.getInstance();
		StringBuilderEx buf = new StringBuilderEx();
		int page = pageNum;
		while (page > 0) {
			SQLiteParams sql = db
					.prepareForReader(
							"SELECT Name, ParentNum FROM Items INDEXED BY i6 WHERE CourseId = ? AND PageNum = ?"
					);
			sql.addParam(_id);
			sql.addParam(page);
			Cursor reader = sql.executeReader();
			if (reader.moveToNext()) {
				if (buf.length() > 0)
					buf.insert(0, "\n");
				if (indent)
					buf.replaceAll("+ ", "    + ");
				else
					buf.replaceAll("+ ", "  + ");
				buf.insert(0, reader.getString(0));
				buf.insert(0, "+ ");
				page = reader.getInt(1);
			} else
				page = 0;
			reader.close();
		}
		return buf.toString().replaceAll("\\+ ", "");
	}

	/**
	 * The stats methods fill one shared object in steps: averages calls counters, which calls
	 * memorized, so each level adds fields to the same instance.
	 */
	public StatsMemorized getStatsMemorized() {
		StatsMemorized stats = new StatsMemorized();
		return getStatsMemorized(stats);
	}

	private StatsMemorized getStatsMemorized(StatsMemorized stats) {
		SQLite db = SQLite.getInstance();

		// total
		SQLiteParams sql = db
				.prepare("SELECT COUNT(*) FROM Items INDEXED BY i5 WHERE CourseId = ? AND NOT Disabled AND QueueOrder <> 0 AND Type NOT IN (?, ?)");
		sql.addParam(_id);
		sql.addParam(ItemType.EXAM_TEST);
		sql.addParam(ItemType.EXAM_PRESENTATION);
		stats.total = sql.executeInt();

		// finished
		sql = db.prepare(
				"SELECT COUNT(*) FROM Items INDEXED BY i3 WHERE CourseId = ? AND NOT Disabled AND Status IN (?, ?, ?)");
		sql.addParam(_id);
		sql.addParam(ItemStatus.MEMORIZED);
		sql.addParam(ItemStatus.FINAL_DRILL);
		sql.addParam(ItemStatus.DISMISSED);
		stats.memorized = sql.executeInt();

		return stats;
	}

	public StatsCounters getStatsCounters() {
		StatsCounters stats = new StatsCounters();
		return getStatsCounters(stats);
	}

	private StatsCounters getStatsCounters(StatsCounters stats) {
		SQLite db = SQLite.getInstance();

		getStatsMemorized(stats);

		// exercises
		SQLiteParams sql = db
				.prepare("SELECT COUNT(*) FROM Items INDEXED BY i5 WHERE CourseId = ? AND NOT Disabled AND QueueOrder <> 0 AND Type IN (?, ?)");
		sql.addParam(_id);
		sql.addParam(ItemType.EXERCISE_REPEATIBLE);
		sql.addParam(ItemType.EXERCISE_ONCE);
		stats.exercises = sql.executeInt();

		// inactive
		sql = db.prepare("SELECT COUNT(*) FROM Items INDEXED BY i5 WHERE CourseId = ? AND (Disabled OR QueueOrder = 0)");
		sql.addParam(_id);
		stats.inactive = sql.executeInt();

		// repetitions today
		sql = db
				.prepare(
						"SELECT COUNT(*) FROM Items INDEXED BY i3 WHERE CourseId = ? AND NOT Disabled AND Type = ? AND Status = ? AND NextRepetition = ? ");
		sql.addParam(_id);
		sql.addParam(ItemType.EXERCISE_REPEATIBLE);
		sql.addParam(ItemStatus.MEMORIZED);
		sql.addParam(today);
		stats.todayReps = sql.executeInt();

		// outstanding repetitions
		sql = db
				.prepare(
						"SELECT COUNT(*) FROM Items INDEXED BY i3 WHERE CourseId = ? AND NOT Disabled AND Type = ? AND Status = ? AND NextRepetition < ? ");
		sql.addParam(_id);
		sql.addParam(ItemType.EXERCISE_REPEATIBLE);
		sql.addParam(ItemStatus.MEMORIZED);
		sql.addParam(today);
		stats.outstandingReps = sql.executeInt();

		return stats;
	}

	public StatsAverages getStatsAverages() {
		StatsAverages stats = new StatsAverages();
		return getStatsAverages(stats);
	}

	private StatsAverages getStatsAverages(StatsAverages stats) {
		SQLite db = SQLite.getInstance();

		getStatsCounters(stats);

		stats.subscribed = _subscribeDate;
		stats.requestedFI = requestedFI;

		// avg fi
		SQLiteParams sql = db
				.prepareForReader(
						"SELECT AVG(EstimatedFI) FROM Items INDEXED BY i3 WHERE CourseId = ? AND NOT Disabled AND Status IN (?, ?) AND EstimatedFI > 0 AND Type = ?");
		sql.addParam(_id);
		sql.addParam(ItemStatus.MEMORIZED);
		sql.addParam(ItemStatus.FINAL_DRILL);
		sql.addParam(ItemType.EXERCISE_REPEATIBLE);
		Cursor reader = sql.executeReader();
		if (reader.moveToNext() && !reader.isNull(0))
			stats.avgFI = reader.getFloat(0);
		reader.close();

		// avg interval, reps per day
		sql = db
				.prepareForReader(
						"SELECT sum(1.0 / CAST(NewInterval AS REAL)), AVG(NewInterval) FROM Items INDEXED BY i3 WHERE CourseId = ? AND NOT Disabled AND NewInterval > 0 AND Status IN (?, ?) AND Type = ?");
		sql.addParam(_id);
		sql.addParam(ItemStatus.MEMORIZED);
		sql.addParam(ItemStatus.FINAL_DRILL);
		sql.addParam(ItemType.EXERCISE_REPEATIBLE);
		reader = sql.executeReader();
		if (reader.moveToNext() && !reader.isNull(0)) {
			stats.avgRepsPerDay = reader.getFloat(0);
			stats.avgInterval = reader.getFloat(1);
		}
		reader.close();

		return stats;
	}

	/**
	 * Adds this course's counts of scheduled repetitions per day into the table's window; a
	 * disabled course adds nothing. The counts are added to what is already there, so several
	 * courses can share one table.
	 */
	public void queryRepetitions(RepsTable reps) {
		if (!isDisabled()) {
			SQLiteParams sql = SQLite
					.getInstance()
					.prepareForReader(
							"SELECT NextRepetition, COUNT(*) FROM Items INDEXED BY i3 WHERE CourseId = ? AND NOT Disabled AND Type = ? AND Status IN (?, ?) AND NextRepetition >= ? AND NextRepetition <= ? GROUP BY NextRepetition");
			sql.addParam(_id);
			sql.addParam(ItemType.EXERCISE_REPEATIBLE);
			sql.addParam(ItemStatus.MEMORIZED);
			sql.addParam(ItemStatus.FINAL_DRILL);
			sql.addParam(reps.firstDay());
			sql.addParam(reps.lastDay());
			Cursor reader = sql.executeReader();
			while (reader.moveToNext()) {
				// Days are offsets from the first day of the window. Example: first day 100 and a
				// row for day 103 with 5 items adds 5 to days[3].
				int day = reader.getInt(0) - reps.firstDay();
				reps.days[day] += reader.getInt(1);
			}
			reader.close();
		}
	}

	public boolean isSecured() {
		return _productId > 0;
	}

	/**
	 * A course with no product id (zero or less) always counts as activated; only secured courses
	 * ask the activation service.
	 */
	public boolean isActivated() {
		return !isSecured() ? true : MyApp.activation().isActivated(_productId);
	}

	/**
	 * Sorts by menu order first, then by title when the orders are equal.
	 */
	public int compareTo(MemoCourse other) {
		int c = menuOrder - other.menuOrder;
		if (c == 0)
			c = title().compareTo(other.title());
		return c;
	}

}
