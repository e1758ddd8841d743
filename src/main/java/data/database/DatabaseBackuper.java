/*
 * Copies the SQLite database file into a gzip-compressed backup in the app data directory and
 * keeps the previous backup as a second file. The static execute asks checkRequired whether a
 * backup is due. If it is, the task starts attached to the activity; if not, the activity is told
 * straight away. The instance execute runs the same check and then job in the caller's thread. job
 * closes all database connections before reading the file, and getLastBackupDate reads the primary
 * file's modification time, so writing the primary file is what marks a backup as done.
 */
package data.database;

import android.app.Activity;

import data.MyApp;
import data.Prefs;
import data.tasks.ITaskProgress;
import data.tasks.ITaskResult;
import data.tasks.ProgressTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

import learn.DateInDays;

import pl.elnefen.R;

// ##########################################################################
public class DatabaseBackuper extends ProgressTask
{
  /**
   * Both names start with a slash because they are appended directly to the data directory path.
   */
  private static final String PRIMARY_BACKUP_FILE = "/primary_backup.gzip";
  private static final String SECONDARY_BACKUP_FILE = "/second_backup.gzip";

  //..........................................................................
  private static String backupDir() { return MyApp.dataDir(); }
  public static String primaryBackupPath() {return backupDir() + PRIMARY_BACKUP_FILE;}
  public static String secondaryBackupPath() {return backupDir() + SECONDARY_BACKUP_FILE;}

  //..........................................................................
  public static Date getLastBackupDate()
  {
    // Returns null when no primary backup exists yet; the date comes from the file's last-modified
    // time, not from a stored preference.
    Date date = null;
    String path = primaryBackupPath();
    File file = new File(path);
    if (file.exists())
    {
      long time = file.lastModified();
      date = new Date(time);
    }

    return date;
  }
  
  //..........................................................................
  public DatabaseBackuper()
  {
    super(R.id.requestDatabaseBackup, R.string.options_db_backup_in_progress);
  }
  
  //..........................................................................
  @Override protected Void doInBackground(Void... params)
  {
    // The IOException is not rethrown; it is kept in the inherited exception and error fields for
    // the task's result handling.
    try { job(this); }
    catch (IOException e) { exception = e; error = e.getMessage(); }

    return null;
  }

  //..........................................................................
  private static boolean checkRequired(boolean majorUpdate)
  {
    boolean runBackup = false;
    // Only a major update can trigger a backup. The default frequency is OFF for debuggable builds
    // and EVERY_DAY otherwise, and a stored value that matches no occurrence becomes OFF through
    // fromInt.
    if (majorUpdate)
    {
      Prefs prefs = MyApp.prefs();
      BackupOccurrence def = MyApp.app().isApplicationDebuggable()
        ? BackupOccurrence.OFF : BackupOccurrence.EVERY_DAY;
      BackupOccurrence occurence = BackupOccurrence.fromInt
        (prefs.getInt("backup occurence", def.toInt()));

      Date last = getLastBackupDate();
      // A missing backup is compared as ZERO_DATE, so both tests below measure from that date.
      if (last == null)
        last = DateInDays.ZERO_DATE;

      Date now = new Date();
      switch (occurence)
      {
        case EVERY_DAY:
          // EVERY_DAY backs up when the last backup fell on a different day as judged by
          // DateInDays.isSame, not when 24 hours have passed.
          runBackup = !DateInDays.isSame(last, now);
          break;
        case EVERY_WEEK:
          // 86400000*7 is 604800000 ms, seven days; a backup exactly seven days old does not yet
          // qualify because the test is strictly greater. OFF has no case and leaves runBackup
          // false.
          runBackup = now.getTime() - last.getTime() > 86400000*7;
          break;
      }
    }
    
    return runBackup;
  }
  
  //..........................................................................
  private void job(ITaskProgress progress) throws IOException
  {
    if (progress != null)
      progress.setTitle(R.string.options_db_backup_in_progress);

    // Connections are closed before the file is copied; the next SQLite.getInstance call reopens
    // them because closeAll clears the instance.
    SQLite.closeAll();
    // The total is the uncompressed database file size, the same measure incrementDone uses, since
    // it counts bytes read from that file.
    int total = (int)SQLite.getSize();
    if (progress != null)
      progress.setTotal(total);

    byte[] buf = new byte[262144];
    int read;
    OutputStream out = null;
    OutputStream outZip = null;
    InputStream is = null;

    try
    {
      String dbFile = SQLite.getPath();
      is = new FileInputStream(dbFile);

      String primary = DatabaseBackuper.primaryBackupPath();
      String secondary = DatabaseBackuper.secondaryBackupPath();
      // Rotation drops the old secondary and turns the primary into the secondary. The primary
      // path is then deleted again in case the rename left it in place, so at most two backup
      // files exist.
      new File(secondary).delete();
      new File(primary).renameTo(new File(secondary));
      new File(primary).delete();

      out = new FileOutputStream(primary);
      outZip = new GZIPOutputStream(out);

      for (read = is.read(buf); read > 0; read = is.read(buf))
      {
        outZip.write(buf, 0, read);

        if (progress != null)
          progress.incrementDone(read);
      }

      // Streams are closed inside the try so that an IOException from finishing the gzip stream
      // reaches the caller. The finally block closes them again only to release them on the error
      // path, and it swallows exceptions.
      is.close();
      outZip.close();
      out.close();

      if (progress != null)
        progress.setDone(total);
    }
    finally
    {
      if (outZip != null) try { outZip.close(); } catch (IOException e) {}
      if (out != null) try { out.close(); } catch (IOException e3) {}
      if (is != null) try { is.close(); } catch (IOException e3) {}
    }
  }
  
  //..........................................................................
  public static <T extends Activity & ITaskResult.OnTaskResult> void execute
    (T act, boolean majorUpdate)
  {
    if (checkRequired(majorUpdate))
    {
      // When no backup is needed, the activity gets the request id with result code -1 at once, so
      // the caller receives a callback either way.
      DatabaseBackuper task = new DatabaseBackuper();
      task.attach(act);
      task.execute();
    }
    else
      act.onTaskResult(R.id.requestDatabaseBackup, -1, null);
  }

  //..........................................................................
  public void execute(ITaskProgress progress, boolean majorUpdate) throws IOException
  {
    // Runs in the calling thread; progress may be null, and job checks for that before each use.
    if (checkRequired(majorUpdate))
      job(progress);
  }
}
