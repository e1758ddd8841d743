package data.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.WindowManager;

import data.MyApp;
import data.Txt;
import data.database.SQLite;

import java.lang.ref.WeakReference;

/**
 * Base for tasks that survive activity recreation: the activity, listener and dialog are held
 * weakly and re-bound through attach, while the manager holds the task itself.
 */
public abstract class AbstractTask extends AsyncTask<Void, Integer, Void> implements ITaskResult {

	/**
	 * Task identifier. Key of the task in the task manager.
	 */
	protected final int taskId;
	/**
	 * Current error message.
	 * If not null subclasses show an error on the task finish.
	 * 	<li>May be set in {@link #onPreExecute()}, {@link #doInBackground(Void...)} or {@link #onProgressUpdate(Integer...)}
	 */
	protected String error;
	/**
	 * Last caught exception.
	 * It is logged on the task finish.
	 * 	<li> Only latest exception is stored
	 */
	protected Exception exception;

	/**
	 * Name of a class of an Activity that owns the task
	 */
	protected String creatorName;
	protected WeakReference<Activity> activity = null;
	protected WeakReference<OnTaskResult> listener = null;
	protected WeakReference<Dialog> dialog = null;	
	protected Object resultObj;

	protected AbstractTask(int taskId)
	{
        this.taskId = taskId;
        error = null;
        exception = null;
        resultObj = null;
    }

    /**
     * Resolves the message only while an activity is attached; otherwise error stays as it was, so
     * a detached task can finish without reporting it.
     */
    protected final void setError(int resId)
	{
		Activity act = getActivity();
		if (act != null)
			error =  act.getString(resId);
	}
	
	
	// /////////////////////////////////////
	//                                 Dialog
	// /////////////////////////////////////

    /**
     * Creates and shows the task dialog
     * @param ctx activity context
     */
    protected abstract void createAndShowDialog(Context ctx);

	
	// /////////////////////////////////////
	//                                 ITaskResult
	// /////////////////////////////////////

    @SuppressWarnings("unchecked")
	@Override
	public final <T extends Activity & OnTaskResult> void attach(T act) {
        // Showing a dialog on a window being torn down throws BadTokenException; it is swallowed
        // so attach never crashes the caller.
        try {
		    // Binds only when no live activity is held, so a second attach while attached is
		    // ignored.
		    if (getActivity() == null) {
				activity = new WeakReference<Activity>(act);
				if (act != null) {
					listener = new WeakReference<ITaskResult.OnTaskResult>(act);
					// The first activity to attach fixes the owner name for the task's whole life;
					// TaskManager matches on it to re-attach after recreation.
					if (creatorName == null)
						creatorName = act.getClass().getName();
					createAndShowDialog(act);
				}
		    }
        } catch (WindowManager.BadTokenException e) {}
	}

	@Override
	public final void detach() {
		// The dialog is dismissed before the references are cleared so it does not leak the window
		// of the activity being destroyed.
		if (dialog != null && dialog.get() != null) {
			dialog.get().dismiss();
			dialog.clear();
		}

        Activity act = getActivity();
		if (act != null)
			activity.clear();
			
		if (getListener() != null)
			listener.clear();
	}

    @Override
	public final String getCreatorName()  {
		return creatorName;
	}

    protected final OnTaskResult getListener() {
        return (listener != null) ? listener.get() : null;
    }

	protected final Activity getActivity() {
		return (activity != null) ? activity.get() : null;
	}

    @Override
	protected void onPreExecute() {
		
		// Execution requires a prior attach; a task never attached would have no one to report its
		// result to.
		if (listener == null)
			throw new IllegalStateException("Task not attached!");
		
		// Takes a database reference for the task's lifetime; onPostExecute releases it, so the
		// two must stay paired.
		SQLite.allocRef();
		MyApp.tasks().add(taskId, this);
		super.onPreExecute();
	}

	// /////////////////////////////////////
	//                                 AfterExecute
	// /////////////////////////////////////

    @Override
	protected void onPostExecute(Void result) {

		if (dialog != null && dialog.get() != null) {
			dialog.get().dismiss();
			dialog.clear();
		}

		
		getActivity();
		
		if (exception != null)
			Txt.logException(exception);

		
		// Unregistering here, after the dialog is gone, is what lets existsAny report false once
		// every task has finished.
		MyApp.tasks().remove(taskId);
		SQLite.freeRef();

		super.onPostExecute(result);
	}

}
