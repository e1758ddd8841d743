/*
 * Lets the user choose how often database backups run, start a backup at once, or restore from the
 * primary backup file. The spinner position is written straight into preferences under "backup
 * occurence". The screen shows the last backup date and shows the restore section only when that
 * date exists. Backup and restore run as tasks attached to this activity, and a successful backup
 * makes onTaskResult re-read the date and refresh the same two views that onCreate sets.
 */
package activity.maintenance;

import activity.helpers.UIHelperTasks;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import data.MyApp;
import data.Txt;
import data.database.BackupOccurrence;
import data.database.DatabaseBackuper;
import data.database.DatabaseRestorer;
import data.io.Path;
import data.tasks.ITaskResult;

import java.util.Date;

import pl.elnefen.R;

/**
 * This Activity handles database backups. It is using data.database.DatabaseBackuper
 * task to perform actual data replication on each request.
 */
public class BackupActivity extends UIHelperTasks implements View.OnClickListener, AdapterView.OnItemSelectedListener,
		ITaskResult.OnTaskResult
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.options_backup);
		setActionBarTitle(R.string.options_db_title);

		//
		// set backup occurrence
		//

		BackupOccurrence def;
		// Debuggable builds default to no automatic backups and other builds to daily ones; the
		// default counts only while no position has been stored.
		if (MyApp.app().isApplicationDebuggable()) def = BackupOccurrence.OFF;
		else def = BackupOccurrence.EVERY_DAY;
		Spinner s = (Spinner) findViewById(R.id.sOptionsDbPeriod);
		s.setOnItemSelectedListener(this);
		// The stored value is used directly as a spinner position, so BackupOccurrence.toInt must
		// follow the spinner's entry order for the default to select the right entry.
		s.setSelection(MyApp.prefs().getInt("backup occurence", def.toInt()));

		Date d = DatabaseBackuper.getLastBackupDate();
		setText(R.id.tOptionsDbPrevDate, d);
		// The restore section stays hidden until a backup date is known.
		setVisible(R.id.lOptionsDbRestore, d != null);

		//
		// set buttons
		//

		setOnClick(R.id.bOptionsDbCreateNow, this);
		setOnClick(R.id.bOptionsDbRestoreNow, this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.bOptionsDbCreateNow:
		{
			DatabaseBackuper task = new DatabaseBackuper();
			task.attach(this);
			task.execute();
			break;
		}

		case R.id.bOptionsDbRestoreNow:
		{
			// The file is checked before the confirmation dialog, so the user is never asked to
			// confirm a restore that has no file to read.
			if (!Path.exists(DatabaseBackuper.primaryBackupPath()))
			{
				Txt.MessageError(this, R.string.options_db_error_no_backup_file, null);
				break;
			}

			Txt.MessageRequest_OK(this, R.string.options_db_ask_for_restore, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// The restore starts only from the dialog's OK callback.
					DatabaseRestorer task = new DatabaseRestorer();
					task.attach(BackupActivity.this);
					task.execute();
				}
			});
			break;
		}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		MyApp.prefs().put("backup occurence", position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{}

	@Override
	public void onTaskResult(int requestCode, int resultCode, Object obj)
	{
		// Only a successful backup refreshes the screen; restore results and failures are not
		// handled here.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case R.id.requestDatabaseBackup:
				Date d = DatabaseBackuper.getLastBackupDate();
				setText(R.id.tOptionsDbPrevDate, d);
				setVisible(R.id.lOptionsDbRestore, d != null);
				break;
			}
		}
	}

}
