package activity.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.List;

import learn.DateInDays;

/**
 * One page of the calendar: a month (counted from January 2014) with each day's number of
 * repetitions from RepetitionManager, for one course or for all (guid null). Today is framed,
 * days off are grey; a tap on a day from today on turns it off or on again.
 */
public class MonthFragment extends Fragment {

	public static Fragment create(int month, String guid) {
		MonthFragment f = new MonthFragment();
		Bundle args = new Bundle();
		args.putInt("MONTH", month);
		args.putString("GUID", guid);
		f.setArguments(args);
		return f;
	}

	int month;
	String guid;
	/** The day cells as last drawn; xpos and ypos hold the cell size. */
	CalendarDayRect rect;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		month = getArguments().getInt("MONTH");
		guid = getArguments().getString("GUID");
		return new MonthView(getActivity());
	}

	private Integer count(int day) {
		return guid == null ? RepetitionManager.getRepetitionsTotal().get(day) : RepetitionManager.getRepetitionForCourse(guid, day);
	}

	private void toggle(CalendarDay day) {
		if (day.isDisable())
			RepetitionManager.deleteDisalbeDay(day.getDays(), guid);
		else
			RepetitionManager.insertDisableDay(day.getDays(), guid);
		new RepetitionManager();
		// the moved repetitions may land on the neighbouring month's page
		for (Fragment f : getFragmentManager().getFragments())
			if (f != null && f.getView() != null)
				f.getView().invalidate();
	}

	private class MonthView extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final float dp = getResources().getDisplayMetrics().density;

		MonthView(Context context) {
			super(context);
			paint.setTextAlign(Paint.Align.CENTER);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int head = (int) (24 * dp), w = getWidth() / 7, h = (getHeight() - head) / 6;
			// weeks start on Monday
			String[] names = new DateFormatSymbols().getShortWeekdays();
			paint.setColor(Color.GRAY);
			paint.setTextSize(12 * dp);
			for (int i = 0; i < 7; i++)
				canvas.drawText(names[(i + 1) % 7 + 1], i * w + w / 2, head - 8 * dp, paint);

			rect = new CalendarDayRect();
			rect.setXpos(w);
			rect.setYpos(h);
			Calendar c = DateInDays.getCalendarUTC();
			c.clear();
			c.set(2014 + month / 12, month % 12, 1);
			int row = 0, last = c.getActualMaximum(Calendar.DAY_OF_MONTH);
			for (int d = 1; d <= last; d++) {
				c.set(Calendar.DAY_OF_MONTH, d);
				int col = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
				if (d > 1 && col == 0)
					row++;
				rect.addRect(col * w, head + row * h, c);
			}

			List<Integer> off = RepetitionManager.getDisableDays(guid);
			int today = DateInDays.today(), d = 0;
			for (CalendarDay day : rect.getRects()) {
				int x = day.getPoint().x, y = day.getPoint().y;
				day.setDisable(off.contains(day.getDays()));
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(day.isDisable() ? 0xFFE0E0E0 : 0xFFF5F5F5);
				canvas.drawRect(x + dp, y + dp, x + w - dp, y + h - dp, paint);
				if (day.getDays() == today) {
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(2 * dp);
					paint.setColor(0xFF1565C0);
					canvas.drawRect(x + 2 * dp, y + 2 * dp, x + w - 2 * dp, y + h - 2 * dp, paint);
					paint.setStyle(Paint.Style.FILL);
				}
				paint.setColor(day.getDays() < today ? Color.GRAY : Color.BLACK);
				paint.setTextSize(11 * dp);
				canvas.drawText(Integer.toString(++d), x + w / 2, y + 14 * dp, paint);
				Integer n = count(day.getDays());
				if (n != null && n > 0) {
					paint.setColor(0xFF2E7D32);
					paint.setTextSize(16 * dp);
					canvas.drawText(n.toString(), x + w / 2, y + h - 8 * dp, paint);
				}
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			if (e.getAction() == MotionEvent.ACTION_UP && rect != null)
				for (CalendarDay day : rect.getRects()) {
					int x = day.getPoint().x, y = day.getPoint().y;
					// days before today are not loaded as days off, so they are not offered
					if (e.getX() >= x && e.getX() < x + rect.getXpos() && e.getY() >= y && e.getY() < y + rect.getYpos()
							&& day.getDays() >= DateInDays.today()) {
						toggle(day);
						break;
					}
				}
			return true;
		}
	}
}
