package net.elnefen.common.algorithm.record;

/**
 * Makes a serializer and a deserializer of one record format.
 */
public interface RecordDataFactory {

	/**
	 * The deserializer reads what the serializer of the same factory writes.
	 */
	RecordDeserializer createDeserializer();

	RecordSerializer createSerializer();
}
