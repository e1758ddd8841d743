package activity.helpers;

import android.app.Application;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the stack trace of an uncaught exception to a file in the external storage folder, then
 * hands the exception on to the handler that was in place before.
 */
public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Thread.UncaughtExceptionHandler previous;
	private final File file;

	public MyExceptionHandler(Application app, String extDir) {
		// Read at construction, so this chains to whatever default handler is installed at the
		// time the object is built.
		previous = Thread.getDefaultUncaughtExceptionHandler();
		file = new File(extDir, app.getPackageName() + ".stacktrace");
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		dumpException(ex);
		// Runs after the dump, so the trace is on file before the previous handler runs; on
		// Android that handler usually ends the process.
		if (previous != null) previous.uncaughtException(thread, ex);
	}

	/** Appends the stack trace, with the time, to <extDir>/<package>.stacktrace. */
	public void dumpException(Throwable ex) {
		try {
			// Opened in append mode, so each crash adds to the traces already in the file.
			PrintWriter out = new PrintWriter(new FileWriter(file, true));
			out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
			ex.printStackTrace(out);
			out.close();
		} catch (Exception e) {
			// nothing more can be done here
		}
	}
}
