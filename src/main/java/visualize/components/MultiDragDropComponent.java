package visualize.components;

import org.xmlpull.v1.XmlPullParser;

import visualize.components.framework.OptionsComponent;
import visualize.components.framework.ComponentAnswer;

// Not complete yet: only what the build needs; renders nothing (a later issue completes it).
public class MultiDragDropComponent extends OptionsComponent {
	public static final String TAG = "m-drop";

	public MultiDragDropComponent(XmlPullParser xpp) {
		elementId = String.format("mdrop%d", compId);
		tag = TAG;
	}

	@Override protected void renderQuestion() { }

	@Override protected void renderAnswer() { }

	@Override public ComponentAnswer retrieveAnswer(String val) { return null; }

	@Override public String toString() { return String.format("<%s/>", tag); }
}
