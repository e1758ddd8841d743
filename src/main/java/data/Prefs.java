/*
 * Keeps app settings in a private SharedPreferences file, and keeps a separate in-memory string
 * map for values that last only as long as this instance. Each persistent put opens its own editor
 * and commits it at once. The plain getters fall back to fixed defaults (0, "", false, 0.0f) when
 * a key is absent. Temp values are stored as text and parsed on read, so getTempInt and
 * getTempBool return defaults for missing or unparsable entries. The public constants are the key
 * names callers pass in.
 */
package data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.HashMap;

public class Prefs {
	private SharedPreferences prefs = null;
    /**
     * Never written to the preferences file, so these values are lost when this instance is
     * discarded and are not shared with other Prefs instances.
     */
    private final HashMap<String, String> tempList;

	public static final String STORAGE_PATH = "storage-path";

    public static final String
		STORAGE_ALL_COURSES = "storage-all-courses",
		SHOW_STATUS_BAR = "show-status-bar",

		SMNET_LOGIN = "smnet login",
		SMNET_PASSWORD = "smnet password",
		SMNET_SSO_TICKET = "smnet sso ticket",
		SMNET_SCHOOL = "smnet school",

		PHONE_NUM    = "phone-num",
		EMAIL        = "email",
		COURSE_LANG  = "course-lang",

		LAST_UPDATE_CHECK = "last-update-check",
		LANDSCAPE_LEARNING = "landscape-learning",
		DEBUG_MODE = "debug-mode",
		LAST_STORE_DOWNLOAD = "last-store-parsed",
		LAST_STORE_LANG = "last-store-lang",
		NO_REPETITION_INFO = "no-repetition-info",
		LAST_SUBSCRIPTION_CHECKED = "last-subscription-checked",
		CUT_OLD_DRILLS = "cut-old-drills",
		NO_SOUND_RECORDINGS = "no-sound-recordings",
		BACKUP_OCCURENCE = "backup occurence",
		TEMP_BILLING_NOT_SUPPORTED = "billing-not-supported";


    public Prefs (Context ctx) {
        // Every instance opens the same named file, so persistent values written through one
        // instance can be read through any other.
        prefs = ctx.getSharedPreferences("drw.sm", Context.MODE_PRIVATE);
        tempList = new HashMap<String, String>();
    }
    public void put (String name, int value) {
        Editor editor = prefs.edit();
        editor.putInt (name, value);
        // commit() writes synchronously before returning. Its success flag is dropped here, unlike
        // in remove.
        editor.commit();
    }
    public void put (String name, String value) {
        Editor editor = prefs.edit();
        editor.putString (name, value);
        editor.commit();
    }
    public void put (String name, boolean value) {
        Editor editor = prefs.edit();
        editor.putBoolean (name, value);
        editor.commit();
    }
    public void put (String name, float value) {
        Editor editor = prefs.edit();
        editor.putFloat (name, value);
        editor.commit();
    }
    public void put (String name, long value) {
        Editor editor = prefs.edit();
        editor.putLong (name, value);
        editor.commit();
    }
    
    public int getInt (String name) {
        // A missing key yields 0.
        return getInt (name, 0);
    }
    public int getInt (String name, int defaultValue) {
        // SharedPreferences throws ClassCastException if the key holds a value of a different
        // type, for example a String saved through put(name, String).
        return prefs.getInt (name, defaultValue);
    }
    public long getLong (String name) {
        return prefs.getLong (name, 0);
    }
    public String getString (String name) {
        return prefs.getString (name, "");
    }
    public String getString (String name, String defaultValue) {
        return prefs.getString (name, defaultValue);
    }
    public boolean getBool (String name) {
        return prefs.getBoolean (name, false);
    }
    public boolean getBool (String name, boolean defaultValue) {
        return prefs.getBoolean (name, defaultValue);
    }
    public float getFloat (String name) {
    	return prefs.getFloat (name, 0.0f);
    }

    public boolean remove (String name) {
        Editor editor = prefs.edit ();
        editor.remove (name);
        // Returns commit()'s result, which is true once the removal is written; removing an absent
        // key still commits.
        return editor.commit();
    }
    
    public void putTemp (String name, String value) {
    	tempList.put(name, value);
    }
    public void putTemp (String name, int value) {
    	// Stored as decimal text, so 42 becomes "42" and getTempInt turns it back into 42.
    	tempList.put(name, Integer.toString(value));
    }
    public void putTemp (String name, boolean value) {
    	tempList.put(name, Boolean.toString(value));
    }
    public String getTempString (String name) {
    	// Returns null when the key was never put.
    	return tempList.get(name);
    }
    public String getTempString (String name, String defaultStr) {
    	String res = tempList.get(name);
    	if (res == null)
    		res = defaultStr;
    	return res;
    }
    public int getTempInt (String name, int defaultValue) {
    	try {
    		String res = tempList.get(name);
    		if (res == null)
    			return defaultValue;
    		// "42" gives 42. "abc" throws NumberFormatException, which is caught below and yields
    		// defaultValue.
    		return Integer.parseInt(res);
    	}
    	catch (NumberFormatException ex) {
    		return defaultValue;
    	}
    }
    public boolean getTempBool (String name) {
		try {
			String res = tempList.get(name);
			if (res == null)
				return false;
			// parseBoolean ignores case, so "TRUE" gives true, while "yes" or "1" gives false.
			return Boolean.parseBoolean(res);
		}
		catch (NumberFormatException ex) {
			return false;
		}
    }
}
