/*
 * Wraps another RecordDataFactory: serializing runs the inner serializer and then Base64-encodes
 * its bytes, and deserializing decodes first and hands the result to the inner deserializer.
 */
package net.elnefen.common.algorithm.record;

import android.util.Base64;

import net.elnefen.common.algorithm.model.OptimizationRecord;

/**
 * Base64 text (ASCII bytes, no line breaks) of the bytes of another format.
 */
public class Base64RecordDataFactory implements RecordDataFactory {

	private RecordDataFactory factory;

	public Base64RecordDataFactory(RecordDataFactory factory) {
		this.factory = factory;
	}

	@Override
	public RecordDeserializer createDeserializer() {
		// Created once per createDeserializer call and shared by every deserialize of the returned
		// object.
		final RecordDeserializer deserializer = factory.createDeserializer();
		return new RecordDeserializer() {
			@Override
			public OptimizationRecord deserialize(byte[] data) {
				// Input that is not valid Base64 makes Base64.decode throw
				// IllegalArgumentException before the inner deserializer runs.
				return deserializer.deserialize(Base64.decode(data, Base64.NO_WRAP));
			}
		};
	}

	@Override
	public RecordSerializer createSerializer() {
		final RecordSerializer serializer = factory.createSerializer();
		return new RecordSerializer() {
			@Override
			public byte[] serialize(OptimizationRecord record) {
				return Base64.encode(serializer.serialize(record), Base64.NO_WRAP);
			}
		};
	}
}
