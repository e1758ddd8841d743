package activity;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import activity.calendar.RepetitionManager;

import data.MyApp;
import data.database.SQLite;

import pl.elnefen.migration.MigrationActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as Android does it: mounted storage, the launcher intent, and each activity or
 * service that the app starts, run in turn. Used by the start command and the tests, with the steps
 * the tests share: menus, dialogs, files and what a screen shows.
 */
public class Host {
	/** A fresh process: mounted storage with free space, the app's static state cleared, MyApp initialised. */
	public static void boot() throws Exception {
		// Static state carries over between tests in one JVM, so every cache the app keeps is
		// reset here before MyApp.initVars rebuilds it.
		SQLite.closeAll();
		services.clear();
		setStatic(MyApp.class, "_courses", null);
		setStatic(MyApp.class, "_tasks", null);
		setStatic(MyApp.class, "_mgr", null);
		setStatic(MyApp.class, "_player", null);
		setStatic(RepetitionManager.class, "db", null);
		setStatic(RepetitionManager.class, "repetitionsPerCourse", new ConcurrentHashMap<Object, Object>());
		setStatic(RepetitionManager.class, "repetitionsTotal", new ConcurrentHashMap<Object, Object>());
		// pages stop the player before any file is set: on a device that seek never completes, in the shadow it would
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer p, ShadowMediaPlayer s) {
				s.setSeekDelay(-1);
			}
		});
		MyApp.firstTime = true;
		setStatic(MainActivity.class, "updatesOffered", false);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers free space for "/" so the app's storage checks see room.
		ShadowStatFs.registerStats("/", 100000, 100000, 100000);
		MyApp.initVars();
		// as a user who ticked the migration screen's "don't show again": it closes itself at start
		RuntimeEnvironment.getApplication().getSharedPreferences(MigrationActivity.DONT_SHOW_AGAIN_PREFS, 0).edit()
				.putBoolean(MigrationActivity.DONT_SHOW_AGAIN, true).commit();
	}

	/** Starts the manifest's MAIN/LAUNCHER activity and follows what it starts. */
	public static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return follow(start(intent));
	}

	public static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
		// Kept so back() can drive the finished activity's lifecycle.
		controllers.put(c.get(), c);
		return c.get();
	}

	private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

	/** Android's return from a finished activity: destroys it, hands its result to the caller and follows that. */
	public static Activity back(Activity finished, Activity caller) throws Exception {
		// Throws NullPointerException for an activity that was not started through start().
		controllers.remove(finished).pause().stop().destroy();
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		return follow(caller);
	}

	/** Runs the app until it is idle, then starts the next activity it asked for, until none. */
	public static Activity follow(Activity current) throws Exception {
		List<Activity> below = new ArrayList<Activity>();
		while (true) {
			settle();
			Intent next = shadowOf(current).getNextStartedActivity();
			// Starts made from the application context are recorded on the application's shadow,
			// not the activity's.
			if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null) {
				// one that closed itself at once (the migration screen after "don't show again") shows the one below
				while (current.isFinishing() && !below.isEmpty()) current = below.remove(below.size() - 1);
				return current;
			}
			// Remembered so that, when a started activity finishes at once, the one below is
			// returned.
			below.add(current);
			current = start(next);
		}
	}

	/** Lets background tasks, started services and the main looper run until nothing is left. */
	public static void settle() throws Exception {
		// Needs five quiet rounds in a row, 100 ms apart; any busy round restarts the count, and
		// after 600 rounds (about a minute) the test fails.
		for (int quiet = 0, n = 0; quiet < 5; n++) {
			assertTrue("the app is still busy after a minute", n < 600);
			Thread.sleep(100);
			boolean busy = runServices();
			// The looper runs after the services so callbacks they posted run in the same round.
			shadowOf(Looper.getMainLooper()).idle();
			ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
			busy |= MyApp.tasks().existsAny() || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
			quiet = busy ? 0 : quiet + 1;
		}
	}

	private static final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();

	/** Starts the services the app asked for; true while an IntentService has not yet stopped itself. */
	static boolean runServices() throws Exception {
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<? extends Service> cls = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
			// Each service is created and gets one start command, with flags 0 and start id 1.
			services.add(Robolectric.buildService(cls, i).create().startCommand(0, 1));
		}
		boolean busy = false;
		for (Iterator<ServiceController<? extends Service>> it = services.iterator(); it.hasNext(); ) {
			ServiceController<? extends Service> c = it.next();
			if (shadowOf(c.get()).isStoppedBySelf()) {
				c.destroy();
				it.remove();
			} else busy |= c.get() instanceof IntentService;
		}
		return busy;
	}

	/** The texts that show on the activity's screen, one a line. */
	public static String texts(Activity a) {
		StringBuilder sb = new StringBuilder();
		texts(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		// A hidden view hides its children too.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
	}

	/** Fails unless the activity's screen shows each of the texts. */
	public static void shows(Activity a, String... shown) {
		String all = texts(a);
		for (String s : shown)
			assertTrue(all, all.contains(s));
	}

	/** Draws the activity's window into a PNG file (needs native graphics). */
	public static void png(Activity a, File file) throws Exception {
		View root = a.getWindow().getDecorView();
		// A fixed 480x800 window, so the picture's size does not depend on the host.
		int w = 480, h = 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Picks the option menu's item and follows what it starts. */
	public static Activity menu(Activity a, int item) throws Exception {
		shadowOf(a).clickMenuItem(item);
		return follow(a);
	}

	/** Presses the button of the latest alert dialog and lets the app run. */
	public static void button(int which) throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		settle();
	}

	/** The latest alert dialog's message. */
	public static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Writes a text file in UTF-8, making its folder. */
	public static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		// getDeclaredField finds only fields declared in cls itself, not inherited ones;
		// setAccessible also reaches private fields.
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
