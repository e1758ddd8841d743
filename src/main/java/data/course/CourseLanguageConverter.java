/*
 * Converts a course language code from an older numbering into the current one and returns the
 * matching Language value as a string.
 */
package data.course;

import java.util.HashMap;
import java.util.Map;

public class CourseLanguageConverter {

	// old language code -> current language code
	private static final Map<Integer, Integer> oldNew = new HashMap<Integer, Integer>();
	static {
		oldNew.put(13, 19);
		oldNew.put(10, 6);
		oldNew.put(9, 14);
		oldNew.put(16, 12);
		oldNew.put(5, 8);
		oldNew.put(0, 0);
		oldNew.put(8, 30);
		oldNew.put(3, 5);
		oldNew.put(2, 3);
		oldNew.put(12, 34);
		oldNew.put(7, 9);
		oldNew.put(15, 13);
		oldNew.put(1, 1);
		oldNew.put(11, 10);
		oldNew.put(4, 4);
		oldNew.put(6, 2);
		oldNew.put(14, 11);
		oldNew.put(-1, 0);
		oldNew.put(-2, 0);
	}
	
	/**
	 * Codes without an entry fall back to 0, as -1 and -2 do explicitly. For example,
	 * getComString(99) and getComString(-1) both return Language.fromInt(0).toString().
	 */
	public static String getComString(int oldVal) {
		Integer valueInCom = oldNew.get(oldVal);
		if (valueInCom == null)
			valueInCom = 0;
		
		return Language.fromInt(valueInCom).toString();
	}

}
