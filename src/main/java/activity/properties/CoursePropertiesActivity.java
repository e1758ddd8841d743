/*
 * Shows one course's properties and lets the user disable it, activate it with a code, start
 * learning or delete it. onCreate needs both the MemoCourse and the stored Course to load, or the
 * screen closes at once. The caller learns of changes only through setResult codes:
 * update-required after the disabled flag changes, after a successful activation or after
 * deletion, and start-learning for Learn. Deletion runs as a CourseRemover task whose outcome
 * comes back through onTaskResult.
 */
package activity.properties;

import activity.helpers.UIHelperTasks;
import activity.store.StoreActivateActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import data.MyApp;
import data.Txt;
import data.course.Course;
import data.course.CourseRemover;

import learn.course.MemoCourse;

import pl.elnefen.R;

/**
 * A course's properties (GUID): its title; whether it is disabled (the course list opens this
 * screen for a disabled course or one whose archive is gone); an access code for a paid course not
 * yet activated; Learn and Delete. Answers resultUpdateRequired when the course changed or is gone,
 * resultStartLearning for Learn.
 */
public class CoursePropertiesActivity extends UIHelperTasks implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Request code for the store activation screen, checked in onActivityResult.
	 */
	private static final int REQUEST_ACTIVATE = 1;
	private MemoCourse mc;
	/**
	 * Filled by load in onCreate from the course's id, and gives the title and productId.
	 */
	private final Course course = new Course();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_properties);
		mc = MyApp.courses().get(getIntent().getStringExtra("GUID"));
		if (mc == null || !course.load(mc.id())) {
			finish();
			return;
		}
		setActionBarTitle(mc.iconPath(), course.title);
		setText(R.id.tPropertiesTitle, course.title);
		setChecked(R.id.cbPropertiesDisabled, mc.isDisabled());
		// The listener is added after setChecked, so setting the initial state neither saves nor
		// sets a result.
		setOnCheck(R.id.cbPropertiesDisabled, this);
		setEnabled(R.id.bPropertiesLearn, !mc.isDisabled());
		// Shown only for a paid course (productId above 0) that is not activated yet.
		setVisible(R.id.bPropertiesActivate, course.productId > 0 && !MyApp.activation().isActivated(course.productId));
		setOnClick(R.id.bPropertiesLearn, this);
		setOnClick(R.id.bPropertiesActivate, this);
		setOnClick(R.id.bPropertiesDelete, this);
	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		if (isChecked) mc.setFlag(Course.FLAGS_DISABLED);
		else mc.clearFlag(Course.FLAGS_DISABLED);
		// Saved at once, and learning stays disabled while the box is checked.
		mc.save();
		setEnabled(R.id.bPropertiesLearn, !isChecked);
		setResult(R.id.resultUpdateRequired);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bPropertiesLearn:
				setResult(R.id.resultStartLearning);
				finish();
				break;
			case R.id.bPropertiesActivate:
				Intent intent = new Intent(getBaseContext(), StoreActivateActivity.class);
				intent.putExtra("PRODUCT_ID", course.productId);
				intent.putExtra("TITLE", course.title);
				startActivityForResult(intent, REQUEST_ACTIVATE);
				break;
			case R.id.bPropertiesDelete:
				Txt.MessageRequest_OK(this, R.string.properties_request_delete, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						CourseRemover task = new CourseRemover(mc);
						// Attached to this screen so that its outcome reaches onTaskResult.
						task.attach(CoursePropertiesActivity.this);
						task.execute();
					}
				});
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ACTIVATE && resultCode == RESULT_OK) {
			setVisible(R.id.bPropertiesActivate, false);
			setResult(R.id.resultUpdateRequired);
			Toast.makeText(this, R.string.properties_info_activated, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onTaskResult(int requestCode, int resultCode, Object obj) {
		// Only a successful delete closes the screen; a failed one leaves it open.
		if (requestCode == R.id.requestCourseDelete && resultCode == RESULT_OK) {
			setResult(R.id.resultUpdateRequired);
			finish();
		}
	}
}
