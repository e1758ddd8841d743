package learn;

import android.widget.Toast;

import data.MyApp;
import data.Txt;

import java.util.ArrayList;

import learn.course.MemoCourse;
import learn.items.MemoItem;
import learn.items.MemoItemExamDefinition;
import learn.items.MemoItemExerRepeatible;

import pl.elnefen.R;

/**
 * Drives a learning session over one course: which page comes next, the grading of it and the
 * move on. Started on a stage: START goes through the repetitions, then the new pages, then the
 * final drills; REPETITIONS, NEW_MATERIAL and DRILLS keep to their own list; BROWSE walks the
 * pages in queue order without grading; EXAM takes the exam defined on its page.
 */
public class LearnManager implements ILearnData {

    /** The buttons shown under an item's question side. */
    public enum BUTTON_CONFIG {
        QUESTION_ANSWER, QUESTION_NEXT, QUESTION_EXAMSTART, BROWSE_PREV_NEXT
    }

    private MemoCourse mc;
    private MemoItem item;
    /** the stage the session was started on, and the list the current page comes from */
    private Stage stage, current;
    /**
     * Index into the current stage's list; set back to 0 on each change of stage.
     */
    private int stageIndex;
    /** the exam being taken */
    private MemoItemExamDefinition exam;

    /**
     * Only BROWSE and EXAM load a page here, the first one when pageNum is 0 or less; the queue
     * stages find theirs in next().
     */
    public void start(MemoCourse mc, Stage stage, int pageNum) {
        this.mc = mc;
        this.stage = current = stage;
        stageIndex = 0;
        exam = null;
        item = null;
        if (stage == Stage.BROWSE || stage == Stage.EXAM)
            item = pageNum > 0 ? mc.getMemoItem(pageNum) : mc.getFirstItem();
    }

    /** The stage of the current page. */
    public Stage stage() {
        return current;
    }

    /** The page to show now, or null when the session is over. */
    public MemoItem next() {
        if (current == Stage.BROWSE || current == Stage.EXAM)
            return item;
        // On START the stage is picked again on every call from the counts, so the session moves
        // on as each list empties; FINISH ends it with null.
        if (stage == Stage.START) {
            Stage s = mc.repsCount() > 0 ? Stage.REPETITIONS : mc.newCount() > 0 ? Stage.NEW_MATERIAL
                    : mc.drillsCount() > 0 ? Stage.DRILLS : Stage.FINISH;
            if (s != current) {
                current = s;
                stageIndex = 0;
                // Drills are shuffled only on entering that stage, not on every call.
                if (s == Stage.DRILLS)
                    mc.drillsShuffle();
            }
        }
        ArrayList<Integer> list = current == Stage.REPETITIONS ? mc.repsGet() : current == Stage.NEW_MATERIAL ? mc.newGet()
                : current == Stage.DRILLS ? mc.drillsGet() : null;
        if (list == null || list.isEmpty())
            return item = null;
        // a failed drill stays queued and the index moves past it, round to the start
        if (stageIndex >= list.size())
            stageIndex = 0;
        return item = mc.getMemoItem(list.get(stageIndex));
    }

    /** Grades the current page of a queue and saves it; the course is saved later. */
    public void grade(byte grade) {
        // On any other stage nothing is graded or saved.
        switch (current) {
            case REPETITIONS:
                item.assessItemRepetition(this, grade);
                break;
            case NEW_MATERIAL:
                item.assessItemNew(this, grade);
                // Only new pages count toward today's done items and the last page number.
                mc.todayItemsDone++;
                mc.lastPageNum = item.pageNum();
                break;
            case DRILLS:
                item.assessItemDrill(this, grade);
                break;
            default:
                return;
        }
        item.save();
        mc.saveLater();
    }

    /** Browsing: the next or previous page in queue order. */
    public MemoItem browse(boolean forward) {
        // Needs a current page; the result becomes the current page.
        return item = forward ? mc.getNextItem(item.pageNum()) : mc.getPrevItem(item.pageNum());
    }

    /** Starts the exam defined on the current page: its first test page. */
    public MemoItem examStart() {
        // The current page must be a MemoItemExamDefinition, or the cast throws.
        exam = (MemoItemExamDefinition) item;
        current = Stage.EXAM;
        // The points are reset on every start, so each attempt is counted alone.
        exam.scoredPoints(0);
        exam.totalPoints(0);
        // With the exam page current, examNext scores nothing and goes to its first child.
        return examNext(0, 0);
    }

    /**
     * Counts the shown test page's score (0-100) of its points and moves to the exam's next page.
     * After the last one the exam is assessed and saved, and its own page comes back.
     */
    public MemoItem examNext(int score, int points) {
        if (item != exam) {
            // E.g. score 75 of 4 points adds 3; score 50 of 3 points adds round(1.5) = 2.
            exam.scoredPoints(exam.scoredPoints() + Math.round(score * points / 100f));
            exam.totalPoints(exam.totalPoints() + points);
        }
        MemoItem next = mc.getNextItem(item.pageNum());
        // Only children of the exam page are test pages; next equal to item stops the walk as
        // well.
        if (next != null && next != item && next.parentNum() == exam.pageNum())
            return item = next;
        // After the last test page the attempt is counted and the exam assessed with grade 0.
        item = exam;
        exam.attemptsMade(exam.attemptsMade() + 1);
        exam.assessItemNew(this, (byte) 0);
        exam.save();
        mc.saveLater();
        showInfo(exam);
        return exam;
    }

    @Override
    public MemoCourse memoCourse() {
        return mc;
    }

    @Override
    public MemoItem memoItem() {
        return item;
    }

    @Override
    public void showInfo(MemoItem item) {
        // the learning settings can turn off the next-repetition info
        if (!(item instanceof MemoItemExamDefinition) && MyApp.prefs().getBool("no-repetition-info"))
            return;
        // A page that is not an exam must be a MemoItemExerRepeatible, or the cast throws.
        String s = item instanceof MemoItemExamDefinition
                ? Txt.get(R.string.learn_exam_result, Math.round(((MemoItemExamDefinition) item).result()))
                : Txt.get(R.string.learn_next_interval, ((MemoItemExerRepeatible) item).newInterval());
        Toast.makeText(MyApp.context(), s, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void nextStageIndex() {
        stageIndex++;
    }
}
