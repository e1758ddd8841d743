package data.database;

import android.database.MatrixCursor;

/**
 * A cursor with no columns and no rows.
 */
public class EmptyCursor extends MatrixCursor {

	public EmptyCursor() {
		// It has no column names, and moveToNext returns false at once.
		super(new String[0]);
	}
}
