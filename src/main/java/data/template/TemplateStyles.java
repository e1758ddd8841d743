/*
 * Points at styles.css in a template folder and renders an HTML link to it, using storage to check
 * for the file and to export it as a temporary file.
 */
package data.template;

import data.io.storage.Storage2;

import java.io.IOException;

public class TemplateStyles {
    private final String NAME = "styles.css";
    private String fileName;
    private Storage2 storage;

    public TemplateStyles(Storage2 stor, String path) {
        storage = stor;
        fileName = path + "/" + NAME;
    }
    public String getPath() {
        return fileName;
    }
    public boolean exists() {
        return storage.isOpened() && storage.fileExists(fileName);
    }
    public String renderLink() throws IOException {
        return exists() ?
                String.format("<link rel=`stylesheet` type=`text/css` href=`%s`/>", storage.getAsTempFile(fileName))
                : "";
    }

    /**
     * Takes the text after the first dot, or the whole string when there is none, up to the first
     * space: "p.note big" gives "note".
     */
    public static String getClassName(String className) {
        if (className == null || className.length() == 0)
            return "";
        String cName = className.substring(className.indexOf('.')+1);
        return cName.substring(0, cName.indexOf(' ') > 0 ? cName.indexOf(' ') : cName.length());
    }
}
