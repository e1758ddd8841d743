/*
 * Lists the account's online courses next to the local ones so the user can pick which to
 * synchronize, then runs the synchronization. initGui either reuses the synchronizer and course
 * holder cached on the application object or starts a download task; both paths end in endHandler,
 * which shows an error or builds one checkbox row per merged course. Each row's tag holds its
 * SynchroCourse, and startSynchronization reads the checkboxes back into those objects before
 * starting the sync task. afterSynchroHandler then shows a summary, or an error that leaves the
 * list up for another try.
 */
package activity.synchro;

import activity.helpers.IconHelper;
import activity.helpers.UIHelperTasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import data.MyApp;
import data.SpanUtil;
import data.Txt;
import data.course.Course;
import data.course.Media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import learn.DateInDays;
import learn.LearnManagerService;
import learn.course.MemoCourse;

import pl.elnefen.R;

import synchro.CoursesHolder;
import synchro.SMNetSynchronizer;
import synchro.SmNetDownloaderTask;
import synchro.SmNetSynchronizationTask;
import synchro.SynchroCourse;

//-----------------------------------------------------------------------------
public class SyncActivity extends UIHelperTasks implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	//-------------------------------------------------------------------------
	private SMNetSynchronizer synchro;
	/**
	 * Set just before each background task starts and cleared by the handler that receives its
	 * result, so onDestroy only cancels a dialog that is still showing.
	 */
	private ProgressDialog currentProgress = null;
	/**
	 * Filled by endHandler from the message object; startSynchronization and afterSynchroHandler
	 * read it afterwards, so it must be set before a sync can start.
	 */
	private CoursesHolder courseHolder;
	private IconHelper ih;
	
	//-------------------------------------------------------------------------
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		initGui();
	}	
	
	//-------------------------------------------------------------------------
	private void initGui()
	{
		setContentView(R.layout.synchronization);

		setActionBarTitle(R.string.sync_config_title);

		setOnClick(R.id.bSyncConfigure, this);
		
		// An empty login means no account is set up, so the list is not loaded and the
		// configuration screen opens instead.
		String login = MyApp.prefs().getString("smnet login");
		boolean loggedIn = !Txt.isEmpty(login);
		
		// Shown on every call, including the reruns from onActivityResult and onTaskResult.
		showMigrationWarning();
		
		if(loggedIn)
		{
			MyApp myApp = MyApp.app();
			synchro = myApp.getSynchronizer();
			
			ih = new IconHelper(this);
			
			// The cached holder is reused only while a synchronizer is also cached; setting the
			// synchronizer to null elsewhere forces a fresh download on the next call.
			if(synchro != null && myApp.getCoursesHolder() != null)
				endHandler.sendMessage(endHandler.obtainMessage(0, myApp.getCoursesHolder()));
			else
			{
				if(myApp.isInternetConnection())
				{
					synchro = new SMNetSynchronizer();
					myApp.setSynchronizer(synchro);
					currentProgress = new ProgressDialog(this);
					SmNetDownloaderTask task = new SmNetDownloaderTask(this, currentProgress, synchro, courseHolder, endHandler);
					task.execute();
				}
				else
					Txt.MessageErrorAndFinish(this, R.string.error_connection_problem);
			}
			
			// These listeners are attached only when logged in; without a login the start button
			// stays disabled.
			setOnCheck (R.id.checkBoxSelectAll, this);
			setOnClick (R.id.llSelectAll,       this);
			setOnClick (R.id.bSyncStart,        this);
			
			setText(R.id.tSynchroLogin, login);
		}
		else 
		{
			// Reached only without a login; a successful configuration returns RESULT_OK, which
			// reruns this method.
			setEnabled(R.id.bSyncStart, false);
			startConfig();
		}
	}

	//-------------------------------------------------------------------------
	private void showMigrationWarning()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
			.setTitle(R.string.migration_title)
	    	.setMessage(R.string.old_sync_warning)
            .setPositiveButton(R.string.understand, new DialogInterface.OnClickListener() 
            {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});

		final AlertDialog dialog = builder.create();
		dialog.show();
	}

	//-------------------------------------------------------------------------
	private void startConfig()
	{
		Intent intent = new Intent(getBaseContext(), SyncConfigActivity.class);
		startActivityForResult(intent, 0);
	}
	
	//-----------------------------------------------------------------------------
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Cancels a progress dialog still open when the activity goes away.
		if(currentProgress != null)
		{
			currentProgress.cancel();
			currentProgress = null;
		}
	}
	
	//-------------------------------------------------------------------------
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Select-all handler: copies the new state to every row checkbox that is enabled, so rows
		// marked notForSynchro stay unchecked.
		LinearLayout ll = (LinearLayout) findViewById(R.id.listCourses);
		int max = ll.getChildCount();
		for(int i = 0; i < max; i++)
		{
			View view = ll.getChildAt(i);
		    CheckBox checkBox = (CheckBox) view.findViewById(R.id.cbSyncSelected);
		    if(checkBox.isEnabled())
		    	checkBox.setChecked(isChecked);
		}
	}
	
	//-----------------------------------------------------------------------------
	private SynchroCourse getSynchroCourse(MemoCourse mc)
	{
        // Builds the entry for a local course: always marked private, and counted as paid only
        // when the local course is editable.
        SynchroCourse sc = new SynchroCourse(mc.guid());
        sc.title = mc.title();
        sc.privateFlag = true;
        sc.paid = mc.isEditable();

        return sc; 
	}
	
	//-------------------------------------------------------------------------
	private void startSynchronization()
	{
		// Row views were added in the same order as the merged list, and each carries its
		// SynchroCourse as tag, so the checkbox state can be copied back without a lookup.
		LinearLayout ll = (LinearLayout) findViewById(R.id.listCourses);
		int max = ll.getChildCount();
		
		for(int i = 0; i < max; i++)
		{
		    LinearLayout itemLayout = (LinearLayout) ll.getChildAt(i);
		    CheckBox checkBox = (CheckBox) itemLayout.findViewById(R.id.cbSyncSelected);
	    	SynchroCourse sc = (SynchroCourse) itemLayout.getTag();
	    	sc.selectedForSynchro = checkBox.isChecked();

		    // Only enabled rows that exist locally have their choice saved on the course, so it is
		    // preselected in endHandler next time.
		    if(checkBox.isEnabled())
		    {
		    	MemoCourse mc = MyApp.courses().get(sc.guid);
		    	if(mc != null)
		    	{
		    		if(sc.selectedForSynchro)
		    			mc.setFlag(Course.FLAGS_SYNC_SELECTED);
		    		else
		    			mc.clearFlag(Course.FLAGS_SYNC_SELECTED);
		    		
		    		mc.save();
		    	}
		    }
		}

		// Drops the cached synchronizer so the next opening downloads a fresh list instead of
		// reusing this holder.
		MyApp.app().setSynchronizer(null);
		currentProgress = new ProgressDialog(this);
		// The task gets the same holder that built the list and reports through
		// afterSynchroHandler.
		SmNetSynchronizationTask task = new SmNetSynchronizationTask(this, currentProgress, synchro, courseHolder, afterSynchroHandler);
		task.execute();
	}
	
	//-------------------------------------------------------------------------
	@SuppressLint("HandlerLeak")
    private final Handler endHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			currentProgress = null;

			// A null holder skips both branches, so neither an error nor a list is shown.
			courseHolder = (CoursesHolder) msg.obj;

			if(courseHolder != null && courseHolder.errCode != 0)
			{
				// Codes not matched below keep this generic message; the checks are independent
				// and at most one can match.
				int errMsg = R.string.error_unable_to_connect;

				if(courseHolder.errCode == 7)
					errMsg = R.string.sync_error_smnet_login;
				
				if(courseHolder.errCode == 9)
					errMsg = R.string.error_connection_problem;

				if(courseHolder.errCode == 400)
					errMsg = R.string.sync_error_smnet_login_sso;

				if(courseHolder.errCode == 404)
					errMsg = R.string.sync_error_smnet_login_sso;

				Txt.MessageError(SyncActivity.this, errMsg, new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// After any error the user is sent to the configuration screen.
						startConfig();
					}
				});
			}
			else
			{
				if(courseHolder != null)
				{
					MyApp.app().setCoursesHolder(courseHolder);
					// The merged list replaces any earlier one on the cached holder, so a reused
					// holder is merged again.
					courseHolder.mergedCoursesList = mergerCoursesLists(courseHolder);
	
					int max = courseHolder.mergedCoursesList.size();
					// Collections.sort is stable, so the second sort keeps title order within each
					// group: titles C, A, B with B disabled end up as A, C, B.
					Collections.sort(courseHolder.mergedCoursesList, new NameComparator());
					Collections.sort(courseHolder.mergedCoursesList, new DisableFlagComparator());
					
					LinearLayout ll = (LinearLayout) findViewById(R.id.listCourses);
					// a second download (the login's date reset reruns initGui) shows its list alone
					ll.removeAllViews();

			        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			        for(int i = 0; i < max; i++)
			        {
			        	LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.synchronization_item, null);
			        	SynchroCourse sc = courseHolder.mergedCoursesList.get(i);
	
			        	MemoCourse mc = MyApp.courses().get(sc.guid);
			        	// For a course installed locally, its saved selection replaces the value
			        	// from the server.
			        	if(mc != null)
			        		sc.selectedForSynchro = mc.isSelectedForSynchro();
			        	
			        	itemView.setTag(sc);

			        	CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.cbSyncSelected);
			        	// Disabled rows are always unchecked and can't be toggled, whatever their
			        	// stored selection.
			        	if(sc.notForSynchro)
			        		checkBox.setChecked(false);
			        	else
			        		checkBox.setChecked(sc.selectedForSynchro);

			        	checkBox.setEnabled(!sc.notForSynchro);
			        	
			        	// The last-sync line appears only for local courses that have a non-zero
			        	// sync date.
			        	if(mc != null && !DateInDays.isSame(mc.syncDate, DateInDays.ZERO_DATE))
			        	{
				            TextView txt = (TextView)itemView.findViewById(R.id.tSyncDate);
				            SpanUtil span = new SpanUtil(SyncActivity.this, R.string.sync_last_synchro);
				            span.replace("[date]", mc.syncDate);
				            txt.setText(span.getSpan());
				            txt.setVisibility(View.VISIBLE);
			        	}

			            ImageView img = (ImageView)itemView.findViewById(R.id.iSyncCourse); 
			        	// A missing path is looked up from the course guid; if that still gives
			        	// nothing, private courses get the launcher icon and others the empty one.
			        	if(sc.iconPath == null)
			        		sc.iconPath = Media.getIconPath(sc.guid);
			
			        	if(sc.iconPath != null && sc.iconPath.length() > 0)
			        		img.setImageDrawable(ih.scaleIconDrawable(sc.iconPath));
			        	else
			        	{
			        		if(sc.privateFlag)
			        			img.setImageResource(R.drawable.icon_launcher);
			        		else
			        			img.setImageResource(R.drawable.icon_empty);
			        	}

			        	img.setEnabled(!sc.notForSynchro);
			        	// Disabled rows are dimmed to about a third of full opacity.
			        	img.setAlpha(sc.notForSynchro ? 80 : 255);
			        	
			            TextView txt = (TextView)itemView.findViewById(R.id.tSyncName);
			            txt.setText(sc.title);
			            txt.setEnabled(!sc.notForSynchro);
			
			            TextView txt1 = (TextView)itemView.findViewById(R.id.tSyncInfo); 
			            if(sc.description != null && sc.description.length() > 0)
			            {
			            	txt1.setText(sc.description);
				            txt1.setVisibility(View.VISIBLE);
				            txt1.setEnabled(!sc.notForSynchro);
			            }
			            else
			            	txt1.setVisibility(View.GONE);
			
			            // A tap anywhere on the row reaches the default case of onClick, which
			            // toggles the row's checkbox.
			            itemView.setOnClickListener(SyncActivity.this);
			            
			            if(!sc.notForSynchro)
			            	itemView.setBackgroundResource(R.drawable.button_next);
			            
			            ll.addView(itemView);
			        }
				}
			}
		}
	};
	
	//-------------------------------------------------------------------------
	private static String FormatTimeSpan(long ts)
	{
		// Formats a duration in milliseconds: 125300 gives min 2 and sec 5.3, so "2m 5s"; 1500
		// gives "1.5s".
		String ret;
		
		int msPerMinute = 60 * 1000;
		int min = (int)(ts / msPerMinute);
		double sec = (ts - (min * (double)msPerMinute)) / 1000.0;
		if(min > 0)
			ret = String.format("%dm %ds", min, (int)sec);
		else
		if(sec > 0.0)
			ret = String.format("%.1fs", sec);
		else
			ret = String.format("%dms", ts);
		
		return ret;
	}

	//-------------------------------------------------------------------------
	private final Handler afterSynchroHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			currentProgress = null;
			
			// a failed sync was rolled back: the error, and the list stays for another try
			if (courseHolder.errCode != 0)
			{
				Txt.MessageError(SyncActivity.this, R.string.error_unable_to_connect, null);
				return;
			}
			
			String time = FormatTimeSpan(courseHolder.synchroTime);
			// Byte counts are divided by 1024.0, so they are shown in kilobytes with a fraction.
			String info = String.format(getString(R.string.sync_summary), time, courseHolder.sentBytes / 1024.0, courseHolder.sentPages, 
					courseHolder.receivedBytes / 1024.0, courseHolder.receivedPages);
			
			Txt.MessageInfo(SyncActivity.this, info, new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Tells the calling activity that course data may have changed.
					setResult(R.id.resultUpdateRequired);
					finish();
				}
			});
		}
	};
	
	//-------------------------------------------------------------------------
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.bSyncStart:
				startSynchronization();
			break;
			case R.id.llSelectAll:
				{
					CheckBox cb = (CheckBox) findViewById(R.id.checkBoxSelectAll);
					if(cb != null)
						cb.setChecked(!cb.isChecked());
				}
			break;
			case R.id.bSyncConfigure:
				startConfig();
			break;
			default:
				// Row taps land here; rows without an enabled checkbox ignore the tap.
				CheckBox cb = (CheckBox) v.findViewById(R.id.cbSyncSelected);
				if(cb != null && cb.isEnabled())
					cb.setChecked(!cb.isChecked());
			break;
		}
	}
	
	//-------------------------------------------------------------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch(resultCode)
		{
			case R.id.resultGotoMainActivity:
				finish();
			break;
			case Activity.RESULT_OK:
				// Clearing the synchronizer makes initGui download the list again with the new
				// settings.
				synchro = null;
				initGui();
			break;
		}
	}

	//-----------------------------------------------------------------------------
	private List<SynchroCourse> mergerCoursesLists(CoursesHolder ch)
	{
        // Merges the server courses with the local ones into one list for display; server entries
        // come first, so on a shared guid the server entry is kept.
        List<SynchroCourse> ret = new ArrayList<SynchroCourse>(16);

        for(SynchroCourse sc : ch.smnetCourses)
        {
			// Paid server courses are always listed, but are disabled when not installed locally
			// and not private.
			if(sc.paid)
			{
		        if(MyApp.courses().get(sc.guid) == null)
		        {
		        	if(!sc.privateFlag)
		        	{
		        		sc.notForSynchro = true;
		        		sc.description = getString(R.string.sync_error_not_installed_on_android);
		        	}
		        }
		        ret.add(sc);
			}
			else
			{
				// Unpaid private courses are listed and marked for creation when missing locally;
				// unpaid public ones are listed but disabled.
				if(sc.privateFlag)
				{
			        if(MyApp.courses().get(sc.guid) == null)
			        	sc.createRequired = true;
			        ret.add(sc);
				}
				else
	        	{
	        		sc.notForSynchro = true;
	        		sc.description = getString(R.string.sync_error_not_available_on_android);
	        		ret.add(sc);
	        	}
			}
        }
        
        // Local courses are added afterwards, each one only if its guid isn't already in the list.
        List<MemoCourse> localCourses = MyApp.courses().getSubList( false );
        for(MemoCourse mc : localCourses)
        {
        	if(mc.isEditable())
        	{
	        	SynchroCourse sc = getSynchroCourse(mc);
	        	// Checks against courseHolder's validated guids; endHandler has already set that
	        	// field to the holder passed in.
	        	if(!isVerified(mc.guid(), courseHolder))
	        		sc.createRequired = true;
	        	if(!alreadyContains(sc, ret))
	        		ret.add(sc);
        	}
        	else
        	{
            	SynchroCourse sc = getSynchroCourse(mc);
	        	// A non-editable local course that the server did not validate is listed but
	        	// disabled.
	        	if(!isVerified(mc.guid(), courseHolder))
	        	{
	        		sc.notForSynchro = true;
	        		sc.description = getString(R.string.sync_error_not_available_on_smnet);
	        	}
        		sc.iconPath = mc.iconPath();

        		if(!alreadyContains(sc, ret))
	        		ret.add(sc);
        	}
        }

        return ret;
	}
	
	//-----------------------------------------------------------------------------
	private boolean alreadyContains(SynchroCourse sc, List<SynchroCourse> list)
	{
		// Linear scan by guid; with n server and m local courses the merge does up to about m
		// times (n + m) comparisons.
		for(SynchroCourse s : list)
		{
			if(sc.guid.compareTo(s.guid) == 0)
				return true;
		}
		
		return false;
	}

	//-----------------------------------------------------------------------------
	private boolean isVerified(String guidToVerify, CoursesHolder ch)
	{
		for(String guid : ch.validatedCourses)
		{
			if(guid.compareTo(guidToVerify) == 0)
				return true;
		}
		
		return false;
	}
	
	//-----------------------------------------------------------------------------
	public class NameComparator implements Comparator<SynchroCourse>
	{
		@Override
	    public int compare(SynchroCourse object1, SynchroCourse object2)
	    {
	    	// Plain String.compareTo, so uppercase titles sort before lowercase ones.
	    	return object1.title.compareTo(object2.title);
	    }
	}

	//-----------------------------------------------------------------------------
	public class DisableFlagComparator implements Comparator<SynchroCourse>
	{
		@Override
	    public int compare(SynchroCourse object1, SynchroCourse object2)
	    {
			// Puts enabled courses (notForSynchro false) before disabled ones and treats courses
			// in the same group as equal.
			return object1.notForSynchro == object2.notForSynchro ? 0 : (object1.notForSynchro ? 1 : -1);
	    }
	}

	//-------------------------------------------------------------------------
	@Override
	public void onTaskResult(int requestCode, int resultCode, Object obj)
	{
		switch(requestCode)
		{
			case R.id.requestResetLastSynchroDate:
				// Runs after the reset task from the options menu; since that menu item also
				// cleared synchro, this rebuilds the screen from a fresh download.
				initGui();
			break;
		}
	}

	//-----------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        getMenuInflater().inflate(R.menu.sync, menu);

        return true;
    }

	//-----------------------------------------------------------------------------
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return true;
    }
    
	//-----------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
	    boolean ret = true;
    	
	    switch(item.getItemId()) 
	    {
	        case R.id.mSyncReset:
	    		// Only starts the reset; the list is rebuilt when onTaskResult receives its
	    		// result.
	    		LearnManagerService.execute(R.id.requestResetLastSynchroDate);
				synchro = null;
	    	break;
	        default:
	            ret = super.onOptionsItemSelected(item);
            break;
	    }

        return ret;
    }
}
