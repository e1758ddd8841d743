/*
 * Installs a downloaded course update by parsing the new package through CourseParser into the
 * existing course. It then swaps the new package file in for the old one. Before loading, all of
 * the course's items are disabled, and the learning service is asked to prepare again afterwards.
 * execute() offers the first pending update to the user.
 */
package data.course;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import data.MyApp;
import data.Txt;
import data.database.SQLiteParams;
import data.io.Path;
import data.io.storage.Storage2;
import data.tasks.ITaskResult;

import java.io.File;
import java.util.List;

import learn.LearnManagerService;
import learn.course.MemoCourse;

import pl.elnefen.R;

public class CourseUpdateInstaller extends CourseParser
{
	public static final String NEW_ARCH_NAME = "new_course.smpak"; 

	public CourseUpdateInstaller(String courseGuid)
	{
		super(R.id.requestCourseUpdate, getNewSmpakFilePath(courseGuid));
	}	
		
	public static boolean updateExists(String courseGuid)
	{
		String filePath = getNewSmpakFilePath(courseGuid);
		return Path.exists(filePath);
	}
	
	public static String getNewSmpakFilePath(String courseGuid)
	{
		String filePath = Storage2.getSmpakFilePath(courseGuid);
		// The new package sits next to the current one, at the same path with only the file name
		// replaced.
		filePath = filePath.replace("course.smpak", NEW_ARCH_NAME);
		return filePath;
	}
	
	@Override
	protected Void doInBackground(Void... params)
	{
		// The file swap runs only if parsing recorded no exception.
		super.doInBackground(params);
		if (exception == null)
		{
			File newFile = new File(path);
			File prevFile = new File(path.replace(NEW_ARCH_NAME, "course.smpak"));
			File tmpFile = new File(path.replace(NEW_ARCH_NAME, "course.tmp"));
			// The old file is moved aside first. If moving the new file into place fails, the old
			// one is moved back, and the temporary copy is deleted only after a complete swap.
			boolean res = prevFile.renameTo(tmpFile);
			if (res)
			{
				res = newFile.renameTo(prevFile);
				if (!res)
					tmpFile.renameTo(prevFile);
			}
			if (res)
				tmpFile.delete();
		}
		return null;
	}
	
	@Override
	protected void modifyDialog(ProgressDialog pd)
	{
		// The dialog is changed only when the phase has changed, and the flag is cleared so the
		// next update doesn't apply it again.
		if (phaseChanged)
		{
			switch (phase)
			{
				case 1:
					pd.setTitle(R.string.store_course_updating);
					pd.setIndeterminate(false);
					break;
				case 2:
					pd.setTitle(R.string.store_course_preparing);
					pd.setIndeterminate(false);
					break;
				default:
					pd.setTitle(R.string.store_course_open);
					pd.setIndeterminate(true);
					break;
			}
			phaseChanged = false;
		}
	}
	
	@Override
	protected Course initCourse(String guid) throws IllegalArgumentException
	{
		// An update needs an existing course row; an id of 0 or less means the course is not
		// subscribed, and the update stops there.
		int cid = Course.findCourseIdByGuid(guid);
		if (cid <= 0)
			throw new IllegalArgumentException("Not subscribed");
		Course c = new Course();
		c.load(cid);
		// Marks every existing item of the course as disabled before the new package is loaded.
		SQLiteParams sql = db.prepare("UPDATE Items SET Disabled = ? WHERE CourseId = ?");
		sql.addParam(true);
		sql.addParam(cid);
		sql.execute();
		return c;
	}

	@Override
	protected void initLearning(Course c)
	{
		// Reloads the in-memory course, using the guid held by the parser, so learning is prepared
		// from the updated data.
		MemoCourse mc = MyApp.courses().get(guid);
		mc.load(mc.id());
		LearnManagerService.execute(R.id.requestPrepareLearnig, mc.guid());
	}
	
	/**
	 * Only the first course with a waiting update is offered. The loop stops there even if an
	 * update task is already running, in which case no dialog is shown.
	 */
	public static <T extends Activity & ITaskResult.OnTaskResult> void execute(final T act)
	{
		List<MemoCourse> list = MyApp.courses().getSubList(false);		
		for (final MemoCourse mc : list)
		{
			if (updateExists(mc.guid()))
			{
				if (!MyApp.tasks().exists(R.id.requestCourseUpdate))
				{
					Txt.MessageRequest_OK(act, String.format(act.getString(R.string.store_request_update_install), mc.title()),
						new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							CourseUpdateInstaller task = new CourseUpdateInstaller(mc.guid());
							task.attach(act);
							task.execute();
						}
					});
				}
				break;
			}
		}
	}
}
