/*
 * Wraps an `IabHelper` for Google Play in-app billing. Construction creates the helper with the
 * app's public key and starts setup. When setup succeeds, it marks the service ready and queries
 * the inventory asynchronously. When that query succeeds and the owning activity is
 * `CoursePaidListActivity`, the wrapper rebuilds and redraws that screen's course list on the UI
 * thread. Setting the helper to null through `setmHelper` makes both callbacks return early.
 */
package activity.courses;

import android.app.Activity;
import android.util.Log;
import android.widget.ListView;

import data.billing.old.BillingSecurity;
import data.billing.util.IabHelper;
import data.billing.util.IabResult;
import data.billing.util.Inventory;

import pl.elnefen.R;

public class GooglePlayBilling {

	private IabHelper mHelper;
	private Activity act;
	private boolean mBillingServiceReady;

	public GooglePlayBilling(Activity act) {
		this.act = act;
		initialiseBilling();
	}

	private void initialiseBilling() {
		// The helper is created at most once per wrapper.
		if (this.mHelper == null) {
			this.mHelper = new IabHelper(this.act, BillingSecurity.base64EncodedPublicKey());

			this.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					// The helper may have been disposed and nulled while setup was running.
					if (mHelper == null)
						return;

					if (!result.isSuccess())
						Log.d("billing", "Problem setting up in-app billing: "+result.getMessage());
					else {
						mBillingServiceReady = true;
						mHelper.queryInventoryAsync(false, iabInventoryListener());
					}
				}
			});
		}
	}

	private IabHelper.QueryInventoryFinishedListener iabInventoryListener() {
		return new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				if (mHelper == null  ||  !result.isSuccess())
					return;

				if (act instanceof CoursePaidListActivity) {
					// The list view is only touched through `runOnUiThread`.
					act.runOnUiThread(new Runnable() {
						@Override public void run() {
							ListView listView = (ListView) act.findViewById(R.id.lvStoreCoursesList);
							((CoursePaidListActivity.StorePaidListAdapter) listView.getAdapter()).init();
							listView.invalidateViews();
						}
					});
				}
			}
		};
	}

	interface Gpb {
		void onFinish();
	}

	public IabHelper getmHelper() {
		return mHelper;
	}

	public void setmHelper(IabHelper mHelper) {
		this.mHelper = mHelper;
	}
}
