package visualize.helpers;

/**
 * Shared color constants as HTML hex strings, for use in generated markup and styles.
 */
public class ComponentStyle {

	/**
	 * Object background.
	 */
	public static final String ObjectBgColor = "#F8F8F8";
	
	/**
	 * Edit border color.
	 */
	public static final String EditBorderColor = "#A0A0A0";

	/**
	 * Table edit color.
	 */
	public static final String TableEditColor = "#4040A0";
	
	/**
	 * Table cell edit color.
	 */
	public static final String TableCellHEditColor = "#40A040";
	
	/**
	 * Table cell edit color.
	 */
	public static final String TableCellEditColor = "#A04040";
}
