package visualize.components;

import activity.Host;
import activity.learn.LearnActivityTest;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import data.course.Course;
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
import visualize.interfaces.IComponentHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The page components: scored, and shown on the learning screen. */
@RunWith(RobolectricTestRunner.class)
public class PageComponentsTest {
	/**
	 * Option 1 (Italy) is the right one. Scores count options from 0.
	 */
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

	/**
	 * An answer as the page's script posts it is scored: right 100, wrong 0, and the share where partly
	 * right; the display-only kinds don't count.
	 */
	@Test
	public void scoresAnswers() throws Exception {
		// Each row holds a page, then pairs of an answer and its expected score. Scores are whole
		// percents rounded down.
		String[][] pages = {
				{"<radio><option>Oslo</option><option correct=\"true\">Rome</option></radio>", "1", "100", "0", "0"},
				{"<checkbox><option correct=\"true\">A</option><option>B</option><option correct=\"true\">C</option></checkbox>", "5", "100", "2", "0"},
				{"<true-false correct=\"false\"/>", "0", "100", "1", "0"},
				{"<spellpad correct=\"Rome|Roma\"/>", " roma ", "100", "Rom", "0"},
				{"<select-phrases><option>It</option><option correct=\"true\">are</option><option>fine</option></select-phrases>", "2", "100", "4", "0"},
				{"<spellpad correct=\"x\"/> <text><sentence>s</sentence><translation lang=\"pl\">t</translation></text>"
						+ " <tex file=\"f.png\">x</tex> <attachment file=\"a.pdf\" text=\"a\"/> <video file=\"v.mp4\"/> <sfx file=\"s.mp3\"/>", "x", "100", "y", "0"},
				{DROPLIST, "1", "100", "0", "0", "-1", "0"},
				// the old form of the right option: its number, from 1
				{"<droplist correct=\"2\"><option>a</option><option>b</option></droplist>", "1", "100", "0", "0"},
				{ORDERING, "0,1,2", "100", "1,2,0", "0", "0,2,1", "33"},
				{DRAGDROP, "0,1,-1", "100", "1,0,-1", "0", "0,-1,1", "50"},
				{MDROP, "0,0,1,-1", "100", "1,1,0,-1", "0", "0,-1,1,0", "66"},
		};
		int cid = Course.create("Kinds", true).id();
		for (int i = 0; i < pages.length; i++)
			LearnActivityTest.item(cid, i + 1, 0, 0, 0, pages[i][0]);
		MemoCourse mc = new MemoCourse();
		mc.load(cid);
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		Visualizer vis = Visualizer.getInstance(act);
		vis.setCourse(mc);
		WebView web = new WebView(act);
		for (int i = 0; i < pages.length; i++) {
			vis.render(i + 1, IComponentHost.MODE.QUESTION, false, web);
			for (int k = 1; k < pages[i].length; k += 2) {
				// The answer goes to the first component on the page, so the scored kind must come
				// first in each row's markup.
				vis.setAnswer(vis.usedComponents().get(0).elementId, pages[i][k]);
				assertEquals(pages[i][0] + " " + pages[i][k], pages[i][k + 1], "" + vis.retriveAnswersEx());
			}
		}
	}

	/**
	 * From the learning screen, a page with every tag: the answers come through the bridge and are
	 * scored (the editbox's is shown beside its model answer, unscored).
	 */
	@Test
	public void pageFromTheLearningScreen() throws Exception {
		Course c = Course.create("Tags", true);
		LearnActivityTest.item(c.id(), 1, 0, 0, 0, "<gfx file=\"pic\"/> <gfx id=\"7\"/> " + DROPLIST + ORDERING + DRAGDROP + MDROP
				+ "<editbox>The model answer</editbox> <preview item-id=\"2\">Page two</preview>");
		// The archive supplies both images. images.xml names List7.bmp, yet the page must refer to
		// images/list7.bmp.
		Archives.write(new File(Storage2.getSmpakFilePath(c.guid)), false, "media/pic.bmp", Archives.bmp(32, 16),
				"images/list7.bmp", Archives.bmp(32, 16),
				"images/images.xml", "\uFEFF<images><file id=\"7\"><resolution width=\"512\">List7.bmp</resolution></file></images>");
		Activity a = LearnActivityTest.learn(Host.launch(), R.id.bStudyPlanNewItems);
		String q = LearnActivityTest.page(a);
		for (String s : new String[] {"src=\"media/pic.bmp\"", "src=\"images/list7.bmp\"", "<select", "olMove(", "ddGap", "ddZone", "<textarea", "class=\"preview\""})
			assertTrue(s, q.contains(s));

		// one answer, scored as scoresAnswers scores it; the page's score is the mean of its four scored kinds
		LearnActivityTest.answer(a, "ordering-list", "0,2,1");
		LearnActivityTest.answer(a, "editbox", "My own words");
		a.findViewById(R.id.bLearnNext).performClick();
		// (0 + 33 + 0 + 0) / 4
		assertEquals("Your answer: 8%", ((TextView) a.findViewById(R.id.tLearnInfo)).getText().toString());
		String ans = LearnActivityTest.page(a);
		// The editbox answer is only shown, in the given and model cells, and is left out of the
		// 8%.
		assertTrue(ans, ans.contains("<td class=\"otGiven\">My own words</td><td class=\"otModel\">The model answer</td>"));
	}
}
