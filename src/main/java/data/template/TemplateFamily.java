/*
 * Holds one template design in several resolution variants keyed by Resolution, read from a
 * template XML file in storage with a pull parser. load walks the XML once, tracking the open
 * element path, building one TemplateMember per resolution element and filling its background,
 * areas and fonts; each finished member is registered through update under the resolution its
 * width maps to. selected names the current variant: selectFirstDefined and selectFit choose it,
 * and getSelectedTemplate returns the stored member or a fresh default when none is stored. The
 * family also keeps three default graphic images shared by its members.
 */
package data.template;

import data.course.items.ItemImage;
import data.io.Path;
import data.io.storage.Storage2;
import data.template.areas.AreaType;
import data.template.areas.TemplateArea;
import data.template.pieces.TemplateFont;
import data.template.pieces.TemplateFrame;
import data.template.pieces.TemplateImage;
import data.template.pieces.TemplateLocation;
import data.template.pieces.TemplateMargins;
import data.template.pieces.TemplateShadow;
import data.template.pieces.TemplateSize;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import visualize.helpers.Resolution;

public class TemplateFamily {
    public static final String NAME = "template.xml";
    /**
     * Members enter this map only through update, and only when marked defined.
     */
    private final Map<Resolution, TemplateMember> templates;
    /**
     * May name a resolution with no stored member, in which case getSelectedTemplate builds a
     * default one.
     */
    public Resolution selected;
    private final Storage2 storage;
    public String name, path, templateGuid, courseGuid;
    public int id;
    /**
     * Default images for the GFX1 to GFX3 area types, set from default-gfx-N elements and reached
     * through gfx.
     */
    private ItemImage _gfx1, _gfx2, _gfx3;

    public TemplateFamily(Storage2 stor, String courseGuid) {
        templates = new HashMap<>();
        storage = stor;
        this.courseGuid = courseGuid;
        this.name = "template.new";
        this.id = 0;
        this.selected = Resolution.RES_512;
    }

    /**
     * Pads the id to five digits, so id 42 gives template00042 and an XML path of
     * template00042/template.xml.
     */
    private String getDirName() {
        return "template" + String.format("%05d", id);
    }

    public String getXmlPath() {
        return getDirName() + "/" + NAME;
    }

    /**
     * Tries resolutions in Resolution.values() declaration order and selects the first one stored;
     * with none stored it falls back to RES_512 and returns an unstored default member.
     */
    public TemplateMember selectFirstDefined() {
        for (Resolution res: Resolution.values())
            if (isAvailable(res)) {
                selected = res;
                return getSelectedTemplate();
            }
        selected = Resolution.RES_512;
        return getSelectedTemplate();
    }

    /**
     * Starts from RES_512, or from the first stored variant when RES_512 is absent, then looks for
     * the stored member that fits inside maxWidth by maxHeight and is widest on a landscape area
     * or tallest otherwise; when nothing fits, the starting choice is kept.
     */
    public TemplateMember selectFit(int maxWidth, int maxHeight) {
        Resolution sel = Resolution.RES_512;
        if (!isAvailable(sel)) {
            selectFirstDefined();
            sel = selected;
        }

        // Comparisons are strict: on a 1024 by 768 area an 800 by 600 member fits, but a member
        // exactly 1024 wide never does. A square area takes the height-based branch.
        if (maxWidth > maxHeight) {
            int w = 0;
            for (Map.Entry<Resolution, TemplateMember> p: templates.entrySet())
                if (p.getValue().width < maxWidth && p.getValue().height < maxHeight && p.getValue().defined && w < p.getValue().width) {
                    sel = p.getKey();
                    w = p.getValue().width;
                }
        } else {
            int h = 0;
            for (Map.Entry<Resolution, TemplateMember> p: templates.entrySet())
                if (p.getValue().height < maxHeight && p.getValue().width < maxWidth && p.getValue().defined && h < p.getValue().height) {
                    sel = p.getKey();
                    h = p.getValue().height;
                }
        }
        selected = sel;
        TemplateMember tmpl = getSelectedTemplate();
        // The third argument is true only when maxHeight exceeds maxWidth, so a square area passes
        // false.
        MobileTemplates.optimizeTemplate(tmpl, courseGuid, maxHeight > maxWidth);
        return tmpl;
    }
    public boolean isAvailable(Resolution res) {
        return templates.containsKey(res);
    }

    /**
     * A default built for a missing resolution is not stored, so each call returns a new object
     * and changes to it are not kept by the family.
     */
    public TemplateMember getSelectedTemplate() {
        if (templates.containsKey(selected))
            return templates.get(selected);
        TemplateMember tmpl = new TemplateMember(this, selected);
        tmpl.init();
        return tmpl;
    }

    /**
     * A defined member is stored under Resolution.fromWidth(width), replacing any member with the
     * same key; an undefined member is not stored and gives RES_UNKNOWN.
     */
    public Resolution update(TemplateMember tmpl) {
        Resolution res = Resolution.RES_UNKNOWN;
        if (!tmpl.defined)
            return res;
        res = Resolution.fromWidth(tmpl.width);
        templates.put(res, tmpl);
        return res;
    }

    /**
     * Area types other than GFX1 to GFX3 give null here and are ignored by the setter below.
     */
    public ItemImage gfx(AreaType type) {
        switch(type) {
            case GFX1: return _gfx1;
            case GFX2: return _gfx2;
            case GFX3: return _gfx3;
        }
        return null;
    }
    public void gfx(AreaType type, ItemImage image) {
        switch(type) {
            case GFX1: _gfx1 = image; break;
            case GFX2: _gfx2 = image; break;
            case GFX3: _gfx3 = image; break;
        }
    }

    /**
     * Sets id before building the path, so the id chooses the folder read; with no storage it
     * returns false and id is left as it was.
     */
    public boolean load(int tmplId) throws IOException {
        if (storage == null)
            return false;
        else {
            this.id = tmplId;
            String fileName = getXmlPath();
            return load(fileName, tmplId);
        }
    }

    /**
     * Returns true only when a stream was obtained and parsed to the end; a null stream gives
     * false, and XML errors are rethrown as IOException.
     */
    public boolean load(String fileName, int tmplId) throws IOException {
        boolean result = false;

        if (storage == null)
            return result;

        // nodePath is the slash-joined path of open elements, e.g. /template/resolution/background
        // inside a background element, while tmpl and area track the resolution and area being
        // filled.
        String nodePath = "";
        TemplateMember tmpl = null;
        TemplateArea area = null;
        InputStream is = null;
        try {
            is = storage.getAsStream(fileName);
            if (is != null) {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(false);
                XmlPullParser xpp = factory.newPullParser();

                is = Storage2.skipBom(is);
                xpp.setInput(is, "UTF8");

                // Set before parsing, so a fallback load of the default file records DEFAULT_ID as
                // the id.
                this.id = tmplId;
                int eventType = xpp.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String attr, nodeName, val;
                    switch (eventType) {
                        case XmlPullParser.TEXT:
                            val = xpp.getText();
                            // Only text directly under /template/guid is taken as the template
                            // guid.
                            if ("/template/guid".equals(nodePath))
                                this.templateGuid = val;
                            break;
                        case XmlPullParser.START_TAG:
                            nodeName = xpp.getName();
                            // Extended on every start tag and trimmed on the matching end tag, so
                            // it mirrors the current nesting.
                            nodePath += "/" + nodeName;
                            if ("template".equals(nodeName)) {
                                attr = xpp.getAttributeValue(null, "name");
                                if (attr != null)
                                    name = attr;
                                this.path = Path.getDirectoryName(fileName); // path to template folder
                            }
                            else if ("resolution".equals(nodeName)) {
                                // Each resolution starts from the RES_512 defaults and then takes
                                // width and height from attributes; a non-numeric value throws
                                // NumberFormatException, which is not turned into IOException.
                                tmpl = new TemplateMember(this, Resolution.RES_512);
                                attr = xpp.getAttributeValue(null, "width");
                                if (attr != null)
                                    tmpl.width = Integer.parseInt(attr);
                                attr = xpp.getAttributeValue(null, "height");
                                if (attr != null)
                                    tmpl.height = Integer.parseInt(attr);
                            }
                            else if ("background".equals(nodeName)) {
                                // Background, image, area and style-font elements write into tmpl,
                                // so they are expected inside a resolution element.
                                attr = xpp.getAttributeValue(null, "color");
                                if (attr != null)
                                    tmpl.background.color = new HtmlColor(attr);
                            }
                            else if ("image".equals(nodeName)) {
                                // An image element anywhere becomes the background image of the
                                // current resolution.
                                TemplateImage img = new TemplateImage();
                                img.load(xpp);
                                tmpl.background.image = img;
                            }
                            else if ("frame".equals(nodeName)) {
                                TemplateFrame frm = new TemplateFrame();
                                frm.load(xpp);
                                // A frame directly under background frames the whole member; any
                                // other frame goes to the current area, or is dropped when no area
                                // is open.
                                if ("/template/resolution/background/frame".equals(nodePath))
                                    tmpl.background.frame = frm;
                                else if (area != null)
                                    area.frame = frm;
                            }
                            else if ("primary".equals(nodeName) || "secondary".equals(nodeName) || "command".equals(nodeName) ||
                                    "title".equals(nodeName) || "chapter".equals(nodeName) || "lesson".equals(nodeName) ||
                                    "media-question".equals(nodeName) || "media-answer".equals(nodeName) ||
                                    "gfx-1".equals(nodeName) || "gfx-2".equals(nodeName) || "gfx-3".equals(nodeName)) {
                                // TemplateArea.create maps the element name to an area, which
                                // replaces any earlier area of that type and stays current until
                                // its end tag, so following dimensions, margins, shadow, frame and
                                // text elements attach to it.
                                area = TemplateArea.create(nodeName);
                                if (area != null) {
                                    area.load(xpp);
                                    tmpl.area(area);
                                }
                            }
                            else if ("dimensions".equals(nodeName)) {
                                // Location and size are both read from the attributes of the same
                                // dimensions element.
                                TemplateLocation location = new TemplateLocation();
                                location.load(xpp);
                                TemplateSize size = new TemplateSize();
                                size.load(xpp);
                                if (area != null) {
                                    area.location = location;
                                    area.size = size;
                                }
                            }
                            else if ("margins".equals(nodeName)) {
                                TemplateMargins marg = new TemplateMargins();
                                marg.load(xpp);
                                if (area != null)
                                    area.margins = marg;
                            }
                            else if ("shadow".equals(nodeName)) {
                                TemplateShadow sha = new TemplateShadow();
                                sha.load(xpp);
                                if (area != null)
                                    area.shadow = sha;
                            }
                            else if ("default-gfx-1".equals(nodeName)) {
                                // These images belong to the whole family, so a default-gfx
                                // element in a later resolution overwrites an earlier one.
                                gfx(AreaType.GFX1, new ItemImage(xpp));
                            }
                            else if ("default-gfx-2".equals(nodeName)) {
                                gfx(AreaType.GFX2, new ItemImage(xpp));
                            }
                            else if ("default-gfx-3".equals(nodeName)) {
                                gfx(AreaType.GFX3, new ItemImage(xpp));
                            }
                            else if ("text".equals(nodeName)) {
                                // Fonts start from init defaults and then take any values the
                                // element's attributes supply.
                                TemplateFont fnt = new TemplateFont();
                                fnt.init();
                                fnt.load(xpp);
                                if (area != null)
                                    area.font = fnt;
                            }
                            else if (("question".equals(nodeName) || "answer".equals(nodeName)) && nodePath.startsWith("/template/resolution/styles/fonts/")) {
                                TemplateFont fnt = new TemplateFont();
                                fnt.init();
                                fnt.load(xpp);
                                if ("question".equals(nodeName))
                                    tmpl.fontQuestion = fnt;
                                else if ("answer".equals(nodeName))
                                    tmpl.fontAnswer = fnt;
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            nodeName = xpp.getName();

                            // The end of a resolution marks it defined and stores it; a later
                            // resolution mapping to the same key replaces it.
                            if ("resolution".equals(nodeName)) {
                                tmpl.defined = true;
                                update(tmpl);
                                tmpl = null; // resolution finished
                            }
                            else if ("primary".equals(nodeName) || "secondary".equals(nodeName) || "command".equals(nodeName) ||
                                    "title".equals(nodeName) || "chapter".equals(nodeName) || "lesson".equals(nodeName) ||
                                    "media-question".equals(nodeName) || "media-answer".equals(nodeName) ||
                                    "gfx-1".equals(nodeName) || "gfx-2".equals(nodeName) || "gfx-3".equals(nodeName)) {
                                // Clearing area stops later frames, dimensions and fonts outside
                                // any area from attaching to the one just closed.
                                area = null;
                            }
                            // Cuts the path back at the last occurrence of this element's name, so
                            // /template/resolution/background becomes /template/resolution.
                            nodePath = nodePath.substring(0, nodePath.lastIndexOf("/" + nodeName));
                            break;
                    }
                    eventType = xpp.next();
                }
                result = true;
            }
        } catch (XmlPullParserException ex) {
            // Only the message is carried over; the parser exception is not attached as the cause.
            throw new IOException(ex.getLocalizedMessage());
        } finally {
            if (is != null) is.close();
            // Runs even when parsing fails, and recomputes distances for every stored member,
            // including those from earlier loads.
            for (TemplateMember tm: templates.values())
                tm.calcDistances();
        }
        return result;
    }

    public TemplateStyles getStyles() {
        // Styles sit in the same folder as the template XML, e.g. template00042/styles.css.
        return new TemplateStyles(storage, getDirName());
    }
}
