package visualize;

import activity.Host;

import android.app.Activity;
import android.webkit.WebView;

import data.course.Course;
import data.database.SQLite;
import data.database.SQLiteParams;
import data.database.SQLiteSchema;

import learn.course.MemoCourse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import visualize.interfaces.IComponentHost;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VisualizerTest {
	@Before
	public void setUp() throws Exception {
		Host.boot();
		SQLiteSchema.checkAndUpdateTables();
	}

	/** Each kind scores a right answer 100 and a wrong one 0; the display-only kinds don't count. */
	@Test
	public void scoresEachComponentKind() throws Exception {
		String[][] pages = {
				// page, right answer, wrong answer (as the page's script posts them)
				{"<radio><option>Oslo</option><option correct=\"true\">Rome</option></radio>", "1", "0"},
				{"<checkbox><option correct=\"true\">A</option><option>B</option><option correct=\"true\">C</option></checkbox>", "5", "2"},
				{"<true-false correct=\"false\"/>", "0", "1"},
				{"<spellpad correct=\"Rome|Roma\"/>", " roma ", "Rom"},
				{"<select-phrases><option>It</option><option correct=\"true\">are</option><option>fine</option></select-phrases>", "2", "4"},
				{"<spellpad correct=\"x\"/> <text><sentence>s</sentence><translation lang=\"pl\">t</translation></text>"
						+ " <tex file=\"f.png\">x</tex> <attachment file=\"a.pdf\" text=\"a\"/> <video file=\"v.mp4\"/> <sfx file=\"s.mp3\"/>", "x", "y"},
		};
		int cid = Course.create("Kinds", true).id();
		for (int i = 0; i < pages.length; i++) {
			SQLiteParams sql = SQLite.getInstance().prepare("INSERT INTO Items (CourseId, PageNum, Name, Question) VALUES (?, ?, ?, ?)");
			sql.addParam(cid);
			sql.addParam(i + 1);
			sql.addParam("Page");
			sql.addParam(pages[i][0]);
			sql.insert();
		}
		MemoCourse mc = new MemoCourse();
		mc.load(cid);
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		Visualizer vis = Visualizer.getInstance(act);
		vis.setCourse(mc);
		WebView web = new WebView(act);
		for (int i = 0; i < pages.length; i++) {
			vis.render(i + 1, IComponentHost.MODE.QUESTION, false, web);
			String id = vis.usedComponents().get(0).elementId;
			vis.setAnswer(id, pages[i][1]);
			assertEquals(pages[i][0], 100, vis.retriveAnswersEx());
			vis.setAnswer(id, pages[i][2]);
			assertEquals(pages[i][0], 0, vis.retriveAnswersEx());
		}
	}
}
