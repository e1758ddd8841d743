package visualize.components;

import org.xmlpull.v1.XmlPullParser;

import visualize.components.framework.AnyComponent;
import visualize.components.framework.ComponentAnswer;

// Not complete yet: only what the build needs; renders nothing (a later issue completes it).
public class PreviewComponent extends AnyComponent {
	public static final String TAG = "preview";

	public PreviewComponent(XmlPullParser xpp) {
		elementId = String.format("preview%d", compId);
		tag = TAG;
	}

	@Override protected void renderQuestion() { }

	@Override protected void renderAnswer() { }

	@Override public ComponentAnswer retrieveAnswer(String val) { return null; }

	@Override public byte checkAnswer() { return 100; }

	@Override public void setAnswerFirstCorrect() { }

	@Override public String toString() { return String.format("<%s/>", tag); }
}
