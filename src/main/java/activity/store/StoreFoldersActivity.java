/*
 * Shows the store's folder tree as icon grids and lets the user drill down into subfolders or open
 * a folder's course list. Two GridViews sit in a ViewSwitcher: a flip fills the hidden grid
 * through its adapter's setParent and then animates it in. The adapters exist only once a task
 * result with requestStoreParse arrives in onTaskResult, after onCreate starts StoreService, so
 * every adapter lookup is null-checked. parentId is the folder on screen; it survives recreation
 * through the saved state, and the IconCache survives configuration changes. A "show all"
 * preference decides whether fetchFolders filters folders by the app locale.
 */
package activity.store;

import activity.courses.CoursePaidListActivity;
import activity.helpers.UIHelperTasks;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import data.MyApp;
import data.Txt;
import data.io.net.IconCache;
import data.io.net.StoreFolder;
import data.io.net.StoreService;
import data.tasks.ITaskResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.elnefen.R;

public class StoreFoldersActivity extends UIHelperTasks implements ITaskResult.OnTaskResult, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Folder on screen; 0 is the root, and the id > 0 checks treat it as having no parent or name.
	 */
	protected int parentId = 0;
	/**
	 * Its two children are gridView1 and gridView2, which alternate as the visible and the hidden
	 * grid.
	 */
	private ViewSwitcher switcher;
	private GridView gridView1;
	private GridView gridView2;
	/**
	 * Handed back from onRetainCustomNonConfigurationInstance, so icons already loaded stay cached
	 * across rotation.
	 */
	private IconCache iconCache;
	/**
	 * Both adapters stay null until the requestStoreParse result arrives.
	 */
	private StoreFoldersListAdapter adapter1;
	private StoreFoldersListAdapter adapter2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.store_folders);
		setActionBarTitle(R.string.main_store);

		try {
			// Restored before any adapter is built, so a recreated screen reopens the same folder.
			if (savedInstanceState != null) parentId = savedInstanceState.getInt("PARENT_ID");
			switcher = (ViewSwitcher) findViewById(R.id.vsStoreSwitcher);
			gridView1 = (GridView) findViewById(R.id.gStoreFolders1);
			gridView2 = (GridView) findViewById(R.id.gStoreFolders2);

			iconCache = (IconCache) getLastCustomNonConfigurationInstance();
			if (iconCache == null) iconCache = new IconCache(this);

			// With no connection the screen shows an error and finishes, while the code below
			// still runs.
			if (MyApp.app().isInternetConnection())
				StoreService.execute(false);
			else Txt.MessageErrorAndFinish(this, R.string.error_connection_problem);

			update(parentId);

		} catch (IOException ex) {
			Txt.logException(ex);
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("PARENT_ID", parentId);
		super.onSaveInstanceState(outState);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return iconCache;
	}

	/**
	 * The parentId argument is not used; only the "show all" checkbox is rebound from the stored
	 * preference.
	 */
	private void update(int parentId) {
		CompoundButton cb = setOnCheck(R.id.cbStoreShowAll, this);
		cb.setChecked(MyApp.prefs().getBool("storage-all-courses", false));
	}

	@Override
	public void onClick(View view) {
		// The tag holds the folder id that getView stored as an Integer; the cast unboxes it.
		int newId = (int) view.getTag(R.id.tagId);
		// Uses the same language filter as the grids. Folder 7 with two visible subfolders flips
		// to show them, and a folder with none opens its courses.
		List<StoreFolder> list = fetchFolders(newId);
		if (list.size() > 0) {
			flip(newId, false);
		} else onItemClick(newId);
	}

	/**
	 * Protected, so a subclass can replace what a leaf folder opens; the id goes to
	 * StoreCoursesActivity as PARENT_ID.
	 */
	protected void onItemClick(int parentId) {
		Intent intent = new Intent(getBaseContext(), StoreCoursesActivity.class);
		intent.putExtra("PARENT_ID", parentId);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
			case R.id.cbStoreShowAll:
				buttonView.setChecked(isChecked);
				MyApp.prefs().put("storage-all-courses", isChecked);
				// Tells the calling screen that store content changed.
				setResult(R.id.resultUpdateRequired);

				StoreFoldersListAdapter adapter = getAdapter();
				if (adapter != null) {
					// Setting the same parent again re-runs fetchFolders under the new filter and
					// notifies the grid's observers.
					adapter.setParent(adapter.getParent());

					// Only the visible grid is redrawn; the hidden one is refilled by setParent on
					// its next flip.
					GridView gv = (GridView) switcher.getCurrentView();
					gv.invalidateViews();
				}
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Inside a subfolder, back flips to that folder's parent. The press is consumed even when
		// the folder lookup fails, and only the root or a missing adapter falls through to the
		// default back.
		StoreFoldersListAdapter adapter = getAdapter();
		if (adapter != null) {
			int id = adapter.getParent();
			if (id > 0) {
				StoreFolder f = StoreFolder.getFolder(id);
				if (f != null) flip(f.parentId, true);
				return;
			}
		}
		super.onBackPressed();
	}

	@Override
	public void onTaskResult(int requestCode, int resultCode, Object obj) {
		// Failed or cancelled tasks leave the grids unchanged.
		if (resultCode != RESULT_OK) return;
		switch (requestCode) {
			case R.id.requestStoreParse:
				// Both grids start at the same folder, so whichever one the switcher shows
				// displays parentId.
				adapter1 = new StoreFoldersListAdapter(this, parentId);
				gridView1.setAdapter(adapter1);
				gridView1.invalidateViews();
				adapter2 = new StoreFoldersListAdapter(this, parentId);
				gridView2.setAdapter(adapter2);
				gridView2.invalidateViews();
				if (parentId > 0) {
					StoreFolder res = StoreFolder.getFolder(parentId);
					if (res != null) setActionBarTitle(res.name);
				}
				break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A returning child screen slides out to the right.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		super.onActivityResult(requestCode, resultCode, data);

		switch (resultCode) {
			// These results are passed up and this screen closes, so the stack unwinds toward the
			// target screen.
			case R.id.resultGotoMainActivity:
			case R.id.resultStartLearning:
				setResult(resultCode);
				finish();
				break;
			case R.id.resultUpdateRequired:
				setResult(resultCode);

				StoreFoldersListAdapter adapter = getAdapter();
				// A child reported changes, so the checkbox is rebound from the preference.
				if (adapter != null) update(adapter.getParent());
				break;
		}
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		boolean handled = true;

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// A long back press leaves the store and tells the caller to go to the main
				// screen.
				setResult(R.id.resultGotoMainActivity);
				finish();
				break;

			default:
				handled = super.onKeyLongPress(keyCode, event);
				break;
		}

		return handled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.store, menu);

		MenuItem menuItem = menu.findItem(R.id.mStudyPlanMyCourses);
		menuItem.setVisible(true);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
			case R.id.mStoreRefresh:
				StoreService.execute(true);
				break;
			case R.id.mStudyPlanMyCourses:
				// Runtime permissions apply from API 23; older versions open the paid course list
				// directly.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					checkMarshmallowPermissions();
				} else startActivityForResult(CoursePaidListActivity.class, 0);
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}

		return handled;
	}


	/**
	 * Matched in onRequestPermissionsResult to recognise the contacts request.
	 */
	private static final int REQUEST_PERMISSION_MARSHMALLOW = 3;

	private void checkMarshmallowPermissions() {
		// The paid course list opens only when all three contact permissions are granted.
		boolean contactsPermission =
				(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
						&& (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED)
						&& (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED);
		if (contactsPermission) {
			startActivityForResult(CoursePaidListActivity.class, 0);
		} else {
			// The explanation appears only if every permission reports a rationale; otherwise the
			// system request is shown directly.
			if ((ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS))
					&& (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.GET_ACCOUNTS))
					&& (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CONTACTS))) {
				showMessageOKCancel(getString(R.string.permission_contacts_explain),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showPermissionDialog();
							}
						});
			} else {
				showPermissionDialog();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case REQUEST_PERMISSION_MARSHMALLOW: {
				// Only the first result is read, which is GET_ACCOUNTS because of the order in
				// showPermissionDialog.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startActivityForResult(CoursePaidListActivity.class, 0);
				} else {
					Toast.makeText(this, R.string.permission_contacts, Toast.LENGTH_LONG).show();
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * The dialog cannot be cancelled and has only OK, so it closes only through okListener, which
	 * then requests the permissions.
	 */
	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton("OK", okListener)
				.setCancelable(false)
				.create()
				.show();
	}

	private void showPermissionDialog() {
		ActivityCompat.requestPermissions(this,
				new String[]{Manifest.permission.GET_ACCOUNTS,
						Manifest.permission.WRITE_CONTACTS,
						Manifest.permission.READ_CONTACTS},
				REQUEST_PERMISSION_MARSHMALLOW);
	}

	private StoreFoldersListAdapter getAdapter() {
		// Picks the adapter of the grid currently on screen; it is null before the adapters exist.
		return getAdapter(switcher.getCurrentView());
	}

	private StoreFoldersListAdapter getAdapter(View view) {
		// Maps a grid to its adapter by view id; any other view gives null.
		return view.getId() == R.id.gStoreFolders1 ? adapter1 :
				view.getId() == R.id.gStoreFolders2 ? adapter2 : null;
	}

	/**
	 * back selects the left-to-right slide used when returning to a parent. The title falls back
	 * to the store name when setParent returns null, which happens at the root. parentId is stored
	 * so that a recreated screen restores the new folder.
	 */
	private void flip(int parentId, boolean back) {
		View nextView = switcher.getNextView();

		StoreFoldersListAdapter adapter = getAdapter(nextView);
		String name = adapter.setParent(parentId);
		nextView.invalidate();

		switcher.setInAnimation(getAnim(back ? R.anim.slide_in_left : R.anim.slide_in_right));
		switcher.setOutAnimation(getAnim(back ? R.anim.slide_out_right : R.anim.slide_out_left));

		switcher.showNext();

		if (name == null) name = getString(R.string.main_store);
		setActionBarTitle(name);
		this.parentId = parentId;

		update(parentId);

	}

	protected List<StoreFolder> fetchFolders(int id) {
		// -1 stands for all languages when the "show all" preference is set; the trailing 0 goes
		// to getFolders unchanged.
		int lang = MyApp.app().locale();
		if (MyApp.prefs().getBool("storage-all-courses"))
			lang = -1;

		return StoreFolder.getFolders(id, lang, 0);
	}

	/**
	 * A hand-written ListAdapter for one parent folder; it keeps its own observer list, which
	 * setParent notifies.
	 */
	private class StoreFoldersListAdapter implements ListAdapter {
		private int parentId;
		private List<StoreFolder> folders;
		private final ArrayList<DataSetObserver> observer = new ArrayList<>();
		private final LayoutInflater inflater;

		public StoreFoldersListAdapter(Context context, int id) {
			inflater = LayoutInflater.from(context);
			setParent(id);
		}

		public int getParent() {
			return parentId;
		}

		/**
		 * Returns the folder's name for the action bar, or null for the root or an unknown id.
		 */
		public String setParent(int id) {
			parentId = id;
			folders = fetchFolders(id);
			for (DataSetObserver obs : observer) obs.onChanged();

			if (id > 0) {
				StoreFolder res = StoreFolder.getFolder(id);
				if (res != null) return res.name;
			}
			return null;
		}

		@Override
		public int getCount() {
			return folders.size();
		}

		@Override
		public StoreFolder getItem(int position) {
			// An out-of-range position gives null or id 0 instead of throwing.
			return position < folders.size() ? folders.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position < folders.size() ? folders.get(position).id : 0;
		}

		@Override
		public View getView(int pos, View inView, ViewGroup parent) {
			LinearLayout v = (LinearLayout) inView;
			// A recycled row is reused; a new one is inflated only when the grid passes none.
			if (v == null)
				v = (LinearLayout) inflater.inflate(R.layout.store_folders_item, parent, false);

			StoreFolder f = folders.get(pos);
			// Always false, so every icon stays fully opaque and every row stays enabled.
			final boolean disable = false;
			TextView tv = v.findViewById(R.id.tStoreItemTitle);
			tv.setText(f.name);

			ImageView iv = v.findViewById(R.id.iStoreItemIcon);
			iv.setAlpha(disable ? 80 : 255);
			// The cache key follows the folder id, for example "folder-12" for folder 12.
			iconCache.load(f.iconUrl, String.format("folder-%d", f.id), iv);

			// The click goes to the activity's onClick, which reads the id tag set below.
			v.setOnClickListener(StoreFoldersActivity.this);
			setEnabledGroup(v, !disable);
			v.setTag(R.id.tagId, f.id);

			return v;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean hasStableIds() {
			// Item ids are folder ids, which getItemId returns.
			return true;
		}

		@Override
		public boolean isEmpty() {
			return getCount() == 0;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver obs) {
			observer.add(obs);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver obs) {
			observer.remove(obs);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}
	}
}
