package activity;

import android.app.Activity;

import data.database.SQLite;
import data.database.SQLiteSchema;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app in Robolectric from its launcher, follows the
 * activities it starts, then writes the screen it ends on to target/start.png and its texts out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Host.boot();
		Activity a = Host.launch();
		// Relative to the working directory the command runs in.
		File png = new File("target/start.png");
		// Drawing needs the native graphics mode set on this class.
		Host.png(a, png);
		// Shows the schema version the launch left in the database.
		System.out.println("Database schema " + SQLiteSchema.getVersionString(SQLite.getInstance()));
		System.out.println("Screen: " + a.getClass().getName() + ", drawn to " + png);
		System.out.print(Host.texts(a));
	}
}
