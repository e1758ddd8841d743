package activity.courses;

import android.app.Activity;

import java.io.File;

// Compile-only placeholder (issue "Start"): the course import issue writes this file chooser.
public class FileDialog {

	public interface FileSelectedListener {
		void fileSelected(File file);
	}

	public FileDialog(Activity activity, File path, String[] exts) {
	}

	public void addFileListener(FileSelectedListener listener) {
	}

	public void showDialog() {
	}
}
