/*
 * Sets a progress dialog's message by posting the change to the activity's UI thread, so callers
 * on background threads can update it.
 */
package activity.synchro;

import android.app.Activity;
import android.app.ProgressDialog;

//-----------------------------------------------------------------------------
public class AppUtils
{
	//-----------------------------------------------------------------------------
	public static void setProgressTitle(Activity parent, final ProgressDialog progress,
	        final String title)
	{
		parent.runOnUiThread(new Runnable() 
        {
            @Override
            public void run() 
            {
            	progress.setMessage(title);
            }
        });
    }
}
