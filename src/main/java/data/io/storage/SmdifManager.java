package data.io.storage;

import data.io.Path;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Its own comparator, in reverse order. Iteration yields the highest-numbered file first, and the
 * unnumbered file, id 0, last.
 */
public class SmdifManager implements Comparator<Integer>, Iterable<Smdif> {
    private final TreeMap<Integer, Smdif> smdifs = new TreeMap<Integer, Smdif>(this);

    /**
     * Opens specified course next to indicated path
     *
     * @param path that contains course.smdif*
     * @throws IOException
     */
    public void open(String path) throws IOException {
        // Reopening first disposes every archive already held.
        close();
        String[] files = GetSmdifFilePaths(path);
        for (String s : files) {
        	// "course.smdif" leaves "" and gets id 0. "course.smdif01" gives 1.
        	String smdif_id = Path.getName(s).replace(Smdif.PATCH_BASE_NAME, "");
        	int id;
        	try {
        		id = Integer.parseInt(smdif_id);
        	} catch (NumberFormatException e) {
        		id = 0;
        	}
        	// "01" and "1" map to the same id. The first path listed is kept.
        	if (!smdifs.containsKey(id))
        		smdifs.put(id, new Smdif(s));
        }
    }

    /**
     * Closes all opened SMDIF files
     */
    public void close() {
    	if (smdifs.size() > 0) {
	        for (Smdif smdif : smdifs.values()) {
	            smdif.DisposeArchive();
	        }
	        smdifs.clear();
    	}
    }

    /**
     * Are there any opened smds
     *
     * @return true if opened false otherwise
     */
    public boolean isAnyOpened() {
        for (Smdif smdif : smdifs.values())
            if (smdif.isOpened())
            	return true;
        return false;
    }

    /**
     * Счет смд файлов
     * @return число файлов
     */
    public int count() {
    	return smdifs.size();
    }

    /**
     * Get the SMDIF file paths in the course folder.
     *
     * @param coursePath path with SMDIF files
     * @return the valid SMDIF paths, or an empty array if the path does not exist
     */
    public static String[] GetSmdifFilePaths(String coursePath) {
        // A missing folder yields an empty array, not an exception.
        if (!Path.exists(coursePath))
            return new String[0];

        String[] files = Path.getFiles(coursePath, Smdif.PATCH_BASE_NAME);
        ArrayList<String> paths = new ArrayList<String>();
        for (String s : files) {
        	if (IsValidSmdifFileName(s))
        		paths.add(s);
        }
        return paths.toArray(new String[0]);
    }

    /**
     * Tells whether the specified name is valid SMDIF name
     *
     * @param fileName file name to check
     */
    public static boolean IsValidSmdifFileName(String fileName) {
        if (fileName == null || fileName.length() == 0) return false;
        // The name must end with the base name followed only by digits, so "course.smdif.bak" is
        // rejected.
        String pattern = String.format(".*%s\\d*$", Smdif.PATCH_BASE_NAME);
        return Pattern.matches(pattern, fileName);
    }

    //обратная сортировка
	@Override
	public int compare(Integer lhs, Integer rhs) {
		return rhs.compareTo(lhs);
	}

	@Override
	public Iterator<Smdif> iterator() {
		return smdifs.values().iterator();
	}
}
