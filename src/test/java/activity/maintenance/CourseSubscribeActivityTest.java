package activity.maintenance;

import activity.Host;

import android.app.Activity;
import android.content.Intent;

import data.MyApp;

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

	/** Another app asks to subscribe a course with a signature that does not verify: refused. */
	@Test
	public void wrongSignatureIsRefused() throws Exception {
		Intent intent = new Intent("pl.elnefen.action.SUBSCRIBE").setClassName("pl.elnefen", CourseSubscribeActivity.class.getName())
				.putExtra("guid", "capitals").putExtra("signature", "c2lnbmVkIGJ5IG5vYm9keQ==");
		Activity a = Host.start(intent);
		Host.settle();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertFalse(MyApp.courses().isSubscribed("capitals"));
	}
}
