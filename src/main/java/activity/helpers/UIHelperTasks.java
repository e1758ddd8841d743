package activity.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import data.MyApp;
import data.tasks.ITaskResult;

/**
 * Screen that runs tasks: running tasks are re-attached on resume and detached when it goes away;
 * the services' UPDATE_GUI broadcasts reach onTaskResult with their REQUEST id.
 */
public abstract class UIHelperTasks extends UIHelper implements ITaskResult.OnTaskResult {

	private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every broadcast is reported as RESULT_OK with no data; a missing REQUEST extra reads
			// as 0.
			onTaskResult(intent.getIntExtra("REQUEST", 0), RESULT_OK, null);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered early: a service with cached data broadcasts at once.
		IntentFilter filter = new IntentFilter("android.intent.action.UPDATE_GUI");
		// From API 33 a receiver registered at runtime must say whether other apps may reach it;
		// this one is not exported.
		if (Build.VERSION.SDK_INT >= 33) registerReceiver(updateReceiver, filter, RECEIVER_NOT_EXPORTED);
		else registerReceiver(updateReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApp.tasks().attachAll(this);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; moving one of them means moving the other.
		unregisterReceiver(updateReceiver);
		MyApp.tasks().detachAll(this);
		super.onDestroy();
	}
}
