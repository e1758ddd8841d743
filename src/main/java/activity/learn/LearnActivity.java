/*
 * Runs a learning session for the course named by the GUID extra, in the stage given by STAGE.
 * onCreate loads the course into the shared Visualizer, wires the navigation and grade buttons and
 * starts the LearnManager. After that, each step asks the manager for the next MemoItem and hands
 * it to showQuestion, which renders the question and picks the buttons from the item's
 * BUTTON_CONFIG. What Next does depends on that config and on the stage, while the grade buttons
 * record a grade from 0 to 5. A null item ends the session with a toast.
 */
package activity.learn;

import activity.maintenance.ErrorReportActivity;
import activity.properties.LearnSettingsActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import data.MyApp;
import data.Prefs;
import data.Txt;
import data.course.Course;

import learn.LearnManager;
import learn.LearnManagerService;
import learn.Stage;
import learn.course.MemoCourse;
import learn.items.MemoItem;
import learn.items.MemoItemExamDefinition;

import pl.elnefen.R;

import visualize.Visualizer;
import visualize.interfaces.IComponentHost;

/**
 * The learning screen: each page's question, then its answer, graded with the buttons its
 * BUTTON_CONFIG asks for. Extras: GUID and STAGE.
 */
public class LearnActivity extends VisualizerAbstractActivity implements View.OnClickListener {

	/**
	 * Request codes that tell onActivityResult which screen answered.
	 */
	private static final int REQUEST_TOC = 1, REQUEST_SETTINGS = 2;
	/**
	 * A button's index in this array is its grade: the button at position 3 records grade 3.
	 */
	private static final int[] GRADES = {R.id.bLearnGrade0, R.id.bLearnGrade1, R.id.bLearnGrade2,
			R.id.bLearnGrade3, R.id.bLearnGrade4, R.id.bLearnGrade5};

	private LearnManager mgr;
	private MemoCourse mc;
	private MemoItem item;
	/**
	 * Button layout of the item on screen. showQuestion sets it and onClick reads it to decide
	 * what Next does.
	 */
	private LearnManager.BUTTON_CONFIG config;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate and before initGUI, which inflates this layout.
		layoutResId = R.layout.learn;
		setOrientationiInLearning();
		try {
			Intent intent = getIntent();
			mc = MyApp.courses().get(intent.getStringExtra("GUID"));
			// A missing course goes to the first catch, which closes the screen without logging.
			if (mc == null)
				throw new IllegalStateException();
			vis = Visualizer.getInstance(this);
			vis.setCourse(mc);
			initGUI(mc);
			setOnClick(R.id.bLearnPrev, this);
			setOnClick(R.id.bLearnNext, this);
			for (int id : GRADES)
				setOnClick(id, this);
			mgr = MyApp.mgr();
			// Starts with 0 here, where the table-of-contents path passes the chosen page number.
			mgr.start(mc, (Stage) intent.getSerializableExtra("STAGE"), 0);
			showQuestion(mgr.next());
		} catch (IllegalStateException e) {
			finish();
		} catch (Exception ex) {
			// Any other failure is logged before the screen closes.
			Txt.logException(ex);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// the status bar shows only when the learning settings ask for it
		if (MyApp.prefs().getBool(Prefs.SHOW_STATUS_BAR))
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	protected void onPause() {
		// the course's counters and matrices, saved off the UI thread
		if (mc != null && mc.pendingSave())
			LearnManagerService.execute(R.id.requestCourseCommit);
		super.onPause();
	}

	private void showQuestion(MemoItem it) {
		if (it == null) {
			Toast.makeText(this, R.string.learn_finished, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Kept for the answer side, the menu's page number and re-rendering after the settings
		// change.
		item = it;
		config = it.getButtonsQuestion(mgr.stage());
		vis.render(it.pageNum(), IComponentHost.MODE.QUESTION, false, web);
		// The info line shows the course's repetition, new and drill counts, for example "12 / 5 /
		// 0".
		setText(R.id.tLearnInfo, String.format("%d / %d / %d", mc.repsCount(), mc.newCount(), mc.drillsCount()));
		setVisible(R.id.lLearnGrades, false);
		setVisible(R.id.bLearnNext, true);
		// Prev shows only in the browse layout.
		setVisible(R.id.bLearnPrev, config == LearnManager.BUTTON_CONFIG.BROWSE_PREV_NEXT);
		// Next is labelled Show answer, Start exam, or Next for every other config.
		setText(R.id.bLearnNext, getString(config == LearnManager.BUTTON_CONFIG.QUESTION_ANSWER ? R.string.learn_show_answer
				: config == LearnManager.BUTTON_CONFIG.QUESTION_EXAMSTART ? R.string.learn_exam_start : R.string.learn_next));
	}

	/** Scores the answers given on the page, then shows its answer side and the grades. */
	private void showAnswer() {
		// Only pages with interactive components are scored. The score replaces the counts in the
		// info line until the next question.
		if (vis.usedComponents().isInteractive())
			setText(R.id.tLearnInfo, getString(R.string.learn_score, vis.retriveAnswersEx()));
		vis.render(item.pageNum(), IComponentHost.MODE.ANSWER, false, web);
		setVisible(R.id.bLearnNext, false);
		setVisible(R.id.lLearnGrades, true);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bLearnPrev) {
			showQuestion(mgr.browse(false));
		} else if (v.getId() == R.id.bLearnNext) {
			switch (config) {
				case QUESTION_ANSWER:
					showAnswer();
					break;
				case QUESTION_EXAMSTART:
					showQuestion(mgr.examStart());
					break;
				default:
					// For every other config: in an exam, the page's answers and its exam points
					// go to the manager; in browsing, Next moves forward; otherwise the page
					// counts as graded before moving on.
					if (mgr.stage() == Stage.EXAM)
						showQuestion(mgr.examNext(vis.retriveAnswersEx(), vis.itemBody().examPoints));
					else if (mgr.stage() == Stage.BROWSE)
						showQuestion(mgr.browse(true));
					else {
						// Next without the grade buttons records the top grade, 5.
						mgr.grade((byte) 5);
						showQuestion(mgr.next());
					}
					break;
			}
		} else {
			// The loop finds the clicked button's index, so bLearnGrade2 records grade 2. The next
			// item is fetched after the grade is stored.
			for (int g = 0; g < GRADES.length; g++)
				if (GRADES[g] == v.getId())
					mgr.grade((byte) g);
			showQuestion(mgr.next());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.learn, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem mi) {
		switch (mi.getItemId()) {
			case R.id.mLearnToc:
				// The table of contents opens at the current page and answers with the chosen page
				// number as its result code.
				startActivityForResult(new Intent(this, TableOfContentsActivity.class).putExtra("GUID", mc.guid())
						.putExtra("PAGE_NUM", item.pageNum()), REQUEST_TOC);
				return true;
			case R.id.mLearnReport:
				startActivity(new Intent(this, ErrorReportActivity.class).putExtra("GUID", mc.guid())
						.putExtra("PAGE_NUM", item.pageNum()));
				return true;
			case R.id.mLearnSettings:
				startActivityForResult(new Intent(this, LearnSettingsActivity.class), REQUEST_SETTINGS);
				return true;
		}
		return super.onOptionsItemSelected(mi);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_TOC) {
			// pages dismissed or forgotten there leave the day's queues
			mc.prepareLearning(MyApp.courses().getUsedToday(), false);
			// the table of contents answers the chosen page as its result code: browse from there,
			// or take the exam it defines
			MemoItem chosen = resultCode > 0 ? mc.getMemoItem(resultCode) : null;
			// An exam definition starts an exam and any other page starts browsing from that page.
			// With no choice, the session goes on from the manager's current state.
			if (chosen != null)
				mgr.start(mc, chosen instanceof MemoItemExamDefinition ? Stage.EXAM : Stage.BROWSE, resultCode);
			showQuestion(mgr.next());
		} else if (requestCode == REQUEST_SETTINGS && resultCode == R.id.resultFontChange) {
			// one size for the course's pages: command, question and answer
			Txt.RequestInteger(this, R.string.learn_font_size, vis.course().fontSizeQuestion, new Txt.OnRequestResult() {
				@Override
				public void onRequestResult(int resultInt, String resultString) {
					Course c = vis.course();
					// One value is set for all three sizes and saved to the course, then the page
					// is re-rendered in its current mode.
					c.fontSizeCommand = c.fontSizeQuestion = c.fontSizeAnswer = resultInt;
					c.save();
					vis.render(item.pageNum(), vis.mode(), true, web);
				}
			});
		} else if (requestCode == REQUEST_SETTINGS && item != null) {
			// the page again, with the sounds and translations the settings now ask for
			vis.render(item.pageNum(), vis.mode(), true, web);
		}
	}
}
