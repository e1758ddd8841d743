/*
 * Shows a course's items in a swipeable pager for viewing and editing, creating a new item first
 * when no page number is passed in. onCreate reads the course guid, item kind, parent and page
 * from saved state or from the launching intent. It then builds an adapter over either the
 * course's pager cursor or a search cursor and jumps to the requested page. The adapter picks an
 * editor fragment for each page and records its tag in tagMap by position. Menu actions and back
 * presses find the current page's EditItemHelper through that map. Edit mode shows save and
 * cancel, hides edit and stops swiping.
 */
package activity.edit;

import activity.MainActivity;
import activity.edit.pages.EditChapterFragment;
import activity.edit.pages.EditCustomFragment;
import activity.edit.pages.EditFillTheGapFragment;
import activity.edit.pages.EditItemHelper;
import activity.edit.pages.EditMultipleChoiceFragment;
import activity.edit.pages.EditQAFragment;
import activity.helpers.UIHelper;

import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import data.MyApp;
import data.course.items.ItemBody;
import data.course.items.ItemType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import learn.LearnManagerService;
import learn.course.MemoCourse;

import org.xmlpull.v1.XmlPullParserException;

import pl.elnefen.R;

import visualize.components.framework.AnyComponent;
import visualize.components.framework.ComponentParser;

public class EditPageActivity extends UIHelper implements
		EditItemHelper.OnCourseViewPager {

	/**
	 * Keys shared by the launching intent, the saved state, the fragment arguments and the result
	 * intent returned on back.
	 */
	public static final String EXTRA_SEARCH_STRING = "SEARCH_STRING";
	public static final String EXTRA_PARENT = "PARENT";
	public static final String EXTRA_PAGEPREV = "PAGEPREV";
	public static final String EXTRA_PAGENUM = "PAGENUM";
	public static final String EXTRA_ID = "ID";
	public static final String EXTRA_TAGMAP = "TAGMAP";
	public static final String EXTRA_GUID = "GUID";
	private String guid;
	private int id;
	MemoCourse mc;
	private MyFragmentPagerAdapter mMyFragmentPagerAdapter;

	private int pageNum;
	private int pagePrev;
	String searchString;
	/**
	 * Captured in onPrepareOptionsMenu; enableEditPage and disableEditPage read items from it, so
	 * they must not run before the menu has been prepared.
	 */
	private Menu tempMenu;
	/**
	 * True between enableEditPage and disableEditPage; onBackPressed uses it to save and leave
	 * edit mode instead of finishing.
	 */
	private boolean editActivated = false;
	public EditCustomViewPager mViewPager;
	/**
	 * Set when onCreate creates a blank item; the first onPrepareOptionsMenu then opens it in edit
	 * mode and clears the flag.
	 */
	boolean newItem = false;
	public int parentTemp;
	public String[] types;
	ActionMode modeCourseDetails;
	ActionMode modeCoursesList;
	public LinkedList<Integer> searchList; // page numbers of the search results;
											// null when not searching
	HashMap<Integer, String> tagMap;
	
	@Override
	protected void onDestroy() {
		// Closing the cursor also nulls it, so getCount reports zero afterwards.
		if(mMyFragmentPagerAdapter!=null)
			mMyFragmentPagerAdapter.close();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Issued on every stop, not only on finish, so the prepare-learning request for this
		// course's guid is also sent when the activity is merely hidden.
		LearnManagerService.execute(R.id.requestPrepareLearnig,guid);
		
	}
	FrameLayout frag1;
	FrameLayout frag2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		types = getResources().getStringArray(R.array.item_types);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_page);
		setActionBarHomeAsUp();
		// Restored state takes priority over the intent. pagePrev is not saved, so after a restore
		// it stays 0 and is recomputed below, and a restored nonzero pageNum skips item creation.
		if (savedInstanceState != null) {
			guid = savedInstanceState.getString(EXTRA_GUID);
			id = savedInstanceState.getInt(EXTRA_ID);
			parentTemp = savedInstanceState.getInt(EXTRA_PARENT);
			pageNum = savedInstanceState.getInt(EXTRA_PAGENUM);
			searchString = savedInstanceState.getString(EXTRA_SEARCH_STRING);
			tagMap = (HashMap<Integer, String>) savedInstanceState
					.getSerializable(EXTRA_TAGMAP);
		} else {
			tagMap = new HashMap<Integer, String>();
			Bundle extras = getIntent().getExtras();
			guid = extras.getString(EXTRA_GUID);
			id = extras.getInt(EXTRA_ID);
			parentTemp = extras.getInt(EXTRA_PARENT);
			pageNum = extras.getInt(EXTRA_PAGENUM);
			pagePrev = extras.getInt(EXTRA_PAGEPREV, 0);
			searchString = extras
					.getString(EXTRA_SEARCH_STRING);
		}

		// Title chosen from the item's kind; other ids leave the title unchanged.
		switch (id) {
		case ItemBody.KIND_QA:
			getSupportActionBar().setTitle(R.string.edit_question_answer);
			break;
		case ItemBody.KIND_FILL_THE_GAP:
			getSupportActionBar().setTitle(R.string.edit_fill_gap);
			break;
		case ItemBody.KIND_MULTIPLE_CHOICE:
			getSupportActionBar().setTitle(R.string.edit_multiple_choice);
			break;
		case ItemBody.KIND_CHAPTER:
			getSupportActionBar().setTitle(R.string.edit_chapter);
			break;
		case ItemBody.KIND_CUSTOM:
			getSupportActionBar().setTitle(R.string.edit_custome);
			break;
		default:
			break;
		}

		// The course must already be in the app's course registry, or the next call fails.
		// countPages(true) runs again after an insert so the count includes the new item.
		mc = MyApp.courses().get(guid);
		mc.countPages(true);

		if (pagePrev == 0) // pagePrev should be last when in parent is
							// "any"(parent=0)
			pagePrev = ItemBody.getMaxPageNum(mc.id(), parentTemp);
		// A page number of 0 means add a new item, inserted after pagePrev under parentTemp with
		// the requested kind id; its page number becomes the one shown. Example: launched with
		// PAGENUM 0, PARENT 0 and no PAGEPREV, the item goes after the highest page number under
		// parent 0.
		if (pageNum == 0) {
			pageNum = initItem(mc.id(), pagePrev, parentTemp, 10, id);
			mc.countPages(true);
			newItem = true;
		}

		mViewPager = (EditCustomViewPager)findViewById(R.id.eoc_frag_handset_item_pager);
		mViewPager.setVisibility(View.VISIBLE);
		// A non-empty search string switches the adapter to search results, which also fills
		// searchList; the other constructor sets searchList to null.
		if(searchString!=null && searchString.length()>0)
			mMyFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), mc,this.searchString);
		else
			mMyFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), mc);		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int p) {

				// The title follows the fragment type of the selected page, found through the tag
				// recorded in tagMap; if no fragment is found under that tag, the previous title
				// stays.
				Integer currentItem = mViewPager.getCurrentItem();
				FragmentManager fm = getSupportFragmentManager();
				if (fm.findFragmentByTag(tagMap.get(currentItem)) instanceof EditQAFragment)
					getSupportActionBar()
							.setTitle(R.string.edit_question_answer);
				else if (fm.findFragmentByTag(tagMap.get(currentItem)) instanceof EditFillTheGapFragment)
					getSupportActionBar().setTitle(R.string.edit_fill_gap);
				else if (fm.findFragmentByTag(tagMap.get(currentItem)) instanceof EditMultipleChoiceFragment)
					getSupportActionBar().setTitle(R.string.edit_multiple_choice);
				else if (fm.findFragmentByTag(tagMap.get(currentItem)) instanceof EditChapterFragment)
					getSupportActionBar().setTitle(R.string.edit_chapter);
				else if (fm.findFragmentByTag(tagMap.get(currentItem)) instanceof EditCustomFragment)
					getSupportActionBar().setTitle(R.string.edit_custome);
				
			}

			@Override
			public void onPageScrolled(int i, float f, int i2) {

			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});
		mViewPager.setAdapter(mMyFragmentPagerAdapter);

		// In search mode the pager position is the index of pageNum in the result list; otherwise
		// it is the item's place in queue order. Example: results [12, 7, 30] with pageNum 7 open
		// at position 1.
		if (searchList != null)
			mViewPager.setCurrentItem(searchList.lastIndexOf(pageNum));
		else
			mViewPager.setCurrentItem(ItemBody.getPositionInQueueOrder(mc.id(),
					pageNum));
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putInt(EXTRA_PARENT, parentTemp);
		// The shown item's page number is read from column 0 of the adapter cursor at the current
		// position, because getItem overwrites the pageNum field while building neighbouring
		// pages.
		Cursor shown = mMyFragmentPagerAdapter.cursor;
		if (shown.moveToPosition(mViewPager.getCurrentItem()))
			pageNum = shown.getInt(0);
		savedInstanceState.putInt(EXTRA_PAGENUM, pageNum);
		savedInstanceState.putInt(EXTRA_ID, id);
		savedInstanceState.putString(EXTRA_GUID, guid);
		// tagMap is saved so that fragments re-attached under their old tags after a restore can
		// still be found by position.
		savedInstanceState.putSerializable(EXTRA_TAGMAP, tagMap);
		savedInstanceState.putSerializable(EXTRA_SEARCH_STRING, searchString);
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Builds the same tag that FragmentPagerAdapter gives the fragments it adds: the pager's view
	 * id plus the position, which is the default item id. getItem can therefore find a fragment
	 * already attached for a position.
	 */
	private String getFragmentTag(int pos) {
		return "android:switcher:" + R.id.eoc_frag_handset_item_pager + ":"
				+ pos;
	}

	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		Integer currentItem = mViewPager.getCurrentItem();
		EditItemHelper eih = (EditItemHelper) fm.findFragmentByTag(tagMap
				.get(currentItem));
		// While editing, back saves the page and only leaves edit mode; a second back then
		// finishes the activity.
		if (editActivated) {
			eih.save();
			disableEditPage();
		} else {
			// The result names the page being left; outside search it also carries the item's
			// parent, and in search mode it carries the search string instead.
			Intent returnIntent = new Intent();
			returnIntent.putExtra(EXTRA_PAGENUM,
					eih.pageNum);

			if (searchList == null)
				returnIntent.putExtra(EXTRA_PARENT,
						eih.parentNum);
			else {
				returnIntent.putExtra(EXTRA_SEARCH_STRING, searchString);
			}
			setResult(RESULT_OK, returnIntent);
			super.onBackPressed();
		}

	}

	public void onCourseViewPagerStop() {
		mViewPager.setPagingEnabled(false);
	}

	public void onCourseViewPagerStart() {
		mViewPager.setPagingEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edit_page_options, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		tempMenu = menu;
		// Runs once for a freshly created item. Edit mode is switched on and focus goes to the
		// first editor field present: question, then textBefore, then content when chapterContent
		// exists. Pages with none of these get no focus.
		if (newItem) {
			enableEditPage();
			FragmentManager fm = getSupportFragmentManager();
			Integer currentItem = mViewPager.getCurrentItem();
			EditItemHelper eih = (EditItemHelper) fm.findFragmentByTag(tagMap
					.get(currentItem));
			EditText tempView = null;
			if (eih.question != null)
				tempView = eih.question;
			else if (eih.textBefore != null)
				tempView = eih.textBefore;
			else if (eih.chapterContent != null)
				tempView = eih.content;
			if (tempView != null)
				eih.setFocusNShowSoftK(tempView, true);
			newItem = false;
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		FragmentManager fm = getSupportFragmentManager();
		Integer currentItem = mViewPager.getCurrentItem();
		EditItemHelper eih = (EditItemHelper) fm.findFragmentByTag(tagMap
				.get(currentItem));

		switch (item.getItemId()) {
		case R.id.em_swap:
			eih.swap();
			break;
		case R.id.em_preview:
			EditItemHelper tempFrag = (EditItemHelper) fm
					.findFragmentByTag(tagMap.get(currentItem));
			tempFrag.preview();
			disableEditPage();
			break;
		case R.id.em_edit:
			enableEditPage();
			// The swap action is shown only when the current fragment is an EditQAFragment;
			// disableEditPage hides it again.
			if (fm.findFragmentByTag(tagMap.get(mViewPager.getCurrentItem())) instanceof EditQAFragment){
				MenuItem swap = tempMenu.findItem(R.id.em_swap);
				swap.setVisible(true);
			}
			break;
		case R.id.em_cancel:
			// Reloads the stored item, dropping unsaved edits, before leaving edit mode.
			eih.load();
			disableEditPage();
			break;
		case R.id.em_save:
			eih.save();
			disableEditPage();
			break;

		// Up navigation returns to MainActivity, clearing activities above it if it is already in
		// the stack, and leaves edit mode untouched.
		case android.R.id.home:
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Inserts a new item through ItemBody.create and keeps only its page number.
	 */
	private int initItem(int mc_id, int prevNum, int parentNum,
			int expecteditems, int type_id) {
		return ItemBody
				.create(mc_id, prevNum, parentNum, expecteditems, type_id).pageNum;
	}

	/**
	 * Hides edit, shows save and cancel, stops swiping through the fragment's callback and enables
	 * the page's inputs. It relies on tempMenu and on the current position having a tag in tagMap.
	 */
	private void enableEditPage() {
		MenuItem edit = tempMenu.findItem(R.id.em_edit);
		MenuItem cancel = tempMenu.findItem(R.id.em_cancel);
		MenuItem save = tempMenu.findItem(R.id.em_save);

		FragmentManager fm = getSupportFragmentManager();
		Integer currentItem = mViewPager.getCurrentItem();
		EditItemHelper eih = (EditItemHelper) fm.findFragmentByTag(tagMap
				.get(currentItem));

		edit.setVisible(false);
		save.setVisible(true);
		cancel.setVisible(true);
		eih.mCallback.onCourseViewPagerStop();
		eih.setEnablePage(true);
		editActivated = true;
	}

	/**
	 * Reverses enableEditPage and also hides swap, which only the edit action can show again.
	 */
	private void disableEditPage() {
		MenuItem edit = tempMenu.findItem(R.id.em_edit);
		MenuItem cancel = tempMenu.findItem(R.id.em_cancel);
		MenuItem save = tempMenu.findItem(R.id.em_save);
		MenuItem swap = tempMenu.findItem(R.id.em_swap);
		FragmentManager fm = getSupportFragmentManager();
		Integer currentItem = mViewPager.getCurrentItem();
		EditItemHelper eih = (EditItemHelper) fm.findFragmentByTag(tagMap
				.get(currentItem));

		edit.setVisible(true);
		save.setVisible(false);
		cancel.setVisible(false);
		eih.mCallback.onCourseViewPagerStart();
		eih.setEnablePage(false);
		editActivated = false;
		swap.setVisible(false);
	}
	/**
	 * Position n in the pager maps to cursor row n, whose column 0 is the page number used to
	 * build that page's fragment.
	 */
	private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
			private Cursor cursor;
			private final ArrayList<DataSetObserver> observer;
			private MemoCourse _mc;
			int itemType;
			String question;

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				super.destroyItem(container, position, object);
			}

		public MyFragmentPagerAdapter(FragmentManager fm, MemoCourse mc) {
			super(fm);
			_mc = mc;
			observer = new ArrayList<>();
			cursor = mc.queryFilterPager();
			searchList = null;
			for (DataSetObserver obs : observer) {
				obs.onChanged();
			}

		}

		public MyFragmentPagerAdapter(FragmentManager fm, MemoCourse mc, String query) {
			super(fm);
			_mc = mc;
			observer = new ArrayList<>();
			// Each result row's page number is copied into searchList in cursor order, leaving the
			// cursor past its last row; getItem repositions with moveToPosition, so page building
			// is unaffected.
			cursor = mc.queryFilterSearch(query);
			for(DataSetObserver obs : observer) {
				obs.onChanged();
			}
			Log.d("dump",DatabaseUtils.dumpCursorToString(cursor));
			searchList = new LinkedList<Integer>();
			while (cursor.moveToNext()) {
				searchList.add(cursor.getInt(0));
			}
		}

		@Override
		public Fragment getItem(int num) {
			FragmentManager fm = getSupportFragmentManager();
			// This writes the activity's pageNum field, since the adapter has no field of that
			// name; the field ends up holding the page number of the last fragment built.
			cursor.moveToPosition(num);

			// columns: 0 = page number, 1 = item type, 5 = question
			pageNum = cursor.getInt(0);
			question = cursor.getString(5);
			itemType = cursor.getInt(1);
			Fragment myFragment = null;
			// The course is fetched again from the registry by guid for each page built.
			_mc = MyApp.courses().get(guid);
			ComponentParser parser = null;
			try {
				parser = new ComponentParser();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			
			// Presentation items always get the chapter editor; other items are classified by
			// parsing the question text and counting its interactive components.
			if(ItemType.fromInt(itemType)==ItemType.PRESENTATION){
				// Each branch reuses a fragment already attached under this position's tag, and
				// records the tag in tagMap only when it creates a new fragment.
				if (fm.findFragmentByTag(getFragmentTag(num)) == null) {
					myFragment = new EditChapterFragment();
					Bundle arg = new Bundle();
					arg.putString(EXTRA_GUID, guid);
					arg.putInt(EXTRA_PARENT, parentTemp);
					arg.putInt(EXTRA_PAGENUM, pageNum);
					arg.putInt(EXTRA_ID, ItemBody.KIND_CHAPTER);
					((EditItemHelper) myFragment).setArguments(arg);

					tagMap.put(num, getFragmentTag(num));
				} else {
					myFragment = fm.findFragmentByTag(getFragmentTag(num));
				}
			}else{
				parser.parseRender(question, null);
				LinkedList<AnyComponent> interactiveComponents = new LinkedList<AnyComponent>();
				for (AnyComponent ac : parser.usedComponents()) {
					if (ac.isInteractive()) {
						interactiveComponents.add(ac);
					}
				}
				// More than one interactive component opens the custom editor, and none opens the
				// question-answer editor.
				if (interactiveComponents.size() > 1) {
					if (fm.findFragmentByTag(getFragmentTag(num)) == null) {
						myFragment = new EditCustomFragment();
						Bundle arg = new Bundle();
						arg.putString(EXTRA_GUID, guid);
						arg.putInt(EXTRA_PARENT, parentTemp);
						arg.putInt(EXTRA_PAGENUM, pageNum);
						arg.putInt(EXTRA_ID, ItemBody.KIND_CUSTOM);
						((EditItemHelper) myFragment).setArguments(arg);

						tagMap.put(num, getFragmentTag(num));
					} else {
						myFragment = fm.findFragmentByTag(getFragmentTag(num));
					}

				} else if (interactiveComponents.size() == 0) {
					if (fm.findFragmentByTag(getFragmentTag(num)) == null) {
						myFragment = new EditQAFragment();
						Bundle arg = new Bundle();
						arg.putString(EXTRA_GUID, guid);
						arg.putInt(EXTRA_PARENT, parentTemp);
						arg.putInt(EXTRA_PAGENUM, pageNum);
						arg.putInt(EXTRA_ID, ItemBody.KIND_QA);
						((EditItemHelper) myFragment).setArguments(arg);

						tagMap.put(num, getFragmentTag(num));
					} else {
						myFragment = fm.findFragmentByTag(getFragmentTag(num));
					}

				} else if (interactiveComponents.size() == 1) {
					// With exactly one interactive component, its tag decides, compared
					// case-insensitively: checkbox opens multiple choice, spellpad opens
					// fill-the-gap, and anything else opens the custom editor. Example: a question
					// holding one checkbox component plus plain text yields
					// EditMultipleChoiceFragment with KIND_MULTIPLE_CHOICE.
					String tempTag = interactiveComponents.getFirst().tag;
					if (tempTag.equalsIgnoreCase("checkbox")) {
						if (fm.findFragmentByTag(getFragmentTag(num)) == null) {
							myFragment = new EditMultipleChoiceFragment();
							Bundle arg = new Bundle();
							arg.putString(EXTRA_GUID, guid);
							arg.putInt(EXTRA_PARENT, parentTemp);
							arg.putInt(EXTRA_PAGENUM, pageNum);
							arg.putInt(EXTRA_ID, ItemBody.KIND_MULTIPLE_CHOICE);
							((EditItemHelper) myFragment).setArguments(arg);

							tagMap.put(num, getFragmentTag(num));
						} else {
							myFragment = fm
									.findFragmentByTag(getFragmentTag(num));
						}
					} else if (tempTag.equalsIgnoreCase("spellpad")) {
						if (fm.findFragmentByTag(getFragmentTag(num)) == null) {
							myFragment = new EditFillTheGapFragment();
							Bundle arg = new Bundle();
							arg.putString(EXTRA_GUID, guid);
							arg.putInt(EXTRA_PARENT, parentTemp);
							arg.putInt(EXTRA_PAGENUM, pageNum);
							arg.putInt(EXTRA_ID, ItemBody.KIND_FILL_THE_GAP);
							((EditItemHelper) myFragment).setArguments(arg);

							tagMap.put(num, getFragmentTag(num));
						} else {
							myFragment = fm
									.findFragmentByTag(getFragmentTag(num));
						}
					} else {
						if (fm.findFragmentByTag(getFragmentTag(num)) == null) {
							myFragment = new EditCustomFragment();
							Bundle arg = new Bundle();
							arg.putString(EXTRA_GUID, guid);
							arg.putInt(EXTRA_PARENT, parentTemp);
							arg.putInt(EXTRA_PAGENUM, pageNum);
							arg.putInt(EXTRA_ID, ItemBody.KIND_CUSTOM);
							((EditItemHelper) myFragment).setArguments(arg);

							tagMap.put(num, getFragmentTag(num));
						} else {
							myFragment = fm
									.findFragmentByTag(getFragmentTag(num));
						}
					}

				}
			}
			

			return myFragment;
		}

		@Override
		public int getCount() {
			// Returns zero once close has nulled the cursor.
			return cursor != null ? cursor.getCount() : 0;
		}

		public void close() {
			cursor.close();
			cursor=null;
		}

	}
	

}
