package activity.edit;

import activity.helpers.UIHelper;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import data.MyApp;
import data.Txt;
import data.course.items.ItemBody;
import data.course.items.ItemType;

import pl.elnefen.R;

/**
 * The page list of an editable course (GUID): hosts EditPageListFragment, adds a page of the type
 * picked in EditSelectPageTypeFragment and opens pages in EditPageActivity. A long press on a page
 * deletes, cuts or copies it, and pastes the page held after it (or into it, an empty chapter).
 */
public class EditPageListActivity extends UIHelper implements EditPageListFragment.OnCourseDetailsListener,
		EditSelectPageTypeFragment.SelectItemTypeDialogListener, ActionMode.Callback {
	static final int REQUEST_EDIT = 1;
	public String SearchString; // null when not searching
	String guid;
	int tempParent; // the chapter the list shows
	int pressed; // the long-pressed page
	int held; // the page cut or copied, 0 for none
	boolean cut; // held moves on paste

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

	/** The row is taken: highlighted, with the action mode's menu for its page (a mode started before ends). */
	@Override
	public boolean onCourseDetailsLongPressed(int pageNum) {
		pressed = pageNum;
		list().mMode = startSupportActionMode(this);
		select(pageNum);
		return true;
	}

	@Override
	public void onSetTempParent(int p) {
		tempParent = p;
		if (list().mMode != null)
			list().mMode.finish(); // its row leaves the screen
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		getMenuInflater().inflate(R.menu.edit_page_list_context, menu);
		return true;
	}

	/** Paste is offered on another page while the held one exists, and not inside a chapter being moved. */
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		int cid = MyApp.courses().get(guid).id();
		menu.findItem(R.id.mEditPageListPaste).setVisible(held > 0 && held != pressed && new ItemBody(cid).load(cid, held)
				&& !(cut && ItemBody.getChildren(cid, held).contains(pressed)));
		return true;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		final int pageNum = pressed;
		int cid = MyApp.courses().get(guid).id();
		switch (item.getItemId()) {
		case R.id.mEditPageListDelete:
			Txt.MessageRequest_OK(this, R.string.edit_request_delete, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					list().delete(pageNum);
					list().update();
					select(0); // the list shown, search results too
				}
			});
			break;
		case R.id.mEditPageListCut:
		case R.id.mEditPageListCopy:
			held = pageNum;
			cut = item.getItemId() == R.id.mEditPageListCut;
			list().adapter1.disableButtonChapter(cut ? held : null); // a cut chapter stays closed until pasted
			break;
		case R.id.mEditPageListPaste:
			ItemBody ib = new ItemBody(cid); // into an empty chapter, else after the page
			ib.load(cid, pageNum);
			boolean chapterIsEmpty = ib.type == ItemType.PRESENTATION && ItemBody.getChildren(cid, pageNum).isEmpty();
			if (cut) {
				ItemBody.cut_paste(cid, held, pageNum, chapterIsEmpty);
				held = 0;
				list().adapter1.disableButtonChapter(null);
			} else
				ItemBody.copy_paste(cid, held, pageNum, chapterIsEmpty);
			MyApp.courses().get(guid).countPages(true);
			list().update();
			break;
		default:
			return false;
		}
		mode.finish();
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		list().mMode = null;
		select(0);
	}

	/** Queries the list shown anew, highlighting the page's row (0: none). */
	private void select(int pageNum) {
		EditPageListFragment.TocListAdapter a = (EditPageListFragment.TocListAdapter) ((ListView) list().switcher
				.getCurrentView()).getAdapter();
		a.setSelectedPos(null);
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItemId(i) == pageNum)
				a.setSelectedPos(i);
		a.notifyDataHasChanged();
	}

	// The two-pane layout's pager and highlight; this one has neither.
	@Override
	public void setCoverViewpager(boolean cover) {
	}

	@Override
	public void setChangeItemHighlightDisabled() {
	}
}
