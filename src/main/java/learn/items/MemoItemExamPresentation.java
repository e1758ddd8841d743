/*
 * Exam presentation item; it behaves exactly as an exam test apart from its type.
 */
package learn.items;

import data.course.items.ItemType;

public class MemoItemExamPresentation extends MemoItemExamTest {

	public MemoItemExamPresentation(int courseId) {
		super(courseId);
		_type = ItemType.EXAM_PRESENTATION;
	}
}
