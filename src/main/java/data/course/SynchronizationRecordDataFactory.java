/*
 * Supplies the serializers and deserializers used for synchronization. It wraps an
 * AndroidRecordDataFactory in a Base64RecordDataFactory, and both creation methods forward to that
 * wrapper.
 */
package data.course;

import net.elnefen.common.algorithm.record.Base64RecordDataFactory;
import net.elnefen.common.algorithm.record.RecordDataFactory;
import net.elnefen.common.algorithm.record.RecordDeserializer;
import net.elnefen.common.algorithm.record.RecordSerializer;

public class SynchronizationRecordDataFactory implements RecordDataFactory 
{

	RecordDataFactory factory;

	public SynchronizationRecordDataFactory() {

		RecordDataFactory androidFactory = new AndroidRecordDataFactory();
		// Every serializer or deserializer handed out comes from this wrapper.
		factory = new Base64RecordDataFactory(androidFactory);
	}
	
	@Override
	public RecordDeserializer createDeserializer() {
		return factory.createDeserializer();
	}

	@Override
	public RecordSerializer createSerializer() {
		return factory.createSerializer();
	}

}
