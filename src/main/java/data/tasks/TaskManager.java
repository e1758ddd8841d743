/*
 * Registry of running tasks keyed by integer id. attachAll and detachAll match tasks by the
 * recorded creator class name, so a new instance of the same activity class picks up tasks started
 * by an earlier one. Adding an existing id replaces the earlier task.
 */
package data.tasks;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

public class TaskManager {

	private final SparseArray<ITaskResult> tasks = new SparseArray<ITaskResult>();

	
	public void add(int taskId, ITaskResult task)
	{
		tasks.put(taskId, task);
	}


	public ITaskResult get(int taskId)
	{
		return tasks.get(taskId);
	}


	public void remove(int taskId)
	{
		tasks.remove(taskId);
	}
	
	
	public <T extends Activity & ITaskResult.OnTaskResult> void attachAll(T act) {
		String owner = act.getClass().getName();
		
		for (int i=0; i<tasks.size(); i++)
		{
			ITaskResult t = tasks.valueAt(i);
			// A task with a null creator name never matches.
			if (owner.equals(t.getCreatorName()))
				t.attach(act);
		}
	}

	public void detachAll(Context ctx) {
		// Compared by runtime class, so passing the activity gives the same match as attachAll.
		String owner = ctx.getClass().getName();
		
		for (int i=0; i<tasks.size(); i++)
		{
			ITaskResult t = tasks.valueAt(i);
			if (owner.equals(t.getCreatorName()))
				t.detach();
		}
	}
	
	public boolean exists(int taskId) {
		return get(taskId) != null;
	}

	public boolean existsAny() {
		return tasks.size() > 0;
	}


	
	
}
