/*
 * Shows repetitions month by month in a ViewPager of MonthFragment pages, filtered to one course
 * by currentGuid or to all courses when it is null. currentDate and currentGuid are the shared
 * state: they are saved across recreation, passed to each fragment and changed by the menu through
 * CourseSelectActivity and MonthChooserActivity, whose results arrive in onActivityResult. A
 * checkbox, a text field and a button edit the daily repetition limit through RepetitionManager.
 * After each stored change a new RepetitionManager is built and notifyDataSetChanged recreates
 * every page.
 */
package activity.calendar;

import activity.helpers.UIHelper;
import activity.properties.CourseSelectActivity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import data.MyApp;
import data.database.SQLite;
import data.database.SQLiteParams;

import java.util.Calendar;
import java.util.Date;

import learn.RepsTable;
import learn.course.MemoCourse;

import pl.elnefen.R;

/*
 * Planowanie repetycji
 */
public class CalendarActivity extends UIHelper {
	/**
	 * Page index is months since January 2014, so 431 pages cover indices 0 to 430, which runs
	 * from January 2014 to November 2049.
	 */
	private static final int NUM_PAGES = 431;
	// Request codes must fit 16 bits; R.id values do not.
	private static final int REQUEST_SELECT_COURSE = 1, REQUEST_SELECT_DATE = 2;

	private ViewPager mPager;

	/**
	 * The pager adapter, which provides the pages to the view pager widget.
	 */
	private PagerAdapter mPagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar);
		// Keeps the keyboard hidden on open so the limit field does not grab it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		ctx=this;
		setActionBarTitle(R.string.calendar_title);

		// After recreation the month and course filter come back from the bundle, so the pager
		// reopens where it was.
		if (savedInstanceState != null) {
			currentDate = (Date) savedInstanceState.getSerializable("DATE");
			currentGuid = savedInstanceState.getString("GUID");
		}
		courseName = (TextView) findViewById(R.id.text);
		limitName = (TextView) findViewById(R.id.text1);
		if (currentGuid == null) {
			courseName.setText(getResources().getString(R.string.calendar_all_courses));
			limitName.setText(getResources().getString(R.string.calendar_day_limit_all));

		} else {
			courseName.setText(getCourseName(currentGuid));
			limitName.setText(getResources().getString(R.string.calendar_day_limit_one));
		}

		btnSetLimit = (Button) findViewById(R.id.btn_limit_set);
		editText = (EditText) findViewById(R.id.limits_value);
		checkBox = (CheckBox) findViewById(R.id.limits_state);
		// Checking enables digit entry but stores the enabled state only if a stored limit is
		// already above MIN_LIMIT; otherwise the button must store it. Unchecking puts the stored
		// value back in the field and stores the disabled state.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// The digits key listener limits input to 0-9.
					editText.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
					editText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
					btnSetLimit.setVisibility(View.VISIBLE);
				} else {
					// TYPE_NULL stops keyboard editing while limits are off.
					editText.setInputType(InputType.TYPE_NULL);
					btnSetLimit.setVisibility(View.INVISIBLE);
				}
				
				LimitRepetition limitRepetition = RepetitionManager.getLimits(currentGuid);
				if (isChecked) {
					if (limitRepetition != null && limitRepetition.repetitionsPerCourse>MIN_LIMIT) {
						RepetitionManager.updateLimitState(currentGuid, isChecked);
						repetitionManager = new RepetitionManager();
						mPagerAdapter.notifyDataSetChanged();
					} 

				} else {
					if (limitRepetition != null) {
						editText.setText(Integer.toString(limitRepetition.repetitionsPerCourse));
					}
					RepetitionManager.updateLimitState(currentGuid, isChecked);
					repetitionManager = new RepetitionManager();
					mPagerAdapter.notifyDataSetChanged();
				}

			}
		});

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Empty text is ignored. "10" is stored and enabled, while "9" is rejected, the field is
		// reset to the stored value or cleared, and a toast is shown.
		btnSetLimit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String limitValue = editText.getText().toString();
				if(limitValue.length()>0)
					{
				if (Integer.parseInt(limitValue) > MIN_LIMIT) {// the limit must be at least 10

					RepetitionManager.updateLimitValue(currentGuid, Integer.parseInt(limitValue));
					RepetitionManager.updateLimitState(currentGuid, true);
					repetitionManager = new RepetitionManager();
					mPagerAdapter.notifyDataSetChanged();
				} else {
					LimitRepetition limitRepetition = RepetitionManager.getLimits(currentGuid);
					if (limitRepetition != null) {
						editText.setText(Integer.toString(limitRepetition.repetitionsPerCourse));
					} else {
						editText.setText("");
					}
					Toast.makeText(ctx, "Minimalna wartość to 10", Toast.LENGTH_SHORT).show();
				}
			}
			}

		});

		// Instantiate a ViewPager and a PagerAdapter.
		mPager = (ViewPager) findViewById(R.id.pager);
		mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);
    
		// IllegalStateException from the pager setup closes the screen.
		try {
			if (currentDate == null)
				currentDate = new Date();
			// getYear counts from 1900 and getMonth from 0, so March 2015 gives (115 + 1900 -
			// 2014) * 12 + 2 = 14.
			actualMonthtemp = (currentDate.getYear() + 1900 - 2014) * 12 + currentDate.getMonth();
			actualMonth = actualMonthtemp;
			months = getResources().getStringArray(R.array.months);
			String txt = String.format("%s, %d", months[currentDate.getMonth()], currentDate.getYear() + 1900);
			setActionBarTitle(txt);
			mPager.setCurrentItem(actualMonthtemp);
			// Each selection moves actualMonth and currentDate by at most one month. Callers that
			// jump further set actualMonth first, so the listener sees an equal position and keeps
			// their date.
			mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					Calendar c = Calendar.getInstance();
					c.setTime(currentDate);
					if (position > actualMonth) {
						actualMonth++;
						c.add(Calendar.MONTH, 1);
					}

					if (position < actualMonth) {
						actualMonth--;
						c.add(Calendar.MONTH, -1);

					}
					currentDate = c.getTime();

					String txt = String.format("%s, %d", months[currentDate.getMonth()], currentDate.getYear() + 1900);
					setActionBarTitle(txt);
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		} catch (IllegalStateException e) {
			finish();
		}
		
		// The counts are built on every start, also after the process was restarted. Limits are read
		// only on a fresh start; after recreation limitsPerCourse stays null, so the field starts
		// disabled.
		repetitionManager = new RepetitionManager();
		if (savedInstanceState == null) {
			limitsPerCourse = repetitionManager.getLimits(currentGuid);
			if (limitsPerCourse != null) {
				int tempLimitValue = limitsPerCourse.repetitionsPerCourse;
				// A stored limit of MIN_LIMIT or less is not shown. setChecked can fire the
				// checkbox listener, which stores the state again.
				if (tempLimitValue > MIN_LIMIT) {
					editText.setText(Integer.toString(tempLimitValue));
					checkBox.setChecked(limitsPerCourse.limits);
				}
			}
		}
		// Matches the field and button to the stored flag. After recreation limitsPerCourse is
		// null, so this takes the disabled branch.
		if (limitsPerCourse != null && limitsPerCourse.limits) {
			editText.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
			editText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
			btnSetLimit.setVisibility(View.VISIBLE);
		} else {
			editText.setInputType(InputType.TYPE_NULL);
			btnSetLimit.setVisibility(View.INVISIBLE);
		}
		// With no ids from RepetitionManager the whole limit block is removed from the layout.
		if (RepetitionManager.getAllId().size() == 0) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.limit_container);
			ll.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("DATE", currentDate);
		outState.putString("GUID", currentGuid);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		// Stops the latest background rebuild. queryRepetitionsOld checks for the interrupt before
		// each course.
		if (thread != null)
			thread.interrupt();
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 0 is RESULT_CANCELED. Returning here also avoids reading extras from a cancelled result.
		if (resultCode == 0)
			return;
		switch (requestCode) {
		// Loads the new course's limit into the controls before the pages are rebuilt for that
		// course.
		case REQUEST_SELECT_COURSE: {
			currentGuid = (String) data.getSerializableExtra("ResultGUID");
			LimitRepetition limiteRep = RepetitionManager.getLimits(currentGuid);
			if (limiteRep != null) {
				editText.setText(Integer.toString(limiteRep.repetitionsPerCourse));
				checkBox.setChecked(limiteRep.limits);

			} else {
				editText.setText("");
			}

			updateCurrentDate();
			mPagerAdapter.notifyDataSetChanged();
			if (currentGuid == null) {
				courseName.setText(getResources().getString(R.string.calendar_all_courses));
				limitName.setText(getResources().getString(R.string.calendar_day_limit_all));
			} else {
				courseName.setText(getCourseName(currentGuid));
				limitName.setText(getResources().getString(R.string.calendar_day_limit_one));

			}

			break;
		}
		case REQUEST_SELECT_DATE: {
			currentDate = (java.util.Date) data.getSerializableExtra("DATE");
			// Sets actualMonth before setCurrentItem so the page listener leaves the picked date
			// unchanged.
			actualMonth = (currentDate.getYear() + 1900 - 2014) * 12 + currentDate.getMonth();
			mPager.setCurrentItem(actualMonth);
			break;
		}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.calendar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		// Jumps to today's month and rebuilds the repetitions table and title for it.
		case R.id.mCalendarShowCurrent: {
			currentDate = new Date();
			actualMonth = (currentDate.getYear() + 1900 - 2014) * 12 + currentDate.getMonth();
			mPager.setCurrentItem(actualMonth);
			updateCurrentDate();
			break;
		}
		case R.id.mCalendarGoTo: {
			showDatePicker();
			break;
		}
		case R.id.mCalendarFilter: {
			Intent intent = new Intent(getBaseContext(), CourseSelectActivity.class);
			// INCLUDE_ALL lets the chooser offer all courses, and GUID preselects the current one.
			intent.putExtra("INCLUDE_ALL", true);
			intent.putExtra("GUID", currentGuid);
			startActivityForResult(intent, REQUEST_SELECT_COURSE);
			break;
		}

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	private void showDatePicker() {
		Intent dateChooser = new Intent(getBaseContext(), MonthChooserActivity.class);
		dateChooser.putExtra("DATE", currentDate);
		startActivityForResult(dateChooser, REQUEST_SELECT_DATE);
	}

	/**
	 * Rebuilds the repetitions table for the current month in the background
	 * and refreshes the title.
	 */
	private void updateCurrentDate() {

		// The field keeps only the newest thread, so onStop interrupts only the most recent
		// rebuild. The title is set back on the UI thread.
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					reps = new RepsTable(currentDate.getYear(), currentDate.getMonth());
					queryRepetitionsOld(reps, currentGuid);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String txt = String.format("%s, %d", months[currentDate.getMonth()],
									currentDate.getYear() + 1900);
							setActionBarTitle(txt);
						}
					});
				} catch (InterruptedException ignored) {
				}
			}
		});
		thread.start();
	}

	/**
	 * Copies into reps the repetitions of the course with the given guid,
	 * or of all courses when guid is null.
	 * 
	 * @throws InterruptedException when the thread is interrupted
	 */
	private void queryRepetitionsOld(RepsTable reps, String guid) throws InterruptedException {
		// The table is cleared first, so it holds only courses that match the filter.
		reps.Clear();
		for (MemoCourse mc : MyApp.courses()) {
			if (Thread.interrupted())
				throw new InterruptedException();
			// A null guid takes every course, and otherwise only an exact guid match is queried.
			if (guid != null && guid.compareTo(mc.guid()) != 0)
				continue;
			mc.queryRepetitions(reps);
		}
	}

	private String getCourseName(String guid) {
		// If several rows match, the last title read wins. If none match, the result is an empty
		// string.
		SQLiteParams sp = SQLite.getInstance().prepareForReader("SELECT Title FROM Courses WHERE Guid=?");
		sp.addParam(guid);
		Cursor reader = sp.executeReader();
		String title = "";
		while (reader.moveToNext()) {
			title = reader.getString(0);
		}
		return title;
	}

	/**
	 * A pager adapter that represents NUM_PAGES MonthFragment objects,
	 * one per month, in sequence.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return MonthFragment.create(position, currentGuid);
		}

		@Override
		public int getCount() {
			return NUM_PAGES;
		}

		@Override
		public int getItemPosition(Object object) {
			// forces all pages to be recreated on notifyDataSetChanged
			return PagerAdapter.POSITION_NONE;
		}
	}

	private Context ctx;
	/**
	 * Limits must be greater than this, so the smallest accepted value is 10.
	 */
	private static final int MIN_LIMIT = 9;

	private Thread thread;

	private RepsTable reps;

	private Date currentDate = null;

	private int actualMonth;

	private int actualMonthtemp;

	private String[] months;

	private String currentGuid;
	private RepetitionManager	repetitionManager;

	private TextView		courseName;

	private EditText		editText;
	private CheckBox		checkBox;
	private TextView		limitName;
	private Button	btnSetLimit;

	/**
	 * Set only on a fresh start in onCreate.
	 */
	private LimitRepetition	limitsPerCourse;

}
