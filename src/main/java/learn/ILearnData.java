package learn;

import learn.course.MemoCourse;
import learn.items.MemoItem;

/**
 * What an item's grading needs from the learning session.
 */
public interface ILearnData {
    /** The course being learnt. */
    MemoCourse memoCourse();

    /** The item being graded. */
    MemoItem memoItem();

    /** Shows the result of grading the item, e.g. its next interval. */
    void showInfo(MemoItem item);

    /** Moves the session on to the next index of its stage list (a failed drill stays queued). */
    void nextStageIndex();
}
