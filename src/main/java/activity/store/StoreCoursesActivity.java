/*
 * Lists the store courses under one folder id, showing each row's icon and either its install
 * status or its price, and opens StoreDetailsActivity for the course that was tapped. The inner
 * adapter reloads its list through fetchCourses each time setParent is called and then notifies
 * its registered observers. onTaskResult with requestStoreParse is the single reload path, used
 * both by the show-all checkbox and by child screens that return resultUpdateRequired. Navigation
 * result codes from child screens are passed on with setResult before this screen finishes. The
 * IconCache is kept across configuration changes through the non-configuration instance.
 */
package activity.store;

import activity.courses.CoursePaidListActivity;
import activity.helpers.UIHelperTasks;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import data.MyApp;
import data.Txt;
import data.io.net.IconCache;
import data.io.net.StoreCourse;
import data.io.net.StoreFolder;
import data.io.net.StoreService;
import data.tasks.ITaskResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.elnefen.R;

public class StoreCoursesActivity extends UIHelperTasks implements ITaskResult.OnTaskResult, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener
{
  /**
   * Folder shown by this screen; it is 0 when the PARENT_ID extra is missing, and then setParent
   * returns no title.
   */
  protected int     parentId;
  private IconCache iconCache;

  private class StoreCoursesListAdapter implements ListAdapter
  {
    /**
     * Stays null until setParent runs, so setParent must be called before the adapter is attached,
     * because getCount reads this list directly.
     */
    private List<StoreCourse>         courses;
    private int                       parentId;
    private final ArrayList<DataSetObserver> observer = new ArrayList<>();
    private final LayoutInflater      inflater;

    public StoreCoursesListAdapter(Context context)
    {
      inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list with the courses of folder id and tells observers to redraw. It returns
     * the folder's name when id is positive and the folder is found, otherwise null, and the
     * caller uses that as the title.
     */
    public String setParent(int id)
    {
      parentId = id;

      courses = fetchCourses(id);

      for( DataSetObserver obs : observer )
        obs.onChanged();

      if( id > 0 )
      {
        StoreFolder res = StoreFolder.getFolder(id);
        if( res != null )
          return res.name;
      }

      return null;
    }

    @Override
    public int getCount()
    {
      return courses.size();
    }

    @Override
    public StoreCourse getItem(int position)
    {
      // Positions past the end give null here and 0 from getItemId, instead of throwing.
      return position < courses.size() ? courses.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
      return position < courses.size() ? courses.get(position).id : 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent)
    {
      LinearLayout    v   = (LinearLayout)convertView;
      TextView        tv;
      Resources       res = MyApp.app().getResources();

      if( v == null )
        v = (LinearLayout)inflater.inflate(R.layout.store_courses_item, parent, false);

      // Rows are recycled, so every field below is set or reset for each row instead of relying on
      // the inflated defaults.
      StoreCourse c = courses.get(pos);

      ImageView iv = (ImageView)v.findViewById(R.id.iStoreItemIcon);
      iconCache.load(c.icon, c.guid, iv);

      tv = (TextView)v.findViewById(R.id.tStoreItemPrefix);
      if( !Txt.isEmpty(c.prefix) )
      {
        tv.setVisibility(View.VISIBLE);
        tv.setText(c.prefix);
      }
      else
      {
        tv.setVisibility(View.GONE);
      }

      tv = (TextView)v.findViewById(R.id.tStoreItemName);
      tv.setText(c.name);

      tv = (TextView)v.findViewById(R.id.tStoreItemSubtitle);
      tv.setText(c.subtitle);

      // The subtitle is hidden only when it is empty and a prefix is shown; an empty subtitle
      // without a prefix stays visible.
      if( Txt.isEmpty(c.subtitle) && !Txt.isEmpty(c.prefix) )
        tv.setVisibility(View.GONE);
      else
        tv.setVisibility(View.VISIBLE);

      tv = (TextView)v.findViewById(R.id.tStoreItemDiscount);
      if( c.discount > 0 )
        tv.setText(String.format("-%d%%", c.discount));
      else
        // Rows without a discount clear the field, as views are recycled.
        tv.setText("");

      tv = (TextView)v.findViewById(R.id.tStoreItemPrice);

      // Status takes precedence: a subscribed course shows "installed", an activated one shows
      // "download", and only the remaining courses show a price.
      if( MyApp.courses().isSubscribed(c.guid) )
      {
        tv.setText(R.string.store_status_installed);
        tv.setTextColor(res.getColor(R.color.store_installed));
      }
      else if( MyApp.activation().isActivated(c.prodId) )
      {
        tv.setText(R.string.store_details_download);
        tv.setTextColor(res.getColor(R.color.store_regular_text));
      }
      else
      {
        printPrice(c, tv, res);
      }

      // Odd positions get the zebra colour and even positions are transparent; for example, row 3
      // gives 3 % 2 = 1, so it is coloured.
      v.setBackgroundColor(pos % 2 > 0 ? res.getColor(R.color.store_zebra) : res.getColor(R.color.transparent));

      // onItemClick reads the guid back from these tags instead of looking it up by position.
      v.setTag(R.id.tagId, c.id);
      v.setTag(R.id.tagGuid, c.guid);
      return v;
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

    @Override
    public void registerDataSetObserver(DataSetObserver observer)
    {
      this.observer.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer)
    {
      this.observer.remove(observer);
    }

    @Override
    public int getItemViewType(int position)
    {
      return 0;
    }

    @Override
    public int getViewTypeCount()
    {
      return 1;
    }

    @Override
    public boolean hasStableIds()
    {
      // Ids are course ids taken from the list, which is why they are reported as stable.
      return true;
    }

    @Override
    public boolean isEmpty()
    {
      return getCount() == 0;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.store_courses);
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    try
    {
      // After a configuration change the cache from the previous instance is reused, so icons
      // already loaded are kept.
      iconCache = (IconCache)getLastCustomNonConfigurationInstance();
      if( iconCache == null )
        iconCache = new IconCache(this);

      Intent intent = getIntent();
      parentId = intent.getIntExtra("PARENT_ID", 0);

      ListView listView = (ListView)findViewById(R.id.lvStoreCoursesList);
      listView.setOnItemClickListener(this);

      StoreCoursesListAdapter adapter = new StoreCoursesListAdapter(this);
      String name = adapter.setParent(parentId);
      listView.setAdapter(adapter);

      setActionBarTitle(name);

      // The listener is attached before the stored value is applied, so a stored true fires
      // onCheckedChanged here, which sets resultUpdateRequired and reloads the list.
      CompoundButton cb = setOnCheck(R.id.cbStoreShowAll, this);
      cb.setChecked(MyApp.prefs().getBool("storage-all-courses"));
    }
    catch( IOException ex )
    {
      // Any IOException during setup closes the screen after logging.
      Txt.logException(ex);
      finish();
    }
  }

  @Override
  public Object onRetainCustomNonConfigurationInstance()
  {
    return iconCache;
  }

  @Override
  public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
  {
    Intent intent = new Intent(getBaseContext(), StoreDetailsActivity.class);
    String guid = (String)view.getTag(R.id.tagGuid);
    intent.putExtra("GUID", guid);
    startActivityForResult(intent, 0);
  }

  @Override
  public void onCheckedChanged(CompoundButton v, boolean isChecked)
  {
    switch( v.getId() )
    {
    case R.id.cbStoreShowAll:
    {
      v.setChecked(isChecked);
      MyApp.prefs().put("storage-all-courses", isChecked);

      // Tells the caller that the course list changed, then reuses the refresh path.
      setResult(R.id.resultUpdateRequired);
      onTaskResult(R.id.requestStoreParse, RESULT_OK, null);
    }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    super.onActivityResult(requestCode, resultCode, data);

    // The switch is on resultCode, since every child is started with request code 0.
    switch( resultCode )
    {
    case R.id.resultGotoMainActivity:
    // Going to the main screen or starting learning is passed back to the caller and this screen
    // finishes.
    case R.id.resultStartLearning:

      setResult(resultCode);
      finish();
      break;

    case R.id.resultUpdateRequired:

      setResult(resultCode);
      onTaskResult(R.id.requestStoreParse, RESULT_OK, null);
      break;
    }
  }

  @Override
  public boolean onKeyLongPress(int keyCode, KeyEvent event)
  {
    boolean result;

    if( keyCode == KeyEvent.KEYCODE_BACK )
    {
      // A long press on Back leaves the store entirely by asking the caller to go to the main
      // activity.
      setResult(R.id.resultGotoMainActivity);
      finish();
      result = true;
    }
    else
    {
      result = super.onKeyLongPress(keyCode, event);
    }

    return result;
  }

  @Override
  public void onTaskResult(int requestCode, int resultCode, Object obj)
  {
    if( resultCode == RESULT_OK )
    {
      switch( requestCode )
      {
      case R.id.requestStoreParse:
      {
        ListView listView = (ListView)findViewById(R.id.lvStoreCoursesList);
        // The list is reloaded for the same folder, so it picks up the current show-all preference
        // and any new install or activation state.
        String name = ((StoreCoursesListAdapter)listView.getAdapter()).setParent(parentId);
        setActionBarTitle(name);
        // invalidateViews redraws rows that are already visible, whose status text may have
        // changed.
        listView.invalidateViews();
      }
      break;
      }
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.store, menu);

    MenuItem m;

    m = menu.findItem(R.id.mStudyPlanMyCourses);
    m.setVisible(true);

    return(true);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean result = true;

    switch( item.getItemId() )
    {
    case R.id.mStoreRefresh:

      StoreService.execute(true);
      break;

    case R.id.mStudyPlanMyCourses:

      // The started screen's result code arrives in onActivityResult, like the details screen's.
      startActivityForResult(CoursePaidListActivity.class, 0);
      break;

    default:

      result = super.onOptionsItemSelected(item);
      break;
    }

    return(result);
  }

  protected List<StoreCourse> fetchCourses(int parentId)
  {
    int lang = MyApp.app().locale();

    // When show-all is set, lang becomes -1 instead of the app locale before the courses are
    // queried.
    if( MyApp.prefs().getBool("storage-all-courses") )
      lang = -1;

    return(StoreCourse.getCourses(parentId, lang, false, 0));
  }

  protected void printPrice(StoreCourse c, TextView tv, Resources res)
  {
    // A course shows its price text only if it has a positive price and is not marked free.
    // Otherwise a demo shows "DEMO" and anything else shows blank; for example, priceValue 0 with
    // isDemo set shows "DEMO".
    if( c.priceValue > 0 && !c.isFree )
    {
      tv.setText(c.price);
      tv.setTextColor(res.getColor(R.color.store_regular_price));
    }
    else if( c.isDemo )
    {
      tv.setText("DEMO");
      tv.setTextColor(res.getColor(R.color.store_demo));
    }
    else
      tv.setText("");
  }
}
