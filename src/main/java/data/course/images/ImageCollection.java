/*
 * Loads the image catalogue from an XML list in storage into ImageFile entries and answers lookups
 * by id or by group. The constructor calls load once, and later lookups scan imageList in file
 * order. fromItemImage turns an item's image reference into a file. A fixed reference goes through
 * getByIndex. A shuffled one picks a random member of getGroup and remembers that pick per area
 * type until a different page id arrives, so one page keeps showing the same image.
 */
package data.course.images;

import data.course.items.ItemImage;
import data.io.storage.Storage2;
import data.template.areas.AreaType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import visualize.helpers.Resolution;

public class ImageCollection {
    // variables
    private Storage2 storage;
    /**
     * Read relative to the storage root; when this entry is absent, load returns at once and
     * leaves the lists empty.
     */
    public static final String LIST_PATH = "images/images.xml";

    public List<ImageFile> imageList;
    public Map<Integer, String> groupList;

    // browse state
    private static Random random = new Random();
    /**
     * Holds the shuffle picks for the current page, keyed by area type only; it is emptied
     * whenever fromItemImage sees a page id other than lastPageId, which starts at 0.
     */
    private Map<AreaType, ImageFile> cache;
    private int lastPageId;

    public ImageCollection(Storage2 stor) throws IOException {
        storage = stor;
        imageList = new ArrayList<>();
        groupList = new HashMap<>(10);
        cache = new HashMap<>();
        load();
    }

    public void load() throws IOException {
        // Tracks the element whose text is being read; it is reset to null at each end tag, so
        // whitespace between elements is never taken as a name or a file name.
        String currTag = "";
        ImageFile currFile = new ImageFile(storage);
        // Carries the width from the latest resolution start tag; a resolution element without a
        // width attribute keeps the previous value.
        Resolution currRes = Resolution.RES_UNKNOWN;
        InputStream stream = null;

        if (!storage.fileExists(LIST_PATH))
            return;

        try {
            stream = storage.getAsStream(LIST_PATH);
            XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
            pullFactory.setNamespaceAware(false);
            XmlPullParser xpp = pullFactory.newPullParser();
            // skip the byte order mark, if there is one
            stream = Storage2.skipBom(stream);
            xpp.setInput(stream, "UTF8");

            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.TEXT:
                        String content = xpp.getText();
                        if ("name".equals(currTag)) {
                            currFile.name = content;
                        } else
                        if ("resolution".equals(currTag)) {
                            // The text of a resolution element is the file name for the width read
                            // from its start tag; setFileName drops it when that width did not map
                            // to a known resolution.
                            currFile.setFileName(currRes, content);
                        }
                        break;
                    case XmlPullParser.START_TAG:
                        currTag = xpp.getName();
                        if ("file".equals(currTag)) {
                            // Each file element starts a fresh ImageFile, which is added to
                            // imageList only at its end tag; a missing id or group leaves 0, and a
                            // non-numeric one throws NumberFormatException out of load.
                            currFile = new ImageFile(storage);
                            String value = xpp.getAttributeValue(null, "id");
                            if (value != null)
                                currFile.id = Integer.parseInt(value);
                            value = xpp.getAttributeValue(null, "group");
                            if (value != null)
                                currFile.groupId = Integer.parseInt(value);
                            break;
                        }
                        if ("resolution".equals(currTag)) {
                            String value = xpp.getAttributeValue(null, "width");
                            if (value != null) {
                                currRes = Resolution.fromString(value);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        currTag = xpp.getName();
                        if ("file".equals(currTag))
                            imageList.add(currFile);
                        currTag = null;
                        break;
                    default:
                        break;
                }
                eventType = xpp.next();
            }
        }
        catch (XmlPullParserException e) {
            throw new IOException(e.getLocalizedMessage());
        }
        finally {
            if (stream != null)
                stream.close();
        }
    }

    /**
     * Linear search that returns the first entry whose id matches, or null when none does.
     */
    public ImageFile getByIndex(int id) {
        for (ImageFile image : imageList)
            if (image.id == id)
                return image;
        return null;
    }

    /**
     * Replaces every entry with the given id, not only the first; an unknown id changes nothing.
     */
    public void setByIndex(int id, ImageFile ifile) {
        int size = imageList.size();
        for (int i = 0; i < size; i++) {
            if (imageList.get(i).id == id)
                imageList.set(i, ifile);
        }
    }

    /**
     * Returns null for a null reference or an empty group. Example: on page 4, a shuffled
     * reference to a group of three files draws index 0 to 2 for its area type, and later calls on
     * page 4 for that area type return the same file even for another group; page 5 clears the
     * cache.
     */
    public ImageFile fromItemImage(ItemImage img, AreaType type, int pageId) {
        ImageFile fi = null;
        if (img != null) {
            if (pageId != lastPageId)
                cache.clear();
            lastPageId = pageId;
            if (img.shuffle) {
                if (cache.containsKey(type)) {
                    fi = cache.get(type);
                } else {
                    List<ImageFile> files = getGroup(img.groupId);
                    if (files.size() != 0) {
                        int index = random.nextInt(files.size());
                        fi = files.get(index);
                        cache.remove(type);
                        cache.put(type, fi);
                    }
                }
            } else {
                fi = getByIndex(img.id);
            }
        }
        return fi;
    }

    /**
     * Builds a new list on each call, in imageList order; an id with no members gives an empty
     * list.
     */
    public List<ImageFile> getGroup(int id) {
        List<ImageFile> group = new ArrayList<>();
        for (ImageFile imageFile : imageList) {
            if (imageFile.groupId == id)
                group.add(imageFile);
        }
        return group;
    }
}
