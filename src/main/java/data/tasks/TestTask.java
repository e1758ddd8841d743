/*
 * Test task that opens a transaction, sets a total of 200000, adds one step every 300 ms for
 * 199999 steps, and always rolls the transaction back.
 */
package data.tasks;

import data.database.SQLite;

import pl.elnefen.R;

public class TestTask extends ProgressTask {
	
	protected SQLite db;


	public TestTask() {
		super(123, R.string.main_preparing);
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			db = SQLite.getInstance();
	
			db.beginTransaction();
			int max = 200 * 1000;			
			setTotal(max);
			for (int i=1; i<max; i++) {
                incrementDone(1);
				Thread.sleep(300);
			}
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		finally {

			db.rollbackTransaction();			
		}
		return null;
	}

}
