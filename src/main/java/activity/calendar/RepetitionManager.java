/*
 * Builds day-by-day counts of repeatable exercises due for review, per course and summed over all
 * courses, from the Items, Courses and DisableDays tables, and writes the settings that shape
 * those counts. The constructor fills the static maps in a fixed order: due counts, disabled days,
 * shifting counts off disabled days, loading limits, capping, then summing across courses. The
 * getters read those shared static maps. The insert, update and delete methods change only the
 * database, so their effect reaches the maps only when a new RepetitionManager is built. Days are
 * integers as produced by DateInDays.
 */
package activity.calendar;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;
import android.util.Log;

import data.course.items.ItemType;
import data.database.SQLite;
import data.database.SQLiteParams;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import learn.DateInDays;
import learn.course.MemoCourse;
import learn.items.ItemStatus;

public class RepetitionManager {

    /**
     * Set by the constructor, getOverdueRepetetions and queryAllLimits; methods that use it
     * without setting it, such as getIdFromGuid and selectDisableDaysPerCourse, need one of those
     * to have run first.
     */
    static SQLite db;

    /**
     * Course id mapped to a map of day to number of due repetitions; overdue items are counted
     * under today's day.
     */
    private static ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, Integer>> repetitionsPerCourse = new ConcurrentHashMap<>();
    /**
     * Day mapped to the sum of every course's count for that day; rebuilt only by
     * agregateAllRepetitions.
     */
    private static ConcurrentHashMap<Integer, Integer> repetitionsTotal = new ConcurrentHashMap<>();

    /**
     * Course id mapped to the days from today on that are disabled for that course.
     */
    private static HashMap<Integer, LinkedList<Integer>> disableDaysPerCourse = new HashMap<>();
    /**
     * Days from today on that are disabled in every course at once.
     */
    private static LinkedList<Integer> disableDaysTotal = new LinkedList<>();

    /**
     * Course id mapped to its daily cap and whether capping is on.
     */
    private static ConcurrentHashMap<Integer, LimitRepetition> limitsPerCourse = new ConcurrentHashMap<>();

    /**
     * Set when the class loads and again by each constructor call; the queries use it as the line
     * between overdue and future items.
     */
    static int today = DateInDays.today();

    public RepetitionManager() {
        today = DateInDays.today();
        db = SQLite.getInstance();

        // moveRepetition needs both the counts and the per-course disabled days loaded first.
        // limit runs after the move so counts shifted onto a following day are capped too, and
        // agregateAllRepetitions runs last so the totals reflect both.
        queryAllrepetitions();
        selectDisableDaysPerCourse(today);
        selectDisableDaysTotal(today);
        moveRepetition();
        queryAllLimits();
        limit();
        agregateAllRepetitions();
        Log.d("rm", limitsPerCourse.size() + " ");
    }

    static void queryAllrepetitions() {
        repetitionsPerCourse = new ConcurrentHashMap<>();

        // Must run after the reset and before the loop below. It puts each course's overdue count
        // under today, and the loop then merges future days into that map with putAll. Example:
        // course 3 with 4 overdue items and 2 due at today+1 ends as {today: 4, today+1: 2}. The
        // keys never clash because the query below takes only NextRepetition > today.
        getOverdueRepetetions(today);

        SQLiteParams sql = SQLite.getInstance().prepareForReader(
                "SELECT i.NextRepetition, c.Id, COUNT(*) FROM Items  i, Courses c "
                        + "WHERE NOT i.Disabled AND i.Type = ? AND i.Status IN (?, ?) AND i.NextRepetition > ? AND i.courseId==c.Id "
                        + "GROUP BY i.[CourseId],i.NextRepetition");
        sql.addParam(ItemType.EXERCISE_REPEATIBLE);
        sql.addParam(ItemStatus.MEMORIZED);
        sql.addParam(ItemStatus.FINAL_DRILL);
        sql.addParam(today);

        Cursor reader = sql.executeReader();

        // 0 means no row seen yet, so the first row never triggers a flush to a previous course.
        int actualCourseId = 0;
        ConcurrentHashMap<Integer, Integer> temp = new ConcurrentHashMap<>();

        while (reader.moveToNext()) {
            Log.d("reps", reader.getInt(0) + " " + reader.getInt(1) + " " + reader.getInt(2));
            // Rows of one course collect in temp; when the course id changes, temp is stored under
            // the previous course and a new map is started.
            if (actualCourseId != reader.getInt(1) && actualCourseId != 0) {
                if (repetitionsPerCourse.containsKey(actualCourseId)) {
                    repetitionsPerCourse.get(actualCourseId).putAll(temp);
                } else {
                    repetitionsPerCourse.put(actualCourseId, temp);
                }
                reader.getInt(1);
                temp = new ConcurrentHashMap<>();

            }

            temp.put(reader.getInt(0), reader.getInt(2));
            actualCourseId = reader.getInt(1);

        }

        // The last course's rows are still in temp after the loop, so they are stored here; with
        // no rows at all nothing is added.
        if (actualCourseId != 0) {
            if (!temp.isEmpty()) {
                if (repetitionsPerCourse.containsKey(actualCourseId)) {
                    repetitionsPerCourse.get(actualCourseId).putAll(temp);
                } else {
                    repetitionsPerCourse.put(actualCourseId, temp);
                }
            }
        }

        reader.close();
        Log.d("reps", repetitionsPerCourse.size() + "  ");

    }

    /**
     * Sums per day over all courses. For example, course 1 with 4 on day 60 and course 2 with 7 on
     * day 60 give 11 for day 60. It starts from a new map, so calling it again does not double the
     * totals.
     */
    static void agregateAllRepetitions() {
        repetitionsTotal = new ConcurrentHashMap<>();

        for (ConcurrentHashMap<Integer, Integer> value : repetitionsPerCourse.values()) {
            for (Map.Entry<Integer, Integer> entry : value.entrySet()) {

                int prevValue = 0;
                if (repetitionsTotal.containsKey(entry.getKey())) {
                    prevValue = repetitionsTotal.get(entry.getKey());
                }
                repetitionsTotal.
                        put(entry.getKey(), entry.getValue() +
                                prevValue);

            }
        }
    }

    /**
     * Counts, per course, the memorized repeatable items whose NextRepetition is today or earlier.
     * Each count is stored as a one-entry map under today, replacing whatever map the course had.
     */
    private static int getOverdueRepetetions(int today) {
        int repet = 0;
        db = SQLite.getInstance();
        SQLiteParams sql = db.prepareForReader(
                "SELECT c.Id, Count(i.PageNum) FROM Items i ,Courses c  "
                        + "WHERE NOT i.Disabled AND i.Status = ? AND i.Type = ? AND i.NextRepetition <= ? AND c.Id == i.CourseId "
                        + "GROUP BY c.Id "
                        + "ORDER BY i.NewInterval ");
        sql.addParam(ItemStatus.MEMORIZED);
        sql.addParam(ItemType.EXERCISE_REPEATIBLE);
        sql.addParam(today);

        Cursor reader = sql.executeReader();
        // dumpCursor logs the rows and puts the cursor back where it was, so the loop still starts
        // before the first row.
        DatabaseUtils.dumpCursor(reader);

        while (reader.moveToNext()) {
            ConcurrentHashMap<Integer, Integer> temp = new ConcurrentHashMap<>();
            temp.put(today, reader.getInt(1));
            repetitionsPerCourse.put(reader.getInt(0), temp);
        }

        reader.close();
        return repet;
    }

    /**
     * Loads each course's RepetitionsPerDay and RepetitionsLimit columns into a LimitRepetition,
     * replacing the previous map.
     */
    private static void queryAllLimits() {
        db = SQLite.getInstance();
        limitsPerCourse = new ConcurrentHashMap<>();

        SQLiteParams sql = db.prepareForReader("SELECT Id, RepetitionsPerDay, RepetitionsLimit FROM Courses");
        LimitRepetition limitsPerCourseTemp = null;
        Cursor reader = sql.executeReader();
        DatabaseUtils.dumpCursor(reader);

        while (reader.moveToNext()) {
            limitsPerCourseTemp = new LimitRepetition(reader.getInt(1), reader.getInt(2));
            limitsPerCourse.put(reader.getInt(0), limitsPerCourseTemp);
        }
        reader.close();
    }

    /**
     * Groups DisableDays rows from today on by course. It relies on ORDER BY Id to keep each
     * course's rows together and flushes on an id change, as queryAllrepetitions does. Courses
     * with no disabled days get no entry.
     */
    static void selectDisableDaysPerCourse(int today) {
        disableDaysPerCourse = new HashMap<>();
        SQLiteParams sql = db.prepareForReader("SELECT Id, Day FROM DisableDays WHERE Day>=? ORDER BY Id");
        sql.addParam(today);
        LinkedList<Integer> temp = new LinkedList<>();

        int actualCourseId = 0;
        Cursor reader = sql.executeReader();
        while (reader.moveToNext()) {
            if (actualCourseId != reader.getInt(0) && actualCourseId != 0) {
                disableDaysPerCourse.put(actualCourseId, temp);
                reader.getInt(0);
                temp = new LinkedList<>();
            }

            temp.add(reader.getInt(1));
            actualCourseId = reader.getInt(0);
        }

        if (actualCourseId != 0) {
            if (!temp.isEmpty()) {
                disableDaysPerCourse.put(actualCourseId, temp);
            }
        }

        reader.close();
    }

    /**
     * A day counts as disabled for all courses when its row count equals the number of courses;
     * with 3 courses, day 200 is included only if it has 3 rows. The course count is appended to
     * the SQL text rather than bound. With no courses, the HAVING clause needs a count of 0, which
     * no group has, so the list stays empty.
     */
    static void selectDisableDaysTotal(int today) {
        disableDaysTotal = new LinkedList<>();
        LinkedList<Integer> ids = getAllId();
        int size = ids.size();
        String sqlCmd = "SELECT Day, Count(*) AS i FROM DisableDays WHERE Day>=? GROUP BY Day HAVING i=";
        sqlCmd += size;

        SQLiteParams sql1 = db.prepareForReader(sqlCmd);
        sql1.addParam(today);
        Cursor reader = sql1.executeReader();
        while (reader.moveToNext()) {
            disableDaysTotal.add(reader.getInt(0));
        }
        reader.close();

    }

    /**
     * A null guid gives the shared list itself. A guid whose course has no disabled days, or that
     * matches no course, gives a new empty list.
     */
    public static LinkedList<Integer> getDisableDays(String guid) {
        LinkedList disableDays;
        if (guid == null) {
            disableDays = RepetitionManager.disableDaysTotal;
        } else {
            Integer tempid = getIdFromGuid(guid);
            disableDays = disableDaysPerCourse.get(tempid) != null ? disableDaysPerCourse.get(tempid) : new LinkedList<Integer>();
        }
        return disableDays;
    }

    /**
     * For each disabled day of a course, moves that day's count onto the next day and drops the
     * disabled day. Example: day 100 disabled with 5 due and day 101 holding 3 gives day 101 = 8
     * and no day 100. Each pass moves a count one day only, so for consecutive disabled days the
     * result depends on the order of the days in the list. ConcurrentHashMap iterators tolerate
     * the put and remove inside this loop without throwing.
     */
    public static void moveRepetition() {
        for (HashMap.Entry<Integer, LinkedList<Integer>> entry : disableDaysPerCourse.entrySet()) {
            Integer coursId = entry.getKey();
            LinkedList<Integer> disableDays = entry.getValue();

            for (Integer disableDay : disableDays) {
                ConcurrentHashMap<Integer, Integer> temp = new ConcurrentHashMap<>();
                ConcurrentHashMap<Integer, Integer> repetitions = repetitionsPerCourse.get(coursId);
                if (repetitions != null) {
                    for (ConcurrentHashMap.Entry<Integer, Integer> entry2 : repetitions.entrySet()) {
                        Integer day = entry2.getKey();
                        Integer repetition = entry2.getValue();
                        if (disableDay.equals(day)) {
                            Integer temp2 = repetitionsPerCourse.get(coursId).get(day + 1);
                            temp2 = temp2 == null ? 0 : temp2;
                            repetitionsPerCourse.get(coursId).put(day + 1, repetition + temp2);
                            repetitionsPerCourse.get(coursId).remove(day);
                        }
                    }
                }

            }

        }

    }

    /**
     * Only courses with capping enabled and a cap above 0 are touched. Overflow above the cap is pushed to later
     * days, skipping days disabled for that course.
     */
    public static void limit() {
        for (ConcurrentHashMap.Entry<Integer, LimitRepetition> entry1 : limitsPerCourse.entrySet()) {
            Integer id = entry1.getKey();
            LimitRepetition limitRepetition = entry1.getValue();
            if (limitRepetition.limits && limitRepetition.repetitionsPerCourse > 0) {
                LinkedList<Integer> tempDisable = disableDaysPerCourse.get(id);
                tempDisable = tempDisable == null ? new LinkedList<Integer>() : tempDisable;

                if (repetitionsPerCourse.containsKey(id)) {
                    for (ConcurrentHashMap.Entry<Integer, Integer> entry2 : repetitionsPerCourse.get(id).entrySet()) {
                        Integer days = entry2.getKey();
                        Integer repetition = entry2.getValue();
                        int limit = 0;

                        // Today's cap is reduced by what MemoCourse.getItemsDone reports for
                        // today, floored at 0; later days use the full cap.
                        if (days.equals(DateInDays.today())) {
                            Log.d("limit", MemoCourse.getItemsDone(id, DateInDays.today(), repetition) + " " + MemoCourse.getNewItemsDone(id));
                            limit = Math.max(0, limitRepetition.repetitionsPerCourse - MemoCourse.getItemsDone(id, DateInDays.today(), repetition));
                        } else {
                            limit = limitRepetition.repetitionsPerCourse;
                        }
                        // Example with a cap of 10, where day 50 holds 25, day 51 holds 4 and day
                        // 52 nothing. Day 50 is set to 10, leaving 15. Day 51 has room for 6 and
                        // becomes 10, leaving 9. Day 52 takes the 9 and the loop ends. Days
                        // already at the cap are passed over.
                        if (repetition > limit) {
                            repetitionsPerCourse.get(id).put(days, limit);

                            repetition = repetition - limit;

                            // spread the overflow over the following days that are not disabled
                            int i = 0;
                            while (repetition > 0) {
                                i += 1;
                                // A disabled day still advances i, so the overflow moves on to the
                                // day after it.
                                if (tempDisable.contains(days + i)) {
                                    continue;
                                }
                                Integer temp2 = repetitionsPerCourse.get(id).get(days + i);
                                temp2 = temp2 == null ? 0 : temp2;
                                if (temp2 < limitRepetition.repetitionsPerCourse) {
                                    if (repetition + temp2 > limitRepetition.repetitionsPerCourse) {
                                        repetitionsPerCourse.get(id).put((days + i), limitRepetition.repetitionsPerCourse);
                                        repetition = repetition - (limitRepetition.repetitionsPerCourse - temp2);
                                    } else {
                                        repetitionsPerCourse.get(id).put((days + i), repetition + temp2);
                                        repetition = repetition - (limitRepetition.repetitionsPerCourse - temp2);
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }

    }

    /**
     * Returns the live static map, not a copy. A later rebuild assigns a new map, so a reference
     * held from before stays on the old data.
     */
    public static ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, Integer>> getRepetitionsPerCourse() {
        return repetitionsPerCourse;
    }

    public static ConcurrentHashMap<Integer, Integer> getRepetitionsTotal() {
        return repetitionsTotal;
    }

    /**
     * Returns null when the guid matches no course, the course has no counts, or the day has no
     * entry; otherwise returns the count after moving and capping.
     */
    public static Integer getRepetitionForCourse(String guid, int day) {
        Integer courseId = getIdFromGuid(guid);
        ConcurrentHashMap<Integer, Integer> repetitionsPerCourse = courseId == null ? null : RepetitionManager.getRepetitionsPerCourse().get(courseId);
        Integer repetitionPerDayPerCourse;
        if (repetitionsPerCourse == null){
            repetitionPerDayPerCourse = null;
        }else{
            repetitionPerDayPerCourse = repetitionsPerCourse.get(day);
            if(repetitionPerDayPerCourse == null){repetitionPerDayPerCourse = null;}
        }
        return repetitionPerDayPerCourse;
    }

    /**
     * For a null guid, returns one course's LimitRepetition when every course has the same cap and
     * on/off state. It returns null when they differ or there are no courses. For a guid, returns
     * that course's entry, or null.
     */
    public static LimitRepetition getLimits(String guid) {
        LimitRepetition limitsPerCourseTemp = null;

        if (guid == null) {
            // a shared limit exists only if all courses have the same settings
            boolean start = true;
            int limitValue = 0;
            boolean limitState = false;
            for (Map.Entry<Integer, LimitRepetition> entry2 : limitsPerCourse.entrySet()) {
                limitsPerCourseTemp = entry2.getValue();
                if (start) {
                    start = false;
                    limitValue = limitsPerCourseTemp.repetitionsPerCourse;
                    limitState = limitsPerCourseTemp.limits;
                }
                if (limitValue != limitsPerCourseTemp.repetitionsPerCourse || limitState != limitsPerCourseTemp.limits) {
                    limitsPerCourseTemp = null;
                    break;
                }

            }
        } else {
            Integer courseId = getIdFromGuid(guid);
            limitsPerCourseTemp = courseId == null ? null : limitsPerCourse.get(courseId);
        }

        return limitsPerCourseTemp;
    }

    /**
     * Looks up the course id for a guid; with several matching rows the last one wins, and with
     * none it returns null.
     */
    private static Integer getIdFromGuid(String guid) {

        SQLiteParams sql = db.prepareForReader("SELECT Id FROM Courses WHERE Guid=?");
        sql.addParam(guid);
        Integer id = null;
        Cursor reader = sql.executeReader();
        while (reader.moveToNext()) {
            id = reader.getInt(0);
        }
        reader.close();
        return id;
    }

    public static LinkedList<Integer> getAllId() {
        SQLiteParams sql = db.prepareForReader("SELECT Id FROM Courses");
        LinkedList<Integer> tempList = new LinkedList<>();
        Cursor reader = sql.executeReader();
        while (reader.moveToNext()) {
            tempList.add(reader.getInt(0));
        }
        reader.close();
        return tempList;
    }

    /**
     * A null guid disables the day in every course; otherwise only in the guid's course. Both
     * branches of the size check insert one row per course id in the same way.
     */
    public static void insertDisableDay(int dateInDays, String guid) {

        int from = dateInDays;
        LinkedList<Integer> courseId = new LinkedList<>();

        if (guid != null) {
            courseId.add(getIdFromGuid(guid));
        } else {
            courseId = getAllId();
        }
        if (!courseId.isEmpty()) {
            if (courseId.size() > 1) {
                for (Integer integer : courseId) {
                    int id = integer;
                    insertDisableDaysCmd(id, from);
                }
            } else {
                insertDisableDaysCmd(courseId.getFirst(), from);
            }
        }
    }

    private static void insertDisableDaysCmd(int id, int days) {
        SQLiteParams sql = db.prepare("INSERT INTO DisableDays (Id,Day) VALUES (?,?)");
        sql.addParam(id);
        sql.addParam(days);
        try {
            sql.insert();
        } catch (SQLiteConstraintException e) {
            Log.d("exept", "");
        }
    }

    /**
     * Writes the on/off capping flag to the RepetitionsLimit column, for the guid's course or,
     * with a null guid, for all courses.
     */
    public static void updateLimitState(String guid, boolean state) {
        LinkedList<Integer> courseId = new LinkedList<>();

        if (guid != null) {
            courseId.add(getIdFromGuid(guid));
        } else {
            courseId = getAllId();
        }
        if (!courseId.isEmpty()) {
            if (courseId.size() > 1) {
                for (Integer integer : courseId) {
                    int id = integer;
                    updateLimitStateCmd(id, state);
                }
            } else {
                updateLimitStateCmd(courseId.getFirst(), state);
            }
        }
    }

    /**
     * Writes the daily cap to RepetitionsPerDay for the guid's course or, with a null guid, for
     * all courses.
     */
    public static void updateLimitValue(String guid, int value) {
        LinkedList<Integer> courseId = new LinkedList<>();
        if (guid != null) {
            courseId.add(getIdFromGuid(guid));
        } else {
            courseId = getAllId();
        }
        if (!courseId.isEmpty()) {
            if (courseId.size() > 1) {
                for (Integer integer : courseId) {
                    int id = integer;
                    updateLimitValueCmd(id, value);
                }
            } else {
                updateLimitValueCmd(courseId.getFirst(), value);
            }
        }
    }

    private static void updateLimitStateCmd(int id, boolean state) {
        SQLiteParams sql;
        sql = db.prepare("UPDATE Courses SET RepetitionsLimit=? WHERE Id=? ");
        sql.addParam(state);
        sql.addParam(id);
        sql.execute();

    }

    private static void updateLimitValueCmd(int id, int value) {
        SQLiteParams sql;
        sql = db.prepare("UPDATE Courses SET RepetitionsPerDay=? WHERE Id=?");
        sql.addParam(value);
        sql.addParam(id);
        sql.execute();

    }

    /**
     * Returns the number of course ids a delete was issued for, not the number of rows removed.
     * For example, a null guid with 4 courses returns 4 even if none of them had that day
     * disabled.
     */
    public static int deleteDisalbeDay(int dateIndDays, String guid) {
        int temp = 0;
        LinkedList<Integer> courseId = new LinkedList<>();

        if (guid != null) {
            courseId.add(getIdFromGuid(guid));
        } else {
            courseId = getAllId();
        }
        // All deletes are committed together in one transaction, which a failure ends unchanged.
        db.beginTransaction();
        try {
            // An empty id list reaches getFirst, which throws NoSuchElementException; the catch
            // rolls the transaction back and rethrows the exception.
            if (courseId.size() > 1) {
                for (Integer integer : courseId) {
                    int id = integer;
                    deleteDisableDaysCmd(id, dateIndDays);
                    temp += 1;
                }
            } else {
                deleteDisableDaysCmd(courseId.getFirst(), dateIndDays);
                temp += 1;
            }
            db.commitTransaction();
        } catch (RuntimeException ex) {
            db.rollbackTransaction();
            throw ex;
        }

        return temp;
    }

    private static void deleteDisableDaysCmd(int id, int days) {

        SQLiteParams sql = db.prepare("DELETE FROM DisableDays WHERE Id=? AND Day=?");
        sql.addParam(id);
        sql.addParam(days);
        sql.updateOrDelete();
    }
}
