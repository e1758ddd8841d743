/*
 * Caches template families per positive id for one course and makes one of them the current
 * family. selectFamily loads an id from storage on first use, falls back to assets/defTmpl.xml
 * under DEFAULT_ID, then selects the family's first defined resolution.
 */
package data.template;

import data.io.storage.Storage2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplateCollection {
    public static final int DEFAULT_ID = -1;
    private final Storage2 storage;
    private final Map<Integer, TemplateFamily> templates;
    private final String courseGuid;
    public TemplateFamily family;

    public List<TemplateFamily> familyList() {
        return new ArrayList<>(templates.values());
    }

    public TemplateCollection(Storage2 stor, String courseGuid) {
        storage = stor;
        templates = new HashMap<>();
        this.courseGuid = courseGuid;
    }

    public void selectFamily(int id) throws IOException {
        // Cleared first, so family stays null when loading throws.
        family = null;
        TemplateFamily tf;
        // Ids of zero or below are never cached; each call builds a fresh default family.
        if (id > 0) {
            tf = templates.containsKey(id) ? templates.get(id) : null;
            if (tf == null) {
                tf = new TemplateFamily(storage, courseGuid);
                if (!tf.load(id))
                    tf.load("assets/defTmpl.xml", DEFAULT_ID);
                templates.put(id, tf);
            }
        } else {
            tf = new TemplateFamily(storage, courseGuid);
            tf.load("assets/defTmpl.xml", DEFAULT_ID);
        }
        tf.selectFirstDefined();
        family = tf;
    }
}
