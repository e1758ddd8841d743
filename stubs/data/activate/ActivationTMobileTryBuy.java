// Stand-in for the T-Mobile operator try/buy subscription: never used, and every start fails.
package data.activate;

import android.app.Activity;

import java.util.Date;

public class ActivationTMobileTryBuy {

	public enum RESULT { SUCCESS, FAIL, CANCEL }

	public interface OnTMobileResult {
		void onTMobileResult(RESULT result);
	}

	public ActivationTMobileTryBuy() {
	}

	public ActivationTMobileTryBuy(Activity act) {
	}

	public static boolean isNeverUsed() {
		return true;
	}

	public static boolean isExpired() {
		return false;
	}

	public static Date getExpirationDate() {
		return null;
	}

	public void checkStatus() {
	}

	public void startTry(OnTMobileResult listener, boolean buy) {
		listener.onTMobileResult(RESULT.FAIL);
	}

	public void dispose() {
	}
}
