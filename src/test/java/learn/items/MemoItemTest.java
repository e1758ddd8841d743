/*
 * Grades single pages through their assess methods against a real course. Each test checks which
 * course queue a page leaves or joins, the status it ends in and its interval. A stub session
 * hands those methods the shared course and whichever page the graded field names, so each test
 * sets graded before assessing.
 */
package learn.items;

import activity.Host;

import learn.ILearnData;
import learn.course.MemoCourse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The assess rules: which queue a graded page leaves or joins, its status and its next interval. */
@RunWith(RobolectricTestRunner.class)
public class MemoItemTest {
	private MemoCourse mc;
	private MemoItem graded;
	private final ILearnData session = new ILearnData() {
		public MemoCourse memoCourse() { return mc; }
		public MemoItem memoItem() { return graded; }
		public void showInfo(MemoItem item) { }
		public void nextStageIndex() { }
	};

	@Before
	public void setUp() throws Exception {
		Host.boot();
		mc = new MemoCourse();
		mc.engine().setSuspendRandom(true);
	}

	/** A new exercise known on day 100 is memorized; its repetitions lengthen the interval, or lapse. */
	@Test
	public void knownExerciseIsMemorizedThenRepeatedOrLapses() {
		MemoItemExerRepeatible it = new MemoItemExerRepeatible(1);
		it.pageNum(1);
		it.reset();
		it.today(100);
		graded = it;
		mc.newAdd(1);
		it.assessItemNew(session, (byte) 5);
		assertEquals(ItemStatus.MEMORIZED, it.status());
		assertTrue(it.flagKnownEarlier());
		// Assessing the new page takes it off the new queue that newAdd put it on.
		assertEquals(0, mc.newCount());
		int first = it.newInterval();
		assertTrue(first >= 1);
		repeatOn(it, 100 + first, 5);
		assertEquals(2, it.repetitions());
		assertTrue(it.newInterval() > first);
		assertEquals(ItemStatus.MEMORIZED, it.status());

		// Graded 1 on its due day, the page lapses. Lapses become 1, repetitions drop back from 2
		// to 1, and the page moves from the repetition queue to the drill queue.
		repeatOn(it, it.lastRepetition() + it.newInterval(), 1);
		assertEquals(1, it.lapses());
		assertEquals(1, it.repetitions());
		assertEquals(ItemStatus.FINAL_DRILL, it.status());
		assertEquals(1, mc.drillsCount());
		assertEquals(0, mc.repsCount());
	}

	/**
	 * Sets up a due repetition. The page's interval so far becomes its old interval, and the page
	 * is queued as a repetition before it is graded.
	 */
	private void repeatOn(MemoItemExerRepeatible it, int day, int grade) {
		it.today(day);
		it.oldInterval(it.newInterval());
		mc.repsAdd(it.pageNum());
		it.assessItemRepetition(session, (byte) grade);
	}

	@Test
	public void exerciseOnceIsDrilledUntilPassed() {
		MemoItemExerOnce once = new MemoItemExerOnce(1);
		once.pageNum(2);
		graded = once;
		mc.newAdd(2);
		once.assessItemNew(session, (byte) 3);
		assertEquals(ItemStatus.FINAL_DRILL, once.status());
		once.assessItemDrill(session, (byte) 4);
		assertEquals(ItemStatus.MEMORIZED, once.status());
		assertEquals(0, mc.drillsCount() + mc.newCount());
	}

	@Test
	public void examIsPassedAtItsThreshold() {
		MemoItemExamDefinition exam = new MemoItemExamDefinition(1);
		exam.pageNum(1);
		graded = exam;
		mc.newAdd(1);
		exam.treshold(60);
		exam.totalPoints(10);
		exam.scoredPoints(5);
		exam.attemptsMade(1);
		// The grade is 0 both times, so the points alone decide. 5 of 10 is 50 percent, under the
		// threshold of 60, so the page stays new. 6 of 10 is 60 percent and passes.
		exam.assessItemNew(session, (byte) 0);
		assertEquals(1, mc.newCount());
		exam.scoredPoints(6);
		exam.assessItemNew(session, (byte) 0);
		assertEquals(ItemStatus.MEMORIZED, exam.status());
		assertEquals(0, mc.newCount());
	}
}
