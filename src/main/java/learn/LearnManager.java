package learn;

import learn.course.MemoCourse;
import learn.items.MemoItem;

/**
 * Drives a learning session. Compile-only for now: the learning-session issue gives it its logic.
 */
public class LearnManager implements ILearnData {

	/** The buttons shown under an item's question side. */
	public enum BUTTON_CONFIG {
		QUESTION_ANSWER, QUESTION_NEXT, QUESTION_EXAMSTART, BROWSE_PREV_NEXT
	}

	private MemoCourse mc;
	private MemoItem item;
	private int stageIndex;

	@Override
	public MemoCourse memoCourse() {
		return mc;
	}

	@Override
	public MemoItem memoItem() {
		return item;
	}

	@Override
	public void showInfo(MemoItem item) {
	}

	@Override
	public void nextStageIndex() {
		stageIndex++;
	}
}
