/*
 * Reads the XML in one pass: it builds a CourseInfo from the root element and adds each course's
 * guid and owner flag. It returns that CourseInfo or throws when no root element was found.
 */
package pl.elnefen.migration.synchronization.model;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads the answer of GET /api/users/{userId}/courses/synchronizables-guids:
 * &lt;synchronizables-guids date="2019-07-01T12:00:00Z"&gt;&lt;course guid="..." owner="true"/&gt;...&lt;/synchronizables-guids&gt;,
 * the server's current time (ISO 8601 without millis) and the user's courses with ownership.
 */
public class CourseInfoParser {

    public CourseInfo parse(InputStream inputStream) throws XmlPullParserException, IOException {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(inputStream, "UTF-8");
        CourseInfo courseInfo = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            // A second root element would replace everything gathered so far.
            if ("synchronizables-guids".equals(parser.getName())) {
                courseInfo = new CourseInfo(parser.getAttributeValue(null, "date"));
            } else if ("course".equals(parser.getName()) && courseInfo != null) {
                // Boolean.valueOf gives false for a missing owner attribute or any value other
                // than "true", ignoring case.
                courseInfo.addGuid(parser.getAttributeValue(null, "guid"),
                        Boolean.valueOf(parser.getAttributeValue(null, "owner")));
            }
        }
        if (courseInfo == null) {
            throw new XmlPullParserException("No synchronizables-guids element");
        }
        return courseInfo;
    }
}
