/*
 * Replaces the live database file with the decompressed primary backup, running as a progress
 * task. The current database is first renamed to a .bak file so it can be put back if
 * decompression fails. On success the primary backup is used up and the secondary takes its place;
 * then the schema is updated and the learning preparation service starts. Every outcome is
 * reported through setError rather than by throwing.
 */
package data.database;

import data.io.Path;
import data.tasks.ProgressTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

import learn.LearnManagerService;

import pl.elnefen.R;

// ##########################################################################
public class DatabaseRestorer extends ProgressTask
{
  //..........................................................................
  public DatabaseRestorer()
  {
    super(R.id.requestDatabaseRestore, R.string.options_db_restoring);
  }
  
  //..........................................................................
  @Override protected Void doInBackground(Void... params)
  {
    String primaryBackup = DatabaseBackuper.primaryBackupPath();
    String secondaryBackup = DatabaseBackuper.secondaryBackupPath();

    if (!Path.exists(primaryBackup))
      setError(R.string.options_db_error_no_backup_file);
    else
    {
      // The progress total is the size of the compressed backup file, read before connections are
      // closed.
      int total = (int)Path.getFileSize(primaryBackup);
      publishProgress(0, total);
      // Connections are closed before the file under them is renamed and overwritten.
      SQLite.closeAll();

      int read;
      byte[] buf = new byte[65536];

      FileInputStream backupIn = null;
      InputStream in = null;
      OutputStream out = null;

      String dbFile = SQLite.getPath();

      File oldBak = new File(dbFile + ".bak");
      try
      {
        // Any earlier .bak is removed first so the rename does not collide with it. If the rename
        // fails, nothing is written and the current database stays in place.
        oldBak.delete();
        if (!(new File(dbFile).renameTo(oldBak)))
          setError(R.string.options_db_error_cant_rename);
        else
        {
          backupIn = new FileInputStream(primaryBackup);
          in = new GZIPInputStream(backupIn);
          out = new FileOutputStream(dbFile);

          for (read = in.read(buf); read > 0; read = in.read(buf))
          {
            out.write(buf, 0, read);
            incrementDone(read);
          }

          backupIn.close();
          in.close();
          out.close();

          // The restored primary is deleted and the secondary promoted, so a second restore
          // applies the next older backup. With no secondary, no primary remains afterwards.
          new File(primaryBackup).delete();
          new File(secondaryBackup).renameTo(new File(primaryBackup));
          // The pre-restore copy is discarded only once decompression has fully succeeded. On an
          // IOException, ".bak" is moved back over the partly written file.
          oldBak.delete();
          // A backup of an older version is brought up to the current schema.
          SQLiteSchema.checkAndUpdateTables();

          LearnManagerService.execute(R.id.requestPrepareLearnig);
        }
      }
      catch (FileNotFoundException e) { setError(R.string.options_db_error_restore); oldBak.renameTo(new File(dbFile)); }
      catch (IOException e) { setError(R.string.options_db_error_restore); oldBak.renameTo(new File(dbFile)); }
      finally
      {
        if (out != null) try { out.close(); } catch (IOException e3) {}
        if (backupIn != null) try { backupIn.close(); } catch (IOException e3) {}
        if (in != null) try { in.close(); } catch (IOException e3) {}
      }
    }

    return null;
  }
}
