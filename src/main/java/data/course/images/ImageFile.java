/*
 * Holds one catalogue image, with its id, its group and a lowercase file name per supported
 * resolution, and renders it as an HTML img tag. render resolves the name through getFileName,
 * which steps down through lower resolutions until one is present. It then copies the file out of
 * storage and measures it.
 */
package data.course.images;

import data.io.storage.Storage2;
import data.template.areas.TemplateAreaObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import visualize.helpers.ImageInfo;
import visualize.helpers.Resolution;
import visualize.interfaces.ITemplateHost;

public class ImageFile {
    // variables
    private Storage2 storage;
    public static final String PATH = "images/";

    public int id;
    public int groupId;
    public String name;
    public boolean shuffle;
    /**
     * Holds only known resolutions with non-empty names, stored lowercased.
     */
    private Map<Resolution, String> files;

    // constructor
    public ImageFile(Storage2 stor) {
        storage = stor;
        name = "";
        id = 0;
        groupId = 0;
        files = new HashMap<>();
    }

    public void setFileName(Resolution resolution, String fileName) {
        if (fileName != null && !fileName.isEmpty() && resolution != Resolution.RES_UNKNOWN)
            files.put(resolution, fileName.toLowerCase());
    }

    /**
     * Returns null when storage yields no temp file. Otherwise the area receives the unscaled
     * pixel size and the tag gets the scaled one: a 100 by 50 image at scale 2 records 100 by 50
     * and emits width 200 and height 100.
     */
    public String render(Resolution resolution, TemplateAreaObject area, ITemplateHost host) throws IOException {
        String ipath = storage.getAsTempFile(path(resolution));
        if (ipath == null)
            return null;
        // Fallback size, used when ImageInfo cannot read the image.
        int width = 20;
        int height = 20;

        ImageInfo ii = new ImageInfo(ipath, true);
        if (ii.check()) {
            width = ii.getWidth();
            height = ii.getHeight();
        }
        ii.close();
        if (area != null) {
            area.size.width = width;
            area.size.height = height;
        }
        width *= host.scale();
        height *= host.scale();
        return String.format("<img src=\"%s\" border=\"0\" width=\"%d\" height=\"%d\"/>", ipath, width, height);
    }

    public boolean isAvailable(Resolution resolution) {
        return files.containsKey(resolution);
    }

    public String path(Resolution resolution) {
        return PATH + getFileName(resolution);
    }

    // falls back to the next lower resolution when the requested one is missing
    public String getFileName(Resolution resolution) {
        // Example: with only a 640 entry, a request for 1024 walks through 800 and 720 to return
        // it, while a request for 512 returns null; RES_UNKNOWN and any resolution not listed fall
        // to default and return null.
        switch (resolution) {
            default:
                return null;
            case RES_512:
                if (isAvailable(resolution))
                    return files.get(resolution);
                return null;
            case RES_640:
                if (isAvailable(resolution))
                    return files.get(resolution);
                else
                    return getFileName(Resolution.RES_512);
            case RES_720:
                if (isAvailable(resolution))
                    return files.get(resolution);
                else
                    return getFileName(Resolution.RES_640);
            case RES_800:
                if (isAvailable(resolution))
                    return files.get(resolution);
                else
                    return getFileName(Resolution.RES_720);
            case RES_1024:
                if (isAvailable(resolution))
                    return files.get(resolution);
                else
                    return getFileName(Resolution.RES_800);
        }
    }
}
