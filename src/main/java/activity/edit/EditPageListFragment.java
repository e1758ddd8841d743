/*
 * Lets the user browse a course's pages for editing, drilling into chapters and searching by text.
 * Two ListViews sit in a ViewSwitcher, so entering or leaving a chapter loads the hidden list with
 * the new parent's pages and slides it in while the shown one slides out. Each list is backed by
 * an inner adapter that holds a cursor from the course's filter query; a search adapter replaces
 * the current list's adapter while search text is non-empty. Clicks, long presses, parent changes
 * and viewpager covering are passed to the host activity through OnCourseDetailsListener. On
 * two-pane layouts the fragment also clicks a row itself so the detail pane always shows a page.
 */
package activity.edit;

import activity.helpers.ShFragmentHelper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import data.MyApp;
import data.course.items.ItemBody;
import data.course.items.ItemType;

import java.util.ArrayList;
import java.util.LinkedList;

import learn.course.MemoCourse;
import learn.items.ItemStatus;
import learn.items.MemoItem;

import pl.elnefen.R;

public class EditPageListFragment extends ShFragmentHelper implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener  {
	public final static String EXTRA_GUID = "GUID"; // actually allows accessing course with a specific GUID
	public final static String TAG = "CourseDetailsFragment";
	/**
	 * Set by checkIfTablet from the container's id; it decides instance retention, whether the
	 * search menu exists, and whether rows are clicked automatically.
	 */
	private boolean tablet; // false if device has smaller resolution (eg. smartphone) - so create different behavior (why single-pane layout occurs)
	/**
	 * Cleared when a row is clicked or an opened chapter has rows, and set when a chapter opened
	 * on a tablet turns out to have no rows.
	 */
	public  boolean isEmpty = true;
	/**
	 * Chapter shown by the last flip; search() passes it when building the search adapter.
	 */
	int parentId;
	public ViewSwitcher switcher;
	public TextView tv1;
	/**
	 * adapter1 backs lv1 and adapter2 backs lv2, while adapterSearch temporarily replaces
	 * whichever list is shown; each owns an open cursor that onDestroy closes.
	 */
	public TocListAdapter adapter1, adapter2, adapterSearch;
	MemoCourse mc;
	String guid;
	/**
	 * Set on every row click; the breadcrumb handler reselects the chapter's row on tablets only
	 * while this is true.
	 */
	public boolean backward = true;
	EditText search;
 	ImageButton searchClearBtn;
	OnCourseDetailsListener mCallback;
	Integer currPosition;
	/**
	 * Last chapter opened through a chapter button, used as the start parent when the views are
	 * rebuilt; it survives on phones because the instance is retained there.
	 */
	int _parent;
	ActionMode mMode;

	ListView lv1,lv2;

	/**
	 * Both fields are shared by every adapter: a chapter button ignores clicks while isDisabled is
	 * true or its tag equals chapterTagToDisable.
	 */
	private Integer chapterTagToDisable = null;
	private boolean isDisabled = false;


	@Override
	public void onDestroy() {
		// Each adapter holds a live cursor, so all three are closed before the fragment goes away.
		if (adapter1 != null) adapter1.close();
		if (adapter2 != null) adapter2.close();
		if (adapterSearch != null) adapterSearch.close();
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-runs every adapter's query so pages edited elsewhere show up on return.
		update();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.edit_toc, container, false);	
	}
	
	public static EditPageListFragment newInstance(String guid) {
		EditPageListFragment f = new EditPageListFragment();
		// Supply course guid as an argument.
	    Bundle args = new Bundle();
	    // onActivityCreated reads this argument unconditionally, so the fragment must be built
	    // through this factory.
	    args.putString(EXTRA_GUID, guid);
	    f.setArguments(args);
	    return f;
	}
	
	public interface OnCourseDetailsListener {
		public void setSearchString(String searchString);
		public void onCourseDetailsSelected(int pageNum);
		public boolean onCourseDetailsLongPressed(int pageNum);
		public void onSetTempParent(int p);
		public void setCoverViewpager(boolean cover);
		public void setChangeItemHighlightDisabled();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement the interface; a failed cast is rethrown with a message
			// naming the activity.
			mCallback = (OnCourseDetailsListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()+" must implement OnCourseDetailsListener");
		}
	}


	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run after the view exists, because it reads the id of the view's parent container.
		checkIfTablet();
		setHasOptionsMenu(true);
		if(!tablet)
		setRetainInstance(true);
		guid = getArguments().getString(EXTRA_GUID); // mandatory

		mc = MyApp.courses().get(guid);
		// With no pages, the lists start at the root instead of a remembered chapter.
		if(mc.countPages()==0)
			_parent=0; // reset
		setActionBarTitle(mc.title());
		setActionBarSubtitle(R.string.edit_pages, mc.countPages());

		lv1 = (ListView)getView().findViewById(R.id.elvCourseTocList1);
		lv1.setOnItemClickListener(this);
		lv1.setOnItemLongClickListener(this);
		// A retained instance still holds the previous adapter, whose cursor is closed before it
		// is replaced.
		if (adapter1 != null) adapter1.close();
		adapter1 = new TocListAdapter(getActivity(), mc, _parent);
		lv1.setAdapter(adapter1);
		registerForContextMenu(lv1);


		lv2 = (ListView)getView().findViewById(R.id.elvCourseTocList2);
		lv2.setOnItemClickListener(this);
		lv2.setOnItemLongClickListener(this);
		if (adapter2 != null) adapter2.close();
		adapter2 = new TocListAdapter(getActivity(), mc, _parent);
		lv2.setAdapter(adapter2);
		registerForContextMenu(lv2);

		switcher = (ViewSwitcher)getView().findViewById(R.id.evsCourseTocSwitcher);
		
		tv1 = (TextView)getView().findViewById(R.id.etCourseTocBreadCrumbs);
		tv1.setText(mc.getBreadCrumbs(_parent, false));
		
		// Tapping the breadcrumbs goes up one level: the parent of the current list's chapter is
		// flipped in with the back animation, and on tablets the chapter's own row is clicked
		// again. Its row position comes from the activity's searchList when one exists, otherwise
		// from ItemBody.getPositionInChapter; a negative position skips the click.
		tv1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int num = getAdapter().getParent();

				// At the root the parent is 0, so there is nothing to go up to.
				if (num > 0) {
					MemoItem mi = mc.getMemoItem(num);
					if (mi==null)
						return;
					flip(mi.parentNum(), true);

					//get item position from chapter
					int pos;
					if (tablet) {
						EditPageTabletActivity tempActiv =((EditPageTabletActivity)getActivity());
						if(tempActiv.searchList==null) {
							pos = ItemBody.getPositionInChapter(mc.id(), mi.pageNum(), mi.parentNum());
						}
						else{
							pos = tempActiv.searchList.lastIndexOf(mi.pageNum());
						}
					}else {
						pos= ItemBody.getPositionInChapter(mc.id(),mi.pageNum(),mi.parentNum());
					}

					ListView tempLv = (ListView)switcher.getCurrentView();
					mCallback.setCoverViewpager(false);
					if(tablet ) {
						if (backward && pos >= 0)
							tempLv.performItemClick(tempLv.getAdapter().getView(pos, null, null), pos, pos);
					}


				}
			}
		});


		// On tablets the first row is selected so the detail pane has content; an empty course
		// covers the viewpager instead.
		if(tablet) {
			if (lv1.getCount() > 0) {
				lv1.performItemClick(lv1.getAdapter().getView(0, null, null),0, 0);
			}else {
				mCallback.setCoverViewpager(true);

			}
		}
	}

	public void update() {
		// Before onActivityCreated has loaded the course this does nothing. Re-setting each
		// adapter's own parent re-queries its cursor and notifies its ListView.
		if (mc != null) {
			mc = MyApp.courses().get(guid);
			adapter1.setParent(adapter1.getParent()); // update
			adapter2.setParent(adapter2.getParent()); // update
			setActionBarSubtitle(R.string.edit_pages, mc.countPages());
		}
	}	
	
	private TocListAdapter getAdapter() {
		return getAdapter(switcher.getCurrentView());
	}
	
	private TocListAdapter getAdapter(View v) {
		// Returns null for any view that is neither list.
		return v.getId() == R.id.elvCourseTocList1 ?
				adapter1 : (v.getId() == R.id.elvCourseTocList2 ? adapter2 : null);
	}
	
	/**
	 * Refreshes the shown list first, then points the hidden list's adapter at the new parent and
	 * shows it. Because the switcher holds exactly two children, showNext always alternates
	 * between lv1 and lv2. back selects slide-in-left/slide-out-right; forward uses the mirror
	 * pair.
	 */
	public void flip(int parentId, boolean back) {

		if(!tablet)
			search.setText("");//it should be empty after back

		this.parentId=parentId;

		if (switcher.getCurrentView().getId()==R.id.elvCourseTocList1) {
			ListView lv = (ListView)getView().findViewById(R.id.elvCourseTocList1);
			adapter1.notifyDataHasChanged();
			// Setting the adapter again makes the list rebuild from the refreshed cursor.
			lv.setAdapter(adapter1);
		}

		if (switcher.getCurrentView().getId()==R.id.elvCourseTocList2) {
			ListView lv = (ListView)getView().findViewById(R.id.elvCourseTocList2);
			adapter2.notifyDataHasChanged();
			lv.setAdapter(adapter2); 
		}

		View nextView = switcher.getNextView();
		TocListAdapter adapter = getAdapter(nextView);
		adapter.setParent(parentId);
		nextView.invalidate();
		// The activity is told about the new parent before the animation starts.
		mCallback.onSetTempParent(parentId);

		switcher.setInAnimation(getAnim(back ? R.anim.slide_in_left : R.anim.slide_in_right));
		switcher.setOutAnimation(getAnim(back ? R.anim.slide_out_right : R.anim.slide_out_left));
		switcher.showNext();
		
		tv1.setText(mc.getBreadCrumbs(parentId, false));
	}


	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


		backward=true;
		if (tablet) {
			currPosition = position;
		}
		isEmpty=false;//user manually select item

		// The page number comes from the tag that getView stores on each row.
		mCallback.onCourseDetailsSelected((Integer) view.getTag(R.id.tagPageNum));
		mCallback.setChangeItemHighlightDisabled();

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The activity's return value decides whether the long press is consumed.
		return mCallback.onCourseDetailsLongPressed((Integer)view.getTag(R.id.tagPageNum));
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		if (!tablet) {
			// The search field exists only in single-pane mode; on tablets the search box is never
			// created.
			inflater.inflate(R.menu.edit_page_list_options, menu);
			LinearLayout lltemp = (LinearLayout)menu.findItem(R.id.mEditPageListSearch).getActionView();

			search = (EditText) lltemp.findViewById(R.id.eice_search);
			search.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) {

				}


				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence cs, int arg1, int arg2,
										  int arg3) {
					// Every keystroke re-runs the search. Menu items at index 0 and 2 are hidden
					// while text is present, so these indexes depend on the order of items in the
					// menu resource.
					search(search.getText().toString());
					MenuItem goTo = menu.getItem(2);
					MenuItem add = menu.getItem(0);


					if (search.getText().length() > 0) {
						if (goTo.isVisible())
							goTo.setVisible(false);
						if(add.isVisible())
							add.setVisible(false);


					}else{
						if (!goTo.isVisible())
							goTo.setVisible(true);
						if(!add.isVisible())
							add.setVisible(true);
					}
				}

			});


			searchClearBtn = (ImageButton) lltemp.findViewById(R.id.eice_search_clear);
			searchClearBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clearing the text already fires onTextChanged with an empty string; the
					// explicit call then runs search("") again, and the activity's SearchString is
					// reset so later refreshes use the parent query.
					search.setText("");
					search(search.getText().toString());
					if (!tablet)
						((EditPageListActivity) getActivity()).SearchString=null;
				}
			});
		
		}
		
		
	}
	
	/**
	 * Non-empty text swaps a fresh search adapter into the shown list. Empty text gives that list
	 * a new adapter at the root (parent 0), not at the chapter that was open. For example, in
	 * chapter 5, typing "a" and then clearing it leaves the list showing root pages.
	 */
	public void search(String string) {

		if (!tablet)
			mCallback.setSearchString(string);

		if(string.length()>0){
			if (switcher.getCurrentView().getId()==R.id.elvCourseTocList1) {
				ListView lv = (ListView)getView().findViewById(R.id.elvCourseTocList1);
				if(adapterSearch!=null) adapterSearch.close();
				// The search constructor does not keep the parent passed in; setParentSearch sets
				// it to 0 and shows root breadcrumbs.
				adapterSearch = new TocListAdapter(getActivity(), mc, parentId, string);
				lv.setAdapter(adapterSearch);
			}

			if (switcher.getCurrentView().getId()==R.id.elvCourseTocList2) {
				ListView lv = (ListView)getView().findViewById(R.id.elvCourseTocList2);
				if(adapterSearch!=null) adapterSearch.close();
				adapterSearch = new TocListAdapter(getActivity(), mc, parentId, string);
				lv.setAdapter(adapterSearch);
			}
		}else{
			if(switcher.getCurrentView().getId()==R.id.elvCourseTocList1){
				ListView lv = (ListView)getView().findViewById(R.id.elvCourseTocList1);
				if(adapter1!=null)	adapter1.close();
				adapter1=new TocListAdapter(getActivity(), mc, 0);
				lv.setAdapter(adapter1);
			}
			if(switcher.getCurrentView().getId()==R.id.elvCourseTocList2){
				ListView lv = (ListView)getView().findViewById(R.id.elvCourseTocList2);
				if(adapter2!=null)	adapter2.close();
				adapter2= new TocListAdapter(getActivity(), mc, 0);
				lv.setAdapter(adapter2);

			}
		}
	}

	/**
	 * A presentation page is deleted together with the pages ItemBody.getChildren returns for it,
	 * parent first. The single ItemBody instance is reloaded for each page before delete.
	 */
	void delete(int _pageNum) {
		ItemBody item = new ItemBody(mc.id());
		item.load(mc.id(), _pageNum);
		if (item.type == ItemType.PRESENTATION) {
			LinkedList<Integer> children = ItemBody.getChildren(mc.id(), _pageNum);
			children.addFirst(_pageNum); // first we will delete parent !
			// then we delete all its children
			for (int page : children) {
				item.load(mc.id(), page);
				item.delete();
			}
		} else
			item.delete();
		mc.countPages(true);
	}

	private void checkIfTablet() {
		// check if two-panes layout
		if (((ViewGroup)getView().getParent()).getId() == R.id.eoc_frag1) {
			tablet = true;
		} else {
			tablet = false;
		}		
	}
	
	@Override
	protected Animation getAnim(int id) {
		return AnimationUtils.loadAnimation(getActivity().getBaseContext(), id);
	}
	
	// ************ HELPER CLASSES **********
	
	class TocListAdapter implements ListAdapter {

		/**
		 * ListViews register here, and setParent and setParentSearch notify them after each
		 * re-query.
		 */
		private final ArrayList<DataSetObserver> observer = new ArrayList<DataSetObserver>();
		/**
		 * Columns are read by index: 0 is the page number, 1 the type, 3 the status, 4 the name, 6
		 * a child count tested for >0, and 2 a flag passed to getIconResource.
		 */
		public Cursor cursor;
		private final Context ctx;
		private int parentId;
		private final MemoCourse mc;
		private final LayoutInflater inflater;
		private final int resId;
		private final String string;
		/**
		 * Row index drawn with the selected background; null means no row is highlighted.
		 */
		private Integer selectedPosition;

		public TocListAdapter(Context context, MemoCourse memoCourse, int parentNum) {
			ctx = context;
			mc = memoCourse;
			inflater = LayoutInflater.from(context);
			this.resId = R.layout.edit_page_list_fragment;
			// An empty filter string makes queryFilter list the parent's pages without text
			// filtering.
			this.string="";
			setParent(parentNum);
		}

		public TocListAdapter(Context context, MemoCourse memoCourse, int parentNum, String string) {
			ctx = context;
			mc = memoCourse;
			inflater = LayoutInflater.from(context);
			this.resId = R.layout.edit_page_list_fragment;
			this.string=string;
			setParentSearch();
		}

		public int getParent() {
			return parentId;
		}
		
		public void setParent(int num) {
			parentId = num;
			// The old cursor is closed before it is replaced, so repeated refreshes do not leave
			// cursors open.
			if (cursor != null) close();
			
			cursor = mc.queryFilter(num, string);

			Log.d("cursor_dump", DatabaseUtils.dumpCursorToString(cursor));
			for (DataSetObserver obs : observer) obs.onChanged();
		}

		public void setParentSearch() {
			parentId = 0;
			if (cursor != null) close();

			cursor = mc.queryFilterSearch(string);
			Log.d("dump", DatabaseUtils.dumpCursorToString(cursor));

			// Also rewrites the fragment's shared breadcrumb view to the root, because search
			// results are not tied to a chapter.
			tv1.setText(mc.getBreadCrumbs(0, false));

			for (DataSetObserver obs : observer)
				obs.onChanged();
		}

			public void close() {
			cursor.close();
			// After this, getCount reports 0 until a new query is run.
			cursor = null;
		}

		@Override
		public int getCount() {
			return cursor != null ? cursor.getCount() : 0;
		}
		
		@Override
		public Object getItem(int position) {
			// Only moves the cursor and returns null; getView calls it to position the cursor
			// before reading columns.
			cursor.moveToPosition(position);
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			cursor.moveToPosition(position);
			// Ids are page numbers, which is why hasStableIds returns true.
			return cursor.getInt(0);
		}
		
		@Override
		public int getItemViewType(int position) {
			return resId;
		}

		@Override
		public View getView(final int position, View _view, ViewGroup parent) {
			LinearLayout v = (LinearLayout)_view;
			// Recycled rows are reused, so every visual property below is reset on each bind.
			if (v == null) v = (LinearLayout)inflater.inflate(resId, parent, false);
			
			if (selectedPosition != null) {
				if (position == selectedPosition) {
					v.setBackgroundResource(R.drawable.button_next_selected);
				} else v.setBackgroundResource(R.drawable.button_next);
			} else v.setBackgroundResource(R.drawable.button_next);
			
			getItem(position);
			// Column 6 above zero marks a presentation that has children, which picks the chapter
			// icon.
			boolean hasChildren = cursor.getInt(6)>0;
			ItemStatus status = ItemStatus.fromInt(cursor.getInt(3));
			ItemType type = ItemType.fromInt(cursor.getInt(1));
			Resources res = ctx.getResources();
			// The icon depends only on type and hasChildren: a presentation with children gets
			// item_chapter, one without gets item_pres, and any other type gets item_exrep.
			int id = getIconResource(type, status, cursor.getInt(2) > 0 ? true : false, hasChildren);
			Drawable icon = res.getDrawable(id);
			TextView tv = (TextView)v.findViewById(R.id.etCourseTocName);
			tv.setCompoundDrawablesWithIntrinsicBounds(icon,null,null,null);
			tv.setText(cursor.getString(4));
			final View chapterButton=v.findViewById(R.id.eiCourseTocChapter);
			// The tag holds the row's page number and is read again when the button is clicked.
			chapterButton.setTag(cursor.getInt(0));

			if (type == ItemType.PRESENTATION) {
				chapterButton.setVisibility(View.VISIBLE);
			}

			chapterButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Integer tempTag=(Integer) v.getTag();

					if(!isDisabled&&!tempTag.equals(chapterTagToDisable)){
						Log.d("tag ten", v.getTag().toString());
						int num= (int) chapterButton.getTag();
						// Remembered so a rebuilt fragment reopens this chapter.
						_parent = num; //remember parent

						if (mc.getMemoItem(num).type() == ItemType.PRESENTATION) {
							// Moves forward into the chapter; on tablets its first row is then
							// clicked, or the viewpager is covered when the chapter is empty.
							flip(num, false);

							ListView tempLv = (ListView)switcher.getCurrentView();
							if(tablet) {
								if (tempLv.getAdapter().getCount() > 0) {
									tempLv.performItemClick(tempLv.getAdapter().getView(0, null, null), 0, 0);
									isEmpty=false;
								} else {
									isEmpty=true;
									mCallback.setCoverViewpager(true);
									
								}
							}

						}

					}

				}
			});
			// Visibility is set on every bind because a recycled row may have shown a button for a
			// different type.
			chapterButton.setVisibility(type == ItemType.PRESENTATION ? View.VISIBLE : View.GONE);
			// onItemClick and onItemLongClick read these tags to get the page number.
			v.setTag(R.id.tagPageNum, cursor.getInt(0));
			v.setTag(R.id.tagHasChildren, hasChildren);
			
			return v;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean hasStableIds() {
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

		/**
		 * Disables the button inside the list
		 * @param disable flag to disable all buttons in the list
		 */
		public void disableAllButtonsChapter(boolean disable){
			// Writes the fragment's field, so the flag affects chapter buttons in every adapter,
			// not only this one.
			isDisabled=disable;
		}

		/**
		 * Disables the button inside the list
		 * @param tag flag to disable button in the list with the choosen anchor
		 */
		public void disableButtonChapter(Integer tag){
			// Also a fragment field: one tag is disabled across all adapters, and null disables
			// none.
			chapterTagToDisable=tag;
		}

		// ***** Helper functions now *******
		private int getIconResource(ItemType type, ItemStatus status, boolean disabled, boolean chapter) {
			int resource;
			switch (type) {
				case PRESENTATION: resource = chapter ? 
						R.drawable.item_chapter : R.drawable.item_pres;
						break;
				default: resource = R.drawable.item_exrep;
				break;
			}
			return resource;
		}

		public void notifyDataHasChanged(){
			// Picks the search query when the host activity has an active search (searchList on
			// tablets, SearchString on phones), and the parent query otherwise.
			if (tablet) {
				if (((EditPageTabletActivity) getActivity()).searchList == null) {
					setParent(getParent());
				} else setParentSearch();
			}else if (((EditPageListActivity)getActivity()).SearchString==null)
				setParent(getParent());
			else setParentSearch();
		}

		public void setSelectedPos(Integer pos){
			// Takes effect when the rows are next bound in getView.
			selectedPosition=pos;
		}

		public Integer getSelectedPos() {
			return selectedPosition;
		}
	}
	public void goParent() {
		int num = getAdapter().getParent();
		// Inside a chapter, going up is done by simulating a breadcrumb tap; at the root it closes
		// the activity.
		if (num > 0) { // we are NOT in the root (aka main) list
			View v = getView().findViewById(R.id.etCourseTocBreadCrumbs);
			v.performClick();
		} else {
			getActivity().finish(); // exit
		}
	}
}
