/*
 * Checks that the engine's optimization record changes only on commit. An item graded twice keeps
 * the committed record bytes after a rollback, yet still gets a longer interval. A third grading
 * followed by a commit alters the bytes.
 */
package learn.course;

import activity.Host;

import learn.items.MemoItemExerRepeatible;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SMEngineTest {
	@Before
	public void setUp() throws Exception {
		Host.boot();
	}

	/** A rollback keeps the committed matrices while the item takes its new interval; a commit stores them. */
	@Test
	public void rollbackLeavesTheMatricesAndCommitChangesThem() {
		SMEngine sm = new MemoCourse().engine();
		sm.setSuspendRandom(true);
		MemoItemExerRepeatible it = new MemoItemExerRepeatible(1);
		it.reset();
		it.today(100);
		grade(sm, it, 5);
		sm.CommitOptRec();
		int first = it.newInterval();
		// The second grading falls due exactly one interval later: the old interval is the first
		// one, and today is 100 plus it.
		it.oldInterval(first);
		it.today(100 + first);
		// This snapshot of the committed record is what the rollback must leave unchanged and the
		// later commit must change.
		byte[] before = sm.getOptRec().getBytes();

		grade(sm, it, 5);
		sm.RollbackOptRec();
		assertArrayEquals(before, sm.getOptRec().getBytes());
		assertTrue(it.newInterval() > first);

		it.lastRepetition(100);
		grade(sm, it, 5);
		sm.CommitOptRec();
		assertFalse(java.util.Arrays.equals(before, sm.getOptRec().getBytes()));
	}

	/**
	 * The steps run in order: the item is set on the engine and graded before the record is
	 * initialized and the interval computed.
	 */
	private static void grade(SMEngine sm, MemoItemExerRepeatible it, int grade) {
		sm.setItem(it);
		it.grade(grade);
		sm.InitializeOptRec();
		sm.ComputeNewInterval();
	}
}
