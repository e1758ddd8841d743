/*
 * Describes how an item refers to an image: either one image by id, or a random pick from a group
 * when shuffle is set. It reads and writes that reference as element attributes.
 */
package data.course.items;

import data.StringBuilderEx;

import org.xmlpull.v1.XmlPullParser;

public class ItemImage {
    // variables
    public int id;
    public int groupId;
    public boolean shuffle;

    public ItemImage() {
    }

    /**
     * A positive group turns the index into a group id: (5, 1) gives groupId 5 with shuffle set,
     * and (5, 0) gives id 5.
     */
    public ItemImage(int index, int group) {
        shuffle = group > 0;
        if (shuffle)
            groupId = index;
        else
            id = index;
    }

    public ItemImage(XmlPullParser xpp) {
        String value = xpp.getAttributeValue(null, "id");
        if (value != null)
            id = Integer.parseInt(value);
        value = xpp.getAttributeValue(null, "group-id");
        if (value != null)
            groupId = Integer.parseInt(value);
        // Boolean.valueOf yields true only for "true" in any letter case; absent attributes leave
        // 0 or false.
        value = xpp.getAttributeValue(null, "shuffle");
        if (value != null)
            shuffle = Boolean.valueOf(value);
    }

    public ItemImage(ItemImage prototype) {
        id = prototype.id;
        groupId = prototype.groupId;
        shuffle = prototype.shuffle;
    }

    /**
     * Zero ids and a false shuffle are omitted, and the XML constructor reads them back as the
     * same defaults.
     */
    public void save(StringBuilderEx buf, String tagName) {
        buf.appendFormat("<%s", tagName);
        if (id > 0)
            buf.appendFormat(" id=`%d`", id);
        if (groupId > 0)
            buf.appendFormat(" group-id=`%d`", groupId);
        if (shuffle)
            buf.appendFormat(" shuffle=`%s`", shuffle);
        buf.append("/>");
    }

    @Override
    public String toString() {
        // Prints the group first, so a fixed image 7 shows as "0:7".
        return String.format("%d:%d", groupId, id);
    }
}
