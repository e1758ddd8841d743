/*
 * Runs course operations one request at a time on the IntentService worker thread. The static
 * execute methods pack a request id and an optional course guid into an intent. onHandleIntent
 * broadcasts ACTION_BEGIN, dispatches on the id, then broadcasts ACTION_UPDATE_GUI; both
 * broadcasts carry the id. Every operation works on the shared MemoCourseArray returned by
 * MyApp.courses(). The operations rebuild, extend, shrink or save its list and its day number, and
 * re-sort it after changes. MemoCourseArray offers lookup, navigation and summed statistics over
 * the loaded courses.
 */
package learn;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import data.MyApp;
import data.Txt;
import data.course.Course;
import data.database.SQLite;
import data.database.SQLiteParams;
import data.io.storage.Storage2;
import data.tasks.ITaskProgress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import learn.course.MemoCourse;

import pl.elnefen.R;

import visualize.Visualizer;

/**
 * Class opisujaca czesc systemu szkoleniowego odpowiedzialna za obsluge kursow
 * Do uruchamiania czynnosci wykorzystuje IntentService, obslugiwana w trybie blokujacym
 */
public class LearnManagerService extends IntentService {

    /**
     * Nowa czynnosc rozpoczeta
     * EXTRA: REQUEST
     */
    public static final String ACTION_BEGIN = "android.intent.action.BEGIN";

    /**
     * Informacja aby odswiezyc element GUI (wskaznik postepu, lista)
     * EXTRA: REQUEST
     */
    public static final String ACTION_UPDATE_GUI = "android.intent.action.UPDATE_GUI";


    /**
     * Android creates services through a public no-argument constructor; the string passed up
     * names the worker thread.
     */
    public LearnManagerService() {
        super("LearnManagerService");
    }

    /**
     * Uruchamia podana czynnosc LearnManagerService
     */
    public static void execute(int req) {
        // A null guid leaves the GUID extra unset, so the handler reads null for it.
        execute(req, null);
    }

    /**
     * Uruchamia podana czynnosc LearnManagerService z danymi
     */
    public static void execute(int req, String guid) {
        // startService only queues the intent; IntentService handles queued intents one after
        // another, so two requests never run at the same time.
        Context appContext = MyApp.context();
        Intent intent = new Intent(appContext, LearnManagerService.class);
        intent.putExtra("REQUEST", req);
        if (guid != null) {
            intent.putExtra("GUID", guid);
        }
        appContext.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing REQUEST extra gives 0, which matches no case, so only the two broadcasts are
        // sent.
        int req = intent.getIntExtra("REQUEST", 0);
        String guid = intent.getStringExtra("GUID");

        Intent updateIntent = new Intent(LearnManagerService.ACTION_BEGIN);
        updateIntent.putExtra("REQUEST", req);
        sendBroadcast(updateIntent);

        switch (req) {
            case R.id.requestCourseCommit:
                commitSave();
                break;

            case R.id.requestPrepareLearnig:
                // A null or empty guid rebuilds the whole list; otherwise only that course is
                // prepared and saved.
                if (Txt.isEmpty(guid)) {
                    prepareLearning((ITaskProgress) null);
                } else {
                    prepareLearning(guid);
                }
                break;

            case R.id.requestCourseDelete:
                courseDelete(guid);
                break;

            case R.id.requestResetLastSynchroDate:
                resetLastSynchroDate();
                break;
        }

        updateIntent = new Intent(LearnManagerService.ACTION_UPDATE_GUI);
        updateIntent.putExtra("REQUEST", req);
        sendBroadcast(updateIntent);
    }

    /**
     * Usuwa kurs o podanym guid
     */
    private void courseDelete(String guid) {
        // An unknown guid changes nothing.
        MemoCourse course = MyApp.courses().get(guid);
        if (course != null) {
            Visualizer.closeCourse();

            // The course leaves the in-memory list first, then its database record is deleted by
            // id and its stored files by guid.
            MyApp.courses()._list.remove(course);
            Course.delete(course.id());
            Storage2.deleteCourse(course.guid());
        }
    }

    /**
     * Przygotowuje do nauki kurs o podanym guid
     */
    private void prepareLearning(String guid) {
        MemoCourse course = MyApp.courses().get(guid);
        try {
            if (course == null) {
                // A course not yet in the list is looked up by Guid; an id of 0 or less means no
                // such row, and the method returns without preparing anything, though finally
                // still sorts.
                SQLiteParams params = SQLite.getInstance().prepare("SELECT Id FROM Courses WHERE Guid = ?");
                params.addParam(guid);

                int id = params.executeInt();
                if (id > 0) {
                    course = new MemoCourse();
                    course.load(id);
                    MyApp.courses()._list.add(course);
                } else {
                    return;
                }
            }

            // The day number stored by the last full preparation is used, not a freshly computed
            // one, so every course in the list refers to the same day.
            course.prepareLearning(MyApp.courses()._today, false);
            course.commitSave();
        } catch (Exception ex) {
            // The exception is logged and not rethrown, so onHandleIntent still sends
            // ACTION_UPDATE_GUI.
            Txt.logException(ex);
        } finally {
            // getFirst and getNext walk the list in this sorted order, so it is restored after
            // every insertion.
            Collections.sort(MyApp.courses()._list);
        }
    }

    /**
     * Przygotowuje do nauki wszystkie kursy
     */
    public static void prepareLearning(ITaskProgress task) {
        // Declared outside the loop so that the finally block of each iteration can add it.
        MemoCourse course = null;

        try {
            // Pending changes in the old list are saved before clear(), which would otherwise drop
            // them.
            commitSave();

            MyApp.courses()._list.clear();
            // The day is fixed once, so all courses in one pass are prepared for the same day.
            MyApp.courses()._today = DateInDays.today();

            LearnChronometer.reset();

            // ladowanie listy kursow
            ArrayList<Integer> courses = new ArrayList<>();

            // All ids are read and the cursor closed before any course is loaded.
            SQLiteParams params = SQLite.getInstance().prepareForReader("SELECT Id FROM Courses");
            Cursor reader = params.executeReader();
            while (reader.moveToNext()) {
                courses.add(reader.getInt(0));
            }
            reader.close();

            // przygotowanie kazdego kursu z osobna
            if (task != null) {
                // The total is the number of ids, but incrementDone runs only after a course
                // succeeds, so a failed course leaves done below total.
                task.setTitle(R.string.main_preparing);
                task.setTotal(courses.size());
            }

            for (int id : courses) {
                try {
                    course = new MemoCourse();
                    course.load(id);
                    course.prepareLearning(MyApp.courses()._today, false);
                    course.checkFileExists();
                    course.commitSave();

                    if (task != null) {
                        task.incrementDone(1);
                    }
                } catch (Exception ex) {
                    Txt.logException(ex);
                } finally {
                    // The course object is added even when one of its steps threw, so each id read
                    // gives one entry in the list.
                    MyApp.courses()._list.add(course);
                }
            }
        } catch (Exception ex) {
            ;
        } finally {
            // The list is sorted whether or not the pass completed.
            Collections.sort(MyApp.courses()._list);
        }
    }

    /**
     * Resetuje daty ostatniej synchronizacji
     */
    private void resetLastSynchroDate() {
        // No WHERE clause, so every row in Courses gets the zero date.
        SQLiteParams params = SQLite.getInstance().prepare("UPDATE Courses SET LastSynchro = ?");
        params.addParam(DateInDays.ZERO_DATE);
        params.execute();

        // The in-memory courses get the same value, so list and table agree.
        for (MemoCourse course : MyApp.courses()) {
            course.syncDate = DateInDays.ZERO_DATE;
        }
    }

    /**
     * Wykonuje zapisanie wszystkich przygotowanych kursów
     */
    private static void commitSave() {
        // Saves each course in the current list; an empty list does nothing.
        for (MemoCourse course : MyApp.courses()) {
            course.commitSave();
        }
    }

    /**
     * Kolekcja memo kursow obslugiwanych przez wlasciwa usluge
     */
    public static class MemoCourseArray implements Iterable<MemoCourse> {
        /**
         * Day number the list was prepared for; it stays 0 until the first full preparation.
         */
        private int _today;
        /**
         * The enclosing service changes this list directly through the field.
         */
        private final ArrayList<MemoCourse> _list = new ArrayList<>();

        /**
         * Zwraca liczbe przygotowanych kursow, a gdy lista jest pusta - liczbe kursow w bazie
         */
        public int count() {
            // With 3 loaded courses this returns 3; with an empty list it runs COUNT(*) on the
            // Courses table.
            return _list.size() > 0 ? _list.size() : SQLite.getInstance().prepare("SELECT COUNT(*) FROM Courses").executeInt();
        }

        /**
         * Czy lista kursow do nauki zostala przygotowana
         */
        public boolean isPrepared() {
            // A full preparation over an empty Courses table leaves this false.
            return _list.size() > 0;
        }

        // statystyki
        public int totalPreparedItems() {
            // Each total sums one per-course count over the list; for example, courses with 5 and
            // 7 repetitions give totalRepetitions 12.
            int res = 0;
            for (MemoCourse c : _list) {
                res += c.preparedItems();
            }
            return res;
        }

        public int totalRepetitions() {
            int res = 0;
            for (MemoCourse c : _list) {
                res += c.repsCount();
            }
            return res;
        }

        public int totalNewItems() {
            int res = 0;
            for (MemoCourse c : _list) {
                res += c.newCount();
            }
            return res;
        }

        public int totalDrills() {
            int res = 0;
            for (MemoCourse c : _list) {
                res += c.drillsCount();
            }
            return res;
        }

        public int totalDoneItems() {
            int res = 0;
            for (MemoCourse c : _list) {
                res += c.doneItems();
            }
            return res;
        }

        @Override
        public Iterator<MemoCourse> iterator() {
            return _list.iterator();
        }

        /**
         * Zwraca kurs o podanym guid
         */
        public MemoCourse get(String guid) {
            // Linear scan returning the first course whose guid equals the argument, or null when
            // none does.
            for (MemoCourse course : _list) {
                if (course.guid().equals(guid)) {
                    return course;
                }
            }
            return null;
        }

        /**
         * Zwraca pierwszy kurs z listy
         */
        public MemoCourse getFirst() {
            // The first course in sorted order, or null for an empty list.
            return _list.size() > 0 ? _list.get(0) : null;
        }

        /**
         * Zwraca nastepny po podanym kursie
         */
        public MemoCourse getNext(String prevGuid) {
            // With activeOnly false the entry right after prevGuid is returned, whatever its
            // state.
            return getNext(prevGuid, false);
        }

        /**
         * Zwraca nastepny po podanym kursie
         */
        public MemoCourse getNext(String prevGuid, boolean activeOnly) {
            if (_list.size() <= 0) {
                return null;
            }

            // The courses after prevGuid are scanned in order; with activeOnly set, inactive ones
            // are skipped and the first active one is returned.
            for (int i = 0; i < _list.size(); i++) {
                // Returns null when prevGuid is last, is not found, or, with activeOnly set, no
                // later course is active; for example, with A, B and an inactive C, getNext("B",
                // true) gives null.
                if (prevGuid.equals(_list.get(i).guid())) {
                    for (i++; i < _list.size(); i++) {
                        MemoCourse course = _list.get(i);
                        if (!activeOnly || course.isActivated()) {
                            return course;
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Zwraca podliste
         */
        public List<MemoCourse> getSubList(boolean privateOnly) {
            // Builds a new list each call; with privateOnly set, only courses whose isEditable()
            // is true are kept.
            ArrayList<MemoCourse> res = new ArrayList<>();
            for (MemoCourse course : _list) {
                if (privateOnly && !course.isEditable()) {
                    continue;
                }
                res.add(course);
            }
            return res;
        }

        /**
         * Czy podany kurs jest juz subskrybowany
         */
        public boolean isSubscribed(String guid) {
            // Checks only the in-memory list, not the Courses table.
            return get(guid) != null;
        }

        /**
         * Zwraca date, na jaka przygotowywane byly kursy
         */
        public int getUsedToday() {
            return _today;
        }

        /**
         * Dodaje kurs o podanym guid
         */
        public void add(String guid) {
            // A course already in the list is only saved; otherwise it is loaded by the id found
            // for its Guid, added and saved. An id of 0 or less adds nothing, but the list is
            // still sorted.
            MemoCourse course = MyApp.courses().get(guid);
            try {
                if (course == null) {
                    SQLiteParams params = SQLite.getInstance().prepare("SELECT Id FROM Courses WHERE Guid = ?");
                    params.addParam(guid);

                    int id = params.executeInt();
                    if (id > 0) {
                        course = new MemoCourse();
                        course.load(id);
                        _list.add(course);
                    } else {
                        return;
                    }
                }

                course.commitSave();
            } catch (Exception ex) {
                Txt.logException(ex);
            } finally {
                Collections.sort(_list);
            }
        }
    }
}
