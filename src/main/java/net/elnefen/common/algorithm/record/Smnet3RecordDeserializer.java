package net.elnefen.common.algorithm.record;

import net.elnefen.common.algorithm.model.OptimizationRecord;

/**
 * Reads the record as the app stores it in Courses.OptRec (learn.course.OptimizationRecord.getBytes).
 * A null blob, a course never learned, gives an empty record.
 */
public class Smnet3RecordDeserializer implements RecordDeserializer {

	@Override
	public OptimizationRecord deserialize(byte[] data) {
		OptimizationRecord output = new OptimizationRecord();
		if (data != null) {
			learn.course.OptimizationRecord input = new learn.course.OptimizationRecord(data);
			output.ofm = input.ofm;
			output.rfm = input.rfm;
			output.cases = input.cases;
			output.dfm = input.dfm;
			output.dfCases = input.dfCases;
			output.ret = input.ret;
			output.retCases = input.retCases;
			output.firstGradeGraph = input.firstGradeGraph;
			output.firstGradeCases = input.firstGradeCases;
			output.fiGradeGraph = input.fiGradeGraph;
			output.fiGradeGraphCases = input.fiGradeGraphCases;
		}
		return output;
	}
}
