// Stand-in for the Dropbox Chooser (the service can't be had): launch lets the user pick a local
// file with the system chooser, and Result reads the picked file back (link = its Uri, name = its
// last path segment).
package com.dropbox.chooser.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class DbxChooser {

	public enum ResultType { DIRECT_LINK }

	public DbxChooser(String appKey) {
	}

	/**
	 * Ignored: the link is always the picked content Uri.
	 */
	public DbxChooser forResultType(ResultType type) {
		return this;
	}

	public void launch(Activity act, int requestCode) {
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("*/*");
		pick.addCategory(Intent.CATEGORY_OPENABLE);
		act.startActivityForResult(Intent.createChooser(pick, null), requestCode);
	}

	public static class Result {
		private final Uri link;

		public Result(Intent data) {
			link = data.getData();
		}

		public Uri getLink() {
			return link;
		}

		public String getName() {
			return link.getLastPathSegment();
		}
	}
}
