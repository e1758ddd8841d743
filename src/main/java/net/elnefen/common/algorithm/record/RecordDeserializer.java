/*
 * Turns bytes of one record format back into an OptimizationRecord.
 */
package net.elnefen.common.algorithm.record;

import net.elnefen.common.algorithm.model.OptimizationRecord;

public interface RecordDeserializer {
	OptimizationRecord deserialize(byte[] data);
}
