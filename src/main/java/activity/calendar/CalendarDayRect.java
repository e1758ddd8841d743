/*
 * Collects calendar cells in insertion order, each built by addRect from a point and a Calendar
 * whose time DateInDays turns into a day number. It also stores x and y positions through setters,
 * and getRects returns the live list.
 */
package activity.calendar;

import android.graphics.Point;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

import learn.DateInDays;

public class CalendarDayRect {
	private LinkedList<CalendarDay> rects = new LinkedList<CalendarDay>();
	int										days;
	private int								ypos;
	private int								xpos;
	

	public int getYpos() {
		return ypos;
	}

	public void setYpos(int ypos) {
		this.ypos = ypos;
	}

	public int getXpos() {
		return xpos;
	}

	public void setXpos(int xpos) {
		this.xpos = xpos;
	}

	public int getDays() {
		return days;
	}

	public LinkedList<CalendarDay> getRects() {
		return rects;
	}

	public void addRect(int x, int y, Calendar calendar) {
		// Each call appends a cell. The same position added twice gives two entries.
		rects.add(new CalendarDay(new Point(x, y), toDays(calendar)));
	}
	
	/**
	 * Returns the calendar date's day number; it sets no field.
	 */
	private int toDays(Calendar calendar){
		Date date = calendar.getTime();
		return DateInDays.toDays(date); 
	}

}
