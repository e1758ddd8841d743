/*
 * Downloads a single icon file through FileDownloader. When the task finishes, the file is scaled
 * into a drawable and shown in the ImageView if that view still carries this URL as its tag. The
 * url, path and drawable are handed on to the listener as a ResultPair.
 */
package data.io.net;

import activity.helpers.IconHelper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import data.tasks.ITaskResult;

import java.lang.ref.WeakReference;

import pl.elnefen.R;

public class IconDownloader extends FileDownloader
{
	private final WeakReference<ImageView> iv;
	private final IconHelper iconHelper;
	
	public class ResultPair
	{
		public String url;
		public String destPath;
		public Drawable drawable;
	}

	//--------------------------------------------------------------------------------------------

	public IconDownloader(Context ctx, String url, String path, ImageView iv)
	{
		// Its own task id, so an icon neither blocks nor unregisters a course download.
		super(R.id.requestDownloadIcon, url, path, null);
		
		this.iv = new WeakReference<ImageView>(iv);
		iconHelper =  new IconHelper(ctx);
		// The URL tag marks which download the view currently wants; a view retagged by a later
		// request ignores this result.
		iv.setTag(R.id.tagUrl, url);
	}
	
	//--------------------------------------------------------------------------------------------

	public void setListener(ITaskResult.OnTaskResult listener)
	{
		// A null listener leaves the current one in place.
		if (listener != null)
		{
			this.listener = new WeakReference<>(listener);
		} 
	}

	//--------------------------------------------------------------------------------------------

	@Override
   protected void createAndShowDialog(Context activity)
   {
		// nic...
   }

	//--------------------------------------------------------------------------------------------

	@Override
	protected void onPostExecute(Void res)
	{
		ResultPair result = new ResultPair();
		result.url = url;
		result.destPath = destPath;
		result.drawable = iconHelper.scaleIconDrawable(destPath);
		resultObj = result;
		
		if (iv != null)
		{
			ImageView iv = this.iv.get();
			// The tag is compared because the view may have been reused for another icon while
			// this file was downloading.
			if (iv != null && result.url.equals(iv.getTag(R.id.tagUrl)))
			{
				iv.setImageDrawable(result.drawable);
			}
		}
		
		super.onPostExecute(res);
	}

	//--------------------------------------------------------------------------------------------
}
