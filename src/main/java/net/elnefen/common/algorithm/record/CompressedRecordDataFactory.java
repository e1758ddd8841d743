/*
 * Wraps another RecordDataFactory: serializing deflates the inner serializer's bytes at best
 * compression, and deserializing inflates before handing the bytes on. Both sides must use the
 * same nowrap, since raw deflate and zlib-wrapped data do not read as each other.
 */
package net.elnefen.common.algorithm.record;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import net.elnefen.common.algorithm.model.OptimizationRecord;

/**
 * Deflates the bytes of another format. With nowrap the data is raw deflate, without the zlib
 * header and checksum (as in java.util.zip.Deflater).
 */
public class CompressedRecordDataFactory implements RecordDataFactory {

	private RecordDataFactory factory;
	private boolean nowrap;

	public CompressedRecordDataFactory(RecordDataFactory factory, boolean nowrap) {
		this.factory = factory;
		this.nowrap = nowrap;
	}

	@Override
	public RecordDeserializer createDeserializer() {
		final RecordDeserializer deserializer = factory.createDeserializer();
		return new RecordDeserializer() {
			@Override
			public OptimizationRecord deserialize(byte[] data) {
				Inflater inflater = new Inflater(nowrap);
				inflater.setInput(data);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				try {
					while (!inflater.finished()) {
						int count = inflater.inflate(buffer);
						// Inflate returning 0 while wanting more input means the data ended before
						// the deflate stream's end, and a needed dictionary is never supplied;
						// either way the loop would otherwise spin forever.
						if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
							throw new IllegalArgumentException("Truncated compressed record");
						}
						out.write(buffer, 0, count);
					}
				} catch (DataFormatException e) {
					// Corrupt compressed data surfaces as IllegalArgumentException, like the
					// truncation case.
					throw new IllegalArgumentException(e);
				} finally {
					// Releases the inflater's native memory on success and failure alike.
					inflater.end();
				}
				return deserializer.deserialize(out.toByteArray());
			}
		};
	}

	@Override
	public RecordSerializer createSerializer() {
		final RecordSerializer serializer = factory.createSerializer();
		return new RecordSerializer() {
			@Override
			public byte[] serialize(OptimizationRecord record) {
				Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION, nowrap);
				deflater.setInput(serializer.serialize(record));
				// Without finish the deflater never reports finished and the loop below never
				// ends.
				deflater.finish();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				while (!deflater.finished()) {
					out.write(buffer, 0, deflater.deflate(buffer));
				}
				deflater.end();
				return out.toByteArray();
			}
		};
	}
}
