package net.elnefen.common.algorithm.record;

import data.course.SynchronizationRecordDataFactory;

import java.util.Random;

import net.elnefen.common.algorithm.model.OptimizationRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RecordCodecTest {
	/** The app's stored record, read and sent as text, reads back the same in every array. */
	@Test
	public void storedRecordRoundTripsThroughTheUploadText() throws Exception {
		Random r = new Random(1);
		learn.course.OptimizationRecord app = new learn.course.OptimizationRecord();
		for (int i = 0; i < 20; i++) {
			app.dfm[i] = r.nextInt();
			app.dfCases[i] = r.nextInt();
			app.firstGradeGraph[i] = r.nextDouble();
			app.firstGradeCases[i] = r.nextInt();
			for (int j = 0; j < 20; j++) {
				app.ofm[i][j] = r.nextInt();
				app.rfm[i][j] = r.nextInt();
				app.cases[i][j] = r.nextInt();
				for (int k = 0; k < 20; k++) {
					app.ret[i][j][k] = (short) r.nextInt();
					app.retCases[i][j][k] = (short) r.nextInt();
				}
			}
		}
		for (int i = 0; i < 30; i++) {
			app.fiGradeGraph[i] = r.nextDouble();
			app.fiGradeGraphCases[i] = r.nextInt();
		}
		OptimizationRecord read = new Smnet3RecordDeserializer().deserialize(app.getBytes());
		SynchronizationRecordDataFactory f = new SynchronizationRecordDataFactory();
		String text = new String(f.createSerializer().serialize(read), "US-ASCII");
		assertTrue(text.matches("[A-Za-z0-9+/=]+"));
		OptimizationRecord back = f.createDeserializer().deserialize(text.getBytes("US-ASCII"));
		assertArrayEquals(app.ofm, back.ofm);
		assertArrayEquals(app.rfm, back.rfm);
		assertArrayEquals(app.cases, back.cases);
		assertArrayEquals(app.dfm, back.dfm);
		assertArrayEquals(app.dfCases, back.dfCases);
		assertArrayEquals(app.firstGradeGraph, back.firstGradeGraph, 0);
		assertArrayEquals(app.firstGradeCases, back.firstGradeCases);
		assertArrayEquals(app.fiGradeGraph, back.fiGradeGraph, 0);
		assertArrayEquals(app.fiGradeGraphCases, back.fiGradeGraphCases);
		assertArrayEquals(app.ret, back.ret);
		assertArrayEquals(app.retCases, back.retCases);
	}
}
