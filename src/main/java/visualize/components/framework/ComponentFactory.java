/*
 * Creates a component object from the XML tag the pull parser is on, and holds the id counter and
 * random source that all components share. The AnyComponent constructor reads componentId and then
 * increments it, so ids run 0, 1, 2 … from the last reset. Tag names the factory does not know
 * give null, which ComponentParser takes as plain markup.
 */
package visualize.components.framework;

import java.io.IOException;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import visualize.components.AttachmentComponent;
import visualize.components.CheckboxComponent;
import visualize.components.DragAndDropComponent;
import visualize.components.DroplistComponent;
import visualize.components.GfxComponent;
import visualize.components.MultiDragDropComponent;
import visualize.components.OpenTestComponent;
import visualize.components.OrderingComponent;
import visualize.components.PreviewComponent;
import visualize.components.RadioComponent;
import visualize.components.SelectPhrasesComponent;
import visualize.components.SfxComponent;
import visualize.components.SpellpadComponent;
import visualize.components.TexComponent;
import visualize.components.TranslationComponent;
import visualize.components.TrueFalseComponent;
import visualize.components.VideoComponent;

/**
 * A factory for visualize.components.framework.AnyComponent objects.
 */
public class ComponentFactory {
    /**
     * Read and post-incremented by every AnyComponent constructor, so the value here is always the
     * id the next component will get.
     */
    public static int componentId = 0;
    /**
     * Seeded from the clock, so shuffles differ between runs; OptionsComponent.createSequenceOrder
     * draws its swap positions from it.
     */
    public static Random random = new Random(System.currentTimeMillis());

    /**
     * Reset components id counter
     */
    public static void reset() {
        // After this, the next component built gets id 0, so ids can repeat across parses unless
        // the caller keeps them apart.
        componentId = 0;
    }

    /**
     * Create a new AnyComponent object.
     * @param xpp parser positioned on the component tag
     * @return AnyComponent or null for unknown tags
     * @throws XmlPullParserException
     * @throws IOException
     */
    public static AnyComponent create(XmlPullParser xpp) throws XmlPullParserException, IOException {
        // Matching is exact and case-sensitive: "Radio" or "checkBox" match no branch and fall
        // through to null.
        String name = xpp.getName();

        // Each constructor gets the same parser, still positioned on this start tag, so it can
        // read the tag's attributes.
        if (name.equals("sfx"))
            return new SfxComponent(xpp);
        else if (name.equals("gfx"))
            return new GfxComponent(xpp);
        else if (name.equals("spellpad"))
            return new SpellpadComponent(xpp);
        else if (name.equals("checkbox"))
            return new CheckboxComponent(xpp);
        else if (name.equals("droplist"))
            return new DroplistComponent(xpp);
        else if (name.equals("radio"))
            return new RadioComponent(xpp);
        else if (name.equals("true-false"))
            return new TrueFalseComponent(xpp);
        else if (name.equals("ordering-list"))
            return new OrderingComponent(xpp);
        else if (name.equals("select-phrases"))
            return new SelectPhrasesComponent(xpp);
        else if (name.equals("preview"))
            return new PreviewComponent(xpp);
        else if (name.equals("text"))
            return new TranslationComponent(xpp);
        else if (name.equals("drag-drop"))
            return new DragAndDropComponent(xpp);
        else if (name.equals("m-drop"))
            return new MultiDragDropComponent(xpp);
        else if (name.equals("video"))
            return new VideoComponent(xpp);
        else if (name.equals("attachment"))
            return new AttachmentComponent(xpp);
        else if (name.equals("tex"))
            return new TexComponent(xpp);
        else if (name.equals("editbox"))
            return new OpenTestComponent(xpp);

        // Null makes ComponentParser.parseRender copy the tag into its output as ordinary markup
        // instead of treating it as a component.
        return null;
    }
}
