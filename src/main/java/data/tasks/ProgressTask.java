package data.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import data.MyApp;
import data.Txt;

import java.lang.ref.WeakReference;

public abstract class ProgressTask extends AbstractTask implements ITaskProgress,
		DialogInterface.OnCancelListener, DialogInterface.OnClickListener {

	/**
	 * Above this maximum, values are shown in 256 KB units so they fit the dialog's int range.
	 */
	protected final int UNIT = 256 * 1024;  // 256 KB
	protected final ProgressHelper progressHelper;


	protected int val;
    protected int max;
    protected String message;
    protected boolean cancelable;


    /**
     * Task title. It is displayed by progress dialog.
     * 	<li> String resource id
     */
    protected int titleId;
    /**
     * Task new title. It is displayed by progress dialog.
     * 	<li> String resource id
     */
    protected int newTitleId;



	protected ProgressTask(int taskId, int titleId) 
	{
        super(taskId);
        progressHelper = new ProgressHelper();
        this.titleId = titleId;
        newTitleId = 0;
        cancelable = false;
    }
	
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		Activity act = getActivity();
		if (error != null && act != null) { 
			Txt.MessageError(act, error, this);
		} else {
			// Reports the result right away when no error dialog is shown; otherwise this listener,
			// passed to the message, reports it when the dialog is clicked.
			onClick(null, 0);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		int res = (error != null) ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
		// A cancelled task always reports RESULT_CANCELED, whatever error holds.
		if (isCancelled())
			res = Activity.RESULT_CANCELED;

		if (getListener() != null)
			getListener().onTaskResult(taskId, res, resultObj);
	}

	@SuppressWarnings("deprecation")
    @Override
	protected void createAndShowDialog(Context ctx) {
		if (ctx != null) {
			ProgressDialog pd = new ProgressDialog(ctx);
			if (titleId > 0)
				pd.setTitle(titleId);
			if (message != null)
				pd.setMessage(message);

			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setCancelable(cancelable);
			pd.setCanceledOnTouchOutside(false);
            if (cancelable) {
                pd.setOnCancelListener(this);
            }
            
            // setMax() argument must be int
            int max = formatVal(this.max);
            // A maximum of 0 still gets a dialog, with its bar at zero instead of full.
            if (max <= 0)
                max = 1;
            
			pd.setMax(max);
			pd.setProgress(formatVal(val));
			// Pushes the current state so a dialog built on re-attach shows progress at once.
			publishProgress(val, this.max);
			
			modifyDialog(pd);
			pd.show();
			
			dialog = new WeakReference<Dialog>(pd);
		}
	}
	
	/**
	 * Modifies progress dialog on the fly.
	 * Called before showing the dialog in {@link #createAndShowDialog(Context)}
	 * @param dlg
	 */
	protected void modifyDialog(ProgressDialog dlg)
	{ }
	
	@Override
	public void setTitle(int titleId) {
		newTitleId = titleId;
	}
	
	@Override
	public void setTotal(int max) {
		// Negative totals clamp to 0; progress restarts from zero each time.
		this.max = (max < 0) ? 0 : max;
		val = 0;
		publishProgress(val, this.max);
	}

	@Override
	public void setDone(int val) {
        this.val = val;
        if (this.val > max)
            this.val = max;

        // Updates are throttled, but reaching max always publishes so the bar ends full.
        if (progressHelper.isTick() || this.val == max)
            publishProgress(this.val, this.max);            
	}	

    @Override
    public void incrementDone(int val) {
        // Negative steps are ignored so progress never goes back.
        if (val < 0)
            val = 0;
        this.val += val;
        if (this.val > max)
            this.val = max;

        if (progressHelper.isTick() || this.val == max)
            publishProgress(this.val, this.max);
    }


	@SuppressWarnings("deprecation")
    @Override
	protected void onProgressUpdate(Integer... values) {
		val = values[0];
		max = values[1];

		ProgressDialog pd = (ProgressDialog) ((dialog != null) ? dialog.get() : null);

		if (pd != null) {
            int max = formatVal(this.max);
            if (max <= 0)
                max = 1;
			pd.setMax(max);
			pd.setProgress(formatVal(val));

			// A title change is only applied with the next progress update, on the UI thread.
			if (newTitleId != 0) {
				titleId = newTitleId;
				pd.setTitle(titleId);
				newTitleId = 0;
			}
		}

		super.onProgressUpdate(values);
	}
	
	// scales large values down to multiples of UNIT
	private int formatVal(int val) {
		// Scales by the task's max, not the argument; e.g. max 1,048,576 makes val 524,288 show as
		// 2 of 4.
		return max > UNIT ?  val / UNIT : val;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Unregistered at once so the task is no longer re-attached; onPostExecute does not run
		// after cancel.
		MyApp.tasks().remove(taskId);
		cancel(true);
	}

}
