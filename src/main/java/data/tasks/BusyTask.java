/*
 * Base for tasks that show a non-cancelable dialog holding only a ProgressBar instead of measured
 * progress. On finish it runs the base teardown, shows the error message or an optional success
 * toast on the attached activity, and then reports to the listener. The progress methods are
 * empty, so shared code can call them on any task.
 */
package data.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import data.Txt;

import java.lang.ref.WeakReference;

import pl.elnefen.R;

public abstract class BusyTask extends AbstractTask implements ITaskProgress {

	protected int successMgsId;

	protected BusyTask(int taskId) {
        super(taskId);
        successMgsId = 0;
    }
	
	
	@Override
	protected void onPostExecute(Void result) {
		// Runs first, so the dialog is already dismissed and the task already removed from the
		// manager before any message appears.
		super.onPostExecute(result);

		Activity act = getActivity();
		if (act != null) {
			if (error != null) { 
				Txt.MessageError(act, error, null);
			}
			else if (successMgsId > 0) {
				Toast.makeText(act, successMgsId, Toast.LENGTH_SHORT).show();
			}
		}
		
		
		// The code depends only on error, so a task that stored an exception without setting error
		// still reports RESULT_OK.
		int result2 = (error == null) ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		if (getListener() != null)
			getListener().onTaskResult(taskId, result2, resultObj);
	}
	
    @Override
    protected void createAndShowDialog(Context ctx) {
        Dialog dlg = new Dialog(ctx, R.style.DialogProgress);
        dlg.setTitle("");
        dlg.setCancelable(false);
        ProgressBar pb = new ProgressBar(ctx);
        dlg.addContentView(pb, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dlg.show();
        // Kept weakly so detach and onPostExecute can dismiss the dialog without holding it alive.
        dialog = new WeakReference<Dialog>(dlg);
    }

	@Override
	public void setTitle(int titleId) {}
	@Override
	public void setTotal(int max) {}
	@Override
	public void setDone(int val) {}
	@Override
	public void incrementDone(int val) {}


}
