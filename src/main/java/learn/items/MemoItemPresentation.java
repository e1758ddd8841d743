/*
 * Presentation item using MemoItem's default assessment, which marks it MEMORIZED; browsing shows
 * previous and next buttons, other stages a single next button.
 */
package learn.items;

import data.course.items.ItemType;

import learn.LearnManager.BUTTON_CONFIG;
import learn.Stage;

/** Represents presentation item. */
public class MemoItemPresentation extends MemoItem {

	public MemoItemPresentation(int courseId) {
		super(courseId);
		_type = ItemType.PRESENTATION;
	}
	
	@Override
	public BUTTON_CONFIG getButtonsQuestion(Stage stage){
		return stage == Stage.BROWSE ? BUTTON_CONFIG.BROWSE_PREV_NEXT : BUTTON_CONFIG.QUESTION_NEXT;
	}
}
