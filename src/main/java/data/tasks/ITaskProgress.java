package data.tasks;

/**
 * Progress reporting that subclasses call from the background thread.
 */
public interface ITaskProgress {

	/**
	 * Changes text displayed on the progress dialog top
	 */
	public void setTitle(int titleId);
	
	/**
	 * Sets maximum value 
	 */
	public void setTotal(int max);
	
	/**
	 * Sets value 
	 */
	public void setDone(int val);

	/**
	 * Increments progress by val
	 */
	public void incrementDone(int val);

	/**
	 * Lets long loops stop early after cancellation.
	 */
	public boolean isCancelled(); 
	
}
