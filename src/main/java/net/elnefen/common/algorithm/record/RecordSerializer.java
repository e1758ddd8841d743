/*
 * Turns an OptimizationRecord into the bytes of one record format.
 */
package net.elnefen.common.algorithm.record;

import net.elnefen.common.algorithm.model.OptimizationRecord;

public interface RecordSerializer {
	byte[] serialize(OptimizationRecord record);
}
