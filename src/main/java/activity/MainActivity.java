package activity;

import activity.calendar.CalendarActivity;
import activity.courses.CourseTMobileActivity;
import activity.courses.StudyPlanActivity;
import activity.maintenance.BackupActivity;
import activity.properties.LearnSettingsActivity;
import activity.synchro.SyncActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import data.DeviceInfo;
import data.MyApp;
import data.course.CourseSubscriptionChecker;
import data.course.CourseUpdateDownloader;
import data.course.CourseUpdateInstaller;
import data.database.DatabaseBackuper;

import learn.LearnManagerService;

import pl.elnefen.R;
import pl.elnefen.migration.MigrationActivity;

/**
 * The home screen: the course list with the application's menu. The splash starts it for a
 * result; leaving it answers resultExitApp, so the splash ends the process.
 */
public class MainActivity extends StudyPlanActivity {
	private static boolean updatesOffered = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The start-up jobs run once per process: the day's queues (then the course updates to
		// install), the backup (then the subscriptions check) and the migration introduction.
		if (MyApp.firstTime) {
			MyApp.firstTime = false;
			LearnManagerService.execute(R.id.requestPrepareLearnig);
			DatabaseBackuper.execute(this, true);
			startActivity(new Intent(this, MigrationActivity.class));
		}
	}

	@Override
	public void onTaskResult(int requestCode, int resultCode, Object data) {
		switch (requestCode) {
			case R.id.requestDatabaseBackup:
				CourseSubscriptionChecker.execute(this, false);
				break;
			case R.id.requestPrepareLearnig:
				// the course list is filled now, so downloaded updates can be found
				if (!updatesOffered) {
					updatesOffered = true;
					CourseUpdateInstaller.execute(this);
				}
				break;
			case R.id.requestStoreParse:
				// the catalogue is read, so newer versions of the courses can be offered
				CourseUpdateDownloader.execute(this, true);
				break;
		}
		super.onTaskResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.main, menu);
		menu.findItem(R.id.mMainTMobile).setVisible(DeviceInfo.mobileOperator() == DeviceInfo.MobileOperator.TMOBILE_PL);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.mMainCalendar:
				startActivity(new Intent(this, CalendarActivity.class));
				return true;
			case R.id.mMainSync:
				startActivityForResult(SyncActivity.class, 0);
				return true;
			case R.id.mMainMigration:
				startActivity(new Intent(this, MigrationActivity.class).putExtra(MigrationActivity.FORCED_SHOW_EXTRA, true));
				return true;
			case R.id.mMainBackup:
				startActivityForResult(BackupActivity.class, 0);
				return true;
			case R.id.mMainSettings:
				startActivity(new Intent(this, LearnSettingsActivity.class));
				return true;
			case R.id.mMainAbout:
				startActivity(new Intent(this, AboutActivity.class));
				return true;
			case R.id.mMainTMobile:
				startActivityForResult(CourseTMobileActivity.class, 0);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		setResult(R.id.resultExitApp);
		finish();
	}
}
