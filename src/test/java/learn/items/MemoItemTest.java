package learn.items;

import activity.Host;

import data.course.items.ItemType;

import learn.ILearnData;
import learn.course.MemoCourse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The assess rules: which queue a graded page leaves or joins, its status and its next interval. */
@RunWith(RobolectricTestRunner.class)
public class MemoItemTest {
	private MemoCourse mc;
	private MemoItem graded;
	private int nextIndexCalls;
	private final ILearnData session = new ILearnData() {
		public MemoCourse memoCourse() { return mc; }
		public MemoItem memoItem() { return graded; }
		public void showInfo(MemoItem item) { }
		public void nextStageIndex() { nextIndexCalls++; }
	};

	@Before
	public void setUp() throws Exception {
		Host.boot();
		mc = new MemoCourse();
		mc.engine().setSuspendRandom(true);
	}

	/** A new exercise on day 100, as loaded from the database. */
	private MemoItemExerRepeatible exercise(int page) {
		MemoItemExerRepeatible it = new MemoItemExerRepeatible(1);
		it.pageNum(page);
		it.reset();
		it.today(100);
		graded = it;
		return it;
	}

	@Test
	public void newExerciseIsMemorizedOrDrilled() {
		MemoItemExerRepeatible good = exercise(1);
		mc.newAdd(1);
		good.assessItemNew(session, (byte) 5);
		assertEquals(ItemStatus.MEMORIZED, good.status());
		assertTrue(good.flagKnownEarlier());
		assertTrue(good.newInterval() >= 1);
		assertEquals(0, mc.newCount());

		MemoItemExerRepeatible bad = exercise(2);
		mc.newAdd(2);
		bad.assessItemNew(session, (byte) 2);
		assertEquals(ItemStatus.FINAL_DRILL, bad.status());
		assertFalse(bad.flagKnownEarlier());
		assertEquals(0, bad.lapses());
		assertEquals(1, mc.drillsCount());
	}

	@Test
	public void repetitionLengthensTheIntervalOrLapses() {
		MemoItemExerRepeatible it = exercise(1);
		it.assessItemNew(session, (byte) 5);
		int first = it.newInterval();
		repeatOn(it, 100 + first, 5);
		assertEquals(2, it.repetitions());
		assertTrue(it.newInterval() > first);
		assertEquals(ItemStatus.MEMORIZED, it.status());

		repeatOn(it, it.lastRepetition() + it.newInterval(), 1);
		assertEquals(1, it.lapses());
		assertEquals(1, it.repetitions());
		assertEquals(ItemStatus.FINAL_DRILL, it.status());
		assertEquals(1, mc.drillsCount());
		assertEquals(0, mc.repsCount());
	}

	private void repeatOn(MemoItemExerRepeatible it, int day, int grade) {
		it.today(day);
		it.oldInterval(it.newInterval());
		mc.repsAdd(it.pageNum());
		it.assessItemRepetition(session, (byte) grade);
	}

	@Test
	public void failedDrillStaysQueuedUntilPassed() {
		MemoItemExerRepeatible it = exercise(1);
		mc.drillsAdd(1);
		it.assessItemDrill(session, (byte) 3);
		assertEquals(1, nextIndexCalls);
		assertEquals(1, mc.drillsCount());
		it.assessItemDrill(session, (byte) 4);
		assertEquals(0, mc.drillsCount());
		assertEquals(ItemStatus.MEMORIZED, it.status());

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
		exam.assessItemNew(session, (byte) 0);
		assertEquals(1, mc.newCount());
		exam.scoredPoints(6);
		exam.assessItemNew(session, (byte) 0);
		assertEquals(ItemStatus.MEMORIZED, exam.status());
		assertEquals(0, mc.newCount());
		assertEquals(ItemType.EXAM_PRESENTATION, MemoItem.produce(ItemType.EXAM_PRESENTATION, 1).type());
	}
}
