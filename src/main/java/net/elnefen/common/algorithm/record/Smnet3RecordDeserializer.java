package net.elnefen.common.algorithm.record;

import data.course.LearnedCourseSubDao;

import net.elnefen.common.algorithm.model.OptimizationRecord;

/**
 * Reads the record as the app stores it in Courses.OptRec (learn.course.OptimizationRecord.getBytes).
 * A null blob, a course never learned, gives an empty record.
 */
public class Smnet3RecordDeserializer implements RecordDeserializer {

	@Override
	public OptimizationRecord deserialize(byte[] data) {
		if (data == null) {
			return new OptimizationRecord();
		}
		// Parses the stored blob into the app's record, then converts it into this package's
		// model.
		return new LearnedCourseSubDao().covertOptRecToCom(new learn.course.OptimizationRecord(data));
	}
}
