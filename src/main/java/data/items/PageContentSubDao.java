/*
 * Builds one page-content record per item of a course, reading question, answer and title text
 * from the Items row. getAllPagesContent resolves the course GUID to its numeric id, queries every
 * item of that course ordered by PageNum, and converts each row through cursorToSyncPageContent,
 * which routes the text columns through esc.
 */
package data.items;

import android.database.Cursor;

import data.course.CoursesDao;
import data.database.SQLite;

import java.util.ArrayList;
import java.util.List;

import net.elnefen.common.synchronization.model.SynchronizablePageContent;

/**
 * A DAO of the Page Contents assuming 1 question and 1 answer per page.
 */
public class PageContentSubDao {

    public List<SynchronizablePageContent> getAllPagesContent(String courseGuid) {
        List<SynchronizablePageContent> result = new ArrayList<>();

        int id = new CoursesDao().getCourseId(courseGuid);
        // No status filter applies, so every item of the course is returned, untouched ones
        // included, sorted by page number.
        Cursor c = SQLite.getInstance().getDb().query("Items", null, "CourseId = ?", new String[]{id + ""}, null, null, "PageNum");
        if(c != null) {
            while(c.moveToNext()) {
                SynchronizablePageContent row = cursorToSyncPageContent(courseGuid, c);
                result.add(row);
            }
            c.close();
        }
        return result;
    }

    private SynchronizablePageContent cursorToSyncPageContent(String courseGuid, Cursor c) {
        PageContentEntity content = new PageContentEntity();
        content.setCourseId(courseGuid);
        content.setPageNumber(c.getInt(c.getColumnIndex("PageNum")));
        content.setLessonTitle(esc(c.getString(c.getColumnIndex("LessonTitle"))));
        content.setChapterTitle(esc(c.getString(c.getColumnIndex("LessonTitle")))); // TODO: Chapter title
        // The question title comes from the Command column.
        content.setQuestionTitle(esc(c.getString(c.getColumnIndex("Command"))));
        content.setQuestion(esc(c.getString(c.getColumnIndex("Question"))));
        content.setAnswer(esc(c.getString(c.getColumnIndex("Answer"))));
        // English variants are set to empty strings rather than left null.
        content.setQuestionTitleEN("");
        content.setQuestionEN("");
        content.setAnswerEN("");
        return content;
    }

    // passes the text through without escaping
    private String esc(String text) {
        return text;
    }
}
