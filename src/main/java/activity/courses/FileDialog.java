package activity.courses;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import data.Txt;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A list dialog over a folder: ".." (its parent), its subfolders, then its files with one of the
 * extensions. A folder chosen is listed in turn; a file chosen goes to the listeners.
 */
public class FileDialog {

	private static final String PARENT_DIR = "..";

	public interface FileSelectedListener {
		void fileSelected(File file);
	}

	private final Activity activity;
	private final String[] exts;
	private final ArrayList<FileSelectedListener> listeners = new ArrayList<FileSelectedListener>();
	private File currentPath;
	private String[] fileList;

	public FileDialog(Activity activity, File path, String[] exts) {
		this.activity = activity;
		this.exts = exts;
		loadFileList(path);
	}

	public void addFileListener(FileSelectedListener listener) {
		listeners.add(listener);
	}

	public void showDialog() {
		new AlertDialog.Builder(activity).setTitle(currentPath.getPath())
				.setItems(fileList, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						File chosen = PARENT_DIR.equals(fileList[which]) ? currentPath.getParentFile()
								: new File(currentPath, fileList[which]);
						dialog.dismiss();
						if (chosen.isDirectory()) {
							loadFileList(chosen);
							showDialog();
						} else {
							for (FileSelectedListener l : listeners)
								l.fileSelected(chosen);
						}
					}
				}).show();
	}

	private void loadFileList(File path) {
		currentPath = path;
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> files = new ArrayList<String>();
		if (path.getParentFile() != null)
			names.add(PARENT_DIR);
		File[] list = path.listFiles();
		if (list != null) {
			Arrays.sort(list);
			for (File f : list) {
				if (f.isDirectory())
					names.add(f.getName());
				else if (hasExtension(f.getName()))
					files.add(f.getName());
			}
		}
		names.addAll(files);
		fileList = names.toArray(new String[names.size()]);
	}

	private boolean hasExtension(String name) {
		String ext = Txt.getExtension(name);
		for (String e : exts)
			if (e.equalsIgnoreCase(ext))
				return true;
		return false;
	}
}
