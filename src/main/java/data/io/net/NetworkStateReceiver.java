/*
 * Turns connectivity broadcasts into permits on a shared semaphore: a connected state releases 100
 * permits and a no-connectivity flag drains them all. FileDownloader threads wait on it while
 * offline and pass once permits appear.
 */
package data.io.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import data.Txt;

import java.util.concurrent.Semaphore;

public class NetworkStateReceiver extends BroadcastReceiver
{
	/**
	 * Starts with no permits, so a download that waits before any connected broadcast blocks until
	 * one arrives.
	 */
	public static Semaphore semaphore = new Semaphore(0);
		
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Bundle extras = intent.getExtras();
		if (extras != null)
		{
			NetworkInfo info = (NetworkInfo) extras.get(ConnectivityManager.EXTRA_NETWORK_INFO);
			if (info != null)
			{
				if (info.getState() == NetworkInfo.State.CONNECTED)
				{
					Txt.log("Network connectivity change", "Connected!");
					semaphore.release(100);
				}
			}

			if (extras.getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE))
			{
				Txt.log("Network connectivity change", "Disconnected!");
				semaphore.drainPermits();
			}
		}
	}
}
