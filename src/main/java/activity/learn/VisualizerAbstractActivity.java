package activity.learn;

import activity.helpers.UIHelper;

import android.annotation.SuppressLint;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import learn.course.MemoCourse;

import pl.elnefen.R;

import visualize.Visualizer;
import visualize.components.framework.AnyComponent;

/**
 * Screen that shows course pages rendered by the Visualizer in a WebView. The page's script calls
 * back through the "JavaBridge" object.
 */
public abstract class VisualizerAbstractActivity extends UIHelper {

	/** Layout holding the WebView wPreviewPage; subclasses set it after super.onCreate. */
	protected int layoutResId;
	protected Visualizer vis;
	protected WebView web;

	@SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
	protected void initGUI(MemoCourse mc) {
		// layoutResId must be set before this call; at 0 setContentView throws.
		setContentView(layoutResId);
		setActionBarTitle(mc.title());
		web = (WebView) findViewById(R.id.wPreviewPage);
		web.getSettings().setJavaScriptEnabled(true);
		// Pages are loaded with a file:// base in the temp folder, where their images and styles are.
		web.getSettings().setAllowFileAccess(true);
		// This name must match the object the page's script calls, as in JavaBridge.play and
		// JavaBridge.storeAnswer.
		web.addJavascriptInterface(new JavaBridge(), "JavaBridge");
	}

	/** Plays the page element with this id (sound, video, image...). */
	public void play(String id) {
		// Ids with no matching component are ignored.
		AnyComponent comp = vis.usedComponents().find(id);
		if (comp != null) comp.play(this);
	}

	/** Called by the page's script, on its own thread; the work is passed to the UI thread. */
	public class JavaBridge {
		@JavascriptInterface
		public void play(final String id) {
			runOnUiThread(new Runnable() {
				public void run() {
					VisualizerAbstractActivity.this.play(id);
				}
			});
		}

		@JavascriptInterface
		public void storeAnswer(final String id, final String value) {
			runOnUiThread(new Runnable() {
				public void run() {
					// Answers are applied in the order the script sent them, because posts to the
					// UI thread run in order.
					vis.setAnswer(id, value);
				}
			});
		}
	}
}
