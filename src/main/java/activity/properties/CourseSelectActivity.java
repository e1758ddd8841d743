/*
 * Builds a single-choice list of courses from the Courses table, ordered by title, with an
 * optional "all courses" row first. It checks the current choice and returns the guid of the
 * tapped row. guids and titles are filled in step, so a row's position indexes both lists.
 */
package activity.properties;

import activity.helpers.UIHelper;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import data.database.SQLite;

import java.util.ArrayList;

import pl.elnefen.R;

/**
 * Picks a course: INCLUDE_ALL offers "all courses" first, GUID is the current choice (null for
 * all). The result is ResultGUID, the chosen course's guid or null for all courses.
 */
public class CourseSelectActivity extends UIHelper {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.course_select_title);

		final ArrayList<String> guids = new ArrayList<>();
		ArrayList<String> titles = new ArrayList<>();
		if (getIntent().getBooleanExtra("INCLUDE_ALL", false)) {
			// null stands for all courses, so indexOf can match a null GUID extra to this row.
			guids.add(null);
			titles.add(getString(R.string.calendar_all_courses));
		}
		Cursor reader = SQLite.getInstance().prepareForReader("SELECT Guid, Title FROM Courses ORDER BY Title").executeReader();
		while (reader.moveToNext()) {
			guids.add(reader.getString(0));
			titles.add(reader.getString(1));
		}
		// Closed once read, since the rows now live in the two lists.
		reader.close();

		ListView list = new ListView(this);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, titles));
		int current = guids.indexOf(getIntent().getStringExtra("GUID"));
		// No row is checked when the current guid is not in the list (indexOf gives -1).
		if (current >= 0)
			list.setItemChecked(current, true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes guids directly: with INCLUDE_ALL, row 0 answers null.
				setResult(RESULT_OK, new Intent().putExtra("ResultGUID", guids.get(position)));
				finish();
			}
		});
		setContentView(list);
	}
}
