package learn.items;

import data.course.items.ItemType;

public class MemoItemExamPresentation extends MemoItemExamTest {

	public MemoItemExamPresentation(int courseId) {
		super(courseId);
		// The type is EXAM_TEST, not EXAM_PRESENTATION.
		_type = ItemType.EXAM_TEST;
	}
}
