/*
 * Runs SQLiteSchema.checkAndUpdateTables as a progress task whose dialog shows a please-wait
 * message and an indeterminate bar, since the schema update reports no counts.
 */
package data.database;

import android.app.ProgressDialog;
import android.content.Context;

import data.tasks.ProgressTask;

import pl.elnefen.R;

// ##########################################################################
public class DatabaseUpdater extends ProgressTask
{
  //..........................................................................
  public DatabaseUpdater(Context context)
  {
    super(R.id.requestDatabaseUpdate, R.string.main_database_update_title);
    this.message = context.getString(R.string.info_please_wait);
  }

  //..........................................................................
  @Override protected Void doInBackground(Void... params)
  {
    SQLiteSchema.checkAndUpdateTables();
    return null;
  }

  //..........................................................................
  @Override protected void modifyDialog(ProgressDialog dlg)
  {
    // Indeterminate because doInBackground never reports a total or any progress.
    dlg.setIndeterminate(true);
  }
}
