/*
 * Shows a course's table of contents one level at a time. Two list views inside a ViewSwitcher
 * each have a cursor-backed adapter listing the child pages of one parent. Moving into a chapter,
 * or back up, refills the hidden list and flips to it with a slide. The starting level is the
 * parent of the PAGE_NUM page, or the level saved across recreation, and the breadcrumb text
 * follows it. A long press opens an action mode on one row, whose commands return that page as the
 * activity result or reset or dismiss its status and requery the list.
 */
package activity.learn;

import activity.helpers.UIHelper;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import data.MyApp;
import data.Txt;
import data.course.items.ItemType;

import java.util.ArrayList;

import learn.course.MemoCourse;
import learn.items.ItemStatus;
import learn.items.MemoItem;

import pl.elnefen.R;

public class TableOfContentsActivity extends UIHelper implements AdapterView.OnItemClickListener, View.OnClickListener,
		AdapterView.OnItemLongClickListener, ActionMode.Callback
		
{
	
	// *****************************************************************************
	// ************************************************************* members ****
	
	private MemoCourse		mc;
	/**
	 * Non-null only while the row action mode is open; its tag holds the highlighted row view.
	 */
	private ActionMode	actionMode;
	private TocListAdapter	adapter1;
	private TocListAdapter	adapter2;
	/**
	 * Page whose children are listed. It is restored from the saved state, and while it is 0
	 * onCreate derives it from the current page's parent.
	 */
	private int				parentId	= 0;
	/**
	 * The caller's current page: its row is drawn larger, and it is the default for the goto
	 * dialog and the show-current command.
	 */
	private int				pageNum;
	/**
	 * Set on long press and refreshed by selectActionModeItem, so the action-mode commands act on
	 * the highlighted row's page without reading the row view.
	 */
	private int				selectedNum;	// the selected row's page
	private ViewSwitcher	switcher;
	private String			guid;
	
	
	// *****************************************************************************
	// ************************************************************** events ****
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_toc);
		
		LinearLayout ll = (LinearLayout) findViewById(R.id.MainLayout);
		// Dithering the background drawable reduces colour banding.
		ll.getBackground().setDither(true);
		
		try
		{
			// restore last parentId, if any
			if (savedInstanceState != null)
				parentId = savedInstanceState.getInt("PARENT_ID");
			
			// get parameters from intent
			Intent intent = getIntent();
			guid = intent.getStringExtra("GUID");
			pageNum = intent.getIntExtra("PAGE_NUM", 0);
			
			// check course
			mc = MyApp.courses().get(guid);
			// An unknown GUID, or a page not in the course, closes the activity through the catch
			// below.
			if (mc == null)
				throw new IllegalStateException();
			
			// initialize menubar
			setActionBarTitle(mc.iconPath(), mc.title());
			setActionBarHomeAsUp();
			
			// check if there is a valid current memo item  
			MemoItem mi = mc.getMemoItem(pageNum);
			if (mi == null)
				throw new IllegalStateException();
			
			// set parent id
			if (parentId == 0)
				parentId = mi.parentNum();
			
			switcher = (ViewSwitcher) findViewById(R.id.vsCourseTocSwitcher);
			
			// attach listener and adapter to first view
			ListView lv1 = (ListView) findViewById(R.id.lvCourseTocList1);
			lv1.setOnItemClickListener(this);
			lv1.setOnItemLongClickListener(this);
			// Both adapters start on the same parent. flip later repoints only the hidden one, so
			// the two lists alternate between the shown level and the next.
			adapter1 = new TocListAdapter(this, mc, parentId);
			lv1.setAdapter(adapter1);
			
			// attach listener and adapter to second view
			ListView lv2 = (ListView) findViewById(R.id.lvCourseTocList2);
			lv2.setOnItemClickListener(this);
			lv2.setOnItemLongClickListener(this);
			adapter2 = new TocListAdapter(this, mc, parentId);
			lv2.setAdapter(adapter2);
			
			// fill breadcrumb text and attach listener to it
			setText(R.id.tCourseTocBreadCrumbs, mc.getBreadCrumbs(parentId, !isLandscape()));
			// Tapping the breadcrumb climbs one level, handled in onClick.
			setOnClick(R.id.tCourseTocBreadCrumbs, this);
		}
        catch (IllegalStateException e)
        {
			// Unknown course or page closes the activity without logging.
			finish();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// Each adapter owns its cursor and closes it here. The null checks cover an onCreate that
		// ended before the adapters were made.
		if (adapter1 != null)
			adapter1.close();
		if (adapter2 != null)
			adapter2.close();
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// preserve current parent index
        outState.putInt("PARENT_ID", parentId);
        super.onSaveInstanceState(outState);
	}

 	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// While the action mode is open, a tap moves the highlight to the tapped row instead of
		// navigating, and the mode's commands then act on that row's page.
		if (actionMode != null)
		{
			// if action-mode is active, do modal selection
			unselectActionModeItem((View) actionMode.getTag());
			selectActionModeItem(view);
		}
		else
		{
			// no active action-mode
			// if item has children, flip
			int num = (Integer) view.getTag(R.id.tagPageNum);
			if ((Boolean) view.getTag(R.id.tagHasChildren) == true)
			{
				flip(num, false);
			}
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		boolean rc = false;
		
		if (actionMode == null)
		{
			// no active action-mode - start action-mode (= context-menu)
			selectedNum = (Integer) view.getTag(R.id.tagPageNum);
			// startSupportActionMode calls onCreateActionMode, which reads selectedNum to build
			// the menu, so selectedNum is set before this call.
			actionMode = startSupportActionMode(this);
			selectActionModeItem(view);
			rc = true;
		}
		
		// True only when a new mode was started, which consumes the long press.
		return rc;
	}
	
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.tCourseTocBreadCrumbs)
		{
			// The breadcrumb climbs from the visible list's parent to that page's own parent and
			// slides back. At the top level, parent 0, it does nothing.
			int num = getAdapter().getParent();
			if (num > 0)
			{
				MemoItem mi = mc.getMemoItem(num);
				if (mi != null)
					flip(mi.parentNum(), true);		
			}
		}
	}
	
	@Override
	public void onBackPressed()
	{
		int num = getAdapter().getParent();
		// Below the top level, back climbs one level through the breadcrumb handler; at the top it
		// falls to the default back behaviour.
		if (num > 0)
		{
			View v = findViewById(R.id.tCourseTocBreadCrumbs);
			onClick(v);
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	
	// *****************************************************************************
	// ********************************************************** menu events ****
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.course_toc_options, menu);

		for (int i = 0; i < menu.size(); i++) {
            // mutate gives each icon its own state, so tinting it black leaves the drawable shared
            // with other users of that resource untouched.
            menu.getItem(i).getIcon().mutate();
            menu.getItem(i).getIcon().setColorFilter(ContextCompat.getColor(this, android.R.color.black), PorterDuff.Mode.SRC_IN );
        }

		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean rc = true;
		
		switch (item.getItemId())
		{
		// Action Bar menu item: select page number
		case R.id.mCourseTocGoto:
			// The entered number is returned as the result code, the same channel the Show command
			// uses for a page number.
			Txt.RequestInteger(this, R.string.course_toc_goto_page, pageNum, new Txt.OnRequestResult()
			{
				@Override
				public void onRequestResult(int resultInt, String resultString)
				{
					setResult(resultInt);
					finish();
				}
			});
			break;
			
			// Action Bar menu item: show current
		case R.id.mCourseShowCurrent:
			MemoItem mi = mc.getMemoItem(pageNum);
			int num = getAdapter().getParent();
			// Flips only when the current page's level is not already shown. The slide always runs
			// forward, even when that level is higher up.
			if (num != mi.parentNum())
			{
				// flip view to parent's child list
				flip(mi.parentNum(), false);
			}
			break;

		// home button
		case android.R.id.home:
			// close current activity
			finish();
			break;

		default:
			// unknown item
			rc = super.onOptionsItemSelected(item);
			break;
		}
		
		// return
		return rc;
	}

	
	// *****************************************************************************
	// *************************************************************** helpers ****
	
	private TocListAdapter getAdapter()
	{
		// The switcher's visible child decides which adapter is current; the other adapter backs
		// the hidden list.
		return getAdapter(switcher.getCurrentView());
	}
	
	
	private TocListAdapter getAdapter(View v)
	{
		// Null for any view that is neither list.
		return v.getId() == R.id.lvCourseTocList1 ? adapter1 : v.getId() == R.id.lvCourseTocList2 ? adapter2 : null;
	}
	
	
	private void flip(int parentId, boolean back)
	{
		// update parent in next view
		View nextView = switcher.getNextView();
		// The hidden list is requeried before showNext, so it already holds the new rows when it
		// slides in.
		TocListAdapter adapter = getAdapter(nextView);
		adapter.setParent(parentId);
		nextView.invalidate();
		
		// flip and animate
		switcher.setInAnimation(getAnim(back ? R.anim.slide_in_left : R.anim.slide_in_right));
		switcher.setOutAnimation(getAnim(back ? R.anim.slide_out_right : R.anim.slide_out_left));
		switcher.showNext();
		
		// store new parent id and path
		this.parentId = parentId;
		setText(R.id.tCourseTocBreadCrumbs, mc.getBreadCrumbs(parentId, !isLandscape()));
	}
	
	
	// *****************************************************************************
	// ********************************************************* custom adapter ****
	
	private class TocListAdapter implements ListAdapter
	{
		/**
		 * Lists the rows of one parent from a cursor. The ListView registers observers, and
		 * setParent notifies them whenever the cursor is replaced.
		 */
		private final MemoCourse				mc;
		private Cursor							cursor;
		private final Context						ctx;
		private final LayoutInflater				inflater;
		private final int						resId;
		private int								parentId;
		/**
		 * Observers registered by the bound list view; each one gets onChanged when setParent
		 * swaps the cursor.
		 */
		private final ArrayList<DataSetObserver>	observer = new ArrayList<DataSetObserver>();
		
		
		public TocListAdapter(Context context, MemoCourse memoCourse, int parentNum)
		{
			ctx			= context;
			mc			= memoCourse;
			inflater	= LayoutInflater.from(context);
			resId		= R.layout.course_toc_item;
			
			// fill adapter with initial parent
			setParent(parentNum);
		}
		
		// get current parent id
		public int getParent()
		{
			return parentId;
		}
		
		// set a different parent
		public void setParent(int num)
		{
			// Replacing the cursor and notifying the observers makes the bound list redraw with
			// the new parent's children. flip and notifyDataHasChanged both come through here.
			parentId = num;
			
			// close existing cursor
			if (cursor != null)
				close();
			
			// create a new cursor
			cursor = mc.queryForTableOfContent(num);
			
			// notify all observers that the cursor has changed
			for (DataSetObserver obs : observer)
				obs.onChanged();
		}
		
		public void close()
		{
			// Releases the cursor; getCount then reports 0 until setParent queries again.
			cursor.close();
			cursor = null;
		}
		
		@Override
		public int getCount()
		{
			return cursor != null ? cursor.getCount() : 0;
		}
		
		@Override
		public Object getItem(int position)
		{
			// move cursor to requested record position
			cursor.moveToPosition(position);
			// Only positions the cursor. getView relies on this side effect and then reads the
			// columns directly.
			return null;
		}
		
		@Override
		public long getItemId(int position)
		{
			// move cursor to requested record position
			cursor.moveToPosition(position);
			// Column 0 holds the page number, which serves as the row id.
			return cursor.getInt(0);
		}
		
		@Override
		public int getItemViewType(int position)
		{
			return resId;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LinearLayout v = (LinearLayout) convertView;
			if (v == null)
				v = (LinearLayout) inflater.inflate(resId, parent, false);
			
			// move to position
			getItem(position);
			
			// get parent relation
			boolean hasChildren = cursor.getInt(6) > 0;
			
			// get icon
			ItemStatus status = ItemStatus.fromInt(cursor.getInt(3));
			ItemType   type   = ItemType.fromInt(cursor.getInt(1));

			Resources  res    = ctx.getResources();
			// Columns 1 and 3 hold the item type and status codes, and a value above 0 in column 2
			// selects the off variant of the icon.
			Drawable   icon   = res.getDrawable(getIconResource(type, status, cursor.getInt(2) > 0, hasChildren));
			
			// get description text
			TextView tv = (TextView) v.findViewById(R.id.tActionBarTitle);

			// draw item icon and text
			tv.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
			tv.setText(cursor.getString(4));
			
			// set text size
			if (pageNum == cursor.getInt(0))
				tv.setTextSize(24f);
			else
				tv.setTextSize(18f);
			
			// set text color for item status
			int color = ItemStatus.getColorResId(status);
			tv.setTextColor(res.getColor(color));
			
			// display page number in debug mode
			TextView tv1 = (TextView) v.findViewById(R.id.tCourseTocPageNum);
			// In debug mode the label shows the page number, for example #12. Otherwise it is set
			// empty, which also clears text left in a recycled row.
			String val = MyApp.prefs().getBool("debug-mode") ? String.format("#%d", cursor.getInt(0)) : "";
			tv1.setText(val);
			
			// display chevron in case of an existing child
			ImageView iv = (ImageView) v.findViewById(R.id.iCourseTocChapter);
			// Set both ways so that a recycled row does not keep a chevron from an earlier
			// binding.
			iv.setVisibility(hasChildren ? View.VISIBLE : View.GONE);
			
			// set tag
			v.setTag(R.id.tagPageNum, cursor.getInt(0));
			v.setTag(R.id.tagHasChildren, hasChildren);
			
			// finished!
			return v;
		}
		
		@Override
		public int getViewTypeCount()
		{
			return 1;
		}
		
		@Override
		public boolean hasStableIds()
		{
			return true;
		}
		
		@Override
		public boolean isEmpty()
		{
			return getCount() == 0;
		}
		
		@Override
		public void registerDataSetObserver(DataSetObserver obs)
		{
			observer.add(obs);
		}
		
		@Override
		public void unregisterDataSetObserver(DataSetObserver obs)
		{
			observer.remove(obs);
		}
		
		@Override
		public boolean areAllItemsEnabled()
		{
			return true;
		}
		
		@Override
		public boolean isEnabled(int position)
		{
			return true;
		}
		
		private int getIconResource(ItemType type, ItemStatus status, boolean disabled, boolean chapter)
		{
			int rc;
			
			// Presentations and exam presentations use a chapter icon when the row has children;
			// the other types ignore that flag. Any type not listed falls to the default pair.
			switch (type) {
			case EXERCISE_ONCE:
				rc = disabled ? R.drawable.item_exonce_off : R.drawable.item_exonce;
				break;
			case EXAM_TEST:
				rc = disabled ? R.drawable.item_examtest_off : R.drawable.item_examtest;
				break;
			case EXAM_GROUP:
			case EXAM_DEFINITION:
				rc = disabled ? R.drawable.item_exam_off : R.drawable.item_exam;
				break;
				
			case EXAM_PRESENTATION:
				if (disabled) {
					rc = chapter ? R.drawable.item_examchap_off : R.drawable.item_exampres_off;
				}
				else {
					rc = chapter ? R.drawable.item_examchap : R.drawable.item_exampres;
				}
				break;
				
			case PRESENTATION:
				if (disabled) {
					rc = chapter ? R.drawable.item_chapter_off : R.drawable.item_pres_off;
				}
				else {
					rc = chapter ? R.drawable.item_chapter : R.drawable.item_pres;
				}
				break;
				
			default:
				rc = disabled ? R.drawable.item_exrep_off : R.drawable.item_exrep;
				break;
			}
			
			return rc;
		}
		
		public void notifyDataHasChanged()
		{
			// Requerying the same parent refreshes the rows after a status change.
			setParent(getParent());
		}
		
	}
		
	
	// *****************************************************************************
	// **************************************************************** events ****
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu)
	{
		// selectedNum was set by onItemLongClick before this callback.
		MemoItem mi = mc.getMemoItem(selectedNum);
		// For a missing or disabled page the mode opens without menu items.
		if (mi == null || mi.disabled())
			return true;
		
		getMenuInflater().inflate(R.menu.course_toc_context, menu);
		
		// disable the [Dismiss] item on items that have already been dismissed
		boolean onList = mi != null && ((mi.status() == ItemStatus.DISMISSED));
		// Dismiss is greyed out for a page that is already dismissed, while Forget stays
		// available.
		MenuItem m = menu.findItem(R.id.mCourseTocDismiss);
		m.setEnabled(!onList);
		
		return true;
	}
	
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu)
	{
		// False leaves the menu built in onCreateActionMode unchanged.
		return false;
	}
	
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item)
	{
		boolean rc = false;
		
		// The selected row is stored as the action mode tag, and its page as selectedNum, by
		// selectActionModeItem; a scroll may since have reused the row's view for another page.
		View v = (View) actionMode.getTag();
		if (v != null)
		{
			Integer num = selectedNum;
			if (num != null)
			{
				// get page number of selected item
				int pageNum = num.intValue();
				
				// determine selected menu item
				switch (item.getItemId())
				{
				case R.id.mCourseTocShow:
					// return page number of this tag to calling activity
					setResult(pageNum);
					finish();
					rc = true;
					break;
					
				case R.id.mCourseTocEdit:
					// Edit, Info and Note only close the mode.
					rc = true;
					mode.finish();
					break;
					
				case R.id.mCourseTocInfo:
					rc = true;
					mode.finish();
					break;
					
				case R.id.mCourseTocNote:
					rc = true;
					mode.finish();
					break;
					
				// Forget resets the page to untouched and Dismiss marks it dismissed. Both save
				// the page and requery the visible list, so the row's colour updates.
				case R.id.mCourseTocForget:
					MemoItem mi = mc.getMemoItem(pageNum);
					mi.status(ItemStatus.UNTOUCHED);
					mi.save();
					getAdapter().notifyDataHasChanged();
					rc = true;
					mode.finish();
					break;
					
				case R.id.mCourseTocDismiss:
					mi = mc.getMemoItem(pageNum);
					mi.status(ItemStatus.DISMISSED);
					mi.save();
					getAdapter().notifyDataHasChanged();
					rc = true;
					mode.finish();
					break;
					
				default:
					break;
				}
			}
		}
		
		return rc;
	}
	
	@Override
	public void onDestroyActionMode(ActionMode mode)
	{
		// Clears the highlight and the field so that the next long press can start a new mode.
		unselectActionModeItem((View) actionMode.getTag());
		actionMode = null;
	}
	
	
	// *****************************************************************************
	// ****************************************************************** helper ****
	
	private void selectActionModeItem(View view)
	{
		// Highlights the row, records its page in selectedNum, and titles the mode "#page: title",
		// for example #12 followed by the row text. The row view is kept as the mode tag.
		view.setBackgroundResource(R.drawable.button_next_selected);
		Integer pageNum = (Integer) view.getTag(R.id.tagPageNum);
		TextView tv = (TextView) view.findViewById(R.id.tActionBarTitle);
		String name = tv.getText().toString();
		if (pageNum != null)
		{
			selectedNum = pageNum;
			name = String.format("#%d: %s", pageNum, name);
		}
		actionMode.setTitle(name);
		actionMode.setTag(view);
	}
	
	private void unselectActionModeItem(View view)
	{
		if (view != null)
		{
			// Restores the normal row background; clearing the tag leaves onActionItemClicked with
			// no row to act on.
			view.setBackgroundResource(R.drawable.button_next);
			actionMode.setTag(null);
		}
	}
	
}
