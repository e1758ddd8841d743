/*
 * Exam group item that uses MemoItem's default assessment; in the browse stage it shows previous
 * and next buttons, otherwise a single next button.
 */
package learn.items;

import data.course.items.ItemType;

import learn.LearnManager.BUTTON_CONFIG;
import learn.Stage;

public class MemoItemExamGroup extends MemoItem{

	public MemoItemExamGroup(int courseId){
		super(courseId);
		_type = ItemType.EXAM_GROUP;
	}

	@Override
	public BUTTON_CONFIG getButtonsQuestion(Stage stage){
		return stage == Stage.BROWSE ? BUTTON_CONFIG.BROWSE_PREV_NEXT : BUTTON_CONFIG.QUESTION_NEXT;
	}
}
