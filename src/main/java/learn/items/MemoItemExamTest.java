/*
 * Test-style exam item whose assessment only removes it from the new, repetition or drill queue,
 * leaving status and last repetition unchanged, unlike the base class, which also marks the item
 * MEMORIZED.
 */
package learn.items;

import data.course.items.ItemType;

import learn.ILearnData;
import learn.LearnManager.BUTTON_CONFIG;
import learn.Stage;

public class MemoItemExamTest extends MemoItem {
	
	public MemoItemExamTest(int courseId){
		super(courseId);
		_type = ItemType.EXAM_TEST;
	}
	
	@Override
	public BUTTON_CONFIG getButtonsQuestion(Stage stage){
		// The same next button is returned for every stage, browse included.
		return BUTTON_CONFIG.QUESTION_NEXT;
	}
	
	@Override
	public void assessItemRepetition(ILearnData learnData, byte grade){
		learnData.memoCourse().repsRemove(learnData.memoItem().pageNum());
	}

	@Override
	public void assessItemNew(ILearnData learnData, byte grade){
		learnData.memoCourse().newRemove(learnData.memoItem().pageNum());
	}

	@Override
	public void assessItemDrill(ILearnData learnData, byte grade){
		learnData.memoCourse().drillsRemove(learnData.memoItem().pageNum());
	}
}
