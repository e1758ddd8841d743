package data.tasks;

import android.app.Activity;

/**
 * What TaskManager needs to re-bind a running task to a recreated activity.
 */
public interface ITaskResult {
	public <T extends Activity & OnTaskResult> void attach(T act);
	public void detach();
	public String getCreatorName();

	/**
	 * Every Activity which uses a task and is notified in <code>onTaskResult</code> about Task result
	 * must implement <code>onTaskResult</code> function  
	 */
	public interface OnTaskResult {
		/**
		 * Called on the UI thread once the task ends; resultObj may be null.
		 */
		void onTaskResult(int taskId, int resultCode, Object resultObj);
	}

}
