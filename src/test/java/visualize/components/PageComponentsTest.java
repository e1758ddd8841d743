package visualize.components;

import activity.Host;
import activity.learn.PreviewImageActivity;
import activity.learn.PreviewPageActivity;
import activity.learn.VisualizerAbstractActivity;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import data.course.Course;
import data.database.SQLite;
import data.database.SQLiteParams;
import data.database.SQLiteSchema;
import data.io.storage.Archives;
import data.io.storage.Storage2;

import java.io.File;

import learn.course.MemoCourse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.elnefen.R;

import visualize.Visualizer;
import visualize.components.framework.AnyComponent;
import visualize.components.framework.ComponentParser;
import visualize.interfaces.IComponentHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page components gfx, preview, droplist, ordering-list, drag-drop, m-drop and editbox. */
@RunWith(RobolectricTestRunner.class)
public class PageComponentsTest {
	private static final String DROPLIST = "Rome is in <droplist><option>Spain</option><option correct=\"true\">Italy</option></droplist>.";
	private static final String ORDERING = "<ordering-list><option>one</option><option>two</option><option>three</option></ordering-list>";
	// items: 0 cat, 1 mat (the gaps), 2 dog
	private static final String DRAGDROP = "<drag-drop>The <option correct=\"true\">cat</option> sat on the <option correct=\"true\">mat</option>.<option>dog</option></drag-drop>";
	// items: 0 apple, 1 pear (zone 0), 2 carrot (zone 1), 3 stone
	private static final String MDROP = "<m-drop><zone name=\"Fruit\"><option>apple</option><option>pear</option></zone>"
			+ "<zone name=\"Vegetables\"><option>carrot</option></zone><option>stone</option></m-drop>";

	@Before
	public void setUp() throws Exception {
		Host.boot();
		SQLiteSchema.checkAndUpdateTables();
	}

	/** Each tag's attributes and content are read, and written back as they came. */
	@Test
	public void readsAndWritesAttributes() throws Exception {
		String[] tags = {
				"<gfx item-id=\"3\" file=\"pic\" width=\"40\" scale-base=\"512\" float=\"right\" border=\"true\" space=\"4\"/>",
				"<gfx id=\"2\" group-id=\"5\" shuffle=\"true\"/>",
				"<preview item-id=\"2\">See <b>this</b></preview>",
				"<droplist example=\"true\" shuffle=\"false\">\n<option>a</option>\n<option correct=\"true\">b</option>\n</droplist>",
				"<ordering-list leave-first=\"true\" leave-last=\"true\">\n<option>1</option>\n<option>2</option>\n</ordering-list>",
				"<drag-drop shuffle=\"false\">A <option correct=\"true\">b</option> c<option>d</option></drag-drop>",
				"<m-drop example=\"true\">\n<option>stone</option>\n<zone name=\"Fruit\">\n<option>apple</option>\n</zone>\n</m-drop>",
				"<editbox lines=\"5\" example=\"true\">Any <i>text</i></editbox>",
		};
		for (String t : tags)
			assertEquals(t, parse(t).toString().replace('`', '"'));
		// the old form of the right option: its number, from 1
		assertEquals("<droplist>\n<option>a</option>\n<option correct=\"true\">b</option>\n</droplist>",
				parse("<droplist correct=\"2\"><option>a</option><option>b</option></droplist>").toString().replace('`', '"'));
	}

	/** An answer as the page's script posts it is scored: right 100, wrong 0, and the share where partly right. */
	@Test
	public void scoresAnswers() throws Exception {
		Object[][] pages = {
				{DROPLIST, "1", 100, "0", 0, "-1", 0},
				{ORDERING, "0,1,2", 100, "1,2,0", 0, "0,2,1", 33},
				{DRAGDROP, "0,1,-1", 100, "1,0,-1", 0, "0,-1,1", 50},
				{MDROP, "0,0,1,-1", 100, "1,1,0,-1", 0, "0,-1,1,0", 66},
		};
		int cid = Course.create("Kinds", true).id();
		for (int i = 0; i < pages.length; i++)
			item(cid, i + 1, (String) pages[i][0]);
		MemoCourse mc = new MemoCourse();
		mc.load(cid);
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		Visualizer vis = Visualizer.getInstance(act);
		vis.setCourse(mc);
		WebView web = new WebView(act);
		for (int i = 0; i < pages.length; i++) {
			vis.render(i + 1, IComponentHost.MODE.QUESTION, false, web);
			for (int k = 1; k < pages[i].length; k += 2) {
				vis.setAnswer(vis.usedComponents().get(0).elementId, (String) pages[i][k]);
				assertEquals(pages[i][0] + " " + pages[i][k], pages[i][k + 1], (int) vis.retriveAnswersEx());
			}
		}
	}

	/**
	 * From the learning screen, a page with every tag: the answers come through the bridge and are
	 * scored (the editbox's is shown beside its model answer, unscored); a tap on the picture shows
	 * it, one on the link shows the linked page.
	 */
	@Test
	public void pageFromTheLearningScreen() throws Exception {
		Course c = Course.create("Tags", true);
		item(c.id(), 1, "<gfx file=\"pic\"/> <gfx id=\"7\"/> " + DROPLIST + ORDERING + DRAGDROP + MDROP
				+ "<editbox>The model answer</editbox> <preview item-id=\"2\">Page two</preview>");
		item(c.id(), 2, "The second page");
		Archives.write(new File(Storage2.getSmpakFilePath(c.guid)), false, "media/pic.bmp", bmp(32, 16), "images/list7.bmp", bmp(32, 16),
				"images/images.xml", "\uFEFF<images><file id=\"7\"><resolution width=\"512\">List7.bmp</resolution></file></images>");
		Activity main = Host.launch();
		main.findViewById(R.id.bStudyPlanNewItems).performClick();
		Activity a = Host.follow(main);
		String q = page(a);
		for (String s : new String[] {"src=\"media/pic.bmp\"", "src=\"images/list7.bmp\"", "<select", "olMove(", "ddGap", "ddZone", "<textarea", "class=\"preview\""})
			assertTrue(s, q.contains(s));

		answer(a, "droplist", "1");
		answer(a, "ordering-list", "0,2,1");
		answer(a, "drag-drop", "0,1,-1");
		answer(a, "m-drop", "0,0,1,-1");
		answer(a, "editbox", "My own words");
		a.findViewById(R.id.bLearnNext).performClick();
		// (100 + 33 + 100 + 100) / 4
		assertEquals("Your answer: 83%", ((TextView) a.findViewById(R.id.tLearnInfo)).getText().toString());
		String ans = page(a);
		assertTrue(ans, ans.contains("<td class=\"otGiven\">My own words</td><td class=\"otModel\">The model answer</td>"));

		Intent i = tap(a, "gfx");
		assertEquals(PreviewImageActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("media/pic.bmp", i.getStringExtra("PATH"));
		assertFalse(Host.start(i).isFinishing());

		i = tap(a, "preview");
		assertEquals(PreviewPageActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(2, i.getIntExtra("PAGE_NUM", 0));
		assertEquals(c.guid, i.getStringExtra("GUID"));
		assertTrue(page(Host.start(i)).contains("The second page"));
	}

	private static AnyComponent parse(String xml) throws Exception {
		ComponentParser p = new ComponentParser();
		p.parseRender(xml, null);
		return p.usedComponents().get(0);
	}

	private static void item(int cid, int page, String question) {
		SQLiteParams sql = SQLite.getInstance().prepare("INSERT INTO Items (CourseId, PageNum, Name, QueueOrder, Question) VALUES (?, ?, ?, ?, ?)");
		sql.addParam(cid);
		sql.addParam(page);
		sql.addParam("Page " + page);
		sql.addParam(page);
		sql.addParam(question);
		sql.insert();
	}

	private static String page(Activity a) throws Exception {
		Host.settle();
		return shadowOf((WebView) a.findViewById(R.id.wPreviewPage)).getLastLoadDataWithBaseURL().data;
	}

	private static String id(Activity a, String tag) throws Exception {
		for (AnyComponent comp : Visualizer.getInstance(a).usedComponents())
			if (comp.tag.equals(tag))
				return comp.elementId;
		throw new AssertionError(tag);
	}

	private static VisualizerAbstractActivity.JavaBridge bridge(Activity a) {
		return (VisualizerAbstractActivity.JavaBridge) shadowOf((WebView) a.findViewById(R.id.wPreviewPage)).getJavascriptInterface("JavaBridge");
	}

	private static void answer(Activity a, String tag, String value) throws Exception {
		bridge(a).storeAnswer(id(a, tag), value);
		Host.settle();
	}

	private static Intent tap(Activity a, String tag) throws Exception {
		bridge(a).play(id(a, tag));
		Host.settle();
		return shadowOf(a).getNextStartedActivity();
	}

	/** A w x h 24-bit BMP whose bytes are all below 0x80 (so that it passes as text). */
	private static String bmp(int w, int h) throws Exception {
		int size = 54 + w * h * 3;
		int[] head = {'B', 'M', size, size >> 8, 0, 0, 0, 0, 0, 0, 54, 0, 0, 0, 40, 0, 0, 0, w, 0, 0, 0, h, 0, 0, 0, 1, 0, 24, 0};
		byte[] b = new byte[size];
		for (int k = 0; k < head.length; k++)
			b[k] = (byte) head[k];
		for (int k = 54; k < size; k++)
			b[k] = (byte) (k % 3 == 0 ? 0x70 : 0x30);
		return new String(b, "ISO-8859-1");
	}
}
