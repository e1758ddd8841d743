package activity.maintenance;

import activity.Host;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import data.MyApp;
import data.io.storage.Archives;
import data.io.storage.Storage2;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseSubscribeActivityTest {
	@Before
	public void setUp() throws Exception {
		Host.boot();
	}

	/**
	 * Another app asks, by name, to subscribe a course whose archive is in place (CourseParser installs
	 * it, see CourseParserTest), with a signature that does not verify: refused, and not by an error,
	 * which debug mode would write down as a stack trace.
	 */
	@Test
	public void wrongSignatureIsRefused() throws Exception {
		// Debug mode is on so that an error would leave the stack-trace file checked at the end.
		MyApp.prefs().put("debug-mode", true);
		// The archive is in place under this guid, so only the signature decides the outcome.
		Archives.write(new File(Storage2.getSmpakFilePath("capitals")), false, "course.xml",
				"\uFEFF<course>\n<guid>capitals</guid>\n<title>Capitals</title>\n<element id=\"1\" type=\"exercise\" name=\"One\"/>\n</course>",
				"item00001.xml", "\uFEFF<item><question>France?</question><answer>Paris</answer></item>");
		Intent intent = new Intent().setClassName("pl.elnefen", CourseSubscribeActivity.class.getName())
				.putExtra("guid", "capitals").putExtra("signature", "c2lnbmVkIGJ5IG5vYm9keQ==");
		Activity a = Host.start(intent);
		Host.settle();
		assertTrue(a.isFinishing());
		// RESULT_CANCELED is how the calling app learns of the refusal.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertFalse(MyApp.courses().isSubscribed("capitals"));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "pl.elnefen.stacktrace").exists());
	}
}
