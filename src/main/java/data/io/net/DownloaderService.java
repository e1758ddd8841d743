/*
 * Downloads a course archive on an IntentService worker, driven by an intent carrying URL, GUID
 * and TITLE extras. A relative URL is prefixed with the store base. The file is fetched into a
 * temporary path, and it is renamed to the path given by CourseUpdateInstaller only when the
 * download is complete. The inner helper runs FileDownloader's transfer loop synchronously and
 * turns its progress callbacks into a system notification, which is removed when the transfer
 * ends. Nothing is downloaded when the new archive already exists.
 */
package data.io.net;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import data.course.CourseUpdateInstaller;
import data.io.Path;
import data.io.storage.Storage2;

import java.io.File;

import pl.elnefen.R;

public class DownloaderService extends IntentService
{
	private static final String TEMP_ARCH_NAME = "new_course.tmp";

	public DownloaderService()
	{
		super("DownloaderService");
	}

	//--------------------------------------------------------------------------------------------

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String httpPath = intent.getStringExtra("URL");
		String courseId = intent.getStringExtra("GUID");
		String courseName = intent.getStringExtra("TITLE");

		String tempFilePath = getTempSmpakFilePath(courseId);
		// Any URL without an http or https scheme is treated as relative to
		// FileDownloader.HTTP_STORE_BASE.
		if (!httpPath.startsWith("http://") && !httpPath.startsWith("https://"))
		{
			httpPath = FileDownloader.HTTP_STORE_BASE + httpPath;
		}
		
		String userFilePath = CourseUpdateInstaller.getNewSmpakFilePath(courseId);
		// If a new archive already exists at the target path, the intent does nothing.
		if (!Path.exists(userFilePath))
		{
			DownloaderHelper downloader = new DownloaderHelper(getApplicationContext(), httpPath, tempFilePath, courseName);
			// download runs on this worker thread, so the call returns only once the transfer has
			// finished or given up.
			boolean whole = downloader.download();

			// FileDownloader deletes an empty destination file, so an outright failure leaves
			// nothing to rename; when the size is known, a file short of it is not renamed.
			if (Path.exists(tempFilePath) && whole)
			{
				File src = new File(tempFilePath);
				File dst = new File(CourseUpdateInstaller.getNewSmpakFilePath(courseId));

				src.renameTo(dst);
			}
		}
	}

	//--------------------------------------------------------------------------------------------

	public static String getTempSmpakFilePath(String id)
	{
		String filePath = Storage2.getSmpakFilePath(id);
		// For example, a path ending in /abc/course.smpak becomes /abc/new_course.tmp, so a
		// partial file never carries the final name.
		return filePath.replace("course.smpak", TEMP_ARCH_NAME);
	}

	//--------------------------------------------------------------------------------------------

	private class DownloaderHelper extends FileDownloader
	{
		private final String title;
		/**
		 * A fixed notification id makes every progress update replace the same notification and
		 * lets cancel remove it.
		 */
		private final int		 ID			= 1;

		private final NotificationManager         mgr;
		private final NotificationCompat.Builder  builder;

		//------------------------------------------------------------------------------

		public DownloaderHelper(Context act, String httpPath, String tempFilePath, String courseName)
		{
			super(httpPath, tempFilePath, courseName);

			Intent nullIntent = new Intent();
	 		PendingIntent pIntent = PendingIntent.getActivity(act, 0, nullIntent, PendingIntent.FLAG_IMMUTABLE);
			
			// title is a format string that receives the percentage; it starts at 0 here.
			title = act.getString(R.string.title_download_update);

			mgr = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
			builder = new NotificationCompat.Builder(act);
			builder.setContentTitle(String.format(title, 0))
				.setContentText(courseName)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentIntent(pIntent)
				.setAutoCancel(true);
		}

		//------------------------------------------------------------------------------

		@Override
		public void setTotal(int total)
		{
			// A negative total (unknown length) is stored as 0, which makes notifyProgress show 0
			// percent and download report success.
			max = (total >= 0) ? total : 0;
			val = 0;

			notifyProgress();
		}

		//------------------------------------------------------------------------------

		@Override
		public void setDone(int done)	
		{
			val = done;
			// With max 0 (unknown size) val stays clamped at 0 and equals max, so every call posts
			// a notification.
			if (val > max)
			{
				val = max;
			}

			// Updates between ticks of progressHelper are skipped, but reaching max always posts,
			// so the final value is shown.
			if (progressHelper.isTick() || val == max)
			{
				notifyProgress();
			}
		}

		//------------------------------------------------------------------------------

		@Override
		public void incrementDone(int incr)
		{
			val += incr;
			if (val > max)
			{
				val = max;
			}

			if (progressHelper.isTick() || val == max)
			{
				notifyProgress();
			}
		}

		//------------------------------------------------------------------------------

		private void notifyProgress()
		{
			// Example: val 250000 of max 1000000 gives 100*250000/1000000 = 25 percent; the long
			// arithmetic keeps 100*val from overflowing int for large files.
			long progress = (max > 0) ? 100L * val / max : 0L;
			builder.setContentTitle(String.format(title, progress));
			mgr.notify(ID, builder.build());
		}

		//------------------------------------------------------------------------------

		/**
		 * Returns false when the size is known and fewer bytes arrived.
		 */
		public boolean download()
		{
			// doInBackground is called directly instead of through execute, so the transfer runs
			// on the calling thread and this call does not invoke onPostExecute.
			doInBackground();
			
			mgr.cancel(ID);
			// An unknown size counts as complete; otherwise the clamped val must reach max, e.g.
			// max 1000 with val 1000 gives true, and val 900 gives false.
			return max <= 0 || val >= max;
		}
	}
}
