/*
 * Shows the status of a T-Mobile trial or purchase and lets the user start a trial, buy, refresh
 * the status, or open the course store. update() reads static state from ActivationTMobileTryBuy
 * to switch panels and the expiry line. It runs on creation, after each try/buy result, and after
 * a successful subscription check. On Android 6.0+ try and buy clicks pass an SMS permission check
 * before reaching the helper, which lives from onCreate to onDestroy. Navigation results from the
 * store screen are passed back to this screen's caller.
 */
package activity.courses;

import activity.helpers.UIHelperTasks;
import activity.store.tmobile.StoreCoursesTMobileActivity;

import android.Manifest.permission;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import data.MyApp;
import data.Txt;
import data.activate.ActivationTMobileTryBuy;
import data.course.CourseSubscriptionChecker;

import java.util.Date;

import learn.DateInDays;

import pl.elnefen.R;

public class CourseTMobileActivity extends UIHelperTasks implements View.OnClickListener {

	/**
	 * Created in onCreate and released in onDestroy; onSubscriptionOrActivateClick assumes it is
	 * still set.
	 */
	private ActivationTMobileTryBuy helper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_tmobile);
		setActionBarTMobile();

		helper = new ActivationTMobileTryBuy(this);

		// Runs before the click handlers are wired so the first frame already reflects the stored
		// trial state.
		update();
		setOnClick(R.id.bStoreTMobileTry, this);
		setOnClick(R.id.bStoreTMobileBuy, this);
		setOnClick(R.id.bStoreTMobileRefresh, this);
		setOnClick(R.id.bStoreTMobileCourses, this);
	}

	@Override
	protected void onDestroy() {
		// The null check and clearing mean dispose is called at most once through this path.
		if (helper != null) {
			helper.dispose();
			helper = null;
		}
		super.onDestroy();
	}

	/**
	 * The try panel shows only while never used, and the buy panel only once expired. With a past
	 * expiry date, the line reads inactive in the expired colour and the active label is hidden. A
	 * null date takes the else branch and is passed to setText as is.
	 */
	private void update() {
		setVisible(R.id.lStoreTMobileTry, ActivationTMobileTryBuy.isNeverUsed());
		setVisible(R.id.lStoreTMobileBuy, ActivationTMobileTryBuy.isExpired());
		if (!ActivationTMobileTryBuy.isNeverUsed()) {
			setVisible(R.id.tStoreTMobileCheck, false);
			Date expDate = ActivationTMobileTryBuy.getExpirationDate();
			TextView tv = (TextView) findViewById(R.id.tStoreTMobileExpires);
			if ((expDate != null) && DateInDays.expired(expDate)) {
				setText(R.id.tStoreTMobileExpires, getString(R.string.store_tmobile_status_inactive));
				tv.setTextColor(getResources().getColor(R.color.store_expired));
				setVisible(R.id.tStoreTMobileActive, false);
			} else {
				setText(R.id.tStoreTMobileExpires, expDate);
				tv.setTextColor(getResources().getColor(R.color.list_item_color_primary));
				setVisible(R.id.tStoreTMobileActive, true);
			}
		} else {
			setVisible(R.id.tStoreTMobileCheck, true);
			setVisible(R.id.tStoreTMobileActive, false);
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
			case R.id.bStoreTMobileTry:
			case R.id.bStoreTMobileBuy:

				// Runtime permissions exist from API 23; older versions hold them from install, so
				// the action starts directly.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					checkMarshmallowPermissions(id);
				else
					onSubscriptionOrActivateClick(id);

				break;
			case R.id.bStoreTMobileCourses:
				if (MyApp.app().isInternetConnection()) {
					Intent intent = new Intent(getBaseContext(), StoreCoursesTMobileActivity.class);
					intent.putExtra("PARENT_ID", 62);
					// Request code 0 is not inspected; onActivityResult switches on the result
					// code only.
					startActivityForResult(intent, 0);
				} else {
					Txt.MessageError(this, R.string.error_connection_problem, null);
				}
				break;
			case R.id.bStoreTMobileRefresh:
				// The checker reports back through onTaskResult, which refreshes the view on an OK
				// requestStoreCheckSubscription result.
				CourseSubscriptionChecker task = new CourseSubscriptionChecker();
				task.attach(this);
				task.execute();
				break;
			default:
				break;
		}
	}

	/**
	 * Only SEND_SMS is tested, though showPermissionDialog asks for five SMS/MMS permissions. When
	 * it is missing, the try/buy action is not started; after granting, the user has to tap again.
	 */
	private void checkMarshmallowPermissions(final int resId) {
		boolean addPermission =
				ContextCompat.checkSelfPermission(this, permission.SEND_SMS)
						!= PackageManager.PERMISSION_GRANTED;

		if (addPermission) {
			boolean rationalMyPermissionsRequestCode = ActivityCompat.shouldShowRequestPermissionRationale(
					this, permission.SEND_SMS);
			// True when the user has denied before, so an explanation is shown first and OK leads
			// to the system request.
			if (rationalMyPermissionsRequestCode)
				showMessageOKCancel(getString(R.string.permission_sms_explain),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showPermissionDialog();
							}
						});

			else
				showPermissionDialog();
		} else
			onSubscriptionOrActivateClick(resId);
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode,
										   @NonNull final String permissions[],
										   @NonNull final int[] grantResults) {
		switch (requestCode) {
			case 3: {
				// Request code 3 matches showPermissionDialog. Only the first entry, SEND_SMS, is
				// checked, and an empty result from a cancelled request shows nothing.
				if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(this, getString(R.string.permission_sms_denied), Toast.LENGTH_LONG)
							.show();
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	private void showPermissionDialog() {
		ActivityCompat.requestPermissions(CourseTMobileActivity.this,
				new String[]{permission.SEND_SMS,
						permission.RECEIVE_SMS,
						permission.READ_SMS,
						permission.RECEIVE_WAP_PUSH,
						permission.RECEIVE_MMS
				},
				3);
	}

	private void showMessageOKCancel(final String message, final DialogInterface.OnClickListener okListener) {
		// Not cancelable and with only a positive button, so it closes only through OK, which
		// always goes on to the request.
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton("OK", okListener)
				.setCancelable(false)
				.create()
				.show();
	}

	private void onSubscriptionOrActivateClick(final int resId) {
		// The button is disabled to block repeat requests. FAIL and CANCEL re-enable it, while
		// SUCCESS leaves it disabled. The final argument is true for buy and false for try.
		setEnabled(resId, false);
		helper.startTry(new ActivationTMobileTryBuy.OnTMobileResult() {

			@Override
			public void onTMobileResult(final ActivationTMobileTryBuy.RESULT resultCode) {
				update();
				switch (resultCode) {
					case SUCCESS:
						Toast.makeText(CourseTMobileActivity.this, getString(R.string.store_tmobile_try_success),
								Toast.LENGTH_LONG).show();
						break;
					case FAIL:
						Txt.MessageError(CourseTMobileActivity.this, R.string.store_tmobile_try_fail, null);
						setEnabled(resId, true);
						break;
					case CANCEL:
						setEnabled(resId, true);
						break;
					default:
						break;
				}
			}

		}, resId == R.id.bStoreTMobileBuy);
	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode,
									final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Update-required is passed up while this screen stays open. Main-activity and
		// start-learning results are passed up and this screen closes so the caller can act on
		// them.
		switch (resultCode) {
			case R.id.resultUpdateRequired:
				setResult(resultCode);
				break;
			case R.id.resultGotoMainActivity:
			case R.id.resultStartLearning:
				setResult(resultCode);
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onTaskResult(int requestCode, final int resultCode, Object obj) {
		// Failed or cancelled checks leave the view as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case R.id.requestStoreCheckSubscription:
					update();
					break;
				default:
					break;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.refresh, menu);
		return true;
	}

	/**
	 * Handles item selections
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			case R.id.mStoreRefresh:
				// Same refresh as the on-screen refresh button.
				CourseSubscriptionChecker task = new CourseSubscriptionChecker();
				task.attach(this);
				task.execute();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

}
