package learn.items;

import data.database.IToInt;

import pl.elnefen.R;

/**
 * Represents memorization status of an item.
 */
public enum ItemStatus implements IToInt
{
	/**	The item was not revised so far. */
	UNTOUCHED(0),
	
	/**	Item has been memorized, if it is exercise. If it is presentation or test, then it was fully presented. */
	MEMORIZED(1),
	
	/**	The item is in final memorization stage (queue). */
	FINAL_DRILL(2),
	
	/** The item is set as disabled. */
	DISMISSED(3);

	/**
	 * Persisted integer code; fromInt and the database rely on these values staying stable, so
	 * reordering constants is fine but renumbering is not.
	 */
	private int num;
	
	ItemStatus(int num)
	{
		this.num = num;
	}
	
	@Override
    public int toInt()
	{
		return num;
	}
	
	/**
	 * Converts integer to ItemStatus.
	 * @param status Integer representing status.
	 * @return Proper ItemStatus, UNTOUCHED if int cannot be converted.
	 */
	public static ItemStatus fromInt(int status)
	{
		// Linear scan over four constants; unknown or corrupt codes, such as negative numbers,
		// fall back to UNTOUCHED rather than throwing.
		for (ItemStatus s : values())
			if (s.num == status)
				return s;
		
		return UNTOUCHED;
	}
	
	/**
	 * Converts ItemStatus to string. 
	 */
	public static String ToString(ItemStatus status){
		String s = "untouched";
	
		// A null status throws NullPointerException here, because switching on an enum
		// dereferences it.
		switch (status) {
		case MEMORIZED:
			s = "memorized";
			break;
		case FINAL_DRILL:
			s = "final-drill";
			break;
		case DISMISSED:
			s = "dismissed";
			break;
		default:
		case UNTOUCHED:
			break;
		}
		return s;
	}
	
	/**
	 * Coverts pretty string to ItemStatus, UNTOUCHED if string is not recognized.
	 */
	public static ItemStatus FromString(String status){
		// Inverse of ToString; equals on the literal makes a null argument map to UNTOUCHED.
		return "memorized".equals(status) ? MEMORIZED :
				"final-drill".equals(status) ? FINAL_DRILL :
				"dismissed".equals(status) ? DISMISSED :
				UNTOUCHED;
	}
	
	/**
	 * Returns resource id of color representing given status.
	 */
	public static int getColorResId(ItemStatus status){
		int resid = R.color.toc_untouched;
		
		// A null status throws here as well; every unrecognized case keeps the untouched colour.
		switch (status) {
		case MEMORIZED:
			resid = R.color.toc_memorized;
			break;
		case FINAL_DRILL:
			resid = R.color.toc_final_drill;
			break;
		case DISMISSED:
			resid = R.color.toc_dismissed;
			break;
		case UNTOUCHED:
		default:
			break;
		}
		
		return resid;
	}
}
