package learn.items;

import data.course.items.ItemType;

import learn.ILearnData;
import learn.LearnManager;
import learn.Stage;

/**
 * Exam fields reuse the interval, lapse and repetition columns, so exam data is stored without
 * extra schema.
 */
public class MemoItemExamDefinition extends MemoItemExamTest {

	/** Required result percentage to pass exam. */
	public int treshold(){
		// Stored in a byte, so thresholds above 127 wrap to negative values.
		return _lapses;
	}
	
	public void treshold(int value){
		_lapses = (byte) value;
	}
	
	/** Number of scored points of exam progress */
	public int scoredPoints(){
		return _newInterval;
	}
	
	public void scoredPoints(int value){
		_newInterval = value;
	}
	
	/** Number of total points to score */
	public int totalPoints(){
		return _usedInterval;
	}
	
	public void totalPoints(int value){
		_usedInterval = value;
	}
	
	/** Number of exam attempts / runs */
	public int attemptsMade(){
		return _repetitions;
	}
	
	public void attemptsMade(int value){
		_repetitions = (byte) value;
	}
	
	/** Result expressed as percentage of scored points */
	public float result(){
		// A zero total yields 0 instead of dividing by zero; for example, 30 of 40 points gives
		// 75.
		return totalPoints() == 0 ? 0 : 100f * scoredPoints() / totalPoints();
	}
	
	/** Indicates if exam has been passed or not */
	public boolean isPassed(){
		// An exam never attempted does not pass, even with a threshold of 0.
		return result() >= treshold() && attemptsMade() > 0;
	}

	public MemoItemExamDefinition(int courseId){
		super(courseId);
		_type = ItemType.EXAM_DEFINITION;
	}

	@Override
	public void reset(){
		super.reset();
		treshold(0);
		scoredPoints(0);
		totalPoints(0);
		attemptsMade(0);
	}
	
	@Override
	public LearnManager.BUTTON_CONFIG getButtonsQuestion(Stage stage){
		return stage == Stage.BROWSE ? LearnManager.BUTTON_CONFIG.BROWSE_PREV_NEXT : LearnManager.BUTTON_CONFIG.QUESTION_EXAMSTART;
	}

	@Override
	public void assessItemNew(ILearnData learnData, byte grade){
		// A failed exam stays in the new queue, and its status is left unchanged.
		if (isPassed()){
			_status = ItemStatus.MEMORIZED;
			learnData.memoCourse().newRemove(learnData.memoItem().pageNum());
		}
	}
}
