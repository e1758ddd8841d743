/*
 * Deletes a course in the background and picks which course should be selected afterwards. Its
 * guid, or null, becomes the task result.
 */
package data.course;

import android.content.Context;

import data.MyApp;
import data.io.Path;
import data.tasks.BusyTask;

import learn.LearnManagerService;
import learn.course.MemoCourse;

import pl.elnefen.R;

public class CourseRemover extends BusyTask
{
	private String dir;
	private MemoCourse mc;

	public CourseRemover(MemoCourse _mc)
	{
		super(R.id.requestCourseDelete);
		mc = _mc;
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		try
		{
			dir = Path.getDirectoryName(mc.path());
			// The next course is looked up before deletion is requested, while this course is
			// still in the list.
			MemoCourse nmc = MyApp.courses().getNext(mc.guid());
			LearnManagerService.execute(R.id.requestCourseDelete, mc.guid());

			// When there is no next course, it falls back to the first one; the result is null
			// only if none remain.
			if (nmc == null)
				nmc = MyApp.courses().getFirst();
			mc = nmc;
			resultObj = (mc != null ? mc.guid() : null);
			successMgsId = R.string.properties_info_deleted;
		}
		catch (Exception x)
		{
			Context ctx = getActivity();
			if (ctx != null)
			{
				// dir is still null if reading the path itself failed.
				error = String.format(ctx.getString(R.string.properties_error_delete_failed), dir, x.getMessage());
				exception = x;
			}
		}
		return null;
	}
}
