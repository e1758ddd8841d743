package data.io.storage;

import java.io.IOException;

public class Smdif {

    /**
     * Patch files may carry a numeric suffix after this name, such as course.smdif01.
     */
    public static final String PATCH_BASE_NAME = "course.smdif";
    public static final String BAK_SUFFIX = ".bak";

    private DataInputStream _dfis;
    private String _path;

    public String path() {
        return _path;
    }

    public DataInputStream dfis() {
        return _dfis;
    }

    /**
     * Creates a SMDIF object with specified name
     *
     * @param path path to the file, optionally with a suffix number (e.g. course.smdif01)
     */
    public Smdif(String path) throws IOException {
        _path = path;
        _dfis = DataInputStream.createInputStream(_path);
    }

    /**
     * Returns true if the Smdif is opened and false otherwise
     *
     * @return true if the Smdif is opened and false otherwise
     */
    public boolean isOpened() {
        // Becomes false after DisposeArchive.
        return _dfis != null;
    }

    /**
     * Clears the smdif and disposes the archive
     */
    public void DisposeArchive() {
        // A second call finds _dfis null and only clears the path.
        _path = null;
        if (_dfis != null) {
            _dfis.disposeArchive();
            _dfis = null;
        }
    }
}
