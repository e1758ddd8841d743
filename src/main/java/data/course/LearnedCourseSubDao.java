/*
 * Reads a course's learning state from the local Courses table and turns each row into a
 * SynchronizableLearnedCourse. Both public lookups resolve the course GUID to a numeric id through
 * CoursesDao, query Courses by that Id and pass each row to cursorToSyncLearnedCourse. That method
 * copies the page number, version and modification time, and converts the OptRec blob. The
 * conversion reads the blob with an Smnet3RecordDeserializer and writes it back out with the
 * serializer from SynchronizationRecordDataFactory. covertOptRecToCom separately maps the app's
 * learn.course.OptimizationRecord onto the shared library model.
 */
package data.course;

import android.database.Cursor;

import data.database.SQLite;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.elnefen.common.algorithm.model.OptimizationRecord;
import net.elnefen.common.algorithm.record.RecordDataFactory;
import net.elnefen.common.algorithm.record.RecordDeserializer;
import net.elnefen.common.algorithm.record.RecordSerializer;
import net.elnefen.common.algorithm.record.Smnet3RecordDeserializer;
import net.elnefen.common.synchronization.model.SynchronizableLearnedCourse;

public class LearnedCourseSubDao {

	/**
	 * Yields one entity per row returned by the query, or an empty list when the cursor is null or
	 * has no rows.
	 */
	public List<SynchronizableLearnedCourse> getAllLearnedCourses(String courseGuid) 
	{
		List<SynchronizableLearnedCourse> result = new ArrayList<SynchronizableLearnedCourse>();
		
		// The id is turned into a string with courseId+"" because query takes its selection
		// arguments as a String array.
		final int courseId = new data.course.CoursesDao().getCourseId(courseGuid);
		    Cursor cursor = SQLite.getInstance().getDb().query("Courses", null,
		            "Id = ?", new String[]{ courseId+"" }, null, null, null);
		    if(cursor != null)
		    {
		        while (cursor.moveToNext()) 
		        {
		        	SynchronizableLearnedCourse entity = cursorToSyncLearnedCourse(courseGuid, cursor);
	                result.add(entity);
	            }
		        cursor.close();
		    }
	    
	    return result;
	}
	
	public SynchronizableLearnedCourse getLearnedCourse(String courseGuid) 
	{
		// Starts as a blank LearnedCourseEntity, so the caller gets a non-null object even when no
		// row matches.
		SynchronizableLearnedCourse result = new LearnedCourseEntity();
	    
		final int courseId = new data.course.CoursesDao().getCourseId(courseGuid);
	    Cursor cursor = SQLite.getInstance().getDb().query("Courses", null,
				"Id = ?", new String[]{ courseId+"" }, null, null, null);
		// Only the first matching row is used.
		if(cursor != null && cursor.moveToFirst())
		{
	        result = cursorToSyncLearnedCourse(courseGuid, cursor);
	        cursor.close();
		}

		return result;
	}

	private SynchronizableLearnedCourse cursorToSyncLearnedCourse(String courseGuid, Cursor cursor) 
	{
		SynchronizableLearnedCourse entity = new LearnedCourseEntity();
		// The GUID comes from the argument, not from the row, because the row is found through its
		// numeric Id.
		entity.setCourseId(courseGuid);
		entity.setLastPageNumber(cursor.getInt(cursor.getColumnIndex("LastPageNum")));

		entity.setRevision(cursor.getInt(cursor.getColumnIndex("Version")));
		
		cursor.getBlob(cursor.getColumnIndex("OptRec"));
		entity.setOptRec(deserializeOptRec(cursor.getBlob(cursor.getColumnIndex("OptRec"))));
		
		// Modified is read as a long and passed to Date(long), which takes it as milliseconds
		// since the epoch.
		entity.setModified(new Date(cursor.getLong(cursor.getColumnIndex("Modified"))));
		return entity;
	}
	
	
	/**
	 * Re-encodes the stored record: Smnet3 bytes become an OptimizationRecord, which is serialized
	 * again and returned as text.
	 */
	private String deserializeOptRec(byte[] lernedCourseOptRec)
	{
		RecordDeserializer recordDeserializer = new Smnet3RecordDeserializer();
		
		OptimizationRecord comRecord = recordDeserializer.deserialize(lernedCourseOptRec);
		
		
		RecordDataFactory synchRecordDataFactory = new SynchronizationRecordDataFactory(); 
		RecordSerializer recordSerializer = synchRecordDataFactory.createSerializer();
		
		byte [] base = recordSerializer.serialize(comRecord); 
		
		// new String(byte[]) decodes with the platform default charset.
		String entity = new String(base);
		
		return entity; 
	}
	
	
	/**
	 * Plain field-by-field assignment from the app record to the library record; any field not
	 * listed keeps the value the OptimizationRecord constructor gives it.
	 */
	public OptimizationRecord covertOptRecToCom(learn.course.OptimizationRecord input)
	{
		OptimizationRecord output = new OptimizationRecord();
		
		output.ofm = input.ofm;
		output.rfm = input.rfm;	
		output.cases = input.cases;
		
		output.dfm = input.dfm;
		output.dfCases = input.dfCases;		
		
		output.ret = input.ret;
		output.retCases = input.retCases;
		
		output.firstGradeGraph = input.firstGradeGraph;
		output.firstGradeCases  = input.firstGradeCases;
		
		output.fiGradeGraph = input.fiGradeGraph;
		output.fiGradeGraphCases= input.fiGradeGraphCases;
		
		return output;
	}
	
}
