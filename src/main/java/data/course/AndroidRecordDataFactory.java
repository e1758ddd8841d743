/*
 * Supplies serializers and deserializers for records on Android by delegating both to one
 * compressing factory that wraps the raw factory.
 */
package data.course;

import net.elnefen.common.algorithm.record.CompressedRecordDataFactory;
import net.elnefen.common.algorithm.record.RawRecordDataFactory;
import net.elnefen.common.algorithm.record.RecordDataFactory;
import net.elnefen.common.algorithm.record.RecordDeserializer;
import net.elnefen.common.algorithm.record.RecordSerializer;

/**
 * Create default options for records data for android.
 */
public class AndroidRecordDataFactory implements RecordDataFactory {

	/**
	 * Each instance builds its own wrapper, and both create methods delegate to it, so the
	 * serializer and deserializer of one instance share the same configuration.
	 */
	RecordDataFactory factory = new CompressedRecordDataFactory(new RawRecordDataFactory(), true);
	
	@Override
	public RecordDeserializer createDeserializer() {
		return factory.createDeserializer();
	}

	@Override
	public RecordSerializer createSerializer() {
		return factory.createSerializer();
	}

}
