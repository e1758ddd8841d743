/*
 * Robolectric tests that drive the paid-course screens through their menus and buttons, and check
 * that each path ends in a refusal. A licence refresh lists no course, a redeem code is rejected,
 * and the operator trial fails while the operator's folder still lists its course. setUp boots the
 * app and starts a local server seeded with a priced course folder and an operator folder.
 * tearDown stops that server and puts the static operator field back to UNKNOWN, so each test
 * starts from the same state.
 */
package activity.courses;

import activity.Host;
import activity.MainActivity;
import activity.store.tmobile.StoreCoursesTMobileActivity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;

import data.DeviceInfo;
import data.MyApp;

import java.lang.reflect.Field;
import java.util.Arrays;

import learn.DateInDays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import pl.elnefen.R;
import server.LocalServer;
import server.StoreFiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paid courses: each job ends at the licence, code or operator check, which refuses. */
@RunWith(RobolectricTestRunner.class)
public class PaidCoursesTest {
	/**
	 * A fresh folder for each test, used as the root of the local store server's files.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private LocalServer server;

	@Before
	public void setUp() throws Exception {
		Host.boot();
		// The server is created over the temporary folder with one extra file, given as a path and
		// its contents, inside the priced course's folder.
		server = StoreFiles.server(tmp.newFolder(), "store/1 Languages/verbs.properties", "price=9.99\ncurrency=EUR\nproduct-id=7\n");
		StoreFiles.course(server, "1 Languages", "verbs", "French verbs", "en", "fr", 1, 2);
		// A second folder, named for the operator, whose course the third test expects on the
		// operator's courses screen.
		StoreFiles.course(server, "62 T-Mobile", "tmobile", "Operator course", "en", "de", 1, 2);
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		// The operator lives in a static field, so without this reset a value detected in one test
		// would carry into the next.
		setOperator(DeviceInfo.MobileOperator.UNKNOWN);
	}

	/** My courses from the store menu; Refresh checks the licences (the check's day is kept), and none is active. */
	@Test
	public void paidListShowsNoCourseWithoutLicence() throws Exception {
		// Granted before any screen opens, so the refresh runs with these permissions already
		// held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS,
				Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS);
		Activity folders = Host.menu(Host.launch(), R.id.mStudyPlanCatalog);
		Activity paid = Host.menu(folders, R.id.mStudyPlanMyCourses);
		assertTrue(paid instanceof CoursePaidListActivity);
		// Zeroing the stored check day first means the later equality with today proves that the
		// refresh wrote it.
		MyApp.prefs().put("last-subscription-checked", 0);
		paid.findViewById(R.id.bStoreRefresh).performClick();
		Host.settle();
		assertEquals(DateInDays.today(), MyApp.prefs().getInt("last-subscription-checked"));
		// No licence is active, so the list adapter holds no rows, yet the screen stays open.
		assertEquals(0, ((ListView) paid.findViewById(R.id.lvStoreCoursesList)).getAdapter().getCount());
		assertFalse(paid.isFinishing());
	}

	/**
	 * Redeem from the course list menu: the code field turns letters to capitals; an empty code starts
	 * no activation; a code goes to the activation check and is refused.
	 */
	@Test
	public void redeemCodeIsRefused() throws Exception {
		Activity redeem = Host.menu(Host.launch(), R.id.mStudyPlanRedeem);
		EditText code = (EditText) redeem.findViewById(R.id.tStoreBuySerial);
		code.setText("abcd-12x");
		assertEquals("ABCD-12X", code.getText().toString());
		// An empty code: the click must queue no activation task and open no dialog, which the
		// unchanged latest dialog confirms after settling.
		code.setText("");
		Dialog last = ShadowDialog.getLatestDialog();
		redeem.findViewById(R.id.bStoreBuyOk).performClick();
		assertFalse(MyApp.tasks().exists(R.id.requestCourseActivate));
		Host.settle();
		assertSame(last, ShadowDialog.getLatestDialog());

		code.setText("ABCD-1234");
		redeem.findViewById(R.id.bStoreBuyOk).performClick();
		Host.settle();
		// The server's check refuses the code; the screen neither closes nor starts another
		// activity.
		assertEquals("Incorrect code.", Host.message());
		assertFalse(redeem.isFinishing());
		assertNull(shadowOf(redeem).getNextStartedActivity());
	}

	/** T-Mobile from the main menu: Try asks for the SMS permission, then the operator check fails; Courses lists the operator's folder. */
	@Test
	public void tmobileTryFailsAndListsOperatorFolder() throws Exception {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// DeviceInfo.init reads this SIM operator name. The static field is cleared just before,
		// so the assertion after launch shows that detection really ran and mapped the name.
		shadowOf(tm).setSimOperatorName("T-Mobile.pl");
		setOperator(DeviceInfo.MobileOperator.UNKNOWN);
		DeviceInfo.init();
		MainActivity main = (MainActivity) Host.launch();
		assertEquals(DeviceInfo.MobileOperator.TMOBILE_PL, DeviceInfo.mobileOperator());
		// A fresh menu is filled by the activity itself, to check that the operator item is
		// visible for the detected operator.
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.mMainTMobile).isVisible());
		Activity tmobile = Host.menu(main, R.id.mMainTMobile);
		tmobile.findViewById(R.id.bStoreTMobileTry).performClick();
		// The first Try only requests SEND_SMS, which Robolectric records as a started activity
		// with the permission-request action.
		String[] asked = shadowOf(tmobile).getLastRequestedPermission().requestedPermissions;
		assertTrue(Arrays.asList(asked).contains(Manifest.permission.SEND_SMS));
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(tmobile).getNextStartedActivity().getAction());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
		// After the grant, a second Try reaches the operator check, which fails and leaves the
		// button enabled for another attempt.
		tmobile.onRequestPermissionsResult(3, asked, new int[] { PackageManager.PERMISSION_GRANTED });
		tmobile.findViewById(R.id.bStoreTMobileTry).performClick();
		Host.settle();
		assertEquals("The trial could not be activated.", Host.message());
		assertTrue(tmobile.findViewById(R.id.bStoreTMobileTry).isEnabled());
		tmobile.findViewById(R.id.bStoreTMobileCourses).performClick();
		Activity courses = Host.follow(tmobile);
		assertTrue(courses instanceof StoreCoursesTMobileActivity);
		Host.shows(courses, "Operator course");
	}

	/**
	 * Writes the private static field by reflection; the receiver is null because the field is
	 * static.
	 */
	private static void setOperator(DeviceInfo.MobileOperator op) throws Exception {
		Field f = DeviceInfo.class.getDeclaredField("mobiOp");
		f.setAccessible(true);
		f.set(null, op);
	}
}
