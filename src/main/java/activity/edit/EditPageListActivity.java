package activity.edit;

import activity.helpers.UIHelper;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import data.MyApp;
import data.Txt;
import data.course.items.ItemBody;

import pl.elnefen.R;

/**
 * The page list of an editable course (GUID): hosts EditPageListFragment, adds a page of the type
 * picked in EditSelectPageTypeFragment and opens pages in EditPageActivity.
 */
public class EditPageListActivity extends UIHelper implements EditPageListFragment.OnCourseDetailsListener,
		EditSelectPageTypeFragment.SelectItemTypeDialogListener {
	static final int REQUEST_EDIT = 1;
	public String SearchString; // null when not searching
	String guid;
	int tempParent; // the chapter the list shows

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_page_list);
		guid = getIntent().getStringExtra(EditPageListFragment.EXTRA_GUID);
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(R.id.eoc_frag_list,
					EditPageListFragment.newInstance(guid), EditPageListFragment.TAG).commit();
	}

	EditPageListFragment list() {
		return (EditPageListFragment) getSupportFragmentManager().findFragmentByTag(EditPageListFragment.TAG);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.mEditPageListAdd:
			new EditSelectPageTypeFragment().show(getSupportFragmentManager(), "TYPE_TAG");
			return true;
		case R.id.mEditPageListGoto:
			Txt.RequestInteger(this, R.string.course_toc_goto_page, 0, new Txt.OnRequestResult() {
				@Override
				public void onRequestResult(int resultInt, String resultString) {
					if (MyApp.courses().get(guid).getMemoItem(resultInt) != null)
						onCourseDetailsSelected(resultInt);
				}
			});
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		list().goParent(); // up one chapter; closes at the top
	}

	/** The editor hands back the chapter of the page it ended on; the list goes there. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK && data.hasExtra(EditPageActivity.EXTRA_PARENT)) {
			int parent = data.getIntExtra(EditPageActivity.EXTRA_PARENT, 0);
			if (parent != tempParent)
				list().flip(parent, false);
		}
	}

	private Intent editIntent(int pageNum) {
		Intent intent = new Intent(this, EditPageActivity.class);
		intent.putExtra(EditPageActivity.EXTRA_GUID, guid);
		intent.putExtra(EditPageActivity.EXTRA_PARENT, tempParent);
		intent.putExtra(EditPageActivity.EXTRA_PAGENUM, pageNum);
		intent.putExtra(EditPageActivity.EXTRA_SEARCH_STRING, SearchString);
		return intent;
	}

	/** A new page goes after the last one the list shows (PAGENUM 0 makes the editor create it). */
	@Override
	public void selectItemTypeOnClick(int itemType) {
		Intent intent = editIntent(0);
		intent.putExtra(EditPageActivity.EXTRA_ID, itemType);
		ListView lv = (ListView) list().switcher.getCurrentView();
		int n = lv.getCount();
		intent.putExtra(EditPageActivity.EXTRA_PAGEPREV, n > 0 ? (int) lv.getAdapter().getItemId(n - 1) : 0);
		startActivityForResult(intent, REQUEST_EDIT);
	}

	@Override
	public void onCourseDetailsSelected(int pageNum) {
		Intent intent = editIntent(pageNum);
		int cid = MyApp.courses().get(guid).id();
		ItemBody ib = new ItemBody(cid);
		ib.load(cid, pageNum);
		intent.putExtra(EditPageActivity.EXTRA_ID, ItemBody.checkKind(ib));
		startActivityForResult(intent, REQUEST_EDIT);
	}

	@Override
	public void setSearchString(String searchString) {
		SearchString = searchString.length() > 0 ? searchString : null;
	}

	@Override
	public boolean onCourseDetailsLongPressed(int pageNum) {
		return false;
	}

	@Override
	public void onSetTempParent(int p) {
		tempParent = p;
	}

	// The two-pane layout's pager and highlight; this one has neither.
	@Override
	public void setCoverViewpager(boolean cover) {
	}

	@Override
	public void setChangeItemHighlightDisabled() {
	}
}
