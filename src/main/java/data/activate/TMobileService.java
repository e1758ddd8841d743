/*
 * Background IntentService that checks the T-Mobile subscription at most once per calendar day
 * unless a refresh is forced. It broadcasts ACTION_BEGIN, runs the check, stores the day in
 * preferences, and finally broadcasts ACTION_UPDATE_GUI with the same request id.
 */
package data.activate;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import data.MyApp;
import data.Txt;

import java.util.Date;

import learn.DateInDays;

import pl.elnefen.R;

public class TMobileService extends IntentService {
	

	public static final String EXTRA_REFRESH = "REFRESH";

	private boolean refresh;

	public final static String ACTION_BEGIN = "android.intent.action.BEGIN";
	public final static String ACTION_UPDATE_GUI = "android.intent.action.UPDATE_GUI";

	public TMobileService() {
		super("TMobileService");
	}

	/**
	 * Packs the request id and the refresh flag into the intent that onHandleIntent reads back
	 * under the same keys.
	 */
	public static void execute(boolean refresh) {
		Context ctx = MyApp.context();
		Intent intent = new Intent(ctx, TMobileService.class);
		intent.putExtra("REQUEST", R.id.requestAsterixCheckSubscription);
		intent.putExtra(TMobileService.EXTRA_REFRESH, refresh);
		ctx.startService(intent);
	}


	@Override
	protected void onHandleIntent(final Intent intent) {
		int request = intent.getIntExtra("REQUEST", 0);
		refresh = intent.getBooleanExtra(EXTRA_REFRESH, false);
		
		int days = MyApp.prefs().getInt("last-subscription-checked");
		Date dateLastChecked = DateInDays.fromDays(days);

		try {
			Intent res = new Intent(ACTION_BEGIN);
			res.putExtra("REQUEST", request);
			sendBroadcast(res);

			switch (request) {
			case R.id.requestAsterixCheckSubscription:
				if (ActivationTMobileTryBuy.isNeverUsed())
					return;
				// A never-used trial is skipped before the date is considered. Otherwise the check
				// is skipped only when the stored day equals today and refresh is false.
				if (DateInDays.isSame(dateLastChecked, DateInDays.todayDate()) && !refresh)
					return;
				ActivationTMobileTryBuy helper = new ActivationTMobileTryBuy();
				helper.checkStatus();
				// zapisz date sprawdzenia
				MyApp.prefs().put("last-subscription-checked", DateInDays.today());
				break;
			default:
				
			}
		} catch (Exception ex) {
			Txt.logException(ex);
		} finally {
			// Being in finally, this is sent even after an early return or an exception, so every
			// BEGIN is followed by an UPDATE_GUI.
			Intent res = new Intent(ACTION_UPDATE_GUI);
			res.putExtra("REQUEST", request);
			sendBroadcast(res);
		}
	}
}
