// Stand-in for Google Play's in-app billing helper (not served): billing is unavailable, so setup,
// inventory queries and purchases all finish with a failure result and nothing is bought.
package data.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {
	private static final int BILLING_UNAVAILABLE = 3;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, null));
	}

	/**
	 * Answers at once on the calling thread, unlike the sample helper's background query.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(BILLING_UNAVAILABLE, null), new Inventory());
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		listener.onIabPurchaseFinished(new IabResult(BILLING_UNAVAILABLE, null), null);
	}

	/** No purchase flow is ever started, so no result is billing's own. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}

	public static String getResponseDesc(int code) {
		return code == BILLING_UNAVAILABLE ? "Billing unavailable" : "Error " + code;
	}
}
