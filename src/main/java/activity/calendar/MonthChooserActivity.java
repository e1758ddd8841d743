package activity.calendar;

import activity.helpers.UIHelper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

import pl.elnefen.R;

/**
 * Picks the month the calendar shows: DATE (Date) in, and the first day of the chosen month as
 * DATE out.
 */
public class MonthChooserActivity extends UIHelper {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.month_chooser);
		setActionBarTitle(R.string.calendar_title);

		Calendar c = Calendar.getInstance();
		Date date = (Date) getIntent().getSerializableExtra("DATE");
		if (date != null)
			c.setTime(date);
		final NumberPicker month = (NumberPicker) findViewById(R.id.npMonthChooserMonth);
		month.setMinValue(0);
		month.setMaxValue(11);
		month.setDisplayedValues(getResources().getStringArray(R.array.months));
		month.setValue(c.get(Calendar.MONTH));
		// the calendar's pages run from January 2014 for 431 months
		final NumberPicker year = (NumberPicker) findViewById(R.id.npMonthChooserYear);
		year.setMinValue(2014);
		year.setMaxValue(2049);
		year.setValue(c.get(Calendar.YEAR));

		setOnClick(R.id.bMonthChooserOk, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				c.clear();
				c.set(year.getValue(), month.getValue(), 1);
				setResult(RESULT_OK, new Intent().putExtra("DATE", c.getTime()));
				finish();
			}
		});
	}
}
