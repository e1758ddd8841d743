/*
 * Holds fixed-size tables of int, short and double values and turns them into a byte array and
 * back through Java object streams, writing only primitives. getBytes writes every array, and the
 * byte[] constructor fills a fresh record by reading them in the same sequence. getCopy chains the
 * two to build an independent record. Read failures are logged and swallowed, so a record built
 * from bad bytes keeps the values read so far and zeros after them.
 */
package learn.course;

import data.Txt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

//All arrays are written and read in one fixed order with fixed sizes,
//so getBytes() and the byte[] constructor must stay in step

public final class OptimizationRecord implements Cloneable
  {

    /**
     * ofm, rfm and cases are 20 by 20 tables, streamed row by row with the first index outer: 400
     * ints each.
     */
    public int ofm[][] = new int[20][20];

    public int rfm[][] = new int[20][20];

    public int cases[][] = new int[20][20];

    /**
     * dfm and dfCases hold 20 ints each and are streamed straight after the three 2D tables.
     */
    public int dfm[] = new int[20];

    public int dfCases[] = new int[20];

    /**
     * Each graph array has a matching case-count array of the same length: 20 for the first pair
     * and 30 for the second.
     */
    public double firstGradeGraph[] = new double[20];
    public int firstGradeCases[] = new int[20];

    public double fiGradeGraph[] = new double[30];
    public int fiGradeGraphCases[] = new int[30];

    /**
     * Each of these holds 20 * 20 * 20 = 8000 shorts, 2 bytes each in the stream, which makes them
     * most of the serialized size.
     */
    public short ret[][][] = new short[20][20][20];
    public short retCases[][][] = new short[20][20][20];

    public OptimizationRecord()
      {
      }

    /**
     * Expects exactly the output of getBytes: 1240 ints, 16000 shorts, 50 doubles and 50 ints.
     * That is 4960 + 32000 + 400 + 200 = 37560 bytes of data, plus stream framing.
     */
    public OptimizationRecord(byte[] data)
      {
        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;
        try
          {
            bais = new ByteArrayInputStream(data);
            // The ObjectInputStream constructor reads and checks the header that
            // ObjectOutputStream wrote, so raw bytes without that header fail here, before any
            // field is read.
            ois = new ObjectInputStream(bais);

            for(int d=0; d<20; d++)
              {
                for(int g=0; g<20; g++)
                    ofm[d][g] = ois.readInt();
              }
            for(int d=0; d<20; d++)
              {
                for(int g=0; g<20; g++)
                    rfm[d][g] = ois.readInt();
              }
            for(int d=0; d<20; d++)
              {
                for(int g=0; g<20; g++)
                    cases[d][g] = ois.readInt();
              }
            for(int i=0; i<20; i++)
                dfm[i] = ois.readInt();
            for(int i=0; i<20; i++)
                dfCases[i] = ois.readInt();

            // The stream order differs from the field declaration order: both short cubes come
            // before the first-grade and fi-grade arrays, and getBytes uses the same order.
            for(int e=0; e<20; e++)
              {
                for(int d=0; d<20; d++)
                  {
                    for(int r=0; r<20; r++)
                        ret[e][d][r] = ois.readShort();
                  }
              }
            for(int e=0; e<20; e++)
              {
                for(int d=0; d<20; d++)
                  {
                    for(int r=0; r<20; r++)
                        retCases[e][d][r] = ois.readShort();
                  }
              }

            for(int i=0; i<20; i++)
                firstGradeGraph[i] = ois.readDouble();
            for(int i=0; i<20; i++)
                firstGradeCases[i] = ois.readInt();

            for(int i=0; i<30; i++)
                fiGradeGraph[i] = ois.readDouble();
            for(int i=0; i<30; i++)
                fiGradeGraphCases[i] = ois.readInt();
          }
        catch(final Exception e)
          {
            // The constructor still returns normally, so callers cannot tell a failed read from a
            // record whose unread entries are simply zero.
            Txt.logException(e);
          }
        finally
          {
            if(bais != null)
              {
                try
                  {
                    bais.close();
                  }
                catch(final IOException e) {}
              }
            if(ois != null)
                try
                  {
                    ois.close();
                  }
                catch(final IOException e) {}
          }

      }  //end of constructor

    /**
     * A deep copy: the copy shares no array with this record.
     */
    public OptimizationRecord getCopy() throws CloneNotSupportedException
      {
        // Round-trips through getBytes, so any array added to the record must be added to both
        // getBytes and the byte[] constructor. If getBytes returns null, the constructor logs the
        // exception and the copy is all zeros.
        return new OptimizationRecord(getBytes());
      }

    //serializes all arrays in the order the byte[] constructor reads them
    public byte[] getBytes()
      {
        // Stays null if any write throws.
        byte[] result = null;
        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;
        try
          {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);

            for(int d=0; d<20; d++)
              {
                for(int g=0; g<20; g++)
                    oos.writeInt(ofm[d][g]);
              }
            for(int d=0; d<20; d++)
              {
                for(int g=0; g<20; g++)
                    oos.writeInt(rfm[d][g]);
              }
            for(int d=0; d<20; d++)
              {
                for(int g=0; g<20; g++)
                    oos.writeInt(cases[d][g]);
              }
            for(int i=0; i<20; i++)
                oos.writeInt(dfm[i]);
            for(int i=0; i<20; i++)
                oos.writeInt(dfCases[i]);

            for(int e=0; e<20; e++)
              {
                for(int d=0; d<20; d++)
                  {
                    for(int r=0; r<20; r++)
                        oos.writeShort(ret[e][d][r]);
                  }
              }
            for(int e=0; e<20; e++)
              {
                for(int d=0; d<20; d++)
                  {
                    for(int r=0; r<20; r++)
                        oos.writeShort(retCases[e][d][r]);
                  }
              }

            for(int i=0; i<20; i++)
                oos.writeDouble(firstGradeGraph[i]);
            for(int i=0; i<20; i++)
                oos.writeInt(firstGradeCases[i]);

            for(int i=0; i<30; i++)
                oos.writeDouble(fiGradeGraph[i]);
            for(int i=0; i<30; i++)
                oos.writeInt(fiGradeGraphCases[i]);

            // ObjectOutputStream buffers primitive writes in block-data mode, so without this
            // flush toByteArray would miss the tail of the data.
            oos.flush();
            result = baos.toByteArray();

          }
        catch(final IOException e)
          {
            // The exception is printed rather than rethrown, and null is returned.
            e.printStackTrace();
          }
        finally
          {
            if(baos != null)
              {
                try
                  {
                    baos.close();
                  }
                catch(final IOException e) {}
              }
            if(oos != null)
                try
                  {
                    oos.close();
                  }
                catch(final IOException e) {}
          }
        return result;

      }  //end of getBytes

  }  //end of OptimizationRecord
