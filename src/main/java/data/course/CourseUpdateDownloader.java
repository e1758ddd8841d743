/*
 * For a major update, finds read-only courses whose store version is newer than the installed one.
 * It asks the user once to confirm the total download size, then starts one download service
 * request per course.
 */
package data.course;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import data.MyApp;
import data.Txt;
import data.io.Path;
import data.io.net.DownloaderService;
import data.io.net.StoreCourse;

import java.util.ArrayList;
import java.util.List;

import learn.course.MemoCourse;

import pl.elnefen.R;

public class CourseUpdateDownloader
{
	public static boolean execute(final Context ctx, boolean majorUpdate)
	{
		boolean result = false;
		if (majorUpdate)
		{
			final List<StoreCourse> todo = new ArrayList<StoreCourse>();
		    long len = 0;
			// Only non-editable courses are checked, since editable ones are not store copies to
			// be replaced.
			List<MemoCourse> list = MyApp.courses().getSubList(false);
			for (final MemoCourse mc : list)
				if (!mc.isEditable())
				{
					StoreCourse sc = StoreCourse.getCourse(mc.guid());
					boolean exists = Path.exists(CourseUpdateInstaller.getNewSmpakFilePath(mc.guid()));
					// A course is skipped if the store doesn't know it, isn't newer, or a
					// downloaded update file is already waiting to be installed.
					if (sc != null && sc.version > mc.version() && !exists)
					{
						todo.add(sc);
						// Sizes are summed into a long, so that one confirmation message can show
						// the total, such as two packages of 3 MB showing 6 MB.
						len += sc.size;
					}
				}
			if (todo.size() > 0)
			{
				Txt.MessageRequest_OK(ctx, String.format(ctx.getString(R.string.store_request_update_download), Txt.formatFileSize(len)), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						for (StoreCourse sc : todo)
						{
							// Each pending course gets its own service start carrying its URL,
							// guid and title.
							Intent i = new Intent(ctx, DownloaderService.class);
			            	i.putExtra("URL", sc.url);
			            	i.putExtra("GUID", sc.guid);
			            	i.putExtra("TITLE", sc.name);
			            	ctx.startService(i);
						}
					}
				});
				result = true;
			}
		}
		// Returns true only when a confirmation dialog was shown, not when downloads actually
		// started.
		return result;
	}
}
