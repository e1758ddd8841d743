/*
 * A plain holder of fixed-size arrays, allocated on construction and filled in place;
 * RawRecordDataFactory reads and writes each array by its current length, so resizing one changes
 * the byte format.
 */
package net.elnefen.common.algorithm.model;

/**
 * The learning matrices of a course, with the sizes of learn.course.OptimizationRecord.
 */
public class OptimizationRecord {

	public int ofm[][] = new int[20][20];
	public int rfm[][] = new int[20][20];
	public int cases[][] = new int[20][20];

	public int dfm[] = new int[20];
	public int dfCases[] = new int[20];

	public double firstGradeGraph[] = new double[20];
	public int firstGradeCases[] = new int[20];

	public double fiGradeGraph[] = new double[30];
	public int fiGradeGraphCases[] = new int[30];

	public short ret[][][] = new short[20][20][20];
	public short retCases[][][] = new short[20][20][20];
}
