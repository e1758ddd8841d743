/*
 * Describes one resolution variant of a template: its size, background, fonts and an array of
 * areas indexed by AreaType. The constructor always creates a primary area sized from the
 * resolution, while init adds default margins, background and font colours for members built
 * without XML. Typed accessors cast the slot for each area type, and calcDistances turns absolute
 * offsets into vertical gaps between the command, primary and secondary areas.
 */
package data.template;

import data.StringBuilderEx;
import data.template.areas.AreaType;
import data.template.areas.TemplateArea;
import data.template.areas.TemplateAreaObject;
import data.template.areas.TemplateAreaText;
import data.template.areas.TemplateBackground;
import data.template.pieces.TemplateFont;
import data.template.pieces.TemplateLocation;

import visualize.helpers.Resolution;
import visualize.interfaces.ITemplateHost;

public class TemplateMember {
    /**
     * One slot per AreaType value, indexed by toInt(); empty slots are null.
     */
    private final TemplateArea[] _area = new TemplateArea[AreaType.maxValue() + 1];
    public boolean defined = false;
    public boolean unifiedArea;
    public TemplateBackground background = new TemplateBackground();
    public int width, height;
    public TemplateFont fontQuestion, fontAnswer;
    public TemplateFamily family;

    /**
     * A frame takes its thickness from both sides: width 512 with a 4-pixel frame gives 504.
     */
    public int realWidth() {
        return background.frame == null ? width : width - background.frame.thickness*2;
    }
    public int realHeight() {
        return background.frame == null ? height : height - background.frame.thickness*2;
    }
    /**
     * Each accessor casts its slot, so a slot holding another area class throws
     * ClassCastException; an absent area gives null.
     */
    public TemplateAreaText areaPrimary() {
        return (TemplateAreaText)_area[AreaType.PRIMARY.toInt()];
    }
    public TemplateAreaText areaSecondary() {
        return (TemplateAreaText)_area[AreaType.SECONDARY.toInt()];
    }
    public TemplateAreaText areaCommand() {
        return (TemplateAreaText)_area[AreaType.COMMAND.toInt()];
    }
    public TemplateAreaText areaTitle() {
        return (TemplateAreaText)_area[AreaType.TITLE.toInt()];
    }
    public TemplateAreaText areaLesson() {
        return (TemplateAreaText)_area[AreaType.LESSON.toInt()];
    }
    public TemplateAreaText areaChapter() {
        return (TemplateAreaText)_area[AreaType.CHAPTER.toInt()];
    }
    public TemplateAreaObject areaMediaQ() {
        return (TemplateAreaObject)_area[AreaType.MEDIA_Q.toInt()];
    }
    public TemplateAreaObject areaMediaA() {
        return (TemplateAreaObject)_area[AreaType.MEDIA_A.toInt()];
    }
    public TemplateAreaObject areaGfx1() {
        return (TemplateAreaObject)_area[AreaType.GFX1.toInt()];
    }
    public TemplateAreaObject areaGfx2() {
        return (TemplateAreaObject)_area[AreaType.GFX2.toInt()];
    }
    public TemplateAreaObject areaGfx3() {
        return (TemplateAreaObject)_area[AreaType.GFX3.toInt()];
    }

    public TemplateMember(TemplateFamily fml, Resolution res) {
        area(TemplateArea.create(AreaType.PRIMARY));
        width = Resolution.getWidth(res);
        height = Resolution.getHeight(res);
        // Primary sits at 10,10 from the top-left and leaves 40 pixels of width and 50 of height
        // free, so a 512-wide member gets a 472-wide area.
        areaPrimary().location.offsetX = 10;
        areaPrimary().location.offsetY = 10;
        areaPrimary().location.corner = TemplateLocation.CORNER.LEFT_TOP;
        areaPrimary().size.width = width - 40;
        areaPrimary().size.height = height - 50;
        fontQuestion = new TemplateFont();
        fontAnswer = new TemplateFont();
        family = fml;
    }
    public void init() {

        this.background.color = new HtmlColor("#FFFFFF");

        areaPrimary().margins.left = 10;
        areaPrimary().margins.right = 10;
        areaPrimary().margins.top = 10;
        areaPrimary().margins.bottom = 10;

        fontQuestion.init();
        fontQuestion.color = new HtmlColor("#000260");

        fontAnswer.init();
        fontAnswer.color = new HtmlColor("#7E859C");
    }

    public TemplateArea area(AreaType type) {
        TemplateArea area = null;
        try {
            area = _area[type.toInt()];
        } catch (IndexOutOfBoundsException ex) {
        }
        return area;
    }
    /**
     * Stores the area in its type's slot, replacing any earlier one; a type outside the array is
     * dropped.
     */
    public void area(TemplateArea area) {
        try { _area[ area.type().toInt() ] = area;
        } catch (IndexOutOfBoundsException ex) {
        }
    }
    public boolean areaExists(AreaType type) {
        if (type == AreaType.BGND)
            return false;
        // Question and answer content shares the primary area, and the background never counts as
        // an area.
        if (type == AreaType.QUESTION || type == AreaType.ANSWER)
            type = AreaType.PRIMARY;
        return _area[ type.toInt() ] != null;
    }

    /**
     * Each distance starts as its area's offsetY; primary then subtracts the command's bottom edge
     * and secondary the primary's, so a command at 10 with height 30 and a primary at 60 give the
     * primary a distance of 20.
     */
    public void calcDistances() {
        TemplateArea command = areaCommand();
        if (command != null)
            command.distance = command.location.offsetY;
        TemplateArea primary = areaPrimary();
        if (primary != null) {
            primary.distance = primary.location.offsetY;
        }
        TemplateArea secondary = areaSecondary();
        if (secondary != null) {
            secondary.distance = secondary.location.offsetY;
        }

        if (command != null && primary != null) {
            primary.distance = primary.distance - command.location.offsetY - command.size.height;
        }
        if (primary != null && secondary != null) {
            secondary.distance = secondary.distance - primary.location.offsetY - primary.size.height;
        }
    }

    /**
     * Width comes from the primary area's renderStyle result; the style text written to buf is
     * discarded, and without a primary area the result is 0.
     */
    public int internalWidth(ITemplateHost host) {
        int width = 0;
        TemplateAreaText area = areaPrimary();
        if (area != null) {
            StringBuilderEx buf = new StringBuilderEx();
            width = area.renderStyle(buf, host);
        }
        return width;
    }

    @Override
    public String toString() {
        // An unset width or height gives null instead of text.
        return width != 0 && height != 0 ? width + " x " + height : null;
    }
}
