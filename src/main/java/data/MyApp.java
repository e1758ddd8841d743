package data;

import activity.helpers.MyExceptionHandler;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.crashlytics.android.Crashlytics;

import data.activate.ActivationManager;
import data.database.SQLite;
import data.io.Path;
import data.tasks.TaskManager;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.Locale;

import learn.LearnManager;
import learn.LearnManagerService;

import synchro.CoursesHolder;
import synchro.SMNetSynchronizer;

/**
 * Application subclass holding process-wide state in static fields; myApp is set in onCreate, so
 * app() and context() are only usable after that.
 */
public class MyApp extends Application {
    //================================ STATIC VARIABLES =============================================

    public static String account;

    /**
     * Compile-time feature switches; as static final constants their disabled branches can be
     * removed by the compiler.
     */
    public static final boolean MODULE_BILLING = true;

    public static final boolean MODULE_EDIT = true;

    public static final boolean MODULE_ASTERIX = false;

    public static final boolean MODULE_SYNC = true;
    public static final boolean MODULE_TMOBILE = true;

    public static final boolean MODULE_VALIDATE_HTTPS = false;

    //================================ GLOBAL VARIABLES ================================

    private static final long SESSION_TIMEOUT = 180000L;
    private static LearnManagerService.MemoCourseArray _courses;
    private static MyApp myApp; // handle to application object
    private static String _rootDir = null;
    private static Prefs _prefs = null;
    private static LearnManager _mgr = null;
    private static ActivationManager _activation = null;
    private static Player _player = null;
    private static boolean initialized = false;
    private static TaskManager _tasks = null;
    private static MyExceptionHandler _exceptionHandler = null;
    public static boolean firstTime = true;
    private static boolean count = true;

    public static boolean isCount() {
        return count;
    }

    public static void setCount(boolean count) {
        MyApp.count = count;
    }

    //================================ CLASS METHODS =============================================

    public static MyApp app() {
        return myApp;
    }

    public static String rootDir() {
        return _rootDir;
    }

    /**
     * Sets root directory for databases and temp files.
     *
     * @param value root path string; '/' is appended if missing
     */
    public static void rootDir(String value) {
        try {
            // Normalizes the path to end with "/", since dataDir() and tempDir() append "files/"
            // and "cache/" directly.
            _rootDir = value.endsWith("/") ? value : value + "/";
            // set preference value
            _prefs.put("storage-path", _rootDir);
            // set database path
            String dir = dataDir();
            // The database path is set before the folders are created, and a failure while
            // creating them is only logged.
            SQLite.setPath(dir + "elnefen.db");
            // create application folders
            Path.createDirectory(dataDir());
            // delete all files from temp dir
            Path.deleteFiles(tempDir());
            Path.createDirectory(tempDir());
        } catch (IOException ex) {
            Txt.logException(ex);
        }
    }

    public static String dataDir() {
        return String.format("%sfiles/", _rootDir);
    }

    public static String tempDir() {
        return String.format("%scache/", _rootDir);
    }

    public static LearnManager mgr() {
        if (_mgr == null) {
            _mgr = new LearnManager();
        }
        return _mgr;
    }

    public static LearnManagerService.MemoCourseArray courses() {
        if (_courses == null)
            _courses = new LearnManagerService.MemoCourseArray();
        return _courses;
    }

    public static ActivationManager activation() {
        if (_activation == null)
            _activation = new ActivationManager();
        return _activation;
    }

    public static TaskManager tasks() {
        if (_tasks == null)
            _tasks = new TaskManager();
        return _tasks;
    }

    public static Prefs prefs() {
        return _prefs;
    }

    public static void removetPrefs(String pref) {
        _prefs.remove(pref);
    }

    public static Player player() {
        if (_player == null) _player = new Player();
        return _player;
    }

    public static MyExceptionHandler exceptionHandler() {
        return _exceptionHandler;
    }

    public static Context context() {
        return myApp.getApplicationContext();
    }

    public static boolean isInitialized() {
        return initialized;
    }

    //========================= INSTANCE CONSTRUCTORS =====================

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        MyApp.myApp = this;
        initVars();
    }


    //========================== INSTANCE METHODS ========================

    /**
     * Safe globals var initialization.
     * This method allows checking if 'Files' folder is available.
     */
    public static boolean initVars() {
        // Returns false and leaves initialized false when external storage is not mounted; the
        // exception handler and root dir are then not set up.
        boolean result = false;
        // create preferences
        _prefs = new Prefs(context());
        // initialize string and time routines
        Txt.init();

        // Check if we can write to Files folder
        String state = Environment.getExternalStorageState();
        // we can read and write the media
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // sd card internal folder
            String ext = Environment.getExternalStorageDirectory().toString();

            // set exception handler as early as possible
            _exceptionHandler = new MyExceptionHandler(myApp, ext);
            // use exception handler as default
            Thread.setDefaultUncaughtExceptionHandler(_exceptionHandler);

            // get the application package on the sd card
            String pkgName = context().getApplicationContext().getPackageName();
            // Default root is Android/data/<package>/ on external storage; a stored "storage-path"
            // value overrides it.
            String dir = String.format("%s/Android/data/%s/", ext, pkgName);

            // read custom location from preferences
            dir = MyApp.prefs().getString("storage-path", dir);
            // set root directory
            rootDir(dir);

            // get device info
            DeviceInfo.init();

            initialized = true;
            result = true;
        }

        return result;
    }

    /**
     * Creates managers that haven't been created yet.
     */
    public static void initManagers() {
        // lets be sure
        if (_player == null) {
            _player = new Player();
        }
        if (_mgr == null) {
            _mgr = new LearnManager();
        }
        if (_activation == null) {
            _activation = new ActivationManager();
        }
        if (_tasks == null) {
            _tasks = new TaskManager();
        }
    }

    /**
     * Gets language which is default for current locale
     *
     * @return language code integer
     */
    public int locale() {
        Locale loc = Locale.getDefault();
        String lang = loc.getLanguage();
        // Unknown locale languages map to ENGLISH through Language.fromString.
        return Language.fromString(lang);
    }

    /**
     * Checks if internet connection is available.
     *
     * @return true if connected
     */
    public boolean isInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isAvailable() && ni.isConnected();
    }

    /**
     * Checks if internet connection over wi-fi is available.
     *
     * @return true if connected over wi-fi
     */
    public boolean isWiFiConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return ni != null && ni.isAvailable() && ni.isConnected();
    }

    /**
     * Returns application version with '(dev)' postfix if the application is debuggable.
     *
     * @return application version
     */
    public String applicationVersion() {
        String versionName;
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
            // Marked " (dev)" when the package carries the debuggable flag, e.g. "2.1 (dev)".
            if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) > 0)
                versionName += " (dev)";
        } catch (PackageManager.NameNotFoundException ex) {
            Txt.logException(ex);
            versionName = "-";
        }
        return versionName;
    }

    public boolean isApplicationDebuggable() {
        boolean result = false;
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) > 0)
                result = true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return result;
    }

    private SMNetSynchronizer synchronizer;
    private long syncSessionTime;

    public void setSynchronizer(SMNetSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        // Stamps the session start; getSynchronizer returns null once 180000 ms have passed since
        // this.
        syncSessionTime = System.currentTimeMillis();
    }

    public void resetSynchronizer() {
        synchronizer = null;
        syncSessionTime = 0;
    }

    public SMNetSynchronizer getSynchronizer() {
        // After resetSynchronizer the stamp is 0, so the elapsed time exceeds the timeout and null
        // comes back.
        return System.currentTimeMillis() - syncSessionTime < SESSION_TIMEOUT ? synchronizer : null;
    }

    private CoursesHolder ch;

    public void setCoursesHolder(CoursesHolder ch) {
        this.ch = ch;
    }

    public CoursesHolder getCoursesHolder() {
        return ch;
    }
}
