package visualize.components;

import data.StringBuilderEx;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Zones that take several items each, filled by dragging from a pool: each zone's own options
 * stand in its zone tag (a name attribute), the other options are only in the pool. A zone takes
 * as many items as it owns; the answer is each item's zone (-1 in the pool), the score the share
 * of the zones' places filled right.
 */
public class MultiDragDropComponent extends DragAndDropComponent {
	/**
	 * Options inside a zone tag belong to that zone; options outside any zone stay in the pool
	 * with zone -1.
	 */
	public static final String TAG = "m-drop";

	public List<String> zones = new ArrayList<String>();
	/** the zone of each option, -1 for none */
	public List<Integer> zoneOf = new ArrayList<Integer>();

	public MultiDragDropComponent() {
		elementId = String.format("mdrop%d", compId);
		tag = TAG;
	}

	public MultiDragDropComponent(XmlPullParser xpp) throws XmlPullParserException, IOException {
		this();
		readAttributes(xpp);
		getOptionsFromNode(xpp);
	}

	@Override protected void parseSingleOptionNode(String tag, XmlPullParser xpp) throws XmlPullParserException, IOException {
		if ("zone".equals(tag)) {
			String name = xpp.getAttributeValue(null, "name");
			// A zone without a name attribute still gets a slot, as "", so zone indexes match the
			// order of the zone tags.
			zones.add(name != null ? name : "");
			// Reads to this zone's own end tag, so every option nested in it gets the zone's
			// index; an unclosed zone runs to the end of the document.
			for (int e = xpp.next(); e != XmlPullParser.END_DOCUMENT && !(e == XmlPullParser.END_TAG && "zone".equals(xpp.getName())); e = xpp.next())
				if (e == XmlPullParser.START_TAG)
					addItem(xpp, zones.size() - 1);
		} else
			addItem(xpp, -1);
	}

	private void addItem(XmlPullParser xpp, int zone) throws XmlPullParserException, IOException {
		// Options past MAX_DRAGS are dropped, and zoneOf grows only together with options, so both
		// lists keep the same indexes.
		if ("option".equals(xpp.getName()) && options.size() < MAX_DRAGS) {
			super.parseSingleOptionNode("option", xpp);
			zoneOf.add(zone);
		}
	}

	@Override public String toString() {
		StringBuilderEx res = new StringBuilderEx();
		writeAttributes(res);
		res.append("\n");
		// z starts at -1 so pool options are written first, outside any zone tag, and read back
		// with zone -1.
		for (int z = -1; z < zones.size(); z++) {
			if (z >= 0) res.appendFormat("<zone name=`%s`>\n", escapeString(zones.get(z)));
			for (short i = 0; i < options.size(); i++)
				if (zoneOf.get(i) == z)
					res.appendFormat("<option>%s</option>\n", options.get(i));
			if (z >= 0) res.append("</zone>\n");
		}
		res.appendFormat("</%s>", tag);
		return res.toString();
	}

	@Override protected int places() {
		return zones.size();
	}

	/**
	 * A zone takes as many items as it owns, e.g. a zone owning three options gets data-max 3.
	 */
	@Override protected int capacity(int place) {
		int n = 0;
		for (int z : zoneOf)
			if (z == place)
				n++;
		return n;
	}

	@Override protected boolean isRight(short item, int place) {
		return zoneOf.get(item) == place;
	}

	@Override protected int rightPlace(short item) {
		return zoneOf.get(item);
	}

	@Override protected void renderPlaces() {
		res.append("<div class=`ddZones`>");
		for (int z = 0; z < zones.size(); z++) {
			res.appendFormat("<div id=`ddt%d_%d` class=`ddZone` data-max=`%d`><div class=`ddZoneName`>%s</div>", compId, z, capacity(z), zones.get(z));
			renderPlaced(z);
			res.append("</div>");
		}
		res.append("</div>\n");
	}

	/** Each zone with the items put in it, those of another zone struck out, then those it missed. */
	@Override protected void renderAnswer() {
		renderZones(true);
	}

	@Override protected boolean renderExample() {
		renderZones(false);
		return true;
	}

	private void renderZones(boolean given) {
		res.append("<div class=`ddZones`>");
		for (int z = 0; z < zones.size(); z++) {
			res.appendFormat("<div class=`ddZone`><div class=`ddZoneName`>%s</div>", zones.get(z));
			for (short i = 0; i < options.size(); i++)
				if ((given ? placeOf(i) : zoneOf.get(i)) == z)
					renderMarked(isRight(i, z) ? "spFrameGood" : "spFrameWrong", i);
			// Only for a given answer: this zone's own items that were not put in it.
			for (short i = 0; given && i < options.size(); i++)
				if (zoneOf.get(i) == z && placeOf(i) != z)
					renderMarked("ddMissed", i);
			res.append("</div>");
		}
		res.append("</div>\n");
	}
}
