/*
 * Single-take exercise item: the first grade decides between MEMORIZED and the final-drill queue,
 * and drills repeat until a grade of 4 or more.
 */
package learn.items;

import data.course.items.ItemType;

import learn.ILearnData;
import learn.LearnManager.BUTTON_CONFIG;
import learn.Stage;

public class MemoItemExerOnce extends MemoItem {
	
	public byte grade(){
		return (byte) (_grades & 0x0F);
	}
	
	/**
	 * Pushes a grade by shifting the history left one nibble, keeping only the four older grades
	 * and storing the low four bits of value, so 0x12345 with grade 6 becomes 0x23456.
	 */
	public void grade(byte value){
		_grades <<= 4;
		_grades &= 0xFFFF0;
		_grades |= value & 0x0F;
	}

	public int grades() {
		return _grades;
	}

	public void grades(int value) {
		_grades = value;
	}
	
	public MemoItemExerOnce(int courseId) {
		super(courseId);
		_type = ItemType.EXERCISE_ONCE;
	}
	
	@Override
	public void reset(){
		super.reset();
		_grades = 0;
	}
	
	@Override
	public BUTTON_CONFIG getButtonsQuestion(Stage stage) {
		return stage == Stage.BROWSE ? BUTTON_CONFIG.BROWSE_PREV_NEXT : BUTTON_CONFIG.QUESTION_ANSWER;
	}
	
	@Override
	public void assessItemNew(ILearnData learnData,  byte gr) {
		// The whole history is replaced by this one grade rather than shifted in.
		_grades = gr;
		_lastRepetition = _today;
		
		learnData.memoCourse().newRemove(learnData.memoItem().pageNum());
		
		if (gr >= 4){
			_status = ItemStatus.MEMORIZED;
		}
		else {
			_status = ItemStatus.FINAL_DRILL;
			learnData.memoCourse().drillsAdd(learnData.memoItem().pageNum());
		}
	}

	@Override
	public void assessItemDrill(ILearnData learnData, byte grade) {
		if (grade >= 4){
			learnData.memoCourse().drillsRemove(learnData.memoItem().pageNum());
			_status = ItemStatus.MEMORIZED;
			_lastRepetition = _today;
		} else {
			// Below 4 the item is not removed from the drill queue; only the stage index advances.
			learnData.nextStageIndex();
		}
	}
}
