/*
 * Wraps one SQL query and its parameters in one of two modes, chosen at construction. Reader mode
 * keeps the query text and collects parameters as strings for rawQuery. Statement mode compiles a
 * SQLiteStatement and binds parameters by 1-based position. Each addParam overload picks its
 * branch by which of sql and stmt is non-null. Every execute method except executeNoClose closes
 * and clears the statement in a finally block, so an instance runs once.
 */
package data.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

public class SQLiteParams {
	private String sql;
	private SQLiteDatabase db;
	// For SQLiteStatements
	private SQLiteStatement stmt;
	/**
	 * Next 1-based bind position, set to 1 after compiling and after clearParams.
	 */
	private int idx;
	// For textReader only
	private ArrayList<String> args;

	/**
	 * Shared by all instances: while set, checkQuery strips every match of pattern from the query,
	 * so pattern must be non-null whenever this is true.
	 */
	protected static boolean compatibleMode;
	/**
	 * getChanged returns 0 while lastChgStmt is null.
	 */
	protected static SQLiteStatement lastChgStmt, lastIdStmt;

	protected static Pattern pattern;


	/**
	 * With a null db the constructor returns early and leaves sql, stmt and args null, so every
	 * addParam does nothing and the execute methods return their defaults.
	 */
	public SQLiteParams(SQLiteDatabase db, String query, boolean reader) {
		this.db = db;
		if (db == null) {
			return;
		}
		args = new ArrayList<String>();
		if (reader) {
			sql = checkQuery(query);
			args.clear();
		} else {
			stmt = db.compileStatement(checkQuery(query));
			idx = 1;
			// A null sql is what marks statement mode for addParam and clearParams.
			sql = null;
		}
	}

	/**
	 * In compatible mode removes all matches of the pattern from the query.
	 */
	private String checkQuery(String query) {
		if (compatibleMode) {
			query = pattern.matcher(query).replaceAll("");
		}
		return query;
	}

	public synchronized Cursor executeReader() {
		if (db != null && db.isOpen()) {
			// getParamsStrings passes null when nothing was added, which rawQuery takes as no
			// selection arguments; the caller owns and must close the cursor.
			return db.rawQuery(sql, getParamsStrings());
		} else {
			return new EmptyCursor();
		}
	}

	/**
	 * Reads the first column of the first row; the cast to int drops the high bits of values
	 * outside int range, and no rows yields 0 through the caught SQLiteDoneException.
	 */
	public synchronized int executeInt() {
		try {
			if(db != null && db.isOpen()) {
				if(stmt != null)
					return (int)stmt.simpleQueryForLong();
				else
					return 0;
			}
			else
				return 0;
		} catch (SQLiteDoneException snf) {
			// No rows, empty cursor, 0 is default
		} finally {
			if (stmt != null) {
				stmt.close();
				stmt = null;
			}
		}
		return 0;
	}

	/**
	 * Returns null both when there are no rows and when the first column is NULL.
	 */
	public synchronized String executeString() {
		try {
			if(db != null && db.isOpen()) {
				if(stmt != null)
					return stmt.simpleQueryForString();
				else
					return null;
			}
			else
				return null;
		} catch (SQLiteDoneException snf) {
			// No rows, empty cursor, null is default
		} finally {
			if (stmt != null) {
				stmt.close();
				stmt = null;
			}
		}
		return null;
	}

	/**
	 * After this the statement is closed, so later addParam calls do nothing and a second run has
	 * no effect.
	 */
	public synchronized void execute() {
		try {
			if(db != null && db.isOpen()) {
				if(stmt != null)
					stmt.execute();
			}
		} finally {
			if(stmt!=null) {
				stmt.close();
				stmt = null;
			}
		}
	}

	public synchronized void updateOrDelete() {
		try {
			if (db != null && db.isOpen()) {
				if(stmt != null)
					stmt.execute();
			}
		} finally {
			if(stmt!=null) {
				stmt.close();
				stmt = null;
			}
		}
	}

	/**
	 * Leaves the statement and its bindings open, so the caller can call clearParams, bind again
	 * and run the same compiled SQL repeatedly.
	 */
	public synchronized void executeNoClose() {
		if (db != null && db.isOpen()) {
			if(stmt != null) {
				stmt.execute();
			}
		}
	}

	/**
	 * executeInsert gives the new row id, truncated to int; 0 comes back when the database is
	 * closed or no statement exists.
	 */
	public synchronized int insert() {
		try {
			if(db != null && db.isOpen()) {
				if(stmt != null) {
					return (int)stmt.executeInsert();
				}
			}
		} finally {
			if(stmt!=null) {
				stmt.close();
				stmt = null;
			}
		}
		return 0;
	}

	public int getChanged() {
		if (lastChgStmt == null)
			return 0;
		else
			return (int)lastChgStmt.simpleQueryForLong();
	}

	/**
	 * Clears the bindings and resets idx, so new bindings after a clear start again at position 1.
	 */
	public void clearParams() {
		if (sql != null)
			args.clear();
		else if (stmt != null) {
			stmt.clearBindings();
			idx = 1;
		}
	}

	public void addParam(String value) {
		if (sql != null)
			args.add(value);
		else if (stmt != null)
			stmt.bindString(idx++, value);
	}

	public void addParam(int value) {
		if (sql != null) {
			args.add(String.valueOf(value));
		} else if (stmt != null)
			stmt.bindLong(idx++, value);
	}

	public void addParam(short value) {
		if (sql != null) {
			args.add(String.valueOf(value));
		}
		else if (stmt != null)
			stmt.bindLong(idx++, value);
	}

	public void addParam(long value) {
		if (sql != null) {
			args.add(String.valueOf(value));
		}
		else if (stmt != null)
			stmt.bindLong(idx++, value);
	}

	/**
	 * In statement mode a float is bound as text, not as a real.
	 */
	public void addParam(float value) {
		if (sql != null) {
			args.add(String.valueOf(value));
		}
		else if (stmt != null)
			stmt.bindString(idx++, String.valueOf(value));
	}

	/**
	 * Booleans are stored as the text "1" or "0" in both modes.
	 */
	public void addParam(boolean value) {
		if (sql != null) {
			args.add(value ? "1" : "0");
		} else if (stmt != null)
			stmt.bindString(idx++, value ? "1" : "0");
	}

	/**
	 * Dates are passed as epoch milliseconds; a null Date throws NullPointerException whenever
	 * either mode is active.
	 */
	public void addParam(Date value) {
		if (sql != null)
			args.add(String.valueOf(value.getTime()));
		else if (stmt != null)
			stmt.bindLong(idx++, value.getTime());
	}

	public void addParam(IToInt value) {
		if (sql != null) {
			args.add(String.valueOf(value.toInt()));
		}
		else if (stmt != null) {
			stmt.bindLong(idx++, value.toInt());
		}
	}

	/**
	 * Blobs bind only in statement mode, because rawQuery arguments are strings.
	 */
	public void addParam(byte[] value) {
		if(sql != null) 
			throw(new IllegalStateException());
		else if (stmt != null)
			stmt.bindBlob(idx++, value);
	}

	/**
	 * With one argument toArray fills the supplied array; with more it allocates one of the right
	 * size.
	 */
	private String[] getParamsStrings() {
		if (args.size() == 0)
			return null;
		else
			return args.toArray(new String[1]);
	}

}
