/*
 * Course kinds, with the integer codes stored through IToInt and lowercase names for text formats.
 * Every conversion falls back to REGULAR.
 */
package data.course;

import data.database.IToInt;

public enum CourseType implements IToInt
{
	REGULAR(0),
	VOCABULARY(1);

	private int num;

	CourseType(int value)
	{
		num = value;
	}

	@Override
	public int toInt()
	{
		return num;
	}

	/**
	 * Unknown codes map to REGULAR; for example, fromInt(5) returns REGULAR.
	 */
	public static CourseType fromInt(int value)
	{
		for (CourseType t : CourseType.values())
			if (t.num == value)
				return t;
		return REGULAR;
	}

	public static String toString(CourseType type)
	{
		switch (type)
		{
			case VOCABULARY:
				return "vocabulary";
			default:
				return "regular";
		}
	}

	/**
	 * Matching ignores case, so "Vocabulary" gives VOCABULARY; null and any other text give
	 * REGULAR.
	 */
	public static CourseType fromString(String value)
	{
		if (value == null)
			return REGULAR;
		value = value.toLowerCase();
		if ("vocabulary".equals(value))
			return VOCABULARY;
		return REGULAR;
	}
}
