/*
 * Creates, versions and migrates the app's SQLite schema through the shared instance from
 * SQLite.getInstance(). The version lives in a one-row Version table as Major and Minor, and the
 * code handles it as one integer, major*1000+minor, cached in currentVersion. checkAndUpdateTables
 * reads that integer, builds every table at 1.25 when it reads 0, and then runs the numbered
 * update steps in ascending order, each ending by writing its own version. The existsTable,
 * existsIndex and existsColumn probes of sqlite_master let most steps skip work already done, so
 * the chain can run again over a database that already has part of it.
 */
package data.database;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import data.Txt;
import data.activate.ActivationRedeemCode;

import java.util.ArrayList;
import java.util.UUID;

import learn.DateInDays;
import learn.items.ItemStatus;

// SQL scripts to create and update database tables.
public class SQLiteSchema {
    /**
     * Encoded as major*1000+minor, so 1039 is version 1.39, and it must equal the version written
     * by the last step, updateToVersion_1039.
     */
    private final static int CURRENT_VERSION = 1039;
    /**
     * Cache of the encoded version, where 0 means not yet read. SQLite.closeAll clears it, so a
     * restored or new database file is read again.
     */
    static int currentVersion=0;

    // Checks if the database schema is at the current version.
    public static boolean isCurrentVersion() {
        SQLite db = SQLite.getInstance();
        // Uses >= so a database whose stored version is above 1039 also counts as current.
        return getVersionInt(db) >= CURRENT_VERSION;
    }

    // Checks the current version of the database and applies necessary changes.
    public static void checkAndUpdateTables() {
        SQLite db = SQLite.getInstance();
        // A value of 0 comes from a missing or empty Version table or from an SQLite error while
        // reading it, and all three lead to createSchema below.
        final int version = getVersionInt(db);
        if (version < CURRENT_VERSION) {
            // createSchema leaves the version at 1.25, which is why the chain below starts at the
            // 1.26 step.
            if (version == 0)
                createSchema(db);

            // Every step below runs whenever the stored version is under 1039, whatever that
            // version is, so a database at 1.38 still passes through the 1.26 to 1.38 steps again,
            // and each step has to tolerate running on a schema it already changed. The order
            // matters: 1.33, 1.35 and 1.36 add columns to StoreCourses, which 1.32 drops and
            // recreates, and 1.29 copies the ActivateHash column that 1.28 adds.
            updateToVersion_1026(db);
            updateToVersion_1027(db);
            updateToVersion_1028(db);
            updateToVersion_1029(db);
            updateToVersion_1030(db);
            updateToVersion_1031(db);
            updateToVersion_1032(db);
            updateToVersion_1033(db);
            updateToVersion_1034(db);
            updateToVersion_1035(db);
            updateToVersion_1036(db);
            updateToVersion_1037(db);
            updateToVersion_1038(db);
            updateToVersion_1039(db);
        }
    }

    // Forces database update to the current version.
    public static void forceUpdateTables() {
        SQLite db = SQLite.getInstance();
        // Rewinding the stored version and the cache to 1.25 skips createSchema, since the version
        // is no longer 0, and makes the following call replay every update step over the existing
        // tables.
        updateVersion(db, 1, 25);
        checkAndUpdateTables();
    }

    // Creates tables in the database.
    private static void createSchema(SQLite db) {
        try {
            // All creation runs in one transaction, so an SQLiteException part way rolls back
            // every drop and create made here.
            db.beginTransaction();
            db.execute("PRAGMA auto_vacuum=OFF");


            // Courses table.
            db.execute("DROP TABLE IF EXISTS Courses");
            // Dropping each table before its CREATE lets this run over a file that already has
            // some of these tables. In the columns, NOT NULL ON CONFLICT REPLACE makes SQLite
            // store the DEFAULT when a NULL is written, while ON CONFLICT ROLLBACK on key columns
            // aborts the whole transaction on a NULL or duplicate.
            db.execute("CREATE TABLE Courses ("
                        +" Id						integer PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE ON CONFLICT ROLLBACK"
                        +", Guid					text NOT NULL ON CONFLICT ROLLBACK UNIQUE"
                        +", Version				integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", Title					text NOT NULL ON CONFLICT REPLACE DEFAULT ''"
                        +", LangSource				integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", LangTaught				integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", LangTranslations		integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", Type					integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", Path					text NOT NULL ON CONFLICT REPLACE DEFAULT ''"
                        +", Author					text NOT NULL ON CONFLICT REPLACE DEFAULT ''"
                        +", RightsOwner			text NOT NULL ON CONFLICT REPLACE DEFAULT ''"
                        +", Translators			text NOT NULL ON CONFLICT REPLACE DEFAULT ''"
                        +", BoxLink				text NOT NULL ON CONFLICT REPLACE DEFAULT ''"
                        +", Created				bigint NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", Modified				bigint NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", DefItemsPerDay			integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", DefTemplateId			integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", Subscribed				bigint NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", ItemsPerDay			smallint NOT NULL ON CONFLICT REPLACE DEFAULT 30"
                        +", Today					integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", TodayDone				smallint NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", LastPageNum			integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", RequestedFI			float(10) NOT NULL ON CONFLICT REPLACE DEFAULT 10"
                        +", OptRec					blob"
                        +", TotalPages				integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", InactivePages			integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", ExercisePages			integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", PagesDone				integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", LastSynchro			bigint NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", LastFreeDaysUpdate		bigint NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", LastServerUpdate		bigint NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", Flags					smallint NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", MenuOrder				smallint NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", FontSize				smallint NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                    +")");
            // The same index definitions are repeated in rebuildAllIndexes, so a change to one
            // must be made in both.
            db.execute("CREATE INDEX c1 ON Courses (Type, LangTaught)");


            // Course descriptions table.
            db.execute("DROP TABLE IF EXISTS CourseDescriptions");
            db.execute("CREATE TABLE CourseDescriptions ("
                        +" CourseId				integer NOT NULL ON CONFLICT ROLLBACK"
                        +", Value					text NOT NULL ON CONFLICT REPLACE DEFAULT ''"
                        +", Lang					smallint NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", PRIMARY KEY(CourseId, Lang)"
                    +")");


            // Items table.
            db.execute("DROP TABLE IF EXISTS Items");
            db.execute("CREATE TABLE Items ("
                        +" CourseId				integer NOT NULL ON CONFLICT ROLLBACK"
                        +", PageNum				integer NOT NULL ON CONFLICT ROLLBACK"
                        +", ParentNum				integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", PrevNum				integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", TemplateId				integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", Type					smallint NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", Disabled				boolean NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", Keywords				text NOT NULL ON CONFLICT REPLACE DEFAULT ''"
                        +", PartOfSpeech			text NOT NULL ON CONFLICT REPLACE DEFAULT ''"
                        +", Frequency				integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", Name					text NOT NULL ON CONFLICT ROLLBACK"
                        +", Modified				bigint NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", ChapterTitle			text"
                        +", LessonTitle			text"
                        +", Command				text"
                        +", Question				text"
                        +", Answer					text"
                        +", QuestionAudio			boolean NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", AnswerAudio			boolean NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", ExamPoints				smallint NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", Gfx1Id					integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", Gfx1GroupId			integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", Gfx1Shuffle			boolean NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", Gfx2Id					integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", Gfx2GroupId			integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", Gfx2Shuffle			boolean NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", Gfx3Id					integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", Gfx3GroupId			integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", Gfx3Shuffle			boolean NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", QueueOrder				integer NOT NULL ON CONFLICT REPLACE DEFAULT 1"
                        +", Status					smallint NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", LastRepetition			integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", NextRepetition			integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", AFactor				float(10,2) NOT NULL ON CONFLICT REPLACE DEFAULT 3"
                        +", EstimatedFI			float(10) NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", ExpectedFI				float(10) NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", FirstGrade				smallint NOT NULL ON CONFLICT REPLACE DEFAULT 6"
                        +", Flags					smallint NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", Grades					int NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", Lapses					smallint NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", NewInterval			integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", NormalizedGrade		float NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", Repetitions			smallint NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", RepetitionsCategory	smallint NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", UFactor				float(10,2) NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", UsedInterval			integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", OrigNewInterval		integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", PRIMARY KEY(CourseId, PageNum)"
                    +")");
            // i1 to i6 must stay in step with rebuildAllIndexes; i7 is added later by the 1.37
            // step and is not created here.
            db.execute("CREATE INDEX i1 ON Items (CourseId, Type)");
            db.execute("CREATE INDEX i2 ON Items (CourseId, ParentNum)");
            db.execute("CREATE INDEX i3 ON Items (CourseId, Disabled, Status, NextRepetition)");
            db.execute("CREATE INDEX i4 ON Items (Keywords)");
            db.execute("CREATE INDEX i5 ON Items (CourseId, Disabled, QueueOrder)");
            db.execute("CREATE INDEX i6 ON Items (CourseId, PageNum)");


            // Deleted items table.
            db.execute("DROP TABLE IF EXISTS DeletedItems");
            db.execute("CREATE TABLE DeletedItems ("
                        +"CourseId				integer NOT NULL ON CONFLICT ROLLBACK"
                        +", PageNum				integer NOT NULL ON CONFLICT ROLLBACK"
                        +", Date					bigint NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", ParentNum				integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", PrevNum				integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", PRIMARY KEY(CourseId, PageNum)"
                    +")");


            // Exams table.
            db.execute("DROP TABLE IF EXISTS Exams");
            db.execute("CREATE TABLE Exams ("
                        +"Id						integer PRIMARY KEY AUTOINCREMENT NOT NULL ON CONFLICT ROLLBACK"
                        +", CourseId				integer NOT NULL ON CONFLICT ROLLBACK"
                        +", MainPageNum			integer NOT NULL ON CONFLICT ROLLBACK"
                        +", Points					integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", MaxPoints				integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", Attempt				integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                    +")");


            // ExamItems table.
            db.execute("DROP TABLE IF EXISTS ExamItems");
            db.execute("CREATE TABLE ExamItems ("
                        +"ExamId					integer NOT NULL ON CONFLICT ROLLBACK"
                        +", PageNum				integer NOT NULL ON CONFLICT ROLLBACK"
                        +", Answers				text"
                        +", PRIMARY KEY(ExamId, PageNum)"
                    +")");


            // GlossaryPhrases table.
            db.execute("DROP TABLE IF EXISTS GlossaryPhrases");
            // Id is unique only within a course, since the key pairs it with CourseId and there is
            // no AUTOINCREMENT.
            db.execute("CREATE TABLE GlossaryPhrases ("
                        +"Id						integer NOT NULL ON CONFLICT ROLLBACK"
                        +", CourseId				integer NOT NULL ON CONFLICT ROLLBACK"
                        +", ParentId				integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", Key					text"
                        +", Value					text"
                        +", Type					text"
                        +", Type2					text"
                        +", File					text"
                        +", Reverse				boolean NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", PRIMARY KEY(CourseId, Id)"
                    +")");
            db.execute("CREATE INDEX gp1 ON GlossaryPhrases (CourseId, ParentId, Reverse)");

            
            // Notes table.
            db.execute("DROP TABLE IF EXISTS Notes");
            // The key allows at most one note per course page.
            db.execute("CREATE TABLE Notes ("
                        +" CourseId				integer NOT NULL ON CONFLICT ROLLBACK"
                        +", PageNum				integer NOT NULL ON CONFLICT ROLLBACK"
                        +", X	        			smallint NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", Y	        			smallint NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", Width					integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", Height					integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", Text					text NOT NULL ON CONFLICT REPLACE DEFAULT ''"
                        +", Visible				bool NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", PRIMARY KEY(CourseId, PageNum)"
                    +")");


            // Learning stats table.
            db.execute("DROP TABLE IF EXISTS LearnStats");
            // The key allows one statistics row per course per Day value.
            db.execute("CREATE TABLE LearnStats ("
                        +"CourseId				integer NOT NULL ON CONFLICT ROLLBACK"
                        +", Day					integer NOT NULL ON CONFLICT ROLLBACK"
                        +", AllPagesDone			integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", NewPagesDone   		integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", RepsDone       		integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", RepsLeft				integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", Lapses					integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", AllRepsDone			integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", PRIMARY KEY(CourseId, Day)"
                    +")"); 


            // Free week days table.
            db.execute("DROP TABLE IF EXISTS FreeWeekDays");
            // The key allows one Flags row per course.
            db.execute("CREATE TABLE FreeWeekDays ("
                        +"CourseId				integer NOT NULL ON CONFLICT ROLLBACK"
                        +", Flags					integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", PRIMARY KEY(CourseId)"
                    +")");


            // Free days table.
            db.execute("DROP TABLE IF EXISTS FreeDays");
            db.execute("CREATE TABLE FreeDays ("
                        +"CourseId				integer NOT NULL ON CONFLICT ROLLBACK"
                        +", Day					integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                        +", PRIMARY KEY(CourseId, Day)"
                    +")");


            // Fingerprints table.
            db.execute("DROP TABLE IF EXISTS Fingerprints");
            // The 1.29 step copies this table into Fingerprints2 and drops it, so a new database
            // also goes through that copy.
            db.execute("CREATE TABLE Fingerprints ("
                        +" ProductId				integer NOT NULL ON CONFLICT ROLLBACK"
                        +", Data					blob"
                        +", PRIMARY KEY(ProductId)"
                    +")");


            // Database version table.
            db.execute("DROP TABLE IF EXISTS Version");
            // Version holds a single row, and updateVersion changes it with an UPDATE that has no
            // WHERE clause, so it relies on the row inserted below.
            db.execute("CREATE TABLE Version ( Major					integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                                              + ", Minor					integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                                              + " )");
            // 1.25 encodes as 1025, the base the update steps build on; tables added in later
            // steps (StoreDescriptions, StoreFolders, StoreCourses, Properties, DisableDays) are
            // not created here.
            db.execute("INSERT INTO Version (Major, Minor) VALUES (1, 25)");


            // currentVersion is not set here; the cache is first filled when the 1.26 step calls
            // updateVersion.
            db.commitTransaction();

        } catch (SQLiteException ex) {
            // On failure the error is only logged, and checkAndUpdateTables still goes on into the
            // update steps.
            Txt.logException(ex);
            db.rollbackTransaction();
        }
    }


    // Drops all indexes, recreates the current ones and resets the version to 1.25.
    private static void rebuildAllIndexes(SQLite db) {
        // Drop all existing indexes.
        ArrayList<String> list = new ArrayList<>();
        // Index names are collected into a list and the cursor is closed before any DROP, so the
        // schema is not changed while the read over sqlite_master is still open.
        SQLiteParams sql = db.prepareForReader("SELECT name FROM sqlite_master WHERE type = ?");
        sql.addParam("index");
        Cursor reader = sql.executeReader();
        while (reader.moveToNext()) {
            final String val = reader.getString(0);
            // Indexes named sqlite_autoindex are made by SQLite itself for PRIMARY KEY and UNIQUE
            // constraints and cannot be removed with DROP INDEX, so they are skipped.
            if (!val.startsWith("sqlite_autoindex"))
                list.add(val);
        }
        reader.close();
        for (String name : list) {
            db.execute("DROP INDEX IF EXISTS " + name);
        }

        // Create current indexes.
        db.execute("CREATE INDEX c1 ON Courses (Type, LangTaught)");
        // Only the indexes made by createSchema come back here; fp1, sd1, i7 and sc1 to sc4 come
        // from update steps, and the reset to 1.25 makes a later checkAndUpdateTables replay those
        // steps and recreate them.
        db.execute("CREATE INDEX i1 ON Items (CourseId, Type)");
        db.execute("CREATE INDEX i2 ON Items (CourseId, ParentNum)");
        db.execute("CREATE INDEX i3 ON Items (CourseId, Disabled, Status, NextRepetition)");
        db.execute("CREATE INDEX i4 ON Items (Keywords)");
        db.execute("CREATE INDEX i5 ON Items (CourseId, Disabled, QueueOrder)");
        db.execute("CREATE INDEX i6 ON Items (CourseId, PageNum)");
        db.execute("CREATE INDEX gp1 ON GlossaryPhrases (CourseId, ParentId, Reverse)");

        // Update database version.
        updateVersion(db, 1, 25);
    }


    // Returns the version number of the existing schema.
    public static int getVersionInt(SQLite db) {
        try {
            // The cache is used only when positive, so a database that read as 0 is probed again
            // on every call.
            if (currentVersion > 0)
                return currentVersion;

            // Without a Version table the result is 0, which checkAndUpdateTables takes as an
            // empty database.
            if (existsTable(db,"Version")) {
                SQLiteParams sql = db.prepareForReader("SELECT Major, Minor FROM Version");
                Cursor reader = sql.executeReader();
                // Only the first row is read; Major 1 and Minor 39 give 1*1000+39 = 1039. An empty
                // table leaves the cache at 0 and returns 0.
                if (reader.moveToNext()) {
                    currentVersion = reader.getInt(0) * 1000;
                    currentVersion += reader.getInt(1);
                }
                reader.close();
                return currentVersion;
            }
        } catch (SQLiteException ex) {
            Txt.logException(ex);
        }
        // Reached after a logged SQLiteException; the caller cannot tell this from a database with
        // no schema.
        return 0;
    }


    // Returns the version number in form "major.minor".
    @SuppressLint("DefaultLocale")
    public static String getVersionString(SQLite db) {
        int version = getVersionInt(db);
        // Splits the encoded value back, so 1039 gives "1.39". The minor part is printed without
        // padding, so 1005 gives "1.5"; both this and the encoding assume a minor below 1000.
        return String.format("%d.%d",version/1000,version%1000);
    }


    // Sets the database version value.
    private static void updateVersion(SQLite db, int major, int minor) {
        // With no WHERE clause, every row of Version takes the new values.
        db.execute(String.format("UPDATE Version SET Major = %d, Minor = %d",
                major,minor));
        // The cache is updated together with the row, so getVersionInt returns the new value
        // without another query.
        currentVersion = major*1000 + minor;
    }


    /**
     * Counts sqlite_master rows of type table with the given name, bound as a parameter and
     * compared exactly.
     */
    private static boolean existsTable(SQLite db, String name) {
        SQLiteParams sql = db.prepare("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?");
        sql.addParam("table");
        sql.addParam(name);
        return (sql.executeInt() > 0);
    }


    /**
     * The same probe for an index; index names are unique across the whole database file, not per
     * table.
     */
    private static boolean existsIndex(SQLite db, String name) {
        SQLiteParams sql = db.prepare("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?");
        sql.addParam("index");
        sql.addParam(name);
        return (sql.executeInt() > 0);
    }


    // Checks the table's CREATE statement for the column name.
    private static boolean existsColumn(SQLite db, String table, String column) {
        // Reads the stored CREATE TABLE text, which SQLite rewrites when ALTER TABLE ADD COLUMN
        // adds a column, so added columns show up too.
        SQLiteParams sql = db.prepare("SELECT sql FROM sqlite_master WHERE type = ? AND name = ?");
        sql.addParam("table");
        sql.addParam(table);
        String res = sql.executeString();
        // A missing table gives null and so false. The test is a case-sensitive substring match on
        // the whole statement, so a name inside another column also counts: probing "Id" on
        // StoreCourses is true because of "ParentId".
        return ( res != null && res.contains(column) );
    }


    /**
     * Each ALTER is guarded because SQLite rejects adding a column that already exists, which
     * would happen when the chain replays.
     */
    private static void updateToVersion_1026(SQLite db) {
        if (!existsColumn(db,"Courses","FontSizeQuestion"))
            db.execute("ALTER TABLE Courses ADD COLUMN FontSizeQuestion smallint NOT NULL ON CONFLICT REPLACE DEFAULT 0");
        if (!existsColumn(db,"Courses","FontSizeAnswer"))
            db.execute("ALTER TABLE Courses ADD COLUMN FontSizeAnswer smallint NOT NULL ON CONFLICT REPLACE DEFAULT 0");

        updateVersion(db, 1, 26);
    }


    /**
     * Existing course rows take ProductId 0 from the DEFAULT.
     */
    private static void updateToVersion_1027(SQLite db) {
        if (!existsColumn(db,"Courses","ProductId"))
            db.execute("ALTER TABLE Courses ADD COLUMN ProductId integer NOT NULL ON CONFLICT REPLACE DEFAULT 0");

        updateVersion(db, 1, 27);
    }


    private static void updateToVersion_1028(SQLite db) {
        // Guarded on the old table because the 1.29 step drops Fingerprints; on a replay after
        // that this block is skipped and only the version is written.
        if (existsTable(db,"Fingerprints")) {
            if (!existsColumn(db,"Fingerprints","ActivateHash"))
                db.execute("ALTER TABLE Fingerprints ADD COLUMN ActivateHash text");

            // fp1 is UNIQUE on ActivateHash; the new column starts as NULL in every old row, and
            // SQLite lets several NULLs through a unique index.
            if (!existsIndex(db,"fp1"))
                db.execute("CREATE UNIQUE INDEX fp1 ON Fingerprints (ActivateHash)");
        }

        updateVersion(db, 1, 28);
    }


    private static void updateToVersion_1029(SQLite db) {
        // Moves fingerprints into a table with its own id.
        if (existsTable(db,"Fingerprints")) {
            // Fingerprints2 is rebuilt from scratch on each run that still finds Fingerprints, so
            // a copy left by an interrupted run is discarded first.
            db.execute("DROP TABLE IF EXISTS Fingerprints2");
            db.execute("CREATE TABLE Fingerprints2 ( "
                    +"Id				integer PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE ON CONFLICT ROLLBACK"
                    +", Data			blob"
                    +", ActivateHash	text"
                    +")");

            // Only Data and ActivateHash move; ProductId is not copied, and each row gets a new Id
            // from AUTOINCREMENT.
            db.execute("INSERT INTO Fingerprints2 (Data, ActivateHash) "
                    +"SELECT Data, ActivateHash FROM Fingerprints");
            // Dropping Fingerprints also drops its fp1 index, which frees the name so the check
            // below creates fp1 again on Fingerprints2.
            db.execute("DROP TABLE IF EXISTS Fingerprints");
        }

        // On a replay, fp1 already exists on Fingerprints2 and is left as it is.
        if (!existsIndex(db,"fp1"))
            db.execute("CREATE UNIQUE INDEX fp1 ON Fingerprints2 (ActivateHash)");

        updateVersion(db, 1, 29);
    }


    private static void updateToVersion_1030(SQLite db) {

        // Course store descriptions.

        db.execute("DROP TABLE IF EXISTS StoreDescriptions");
        // The DROP above runs on every pass of this step, so stored descriptions are emptied each
        // time the chain replays.
        db.execute("CREATE TABLE StoreDescriptions ( "
                   +"Guid			text NOT NULL ON CONFLICT ROLLBACK UNIQUE"
                   +", Lang			integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                   +", Value			text NOT NULL ON CONFLICT REPLACE DEFAULT ''"
                   +",Updated		bigint NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                   +", PRIMARY KEY(Guid, Lang)"
                   +")");

        // sd1 went away with the dropped table, so this check always leads to creating it; it keys
        // on Guid alone, while the primary key pairs Guid with Lang.
        if (!existsIndex(db,"sd1"))
            db.execute("CREATE UNIQUE INDEX sd1 ON StoreDescriptions (Guid)");

        updateVersion(db, 1, 30);
    }


    private static void updateToVersion_1031(SQLite db)
    {
        // Repairs broken HTML entities in item texts.
        db.execute("UPDATE Items SET Question=REPLACE(Question,'&&;','&amp;') WHERE Question LIKE '%&&;%'");
        // Each REPLACE is limited by LIKE on the same column, so only rows holding the broken
        // sequence are rewritten and a replay finds nothing to change. The '&>;' case is applied
        // to Question only, and the '& ;' case to Answer only.
        db.execute("UPDATE Items SET Answer=REPLACE(Answer,'&&;','&amp;') WHERE Answer LIKE '%&&;%'");
        db.execute("UPDATE Items SET Question=REPLACE(Question,'&>;','&gt;') WHERE Question LIKE '%&>;%'");
        db.execute("UPDATE Items SET Question=REPLACE(Question,'&\";','&quot;') WHERE Question LIKE '%&\";%'");
        db.execute("UPDATE Items SET Answer=REPLACE(Answer,'&\";','&quot;') WHERE Answer LIKE '%&\";%'");
        db.execute("UPDATE Items SET Answer=REPLACE(Answer,'& ;','&nbsp;') WHERE Answer LIKE '%& ;%'");
        db.execute("UPDATE Items SET Question=REPLACE(Question,'&\uFFFD;','&nbsp;') WHERE Question LIKE '%&\uFFFD;%'");
        db.execute("UPDATE Items SET Answer=REPLACE(Answer,'&\uFFFD;','&nbsp;') WHERE Answer LIKE '%&\uFFFD;%'");
        updateVersion(db, 1, 31);
    }


    private static void updateToVersion_1032(SQLite db) {
        // Course store folders.
        db.execute("DROP TABLE IF EXISTS StoreFolders");
        // Both store tables are dropped and recreated on every run of this step, so their rows are
        // lost on replay, and the columns that 1.33, 1.35 and 1.36 add must be added again by
        // those later steps.
        db.execute("CREATE TABLE StoreFolders ( "
                   +"Id				integer PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE ON CONFLICT ROLLBACK"
                   +", ParentId		integer NOT NULL ON CONFLICT ROLLBACK"
                   +", Name			text NOT NULL ON CONFLICT REPLACE DEFAULT ''"
                   +", Icon			text NOT NULL ON CONFLICT REPLACE DEFAULT ''"
                   +", Weight			integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                   +") ");
        db.execute("CREATE INDEX sf1 ON StoreFolders (ParentId)");


        // Course store courses.
        db.execute("DROP TABLE IF EXISTS StoreCourses");
        // The key pairs Id with FolderId, so one course Id can appear once in each folder.
        db.execute("CREATE TABLE StoreCourses ( "
                   +"Id				integer NOT NULL ON CONFLICT ROLLBACK"
                   +", ParentId		integer NOT NULL ON CONFLICT ROLLBACK"
                   +", FolderId		integer NOT NULL ON CONFLICT ROLLBACK"
                   +", Name			text NOT NULL ON CONFLICT REPLACE DEFAULT ''"
                   +", Subtitle		text NOT NULL ON CONFLICT REPLACE DEFAULT ''"
                   +", Teaser			text NOT NULL ON CONFLICT REPLACE DEFAULT ''"
                   +", ProductId		integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                   +", LangSrc		integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                   +", LangTaught		integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                   +", Icon			text NOT NULL ON CONFLICT REPLACE DEFAULT ''"
                   +", Url			text NOT NULL ON CONFLICT REPLACE DEFAULT ''"
                   +", Guid			text NOT NULL ON CONFLICT REPLACE DEFAULT ''"
                   +", IsFree			boolean NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                   +", IsNew			boolean NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                   +", Discount		integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                   +", Price			text NOT NULL ON CONFLICT REPLACE DEFAULT ''"
                   +", PriceValue		float(10) NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                   +", PriceCurrency	text NOT NULL ON CONFLICT REPLACE DEFAULT ''"
                   +", Version		integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                   +", Rank			integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                   +", Size			integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                   +", StoreUrl		text NOT NULL ON CONFLICT REPLACE DEFAULT ''"
                   +", Weight			integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                   +", PRIMARY KEY(Id, FolderId)"
                   +")");
        // sc1 to sc3 need no existence check because the DROP above removed them with the table.
        db.execute("CREATE INDEX sc1 ON StoreCourses (FolderId)");
        db.execute("CREATE INDEX sc2 ON StoreCourses (ParentId)");
        db.execute("CREATE INDEX sc3 ON StoreCourses (Guid)");

        updateVersion(db, 1, 32);
    }


    private static void updateToVersion_1033(SQLite db) {
        // FullId and sc4 are added again here after 1.32 has rebuilt StoreCourses.
        if (!existsColumn(db,"StoreCourses","FullId"))
            db.execute("ALTER TABLE StoreCourses ADD COLUMN FullId integer NOT NULL ON CONFLICT REPLACE DEFAULT 0");

        if (!existsIndex(db,"sc4"))
            db.execute("CREATE INDEX sc4 ON StoreCourses (ProductId)");

        // This text repair is limited by LIKE on the same text. It rewrites only rows that still
        // contain the pattern, and a rerun changes nothing because "C&amp;A" no longer contains
        // "C&A".
        db.execute("UPDATE Items SET Question=REPLACE(Question,'C&A','C&amp;A') WHERE Question LIKE '%C&A%'");
        // Collapses a fixed pipe-joined phrase to its first variant. The LIKE filter also matches
        // rows already fixed, where REPLACE finds nothing and leaves the text as it is.
        db.execute("UPDATE Items SET Question=REPLACE(Question,'bei Siemens|bei \"Siemens\"','bei Siemens') WHERE Question LIKE '%bei Siemens%'");
        
        // Migrate activation codes; a failure must not stop the schema update.
        try {
            // Nothing is logged and the version still advances to 1.33, so migrate runs again only
            // when the chain replays.
            final ActivationRedeemCode helper = new ActivationRedeemCode();
            helper.migrate();
        }
        catch (final Exception ex) {
        }
        updateVersion(db, 1, 33);
    }


    private static void updateToVersion_1034(SQLite db) {
        // The UUID is made only when the table is created, so replays keep the first InstanceID of
        // this database.
        if (!existsTable(db,"Properties")) {
            db.execute("CREATE TABLE Properties ( "
                    + "Name			text PRIMARY KEY NOT NULL UNIQUE ON CONFLICT ROLLBACK"
                    + ", Value			text"
                    + ")");

            // InstanceID.
            SQLiteParams sql = db.prepare("INSERT INTO Properties (Name, Value) VALUES (?, ?) ");
            sql.addParam("InstanceID");
            // UUID.randomUUID gives a random version 4 UUID, stored in its 36-character text form.
            sql.addParam( UUID.randomUUID().toString() );
            sql.insert();
        }

        updateVersion(db, 1, 34);
    }


    private static void updateToVersion_1035(SQLite db) {
        // Prefix and Subset in the next step are added again after every 1.32 rebuild of
        // StoreCourses; existing rows get '' and 0.
        if (!existsColumn(db,"StoreCourses","Prefix"))
            db.execute("ALTER TABLE StoreCourses ADD COLUMN Prefix text NOT NULL ON CONFLICT REPLACE DEFAULT ''");

        updateVersion(db, 1, 35);
    }


    private static void updateToVersion_1036(SQLite db) {
        if (!existsColumn(db,"StoreCourses","Subset"))
            db.execute("ALTER TABLE StoreCourses ADD COLUMN Subset integer NOT NULL ON CONFLICT REPLACE DEFAULT 0");

        updateVersion(db, 1, 36);
    }


    /**
     * The index check is needed because CREATE INDEX without IF NOT EXISTS fails on a name already
     * in use.
     */
    private static void updateToVersion_1037(SQLite db) {
        // New index in Items table.

        if (!existsIndex(db,"i7"))
            db.execute("CREATE INDEX i7 ON Items (CourseId, QueueOrder)");

        updateVersion(db, 1, 37);
    }


    private static void updateToVersion_1038(SQLite db)
    {
        // Dismissed items without a last repetition get today's date.
        final int now=DateInDays.today();
        // The stored Status value comes from ItemStatus.DISMISSED.toInt() instead of a number
        // written into the SQL.
        final int status=ItemStatus.DISMISSED.toInt();
        // Rows that already hold a LastRepetition are left alone, so a replay only touches
        // dismissed rows that have since been saved with 0.
        final SQLiteParams sql = db.prepare("UPDATE Items SET LastRepetition=? WHERE  Status=? AND LastRepetition=0");
        // DateInDays.today() is read once, so every matched row gets the same value.
        sql.addParam(now);
        sql.addParam(status);
        sql.execute();

        updateVersion(db, 1, 38);
    }


    private static void updateToVersion_1039(SQLite db)
    {
        // Disabled days table and repetition limit columns.
        if (!existsTable(db,"DisableDays")) {
            // DisableDays is created only when absent, so its rows survive replays, unlike the
            // store tables.
            db.execute("CREATE TABLE DisableDays ( "
                       +"Id			integer NOT NULL ON CONFLICT ROLLBACK"
                       +", Day			integer NOT NULL ON CONFLICT REPLACE DEFAULT 0"
                       +", PRIMARY KEY(Id, Day)"
                       +")");
        }

        // Existing courses get RepetitionsPerDay 10 from the DEFAULT, and a NULL written later is
        // also stored as 10.
        if (!existsColumn(db,"Courses","RepetitionsPerDay"))
            db.execute("ALTER TABLE Courses ADD COLUMN RepetitionsPerDay integer NOT NULL ON CONFLICT REPLACE DEFAULT 10");

        if (!existsColumn(db,"Courses","RepetitionsLimit"))
            db.execute("ALTER TABLE Courses ADD COLUMN RepetitionsLimit boolean NOT NULL ON CONFLICT REPLACE DEFAULT 10");

        updateVersion(db, 1, 39);
    }
}
