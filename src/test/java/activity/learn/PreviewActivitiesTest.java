/*
 * Checks that tapping a learning page's preview link, picture and video each opens its own screen
 * with that component's content. setUp rewrites page 1's question of the capitals course to hold a
 * spellpad, a preview of item 3, a gfx and a video, writes the course's media archive, and only
 * then opens the learning screen. The test drives each component through play, which calls the
 * page's bridge as a tap would and returns the activity it started.
 */
package activity.learn;

import activity.Host;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import data.course.Course;
import data.database.SQLite;
import data.database.SQLiteParams;
import data.database.SQLiteSchema;
import data.io.storage.Archives;
import data.io.storage.Storage2;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.elnefen.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Taps on a learning page's link, picture and video: the page, image and video previews. */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivitiesTest {
	/**
	 * The learning screen opened in setUp, which each preview is started from and returned to.
	 */
	private Activity learn;

	@Before
	public void setUp() throws Exception {
		Host.boot();
		SQLiteSchema.checkAndUpdateTables();
		Course c = new Course();
		c.load(LearnActivityTest.capitals());
		// The question is rewritten before the learning screen opens, so the page it loads already
		// holds the four components.
		SQLiteParams sql = SQLite.getInstance().prepare("UPDATE Items SET Question = ? WHERE CourseId = ? AND PageNum = ?");
		// The play-start and play-end values here are the ones later read back as the video
		// intent's extras.
		sql.addParam("Capital of Italy? <spellpad correct=\"Rome\"/> Compare <preview item-id=\"3\">Spain</preview>"
				+ " <gfx file=\"map\"/> <video file=\"clip\" play-start=\"1.5\" play-end=\"3\"/>");
		sql.addParam(c.id());
		sql.addParam(1);
		sql.execute();
		// the course's media: a 4x4 picture and a video
		Archives.write(new File(Storage2.getSmpakFilePath(c.guid)), false, "media/map.png", Archives.bmp(4, 4),
				"media/clip.mp4", "not really a video");
		// Opened last, after the database rows and the media archive exist.
		learn = LearnActivityTest.learn(Host.launch(), R.id.bStudyPlanReps);
	}

	@Test
	public void componentsOpenTheirPreviews() throws Exception {
		// the linked page's answer side; the learning page goes on after it
		Activity preview = play("preview");
		assertTrue(preview instanceof PreviewPageActivity);
		String page = LearnActivityTest.page(preview);
		assertTrue(page, page.contains("Capital of Spain?") && page.contains("Answer 3"));
		preview.onBackPressed();
		Host.back(preview, learn);
		// Answering after the return shows the learning page still works; "Rome" matches the
		// spellpad's correct value, giving 100%.
		LearnActivityTest.answer(learn, "spellpad", "Rome");
		learn.findViewById(R.id.bLearnNext).performClick();
		assertEquals("Your answer: 100%", ((TextView) learn.findViewById(R.id.tLearnInfo)).getText().toString());

		Activity image = play("gfx");
		assertFalse(image.isFinishing());
		// Width 4 matches the 4x4 bitmap written in setUp, so the picture came from the course's
		// archive.
		assertEquals(4, ((ImageView) image.findViewById(R.id.iPreview)).getDrawable().getIntrinsicWidth());

		Activity video = play("video");
		Intent intent = video.getIntent();
		// A delta of 0 is enough, since 1.5 and 3 are exact as floats.
		assertEquals(1.5f, intent.getFloatExtra("PLAY-START", 0), 0);
		assertEquals(3f, intent.getFloatExtra("PLAY-END", 0), 0);
		assertFalse(video.isFinishing());
		// Only the end of the path is checked, as its start depends on where the course storage
		// lies.
		assertTrue(shadowOf((VideoView) video.findViewById(R.id.vPreviewVideo)).getVideoPath().endsWith("/media/clip.mp4"));
	}

	/** As the page's script does on a tap: the first component with this tag, through the bridge. */
	private Activity play(String tag) throws Exception {
		LearnActivityTest.bridge(learn).play(LearnActivityTest.component(learn, tag));
		// The activity started by the tap, not the learning screen.
		return Host.follow(learn);
	}
}
