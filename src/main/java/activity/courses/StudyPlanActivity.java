/*
 * Shows the user's course list with per-course counts and progress, and routes taps to learning,
 * course settings, editing, and a long-press action mode for rename and delete. Import from a
 * device folder or the Dropbox chooser ends in a text or CSV parser task, with chooser files first
 * copied or downloaded into a temporary directory under the data dir. Background tasks report back
 * through onTaskResult and child activities through onActivityResult, and both refresh the list
 * through update. The field mc holds the course being acted on and every getView call overwrites
 * it, so handlers reset it from a row position or GUID tag right before use. Per-course memorized
 * stats are built on a worker thread and kept across configuration changes.
 */
package activity.courses;

import activity.edit.EditImportDialog;
import activity.edit.EditPageListActivity;
import activity.helpers.IconHelper;
import activity.helpers.UIHelperTasks;
import activity.learn.LearnActivity;
import activity.properties.CoursePropertiesActivity;
import activity.store.StoreFoldersActivity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v7.view.ActionMode;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.chooser.android.DbxChooser;

import data.MyApp;
import data.Player;
import data.SpanUtil;
import data.Txt;
import data.course.Course;
import data.course.CourseParserFromCSV;
import data.course.CourseParserFromQA;
import data.course.CourseRemover;
import data.io.Path;
import data.io.net.FileDownloader;
import data.io.net.IconCache;
import data.io.net.StoreCourse;
import data.io.storage.Storage2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import learn.LearnManagerService;
import learn.Stage;
import learn.course.MemoCourse;
import learn.course.StatsMemorized;

import pl.elnefen.R;

@SuppressWarnings({"deprecation", "ResultOfMethodCallIgnored", "ConstantConditions"})
public class StudyPlanActivity extends UIHelperTasks
		implements AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener,
		EditImportDialog.EditImportDialogListener, ActionMode.Callback, NewCourseDialog.NewCourseDialogListener {

	private static final String DROPBOX_APP_KEY = "YOUR_DROPBOX_APP_KEY";
	private static String DROP_DIR = "dropbox_temp";
	// Order matters: index 0 (txt) goes to the QA parser, index 2 (csv) to the CSV parser, and
	// index 1 (xml) passes the extension checks but matches neither parser branch.
	private static String[] ends = {"txt", "xml", "csv"};
	// Starts as the same list handed to the adapter; update replaces it and passes the new list
	// on, so the two stay in step.
	protected List<MemoCourse> courses = null;
	protected StudyPlanListAdapter adapter;
	protected IconHelper ih;
	protected IconCache iconCache;
	protected ActionMode actionMode;
	protected ListView listView = null;

	/** Course which is currently under action */
	protected MemoCourse mc;
	// Parse flags from the import dialog, stored here because the parser tasks start later, after
	// a file dialog, chooser or download finishes.
	private boolean pageNameParse;
	private boolean htmlParse;
	// File name of the chooser file in the temporary directory, read by onTaskResult when the
	// download result arrives.
	private String name;
	// Name typed in the new-course dialog, set by customOnClick and used both for creating an
	// empty course and as the title given to parsers.
	private String courseName;

	// =============================================================================================

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_plan);
		setActionBarTitle(R.string.study_plan_title);

		try {
			iconCache = new IconCache(this);
			listView = (ListView) findViewById(R.id.lvStudyPlanList);
			listView.setOnItemClickListener(this);
			listView.setOnItemLongClickListener(this);
			registerForContextMenu(listView);

			courses = MyApp.courses().getSubList(false);
			setVisible(R.id.lStudyPlanTutorial, courses.size() == 0);
			ih = new IconHelper(this);
			adapter = new StudyPlanListAdapter(this, R.layout.study_plan_item, courses);
			// Stats map returned by onRetainCustomNonConfigurationInstance before a configuration
			// change, or null on a fresh start; when present no recount is started.
			Object cached = getLastCustomNonConfigurationInstance();
			adapter.setRetainedData(cached);
			listView.setAdapter(adapter);
			if (cached == null) adapter.refreshLazily();

			SpanUtil span = new SpanUtil(this, R.string.study_plan_tutorial);
			span.insertImage(this, R.drawable.glyph_small_info, "[img1]");
			span.insertImage(this, R.drawable.glyph_small_add_new, "[img2]");
			setText(R.id.tStudyPlanTutorial, span);

		} catch (IllegalStateException e) {
			// Thrown by the course list or views when the app data is not ready; the screen closes
			// instead of showing a partial list.
			finish();
		} catch (IOException ex) {
			Txt.logException(ex);
			finish();
		}
	}

	@Override protected void onStop() {
		// Interrupts the stats worker; it checks the flag only between courses, so a course
		// already being counted finishes first.
		if (adapter != null) adapter.abortWorker();
		super.onStop();
	}

	/** One of the courses has been selected for learning subject. */
	@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In action mode a tap moves the highlight to the tapped row instead of opening a course.
		if (actionMode != null) {
			unselectActionModeItem((View) actionMode.getTag());
			selectActionModeItem(view);
		} else {
			mc = courses.get(position);
			// Example: a course with a path but an archive size of 0 counts as disabled here, so
			// the tap opens its settings instead of learning.
			if (!isDisabled()) startSelectedCourse(Stage.START); // default stage
			else startSettings();
		}
	}

	/** Click on one of the buttons started from item of the course list. */
	@Override public void onClick(View view) {

		// Any button press ends a running action mode so its highlighted row does not outlive the
		// action.
		if (actionMode != null) actionMode.finish();

		switch (view.getId()) {
			case R.id.efd_import:
				FragmentManager fm = getSupportFragmentManager();
				new EditImportDialog().show(fm, "IMPORT_TAG");
				break;
			case R.id.efd_create:
				// courseName was set by customOnClick just before this call; an empty name only
				// shows a toast.
				if (courseName.length() > 0) {
					LearnManagerService.execute(R.id.requestPrepareLearnig,
							Course.create(courseName, true).guid);
				} else {
					Toast.makeText(this, R.string.edit_no_name, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.iStudyPlanConfig:
				if (getMemoCourseFromView(view)) startSettings();
				break;
			case R.id.bStudyPlanReps:
				if (getMemoCourseFromView(view)) startSelectedCourse(Stage.REPETITIONS);
				break;
			case R.id.bStudyPlanNewItems:
				if (getMemoCourseFromView(view)) startSelectedCourse(Stage.NEW_MATERIAL);
				break;
			case R.id.bStudyPlanDrills:
				if (getMemoCourseFromView(view)) startSelectedCourse(Stage.DRILLS);
				break;
			case R.id.iStudyPlanEdit:
				if (getMemoCourseFromView(view)) startEdit();
				break;
			case R.id.iStudyPlanMore:
				// Toggles the options panel of the same row; getView collapses it again on every
				// redraw.
				View v = ((View) view.getParent()).findViewById(R.id.lStudyPlanOptions);
				v.setVisibility(v.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				break;
		}
	}

	private boolean getMemoCourseFromView(View v) {
		// The position tag is written by setButtonOnClickListner in getView; views without it
		// leave mc unchanged and return false.
		Integer pos = (Integer) v.getTag(R.id.tagPosition);
		boolean found;
		if (pos != null) {
			mc = courses.get(pos);
			found = true;
		} else found = false;
		return found;
	}

	@Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning false while a mode is running leaves a second long press unhandled; otherwise
		// the press is consumed and this row becomes the selection.
		if (actionMode != null) return false;
		mc = courses.get(position);
		actionMode = startSupportActionMode(this);
		selectActionModeItem(view);
		return true;
	}

	@Override public Object onRetainCustomNonConfigurationInstance() {
		return adapter == null ? null : adapter.getDataForRetain();
	}

	private boolean isDisabled() {
		boolean disable = mc.isDisabled();
		long size = mc.archiveSize();
		// Only courses with a non-empty path are checked for an empty archive; a size of 0 or less
		// shows a toast and forces disabled.
		if (!Txt.isEmpty(mc.path()) && size <= 0) {
			Toast.makeText(this, "Pusty kurs", Toast.LENGTH_SHORT).show();
			disable = true;
		}
		return disable;
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 29 is the request code passed to the chooser in dropBoxChooser; the extension check is
		// case-insensitive against all three entries of ends.
		if (requestCode == 29 && resultCode == RESULT_OK) {
			// Check if the result was from the chooser
			DbxChooser.Result result = new DbxChooser.Result(data);
			// Handle the selected files
			String tempName = result.getName().toString();
			String ext = Txt.getExtension(tempName);
			if (ext.equalsIgnoreCase(ends[0]) | ext.equalsIgnoreCase(ends[1]) | ext.equalsIgnoreCase(ends[2])) {
				downloadCourse(result.getLink().toString(), result.getName().toString());
				// For an http link the name is read later in onTaskResult; the local-copy branch
				// of downloadCourse sets the field itself before parsing.
				name = result.getName().toString();
			} else {
				Txt.MessageInfo(this, R.string.edit_invalid_file_format);
			}
		}
		// Child activities return these R.id values as result codes to ask for a fresh course
		// list.
		switch (resultCode) {
			case R.id.resultStartLearning:
			case R.id.resultUpdateRequired:
				update(true);
				break;
		}
		// Runs on every result, also after the update above, redrawing with the current list and
		// restarting the stats worker.
		update(false);
	}

	@Override
	public void onTaskResult(int requestCode, int resultCode, Object data) {
		// Failed or cancelled tasks change nothing on screen.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case R.id.requestCourseDelete:
				case R.id.requestPrepareLearnig:
					update(true);
					break;
				case R.id.requestCourseSubscribe:
					update(true);
					Player.beep();
					break;
				// import course from file
				case R.id.requestDownloadFile:
					// Uses the name of the file copied or downloaded into the temporary directory;
					// only txt and csv start a parser.
					String ext = Txt.getExtension(name);
					if (ext.equalsIgnoreCase(ends[0])) {
						CourseParserFromQA task = new CourseParserFromQA(Path.combine(MyApp.dataDir(),
								DROP_DIR + "/" + name), htmlParse, pageNameParse, courseName);
						task.attach(this);
						task.execute();
					} else if (ext.equalsIgnoreCase(ends[2])) {
						CourseParserFromCSV task = new CourseParserFromCSV(Path.combine(MyApp.dataDir(),
								DROP_DIR + "/" + name), htmlParse, pageNameParse, courseName);
						task.attach(this);
						task.execute();
					}
					break;
			}
		}
	}

	private void update(boolean fetchCourseList) {
		// With false the same list is kept and only the stats are recounted.
		if (fetchCourseList) courses = MyApp.courses().getSubList(false);
		// The adapter redraws only after its worker finishes, not at once.
		adapter.notifyDataSetChanged(courses);
		setVisible(R.id.lStudyPlanTutorial, courses.size() == 0 ? true : false);
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.study_plan_options_no_catalog, menu);
		// The create entry is forced visible whatever the menu resource declares.
		MenuItem createItem = menu.findItem(R.id.mStudyPlanCreate);
		createItem.setVisible(true);
		return true;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		getSupportFragmentManager();
		switch (item.getItemId()) {
			case R.id.mStudyPlanCatalog:
				startActivityForResult(StoreFoldersActivity.class, 0);
				break;
			case R.id.mStudyPlanRedeem:
				checkPermissionsToContacts();
				break;
			case R.id.mStudyPlanCreate:
				NewCourseDialog.create(getSupportFragmentManager());
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	void displayInformationDialog(DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.new_course_warning).setTitle(R.string.warning)
				.setPositiveButton(R.string.understand, onClickListener);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void checkPermissionsToContacts() {
		// Opens the redeem screen directly; no permission request is made on this path.
		startActivityForResult(CourseRedeemActivity.class, 0);
	}

	private void showPermissionDialog(){
		// Request code 3 is matched in onRequestPermissionsResult.
		ActivityCompat.requestPermissions(this, new String[]{
				Manifest.permission.GET_ACCOUNTS,
				Manifest.permission.WRITE_CONTACTS,
				Manifest.permission.READ_CONTACTS},
				3);
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode)
		{
			case 3:
				// Only the first result, the account permission, is checked; the contacts results
				// are not looked at before the redeem screen opens.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startActivityForResult(CourseRedeemActivity.class, 0);

				} else {
					Toast.makeText(this, R.string.permission_contacts, Toast.LENGTH_LONG).show();
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener)
	{
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton("OK", okListener)
				.setCancelable(false)
				.create()
				.show();
	}

	/** Start learning activity with predefined stage of subjects to learn */
	private void startSelectedCourse(Stage stage) {
		// Checks only the course's own flag, not the empty-archive test of isDisabled, so the
		// stage buttons skip that toast.
		if (!mc.isDisabled()) {
			Intent newIntent = new Intent(getBaseContext(), LearnActivity.class);
			newIntent.putExtra("GUID", mc.guid());
			newIntent.putExtra("STAGE", stage);
			// The learning screen's result code comes back to onActivityResult, which refreshes
			// the list.
			startActivityForResult(newIntent, 0);
		}
	}

	private void startSettings() {
		Intent intent = new Intent(getBaseContext(), CoursePropertiesActivity.class);
		intent.putExtra("GUID", mc.guid());
		startActivityForResult(intent, 0);
	}

	private void startEdit() {
		Intent intent = new Intent(getApplicationContext(), EditPageListActivity.class);
		intent.putExtra("GUID", mc.guid());
		// Started without a result, so returning from the editor does not pass through
		// onActivityResult.
		startActivity(intent);
	}

	// =============================== contextual action mode =====================================

	@Override public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// mc is set by onItemLongClick right before the mode starts; without a course the menu
		// stays empty.
		if (mc != null) getMenuInflater().inflate(R.menu.study_plan_context, menu);
		return true;
	}

	@Override public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		MenuItem renameItem = menu.findItem(R.id.mStudyPlanRename);
		// Rename is shown only for editable courses; selectActionModeItem calls this again
		// whenever the selection moves to another row.
		renameItem.setVisible(mc.isEditable());
		return false;
	}

	@Override public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean handled = false;
		View v = (View) actionMode.getTag();
		if (v != null) {
			// the long-pressed row's course: drawing the list moves mc
			final MemoCourse selected = MyApp.courses().get((String) v.getTag(R.id.tagGuid));
			switch (item.getItemId()) {
				case R.id.mStudyPlanDelete:
					// The mode is finished right away, before the user confirms, so the course is
					// captured in selected rather than read from the row later.
					Txt.MessageRequest_OK(this, R.string.properties_request_delete,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									CourseRemover task = new CourseRemover(selected);
									task.attach(StudyPlanActivity.this);
									task.execute();
								}
							});
					actionMode.finish();
					handled = true;
					break;
				case R.id.mStudyPlanRename:
					try {
						// The full course is loaded by id so the new title can be saved to
						// storage, and the in-memory course is updated too.
						final Course c = new Course();
						c.load(selected.id());
						Txt.RequestStringDefault(StudyPlanActivity.this, R.string.edit_exercise_name,
								new Txt.OnRequestResult() {
									@Override public void onRequestResult(int resultInt, String resultString) {
										// An empty answer is ignored and the old title stays.
										if (resultString.length() > 0) {
											c.title = resultString;
											c.save();
											selected.title(resultString);
											update(true);
										}
									}
								}, c.title);

					} catch (Exception e) {
						Txt.logException(e);
					}
					actionMode.finish();
					handled = true;
					break;
			}
		}
		return handled;
	}

	@Override public void onDestroyActionMode(ActionMode mode) {
		// Restores the row background before the mode reference is dropped, since
		// unselectActionModeItem needs it to clear the tag.
		unselectActionModeItem((View) actionMode.getTag());
		actionMode = null;
	}

	private void selectActionModeItem(View view) {
		view.setBackgroundResource(R.drawable.button_next_selected);
		String guid = (String) view.getTag(R.id.tagGuid);
		// The GUID tag is written at the end of getView, so the row maps back to its course even
		// after the list is redrawn.
		mc = MyApp.courses().get(guid);
		actionMode.setTitle(mc.title());
		// The row view is kept as the mode's tag so later clicks and the destroy callback can find
		// and unhighlight it.
		actionMode.setTag(view);
		onPrepareActionMode(actionMode, actionMode.getMenu());
	}

	private void unselectActionModeItem(View view) {
		// The tag may already be null when the mode ends after a delete or rename that redrew the
		// list.
		if (view != null) {
			view.setBackgroundResource(R.drawable.button_next);
			actionMode.setTag(null);
		}
	}

	// =================================== Import Dialog callback implementation =================================

	@Override public void editImportDialog(int id, boolean html, boolean pageName) {
		// Stored for the parser tasks, which start only after a file is picked.
		htmlParse = html;
		pageNameParse = pageName;
		switch (id) {
			case R.id.bImportDropbox:
				dropBoxChooser();
				break;

			case R.id.bImportFolder:
				File mPath = new File(Environment.getExternalStorageDirectory() + "//DIR//");
				// ends limits the dialog to txt, xml and csv files; an xml pick matches neither
				// branch below and starts no parser.
				FileDialog fileDialog = new FileDialog(this, mPath, ends);
				fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
					public void fileSelected(File file) {
						if (Txt.getExtension(file.getPath()).equalsIgnoreCase(ends[0])) {
							CourseParserFromQA task =
									new CourseParserFromQA(file.getPath(), htmlParse, pageNameParse, courseName);
							task.attach(StudyPlanActivity.this);
							task.execute();
						} else if (Txt.getExtension(file.getPath()).equalsIgnoreCase(ends[2])) {
							CourseParserFromCSV task =
									new CourseParserFromCSV(file.getPath(), htmlParse, pageNameParse, courseName);
							task.attach(StudyPlanActivity.this);
							task.execute();
						}
					}
				});
				fileDialog.showDialog();
				break;
		}
	}

	private void dropBoxChooser() {
		// Select files in the Chooser.
		DbxChooser mChooser = new DbxChooser(DROPBOX_APP_KEY);
		// Asks for a direct file link, which downloadCourse fetches or copies.
		DbxChooser.ResultType resultType = DbxChooser.ResultType.DIRECT_LINK;
		mChooser.forResultType(resultType).launch(this, 29);
	}

	/** downloads a Dropbox file into the temporary directory */
	protected void downloadCourse(String url, String name) {
		// A second call while a download task with this id is registered does nothing.
		if (MyApp.tasks().get(R.id.requestDownloadFile) == null) {
			File smpakDir = new File(MyApp.dataDir() + DROP_DIR);
			smpakDir.mkdirs();
			String fileName = Path.combine(MyApp.dataDir(), DROP_DIR + "/" + name); //local file path
			// The chooser stand-in picks a file on the device (a content or file Uri): it is copied
			// in place of the download, and the import goes on as after one.
			if (!url.startsWith("http")) {
				try {
					InputStream in = getContentResolver().openInputStream(Uri.parse(url));
					OutputStream out = new FileOutputStream(fileName);
					// Copies through an 8 KB buffer, then calls onTaskResult at once, so parsing
					// starts as if a download had finished.
					Storage2.copyStream(in, out, new byte[8192]);
					in.close();
					out.close();
					this.name = name;
					onTaskResult(R.id.requestDownloadFile, RESULT_OK, null);
				} catch (IOException e) {
					Txt.MessageError(this, Txt.formatException(R.string.error_downloading, e), null);
				}
				return;
			}
			FileDownloader task = new FileDownloader(url, fileName, name);
			task.attach(this);
			task.execute();
		}
	}

	@Override public void customOnClick(View view, String name) {
		// The dialog's name must be stored before onClick runs, because the create case reads
		// courseName.
		courseName = name;
		onClick(view);
	}

	// =============================================================================================

	private class StudyPlanListAdapter extends ArrayAdapter<MemoCourse> {

		private final LayoutInflater inflater;
		/**
		 * Stats keyed by course id; an id missing from the map renders an empty done count and an
		 * empty progress bar.
		 */
		private SparseArray<StatsMemorized> memorized;
		/**
		 * Own list reference, replaced by notifyDataSetChanged(List); getCount and getItem read
		 * this one, not the list given to the superclass.
		 */
		private List<MemoCourse> courses;
		private Thread thread;

		public Object getDataForRetain() { return memorized; }

		public void setRetainedData(Object retained) {
			if (retained != null)
				memorized = (SparseArray<StatsMemorized>) retained;
		}

		public StudyPlanListAdapter(Context context, int textViewResourceId, List<MemoCourse> objects) {
			super(context, textViewResourceId, objects);
			courses = objects;
			memorized = new SparseArray<StatsMemorized>();
			inflater = LayoutInflater.from(context);
		}

		@Override public int getCount() { return courses.size(); }

		@Override public MemoCourse getItem(int position) {
			// Returns null for a position past the end of a list that has just shrunk.
			return position < courses.size() ? courses.get(position) : null;
		}

		@Override public View getView(int pos, View inView, ViewGroup parent) {
			LinearLayout v = (LinearLayout) inView;
			if (v == null) v = (LinearLayout) inflater.inflate(R.layout.study_plan_item, parent, false);
			if (courses.size() > pos) {
				// Writes the activity's shared mc; handlers that need the acted-on course set it
				// again from tags.
				mc = courses.get(pos);
				StatsMemorized stats = memorized.get(mc.id());

				// show prefix of the course
				TextView tvPrefix = (TextView) v.findViewById(R.id.tStudyPlanPrefix);
				if (!Txt.isEmpty(mc.prefix())) {
					tvPrefix.setText(mc.prefix());
					tvPrefix.setVisibility(View.VISIBLE);
				} else {
					tvPrefix.setVisibility(View.GONE);
				}
				// set title
				TextView tvTitle = ((TextView) v.findViewById(R.id.tStudyPlanTitle));
				tvTitle.setText(mc.title());

				// set learning stats to display
				TextView tvToLearn = (TextView) v.findViewById(R.id.tStudyPlanToLearn);
				// Shows repetitions, new items and drills, for example "12 / 5 / 0".
				String info = String.format("%d / %d / %d", mc.repsCount(), mc.newCount(), mc.drillsCount());
				tvToLearn.setText(info);

				// set done count
				TextView tvDone = (TextView) v.findViewById(R.id.tStudyPlanDone);
				tvDone.setText(stats != null ? stats.toString() : "");

				// icon of the course
				ImageView iv = (ImageView) v.findViewById(R.id.ivCourseIcon);
				StoreCourse sc = StoreCourse.getCourse(mc.guid());
				// Store courses load their icon through the cache; other courses scale their local
				// icon file.
				if (sc != null) iconCache.load(sc.icon, sc.guid, iv);
				else iv.setImageDrawable(ih.scaleIconDrawable(mc.iconPath()));

				// progress bars
				ProgressBar pb = (ProgressBar) v.findViewById(R.id.pStudyPlanProgress);
				pb.setMax(stats != null ? stats.total : 100);
				pb.setSecondaryProgress(stats != null ? stats.memorized : 0);
				// Example: total 200, memorized 50, reps 10 gives max 200, secondary 50 and
				// primary 40, so the lighter band shows items due for repetition.
				pb.setProgress(stats != null ? stats.memorized - mc.repsCount() : 0);

				// start buttons
				setButtonOnClickListner(v, R.id.iStudyPlanMore, pos);
				setButtonOnClickListner(v, R.id.iStudyPlanEdit, pos);
				setButtonOnClickListner(v, R.id.iStudyPlanConfig, pos);
				// Count buttons show their number and are hidden at 0, so a course with no
				// repetitions shows no repetitions button.
				setButtonOnClickListner(v, R.id.bStudyPlanReps, pos, mc.repsCount());
				setButtonOnClickListner(v, R.id.bStudyPlanNewItems, pos, mc.newCount());
				setButtonOnClickListner(v, R.id.bStudyPlanDrills, pos, mc.drillsCount());

				// show/hide edit button
				View editButton = v.findViewById(R.id.iStudyPlanEdit);
				boolean editable = mc.isEditable();
				editButton.setVisibility(editable ? View.VISIBLE : View.GONE);

				// collapse options, and disable details, if necessary
				v.findViewById(R.id.lStudyPlanOptions).setVisibility(View.GONE);
				ViewGroup details = (ViewGroup) v.findViewById(R.id.bStudyPlanDetails);
				// Calls the activity's isDisabled, which also shows its empty-course toast each
				// time such a row is drawn.
				setEnabledGroup(details, !isDisabled());

				v.setTag(R.id.tagGuid, mc.guid()); // for action mode selection
			}
			return v;
		}

		private void setButtonOnClickListner(View view, int id, int pos) {
			// -1 marks a button without a count; its text and visibility are left alone.
			setButtonOnClickListner(view, id, pos, -1);
		}

		private void setButtonOnClickListner(View view, int id, int pos, int val) {
			View v = view.findViewById(id);
			v.setOnClickListener(StudyPlanActivity.this);
			v.setTag(R.id.tagPosition, pos);
			if (val >= 0) {
				Button b = (Button) v;
				b.setText(String.valueOf(val));
				b.setVisibility(val > 0 ? View.VISIBLE : View.GONE);
			}
		}

		public void notifyDataSetChanged(List<MemoCourse> newList) {
			courses = newList;
			// Redraw waits for the new stats; until then the list keeps the old map and the old
			// row count.
			refreshLazily();
		}

		public void refreshLazily() {
			// Rebuilds the per-course stats off the UI thread, then asks the list to redraw on the
			// UI thread. Each call stops the previous thread and starts a new one. The worker fills
			// its own map, which replaces the memorized map on the UI thread.
			abortWorker();
			// The list is captured so a run started for an older list can be recognised when it
			// finishes.
			final List<MemoCourse> list = courses;
			thread = new Thread(new Runnable() {
				@Override public void run() {
					final SparseArray<StatsMemorized> fresh = new SparseArray<StatsMemorized>();
					for (MemoCourse mc : list) {
						// Stops early when abortWorker or a newer refresh interrupted this run; no
						// result is posted then.
						if (Thread.interrupted())
							return;
						StatsMemorized md = mc.getStatsMemorized();
						fresh.put(mc.id(), md);
					}
					runOnUiThread(new Runnable() {
						@Override public void run() {
							// Drops results for a list that update has since replaced, so stale
							// stats never overwrite newer ones.
							if (list != courses) return;
							memorized = fresh;
							StudyPlanListAdapter.super.notifyDataSetChanged();
						}
					});
				}
			});
			thread.start();
		}

		public void abortWorker() {
			// Only signals the thread; the reference is kept and a later interrupt of a finished
			// thread has no effect.
			if (thread != null) thread.interrupt();
		}
	}
}
