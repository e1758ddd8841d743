/*
 * Writes an OptimizationRecord as a fixed-length sequence of big-endian values with no header or
 * length fields, and reads it back into a fresh record by filling its arrays in the same order.
 * The array lengths alone fix the layout: with the default sizes, 1240 ints, 50 doubles and 16000
 * shorts make a record of 37560 bytes.
 */
package net.elnefen.common.algorithm.record;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.elnefen.common.algorithm.model.OptimizationRecord;

/**
 * The raw format: every array value big-endian, in the field order of OptimizationRecord (ofm,
 * rfm, cases, dfm, dfCases, firstGradeGraph, firstGradeCases, fiGradeGraph, fiGradeGraphCases,
 * ret, retCases), row by row.
 */
public class RawRecordDataFactory implements RecordDataFactory {

	@Override
	public RecordDeserializer createDeserializer() {
		return new RecordDeserializer() {
			@Override
			public OptimizationRecord deserialize(byte[] data) {
				OptimizationRecord record = new OptimizationRecord();
				try {
					DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
					readInts(in, record.ofm);
					readInts(in, record.rfm);
					readInts(in, record.cases);
					// Reads dfm then dfCases back to back, 20 ints each, the same as two separate
					// calls.
					readInts(in, record.dfm, record.dfCases);
					readDoubles(in, record.firstGradeGraph);
					readInts(in, record.firstGradeCases);
					readDoubles(in, record.fiGradeGraph);
					readInts(in, record.fiGradeGraphCases);
					// ret is read as 20 tables of 20 rows of 20 shorts, outermost index first,
					// matching the write loop below.
					for (short[][] table : record.ret) {
						readShorts(in, table);
					}
					for (short[][] table : record.retCases) {
						readShorts(in, table);
					}
				} catch (IOException e) {
					// Too few bytes end in EOFException, reported here as
					// IllegalArgumentException; extra trailing bytes are ignored.
					throw new IllegalArgumentException("Truncated optimization record", e);
				}
				return record;
			}
		};
	}

	@Override
	public RecordSerializer createSerializer() {
		return new RecordSerializer() {
			@Override
			public byte[] serialize(OptimizationRecord record) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				try {
					DataOutputStream out = new DataOutputStream(bytes);
					writeInts(out, record.ofm);
					writeInts(out, record.rfm);
					writeInts(out, record.cases);
					writeInts(out, record.dfm, record.dfCases);
					writeDoubles(out, record.firstGradeGraph);
					writeInts(out, record.firstGradeCases);
					writeDoubles(out, record.fiGradeGraph);
					writeInts(out, record.fiGradeGraphCases);
					for (short[][] table : record.ret) {
						writeShorts(out, table);
					}
					for (short[][] table : record.retCases) {
						writeShorts(out, table);
					}
					out.flush();
				} catch (IOException e) {
					// a ByteArrayOutputStream does not fail
					throw new IllegalStateException(e);
				}
				return bytes.toByteArray();
			}
		};
	}

	/**
	 * Passing an int[][] makes each of its rows one varargs element, so a matrix is read row by
	 * row into the existing arrays.
	 */
	private static void readInts(DataInputStream in, int[]... rows) throws IOException {
		for (int[] row : rows) {
			for (int i = 0; i < row.length; i++) {
				row[i] = in.readInt();
			}
		}
	}

	private static void readShorts(DataInputStream in, short[]... rows) throws IOException {
		for (short[] row : rows) {
			for (int i = 0; i < row.length; i++) {
				row[i] = in.readShort();
			}
		}
	}

	private static void readDoubles(DataInputStream in, double[] row) throws IOException {
		for (int i = 0; i < row.length; i++) {
			row[i] = in.readDouble();
		}
	}

	private static void writeInts(DataOutputStream out, int[]... rows) throws IOException {
		for (int[] row : rows) {
			for (int value : row) {
				out.writeInt(value);
			}
		}
	}

	private static void writeShorts(DataOutputStream out, short[]... rows) throws IOException {
		for (short[] row : rows) {
			for (short value : row) {
				// writeShort keeps the low 16 bits, which for a short is the whole value, so
				// readShort restores it exactly.
				out.writeShort(value);
			}
		}
	}

	private static void writeDoubles(DataOutputStream out, double[] row) throws IOException {
		// Each double is written as its 8-byte IEEE bits, so NaN and infinities read back
		// unchanged.
		for (double value : row) {
			out.writeDouble(value);
		}
	}
}
