/*
 * Shows course icons in ImageViews. It looks first in a 20-entry in-memory LRU cache keyed by
 * local icon path, then in the icon file on disk, and otherwise starts an IconDownloader for a
 * remote file name. A file that is missing, empty or older than 30 days is downloaded again when a
 * remote name is given. The downloading list blocks a second download for the same path.
 * onTaskResult caches a successful drawable, or clears the entry after a failure so the icon may
 * be fetched again.
 */
package data.io.net;

import activity.helpers.IconHelper;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import data.course.Media;
import data.io.Path;
import data.tasks.ITaskResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import learn.DateInDays;

import pl.elnefen.R;

public class IconCache implements ITaskResult.OnTaskResult
{
	private static final String HTTP_ICON_BASE = "https://api.vendor.example/files/icons/";

	private final int				EXPIRES = 30;
	private final Context			context;
	private final IconHelper    iconHelper;
	private final LruCache<String, Drawable>		memCache;
	private final ArrayList<String>		 downloading;

	//--------------------------------------------------------------------------------------------

	public IconCache(Context ctx) throws IOException
	{
		context = ctx;
		memCache = new LruCache<String, Drawable>(20);
		downloading = new ArrayList<String>();
		iconHelper = new IconHelper(context);
		// The icon directory is derived from the path of an arbitrary icon name, created if
		// absent, and given a .nomedia marker so media scanners skip it.
		String path = Media.getIconPath("trash");
		path = Path.getDirectoryName(path);
		if (!Path.exists(path))
		{
			Path.createDirectory(path);
		}
		Path.createNoMediaFile(path);
	}

	//--------------------------------------------------------------------------------------------

	public void load(String filename, String guid, ImageView iv)
	{
		String path = Media.getIconPath(guid);
		Drawable drawable = memCache.get(path);
		if (drawable != null)
		{
			iv.setImageDrawable(drawable);
		} 
		else
		{
			File file = new File(path);
			int period = DateInDays.getPeriod(file.lastModified());
			if (!file.exists() || file.length() == 0 || period > EXPIRES)
			{
				if (filename != null)
				{	
					downloadIcon(filename, path, iv);
					return;
				} 
				else
				{
					// Without a remote name, a stale or missing file is passed to
					// scaleIconDrawable as a null path.
					path = null;
				}
			}
			
			drawable = iconHelper.scaleIconDrawable(path);			
			iv.setImageDrawable(drawable);
			
			// A GradientDrawable result is not cached and, when a remote name exists, triggers a
			// download.
			if (path != null && !(drawable instanceof GradientDrawable))
			{
				memCache.put(path, drawable);
			} 
			else if (filename != null)
			{
				downloadIcon(filename, path, iv);
			}
		}
	}

	//--------------------------------------------------------------------------------------------

	private void downloadIcon(String remoteName, String destPath, ImageView iv)
	{
		String url = HTTP_ICON_BASE + remoteName;
		iv.setImageResource(R.drawable.icon_empty);
		// Paths leave the list only after a failure, so this instance never starts a second
		// download for an icon it has already fetched successfully.
		if (!downloading.contains(destPath))
		{
			downloading.add(destPath);
			IconDownloader downloader = new IconDownloader(context, url, destPath, iv);
			downloader.setListener(this);
			downloader.execute();
		}
	}

	//--------------------------------------------------------------------------------------------

   @Override
   public void onTaskResult(int requestCode, int status, Object result)
   {
   	if (result != null)
   	{
   		IconDownloader.ResultPair res = (IconDownloader.ResultPair) result;
   		if (status == Activity.RESULT_OK)
   		{
   			memCache.put(res.destPath, res.drawable);
   		}
   		else
   		{
   			// Pozwol na ponowne pobranie
   			downloading.remove(res.destPath);
   		}
   	}
   }
}
