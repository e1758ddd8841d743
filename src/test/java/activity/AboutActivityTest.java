/*
 * Checks the About screen reached from the main menu: the version line it shows, and that tapping
 * the licence text starts a view intent for the licence address.
 */
package activity;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.elnefen.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
	@Before
	public void setUp() throws Exception {
		Host.boot();
	}

	/** About shows the package's version; the licence text opens the licence page. */
	@Test
	public void showsVersionAndLicence() throws Exception {
		// Host.launch follows the splash to the main screen, and the menu pick then follows into
		// the About activity it starts.
		Activity a = Host.menu(Host.launch(), R.id.mMainAbout);
		assertTrue(a instanceof AboutActivity);
		Host.shows(a, "Version: 1.0");
		a.findViewById(R.id.tAboutLicense).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertTrue(i.getDataString(), i.getDataString().endsWith("/android/license"));
	}
}
