/*
 * Shows the paid courses the user holds activations for, one row each, and keeps that list
 * current. The list contains only courses for the app locale unless the "show all" checkbox is
 * set; `StorePaidListAdapter.init()` rebuilds it. `init()` runs when the adapter is built, from
 * `onTaskResult` for the subscription-check, store-parse and purchase requests, and from the
 * Google Play inventory callback. Tapping a row opens the store details screen for that course's
 * guid. Result codes that screen returns are either forwarded with a list refresh or forwarded
 * with `finish()`. The Refresh button creates the billing wrapper once and runs `RefreshTask`, and
 * the icon cache survives configuration changes.
 */
package activity.courses;

import activity.helpers.UIHelperTasks;
import activity.store.StoreDetailsActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import data.DeviceInfo;
import data.MyApp;
import data.Txt;
import data.activate.ActivationRedeemCode;
import data.activate.ActivationTMobileTryBuy;
import data.course.CourseSubscriptionChecker;
import data.io.net.IconCache;
import data.io.net.StoreCourse;
import data.io.net.StoreService;
import data.tasks.ITaskResult;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import learn.DateInDays;

import pl.elnefen.R;

public class CoursePaidListActivity extends UIHelperTasks
            implements 	ITaskResult.OnTaskResult,
	                    AdapterView.OnItemClickListener,
						CompoundButton.OnCheckedChangeListener,
						View.OnClickListener {

	/**
	 * Stays null until the first Refresh click; `onDestroy` and `onActivityResult` only touch its
	 * helper when both are non-null.
	 */
	private GooglePlayBilling gpb;
	/**
	 * One cache is shared by every row's `getView` and handed over to the next instance on
	 * rotation.
	 */
	private IconCache iconCache;

	// return
	//   resultUpdateRequired
	//   resultGotoMainActivity
	//   resultStartLearning
	//
	// requires
	//   - network

	@Override
	 public void onCreate(Bundle savedInstanceState)	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_paid_list);
		setActionBarTitle(R.string.study_plan_paid_list);

		// If setup throws `IOException`, the exception is logged and the activity closes instead
		// of showing a half-built screen.
		try {

			// A rotation returns the previous instance's cache, so icons already loaded are
			// reused; on a fresh start this is null and a new cache is made.
			iconCache = (IconCache) getLastCustomNonConfigurationInstance();
			if (iconCache == null)
				iconCache = new IconCache(this);

			ListView listView = (ListView) findViewById(R.id.lvStoreCoursesList);
			listView.setOnItemClickListener(this);

			StorePaidListAdapter adapter = new StorePaidListAdapter(this);
			listView.setAdapter(adapter);

			CompoundButton cb = setOnCheck(R.id.cbStoreShowAll, this);
			// The checkbox starts from the same "storage-all-courses" preference that `init()`
			// reads to decide between locale-filtered and all courses.
			cb.setChecked(MyApp.prefs().getBool("storage-all-courses"));
			setOnClick(R.id.bStoreRefresh, this);

			// Without a connection nothing is started and the error path of
			// `Txt.MessageErrorAndFinish` is taken.
			if (MyApp.app().isInternetConnection())
				StoreService.execute(false);
			else
                Txt.MessageErrorAndFinish(this, R.string.error_connection_problem);

		} catch(IOException ex) {
			Txt.logException(ex);
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The helper is set to null after `dispose()` so that late setup or inventory callbacks,
		// which test `mHelper == null`, return without touching this activity.
		if (gpb != null  &&  gpb.getmHelper() != null) {
			gpb.getmHelper().dispose();
			gpb.setmHelper(null);
		}
	}

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Returned object is what `getLastCustomNonConfigurationInstance` yields in the next
        // `onCreate`.
        return iconCache;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The guid comes from the row tag written at the end of `getView`, not from the adapter,
		// so it matches the view that was tapped.
		final String guid = (String)view.getTag(R.id.tagGuid);

		// next activity
		Intent intent = new Intent(getBaseContext(), StoreDetailsActivity.class);
		intent.putExtra("GUID", guid);
		// Request code 0; what the details screen sets as its result code is handled in
		// `onActivityResult`.
		startActivityForResult(intent, 0);
	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		switch (v.getId()) {
		case R.id.cbStoreShowAll:
			v.setChecked(isChecked);
			// The choice is saved before the rebuild because `init()` reads this preference to
			// pick the language filter.
			MyApp.prefs().put("storage-all-courses", isChecked);
			// Marks the caller as needing an update even though this screen stays open.
			setResult(R.id.resultUpdateRequired);
			// Reuses the subscription-check branch of `onTaskResult` purely to rebuild and redraw
			// the list.
			onTaskResult(R.id.requestStoreCheckSubscription, Activity.RESULT_OK, null);
			break;
		}
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bStoreRefresh:
			// The billing helper is made on the first Refresh. Its inventory callback rebuilds the
			// list again once Google Play answers.
			if (gpb == null)
				gpb = new GooglePlayBilling(this);
			RefreshTask task = new RefreshTask();
			task.attach(this);
			task.execute();
			break;
		}
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Purchase flows started by the billing helper are consumed here first; when it handles
		// the result, nothing is forwarded and `super` is not called.
		if (gpb != null  &&  gpb.getmHelper() != null) {
			if (gpb.getmHelper().handleActivityResult(requestCode, resultCode, data))
				return;
		}

		// from sub-activities
		switch (resultCode) {
		// The caller is told to update and the list is rebuilt, but the screen stays open.
		case R.id.resultUpdateRequired:
			setResult(resultCode);
			onTaskResult(R.id.requestStoreCheckSubscription, Activity.RESULT_OK, null);
			break;

		case R.id.resultGotoMainActivity:
		// These two codes are passed up and the screen closes so the caller can navigate.
		case R.id.resultStartLearning:
			setResult(resultCode);
			finish();
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onTaskResult(int requestCode, int resultCode, Object resultObj) {
		// Failed or cancelled tasks leave the current list untouched.
		if(resultCode != Activity.RESULT_OK)
			return;

		// check status for each course again
		switch(requestCode)
		{
		case R.id.requestStoreCheckSubscription:
		case R.id.requestStoreParse:
		case R.id.requestCoursePurchase:
			ListView listView = (ListView) findViewById(R.id.lvStoreCoursesList);
			((StorePaidListAdapter)listView.getAdapter()).init();
			listView.invalidateViews();
			break;
		}
	}

	/**
	 * Only the worker step is defined here; how the task reports back after `worker` returns is
	 * decided by `CourseSubscriptionChecker`.
	 */
	public class RefreshTask extends CourseSubscriptionChecker {

		@Override
		protected void worker() throws GeneralSecurityException, IOException {
			// check and migrate tokens
			ActivationRedeemCode helper1 = new ActivationRedeemCode();
			helper1.migrate();

			// The T-Mobile status check runs only when the device reports the `TMOBILE_PL`
			// operator; the token migration always runs first.
			if (DeviceInfo.mobileOperator() == DeviceInfo.MobileOperator.TMOBILE_PL)
			{
				ActivationTMobileTryBuy helper2 = new ActivationTMobileTryBuy();
				helper2.checkStatus();
			}
		}
	}

	/**
	 * Implements `ListAdapter` directly, so it keeps its own observer list and notifies it itself
	 * in `init()`.
	 */
	public class StorePaidListAdapter implements ListAdapter {

		private List<StoreCourse> courses;
		private final ArrayList<DataSetObserver> observer = new ArrayList<DataSetObserver>();
		private final LayoutInflater inflater;

		public StorePaidListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			init();
		}

		public void init() {
			int[] list = MyApp.activation().getProdIdList(true);
			int lang = MyApp.app().locale();

			// When "show all" is on, -1 is passed in place of the app locale.
			if (MyApp.prefs().getBool("storage-all-courses"))
				lang = -1;
			this.courses = StoreCourse.getCourses(list, lang);

			for (DataSetObserver obs : this.observer)
				obs.onChanged();
		}

		@Override
		public int getCount() {
			return this.courses.size();
		}

		@Override
		public StoreCourse getItem(int position) {
			// Positions past the end give null instead of throwing; with 3 courses, `getItem(3)`
			// returns null.
			return (position < this.courses.size()) ? this.courses.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Same bound as `getItem`, giving id 0 for positions out of range.
			return (position < this.courses.size()) ? this.courses.get(position).id : 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup container) {
			LinearLayout v = (LinearLayout)view;
			TextView tv;
			final Resources res = MyApp.app().getResources();

			// A recycled row is reused as is; a new one is inflated only when the list passes
			// none.
			if (v == null)
				v = (LinearLayout)inflater.inflate(R.layout.store_courses_item, container, false);

			// Unlike `getItem`, there is no bounds guard here; the position must be below
			// `getCount()`.
			final StoreCourse c = this.courses.get(position);

			// course icon
			ImageView iv = (ImageView) v.findViewById(R.id.iStoreItemIcon);
			iconCache.load(c.icon, c.guid, iv);

			// course prefix
			tv = (TextView) v.findViewById(R.id.tStoreItemPrefix);
			// `GONE` rather than `INVISIBLE`, so an empty prefix takes no space in the row.
			if (!Txt.isEmpty(c.prefix)) {
				tv.setVisibility(View.VISIBLE);
				tv.setText(c.prefix);
			} else
				tv.setVisibility(View.GONE);

			// course name
			tv = (TextView) v.findViewById(R.id.tStoreItemName);
			tv.setText(c.name);

			// subtitle
			tv = (TextView) v.findViewById(R.id.tStoreItemSubtitle);
			tv.setText(c.subtitle);

			// expiration date
			tv = (TextView) v.findViewById(R.id.tStoreItemDiscount);
			// The colour is reset on every call because rows are recycled; otherwise a row reused
			// from an expired course would keep the expired colour.
			tv.setTextColor(res.getColor(R.color.list_item_color_secondary));
			Date expDate = MyApp.activation().getExpirationDate(c.prodId);
			if (expDate != null) {
				tv.setText(String.format(res.getString(R.string.store_status_expires), Txt.formatDate(expDate)));
				if (DateInDays.expired(expDate))
					tv.setTextColor(res.getColor(R.color.store_expired));
			} else
				tv.setText("");

			// installed status
			tv = (TextView) v.findViewById(R.id.tStoreItemPrice);

			// The status is cleared when the course is not subscribed, so a recycled row never
			// shows a stale "installed" label.
			if (MyApp.courses().isSubscribed(c.guid)) {
				tv.setText(R.string.store_status_installed);
				tv.setTextColor(res.getColor(R.color.store_installed));
			} else
				tv.setText("");

			// Odd positions get the zebra colour: position 3 gives 3 % 2 = 1 and is striped, while
			// position 4 gives 0 and is transparent.
			v.setBackgroundColor(position % 2 > 0 ? res.getColor(R.color.store_zebra) : res.getColor(R.color.transparent));

            v.setTag(R.id.tagId, c.id);
            // `onItemClick` reads this guid tag to open the details screen.
            v.setTag(R.id.tagGuid, c.guid);
            return(v);
		}

		@Override
		public int getViewTypeCount() {
			// Every row uses the single layout `store_courses_item`, matching `getItemViewType`
			// returning 0.
			return 1;
		}

		@Override
		public boolean hasStableIds() {
			// Ids come from each course's `id` field.
			return true;
		}

		@Override
		public boolean isEmpty() {
			return getCount() == 0;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver obs) {
			this.observer.add(obs);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver obs) {
			this.observer.remove(obs);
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
