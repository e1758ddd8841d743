package data.io.storage;

import activity.Host;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		Host.boot();
	}

	/** V1 and V2 archives (one with a single entry) find each entry, read it whole and then end. */
	@Test
	public void readsEntriesOfV1AndV2Archives() throws Exception {
		String[] three = {"course.xml", "<course/>", "item00001.xml", "<item>one</item>", "media/a.mp3", "mp3"};
		String[] one = {"item00002.xml", "<item>two</item>"};
		check(three, false, DataInputStreamV1.class);
		check(three, true, DataInputStreamV2.class);
		check(one, true, DataInputStreamV2.class);
	}

	private void check(String[] content, boolean v2, Class<?> reader) throws Exception {
		File f = tmp.newFile();
		Archives.write(f, v2, content);
		DataInputStream ds = DataInputStream.createInputStream(f.getPath());
		assertEquals(reader, ds.getClass());
		byte[] buf = new byte[100];
		for (int i = 0; i < content.length; i += 2) {
			assertTrue(content[i], ds.seekEntry(content[i]));
			int n = ds.read(buf, 0, buf.length);
			assertEquals(content[i + 1], new String(buf, 0, n, "UTF-8"));
			assertEquals(-1, ds.read(buf, 0, buf.length));
		}
		assertFalse(ds.seekEntry("item00003.xml"));
		ds.disposeArchive();
	}
}
