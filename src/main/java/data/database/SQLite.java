/*
 * Keeps one process-wide SQLite connection in static fields and hands it out through a singleton
 * built on first use. setPath must be called before the first getInstance, or the constructor
 * throws. Statements go through prepare, which builds SQLiteParams on the shared connection.
 * closeAll drops both the instance and the connection; the next getInstance reopens them and
 * redoes the per-connection setup. Callers can count users with allocRef and freeRef so that the
 * connection closes when the count returns to zero.
 */
package data.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import data.io.Path;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

// ##########################################################################
/** Class responsible for connecting to sqlite database. */
public class SQLite
{
  public static final String FILE_NAME = "elnefen.db";
  private static SQLite instance = null;
  /**
   * Shared by every instance; an SQLite object holds no state of its own.
   */
  private static android.database.sqlite.SQLiteDatabase db = null;
  private static String path;
  private static ReentrantLock lock;

  public static String getPath() { return path; }
  public static void setPath(String val) { path = val; }
  /**
   * Reports whether an instance exists, not whether the underlying connection is still open.
   */
  public static Boolean isOpened() { return instance != null; }
  
  /** Get instance of database. */
  public static synchronized SQLite getInstance()
  {
    checkInstance();
    if (instance == null)
      instance = new SQLite();
    
    return instance;
  }
  //..........................................................................
  private static void checkInstance()
  {
    // A connection closed elsewhere is detected here, and a fresh instance is built whose
    // constructor reopens the database and recompiles the helper statements.
    if (db != null && !db.isOpen())
    {
      db = null;
      instance = new SQLite();
    }
  }
  
  //..........................................................................
  private SQLite()
  {
    try
    {
      if (lock == null)
        lock = new ReentrantLock();
      
      if (path == null)
        throw new SQLiteException("Path not initialized!");
      
      // These settings are stored statically in SQLiteParams and recomputed on every construction;
      // compatibleMode is true below API level 8.
      SQLiteParams.compatibleMode = android.os.Build.VERSION.SDK_INT < 8;
      SQLiteParams.pattern = Pattern.compile("INDEXED BY [A-Za-z0-9_]+");
      
      if (db == null)
      {
        String p = Path.getDirectoryName(path);
        if (!Path.exists(p))
          Path.createDirectory(p);
        // The two flags are separate bits, so adding them equals OR-ing them: create the file if
        // it is missing and use write-ahead logging.
        db = android.database.sqlite.SQLiteDatabase.openDatabase
          (path, null, SQLiteDatabase.CREATE_IF_NECESSARY +
                       SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
      }
      
      // Goes through the instance's own execute; db is already open here, so the checkInstance
      // call inside prepare changes nothing.
      execute("PRAGMA cache_size=10000");
      // Compiled against the current connection and replaced on every construction, so after a
      // reopen SQLiteParams holds statements for the new connection.
      SQLiteParams.lastIdStmt = db.compileStatement("SELECT last_insert_rowid()");
      SQLiteParams.lastChgStmt = db.compileStatement("SELECT changes()");
    }
    catch (SQLiteException ex)
    {
      Log.e(SQLite.class.getName(), "Database connection error", ex);
      throw ex;
    }
    catch (IOException ex)
    {
      Log.e(SQLite.class.getName(), "Database directory creation error", ex);
      // The IOException is turned into the unchecked SQLiteException so callers of getInstance see
      // one exception type.
      throw new SQLiteException("Database directory creation error: " + ex.getMessage());
    }
  }
  
  //..........................................................................
  @SuppressWarnings("unused")
  public static void closeAll()
  {
    instance = null;
    // The schema version kept by SQLiteSchema is reset to 0 together with the connection.
    SQLiteSchema.currentVersion = 0;

    if (db != null && db.isOpen())
    {
      db.close();
      db = null;
    }
  }

  //..........................................................................
  public android.database.sqlite.SQLiteDatabase getDb()
  {
    return db;
  }
  
  //..........................................................................
  public void setSynchronous(boolean sync)
  {
  }
  
  //..........................................................................
  public static long getSize()
  {
    // Size of the file at path; DatabaseBackuper uses it as its progress total.
    return Path.getFileSize(path);
  }
  
  //..........................................................................
  public void beginTransaction()
  {
    if (db != null)
      db.beginTransaction();
  }
  
  //..........................................................................
  public void commitTransaction()
  {
    if (db != null)
    {
      db.setTransactionSuccessful();
      db.endTransaction();
    }
  }
  
  //..........................................................................
  public void rollbackTransaction()
  {
    // Ending without setTransactionSuccessful makes Android discard the transaction's changes.
    if (db != null)
      db.endTransaction();
  }
  
  //..........................................................................
  public SQLiteParams prepareForReader(String val)
  {
    checkInstance();
    // Both prepare methods call checkInstance first, so a closed connection is reopened before the
    // statement is built; the boolean passed to SQLiteParams is their only difference.
    return new SQLiteParams(db, val, true);
  }

  //..........................................................................
  public SQLiteParams prepare(String val)
  {
    checkInstance();
    return new SQLiteParams(db, val, false);
  }

  //..........................................................................
  public synchronized int executeInt(String statement)
  {
    // The execute helpers are synchronized on this instance, so one such call runs at a time per
    // instance.
    SQLiteParams sql = prepare(statement);
    return sql.executeInt();
  }

  //..........................................................................
  public synchronized String executeString(String statement)
  {
    SQLiteParams sql = prepare(statement);
    return sql.executeString();
  }

  //..........................................................................
  public synchronized void execute(String statement)
  {
    SQLiteParams sql = prepare(statement);
    sql.execute();
  }

  //..........................................................................
  public synchronized int insert(String statement)
  {
    SQLiteParams sql = prepare(statement);
    return sql.insert();
  }
  
  //..........................................................................
  public void vacuumDatabase()
  {
    execute("PRAGMA auto_vacuum=OFF");
    execute("VACUUM");
  }
  
  //..........................................................................
  private static int references = 0;

  //..........................................................................
  public static void allocRef()
  {
    // Example: two allocRef calls followed by two freeRef calls close the connection on the second
    // freeRef.
    ++references;
  }
  
  //..........................................................................
  public static void freeRef()
  {
    --references;
    
    if (references == 0)
      closeAll();
  }
}
