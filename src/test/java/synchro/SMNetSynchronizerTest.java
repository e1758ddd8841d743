package synchro;

import activity.Host;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SMNetSynchronizerTest {
	private LocalServer server;

	@Before
	public void setUp() throws Exception {
		Host.boot();
		server = new LocalServer(Files.createTempDirectory("server").toFile(), 0);
		Files.write(new File(server.dir, "accounts.properties").toPath(), "ann=secret\n".getBytes("UTF-8"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The server's faults: not signed in (5), a ticket the sign-in server never gave (7), a request it cannot read (no number). */
	@Test
	public void faultsGiveNoAnswer() throws Exception {
		SMNetSynchronizer s = new SMNetSynchronizer();
		assertNull(s.getCourses());
		assertEquals(7, s.login("ann", "ST-1", "", null));
		assertEquals(0, s.login("ann", SSO.getUserTicket("ann", "secret"), "", null));
		assertNull(s.validateCourses("<synchro>"));
		assertTrue(s.getCourses().contains("<courses"));
	}
}
