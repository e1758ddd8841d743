/*
 * Mutable carrier for merged and server course lists, validated course strings, timing, an error
 * code and transfer counts; fillStats writes its byte totals.
 */
package synchro;

import java.util.List;

public class CoursesHolder {
	public List<SynchroCourse> mergedCoursesList;
	public List<SynchroCourse> smnetCourses;
	public List<String> validatedCourses;
	public long synchroTime;
	public int errCode;
	public int sentBytes,receivedBytes;
	public int sentPages,receivedPages;
}
