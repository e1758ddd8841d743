/*
 * Redeems an access code that the user types in and then opens the course it unlocks. The OK
 * button starts `ActivateTask` in the background with the entered text. On success, the task hands
 * back the product id as a string. `onTaskResult` looks that course up in the local store data,
 * first for the app locale and then with -1, and opens its details screen; if no course is found,
 * it opens the paid list. Any of the three listed result codes from those screens is passed up to
 * the caller and this screen closes.
 */
package activity.courses;

import activity.helpers.AccessCodeTextWatcher;
import activity.helpers.UIHelperTasks;
import activity.store.StoreDetailsActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import data.MyApp;
import data.Txt;
import data.activate.ActivationManager;
import data.activate.ActivationRedeemCode;
import data.io.net.StoreCourse;
import data.io.net.StoreService;
import data.tasks.BusyTask;
import data.tasks.ITaskResult;

import pl.elnefen.R;

public class CourseRedeemActivity extends UIHelperTasks implements View.OnClickListener, ITaskResult.OnTaskResult {

	/**
	 * Holds the last text read from the serial field when OK was clicked.
	 */
	private String serial;

	private AccessCodeTextWatcher watcher;

	// @return
	//   resultStartLearning
	//   resultGotoMainActivity
	//   resultUpdateRequired
	//
	// requires
	//   - network

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_redeem);
		setActionBarTitle(R.string.store_activate_title);
		setOnClick(R.id.bStoreBuyOk, this);

		watcher = new AccessCodeTextWatcher();
		EditText et = (EditText)findViewById(R.id.tStoreBuySerial);
		et.addTextChangedListener(watcher);

		if (MyApp.app().isInternetConnection())
			StoreService.execute(false);
		else
            Txt.MessageErrorAndFinish(this, R.string.error_connection_problem);
	}

	//----------------------------
	// Event Handler
	//----------------------------

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bStoreBuyOk:
			EditText et = (EditText) findViewById(R.id.tStoreBuySerial);
			serial = et.getText().toString();

			// Empty input starts no task, so nothing happens.
			if (!Txt.isEmpty(serial)) {
				ActivateTask task = new ActivateTask(serial);
				task.attach(this);
				task.execute();
			}
            break;
        }
    }

    @Override
	public void onTaskResult(int requestCode, int resultCode, Object resultObj) {
		if(resultCode != Activity.RESULT_OK)
			return;

		switch(requestCode) {
		case R.id.requestCourseActivate:
			if (resultObj != null) {
				int prodId;

				try {
					// A result that is not a number is swallowed by the empty catch, and no screen
					// opens.
					prodId = Integer.parseInt((String)resultObj);

					// course exists in local cache?
					StoreCourse sc = StoreCourse.getCourseFromProdId(prodId, MyApp.app().locale());
					// Falls back to -1 when no course matches the product id for the app locale.
					if (sc == null)
						sc = StoreCourse.getCourseFromProdId(prodId, -1);

					if (sc != null) {
						Intent intent = new Intent(getBaseContext(), StoreDetailsActivity.class);
						intent.putExtra("GUID", sc.guid);
						intent.putExtra("extern", true);
						intent.putExtra("EXTRA_BILLING", false);
						// Request code 0; the result code is handled in `onActivityResult`.
						startActivityForResult(intent, 0);
					} else {
						// open course in paid list
						Intent intent = new Intent(getBaseContext(), CoursePaidListActivity.class);
						startActivityForResult(intent, 0);
					}

				} catch (NumberFormatException ex) {
				}
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// from sub-activities
		switch (resultCode) {
		// Unlike the paid list, an update request also closes this screen, because the caller must
		// refresh.
		case R.id.resultUpdateRequired:
		case R.id.resultGotoMainActivity:
		case R.id.resultStartLearning:
			setResult(resultCode);
			finish();
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	public class ActivateTask extends BusyTask {

		/**
		 * Assigned from the activation manager first, but the value from `helper.getValid()`
		 * overwrites it and alone decides the outcome.
		 */
		private ActivationManager.STATUS status;
		private final String serial;

		public ActivateTask(String serial) {
			super(R.id.requestCourseActivate);
			this.serial = serial;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Counts how far the steps got, to tag the error text. An exception in `activate`
			// reports "Stage 1", one in `getStatus` "Stage 2", one in `getValid` "Stage 3", and
			// one in the switch "Stage 4".
			int stage = 0;
			try {
				// server activation
				ActivationRedeemCode helper = new ActivationRedeemCode();
				stage++;
				int prodId = helper.activate(serial, 0);
				stage++;
				status = MyApp.activation().getStatus(prodId);

				stage++;
				status = helper.getValid();

				stage++;
				// Statuses other than these three leave both `resultObj` and the error unset.
				switch (status) {
				case OK:
                    resultObj = String.valueOf(prodId);
					break;
				case INCORRECT:
					setError(R.string.store_activate_serial_incorrect);
					break;
				case TAKEN:
					setError(R.string.store_activate_serial_used);
					break;
				}

			} catch (Exception ex) {
				exception = ex;
				Context ctx = getActivity();
				// The message is built only while an activity is still attached, but the exception
				// is stored and dumped in every case.
				if (ctx != null)
					error = "Stage " + stage + ": " + Txt.formatException(R.string.store_activate_error, ex);
				MyApp.exceptionHandler().dumpException(ex);
			}
			return null;
		}
	}

}
