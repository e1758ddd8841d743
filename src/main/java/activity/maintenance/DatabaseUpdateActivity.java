/*
 * Splash screen that brings the database schema up to date on every start. It then opens
 * MainActivity, or just finishes when it was launched with LATE_UPDATE set. The background task
 * keeps the screen visible for at least one second and turns any failure into an error message
 * shown on completion. When MainActivity returns resultExitApp, the whole process exits.
 */
package activity.maintenance;

import activity.MainActivity;
import activity.helpers.UIHelper;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;

import data.MyApp;
import data.Txt;
import data.database.SQLiteSchema;

import pl.elnefen.R;

public class DatabaseUpdateActivity extends UIHelper
{
	private boolean lateUpdate = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.database_update);
		hideActionBar();

		// With LATE_UPDATE missing or false, a successful update goes on to the main window.
		lateUpdate = getIntent().getBooleanExtra("LATE_UPDATE", false);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		UpdateTask task = new UpdateTask();
		task.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		overridePendingTransition(0, 0);
		// An exit result from MainActivity ends the process instead of returning to this splash
		// screen.
		if (resultCode == R.id.resultExitApp)
		{
			System.exit(0);
		}
		else super.onActivityResult(requestCode, resultCode, data);
	}

	private class UpdateTask extends AsyncTask<Void, Void, Void>
	{
		private long dt;
		private String error = null;
		private final long TIMEOUT = 1000;

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				// Allow splash screen to be visible for a minimal time.
				dt = SystemClock.elapsedRealtime();

				// Database updating:
				SQLiteSchema.checkAndUpdateTables();

				// If the update takes 300 ms, span is 300 and the thread sleeps 700 ms, about 1000
				// ms in all; an update taking 1500 ms causes no sleep.
				long span = SystemClock.elapsedRealtime() - dt;
				if (span < TIMEOUT) Thread.sleep(TIMEOUT - span);
			}
			catch (Exception ex)
			{
				Txt.logException(ex);
				error = Txt.formatException(R.string.error_database_updating, ex);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			if (error == null)
			{
				// Managers are initialised only after a successful update.
				MyApp.initManagers();
				if (!lateUpdate)
				{
					// Launch the main application window without a transition animation.
					Intent intent = new Intent(getBaseContext(), MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					// MainActivity is started for a result so that onActivityResult can receive
					// its exit code.
					startActivityForResult(intent, 0);
				}
				else
				{
					finish();
				}
			}
			else Txt.MessageErrorAndFinish(DatabaseUpdateActivity.this, error);
			super.onPostExecute(result);
		}
	}
}
