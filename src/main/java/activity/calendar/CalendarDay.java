/*
 * Holds one calendar cell: its point, its date as a DateInDays day number, and a disabled flag
 * that starts false.
 */
package activity.calendar;

import android.graphics.Point;

public class CalendarDay {
	Point point;
	int days;
	boolean disable = false;
	
	public CalendarDay(Point point, int days) {
		this.point = point;
		this.days = days;
	}

	public Point getPoint() {
		return point;
	}

	public int getDays() {
		return days;
	}

	public boolean isDisable() {
		return disable;
	}

	public void setDisable(boolean disable) {
		this.disable = disable;
	}

}
