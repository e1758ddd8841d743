/*
 * Refreshes subscription status in the background at most about once a day. The date of the last
 * successful check is stored in preferences, and checkRequired reads it to decide whether a new
 * check is due.
 */
package data.course;

import android.app.Activity;
import android.content.Context;

import data.MyApp;
import data.Txt;
import data.activate.ActivationTMobileTryBuy;
import data.tasks.BusyTask;
import data.tasks.ITaskProgress;
import data.tasks.ITaskResult;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.util.Date;

import learn.DateInDays;

import pl.elnefen.R;

public class CourseSubscriptionChecker extends BusyTask
{
	public CourseSubscriptionChecker()
	{
		super(R.id.requestStoreCheckSubscription);
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		try
		{
			job(this);
		}
		catch (Exception x)
		{
			Context ctx = getActivity();
			if (ctx != null)
			{
				error = x.getMessage();
				if (error == null)
					error = Txt.formatException(x);
				error = String.format(ctx.getString(R.string.error_server_connection), error);
			}
		}
		return null;
	}

	/**
	 * Timeouts and unknown-host errors are swallowed without recording a date, so the next call
	 * will try again. Other errors go to the caller.
	 */
	private void job(ITaskProgress progress) throws IOException, GeneralSecurityException, InterruptedException
	{
		try
		{
			if (progress != null)
			{
				progress.setTitle(R.string.main_subscriptions);
				progress.setTotal(100);
			}
			worker();
			// The date is written only after worker() returns without throwing.
			MyApp.prefs().put("last-subscription-checked", DateInDays.today());
			if (progress != null)
				progress.setDone(100);
		}
		catch (SocketTimeoutException stx)
		{
		}
		catch (UnknownHostException uhx)
		{
		}
	}

	protected void worker() throws GeneralSecurityException, IOException
	{
		ActivationTMobileTryBuy helper = new ActivationTMobileTryBuy();
		helper.checkStatus();		
	}
	
 	/**
 	 * No check happens if the subscription was never used. Otherwise it runs when a day or more
 	 * has passed since the last stored check, when the subscription has expired, or when the
 	 * caller reports a state change.
 	 */
 	private static boolean checkRequired(boolean stateChanged)
	{
		if (ActivationTMobileTryBuy.isNeverUsed())
		{
			return false;
		}
		else 
		{
			int lastCheckedDays = MyApp.prefs().getInt("last-subscription-checked");
			Date lastCheckedDate = DateInDays.fromDays(lastCheckedDays);
			int daysFromLast = DateInDays.getPeriod(lastCheckedDate);
			if (daysFromLast >= 1 || ActivationTMobileTryBuy.isExpired() || stateChanged)
				return true;
			else 
				return false;
		}
		
	}

	/**
	 * Runs the check as an attached asynchronous task, and only when it is due.
	 */
	public static <T extends Activity & ITaskResult.OnTaskResult> void execute(T act, boolean stateChanged)
	{
		if (checkRequired(stateChanged))
		{
			CourseSubscriptionChecker task = new CourseSubscriptionChecker();
			task.attach(act);
			task.execute();
		}
	}
	
	/**
	 * Runs synchronously on the caller's thread. The progress title and total are set even when
	 * the check turns out not to be needed.
	 */
	public void execute(ITaskProgress progress, boolean stateChanged) throws IOException, GeneralSecurityException, InterruptedException
	{
		if (progress != null)
		{
			progress.setTitle(R.string.main_subscriptions);
			progress.setTotal(100);
		}
		if (checkRequired(stateChanged))
			job(progress);
	}
}
