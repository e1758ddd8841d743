package activity.learn;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import data.MyApp;
import data.Txt;

import learn.course.MemoCourse;

import pl.elnefen.R;

import visualize.Visualizer;
import visualize.components.framework.AnyComponent;
import visualize.interfaces.IComponentHost;

/**
 * Shows one course page in answer mode over the shared visualizer, then puts the visualizer back
 * on the page and mode it held before.
 */
public class PreviewPageActivity extends VisualizerAbstractActivity
{
	
	// *****************************************************************************
	// ************************************************************* members ****
	
	private int				pageNum;
	private int				lastPageNum;
	private IComponentHost.MODE	lastMode;
	private MemoCourse		lastCourse;
	private String			guid;
	
	
	// *****************************************************************************
	// ************************************************************** events ****
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		layoutResId = R.layout.preview_page;
		
		try
		{
			Intent intent = getIntent();
			
			// get page number from parameter
			pageNum = intent.getIntExtra("PAGE_NUM", 0);
			// Page numbers start at 1, so the default 0 means the extra was not supplied.
			if (pageNum == 0)
				throw new IllegalStateException();
			
			// get course from parameter
			guid = intent.getStringExtra("GUID");
			if (guid == null)
				throw new IllegalStateException();
			MemoCourse mc = MyApp.courses().get(guid);
			if (mc == null)
				throw new IllegalStateException();
			
			// get visualizer
			vis = Visualizer.getInstance(this);
			
			// Saved before rendering so onPause can give the calling screen back its own course,
			// page and mode.
			lastPageNum = vis.itemBody().pageNum;			// not the pageNum from the calling activity
			lastMode = vis.mode();
			lastCourse = MyApp.courses().get(vis.course().guid);
			initGUI(mc);
			// if a different course has been used, load new course
			if (!guid.equals(vis.course().guid))
			{
				// The visualizer is shared, so switching its course also affects the caller;
				// cached web content of the old course is dropped on the next UI pass.
				vis.setCourse(mc);
				
				// clear cache of the web view
				web.post(new Runnable() {
		    		@Override
			    	public void run() {
		    			web.clearCache(true);
			    	}
				});
			}
			
			// render requested page
			vis.render(pageNum, IComponentHost.MODE.ANSWER, false, web);

		}
        catch (IllegalStateException e)
        {
        	finish();
        }
		catch (Exception ex)
		{
			Txt.logException(ex);
			finish();
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Stops any sound started from the preview so it does not keep playing after returning.
		MyApp.player().stop();
		super.onBackPressed();
	}
	
	@Override
	protected void onPause()
	{
		// restore course, page number and mode from current page (none when onCreate returned early)
		if (web != null)
		{
			if (lastCourse != null && !lastCourse.guid().equals(vis.course().guid))
			{
				vis.setCourse(lastCourse);
				web.clearCache(true);
			}
			vis.render(lastPageNum, lastMode, true, web);
		}
		super.onPause();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// The layout is rebuilt for the new configuration, so the preview page must be rendered
		// again.
		vis.initialize(this);
		vis.render(pageNum, IComponentHost.MODE.ANSWER, true, web);
		
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void play(String elemId)
	{
		AnyComponent comp = vis.usedComponents().find(elemId);
		// Tapping an element tagged "preview", or one not found, closes the preview instead of
		// playing it.
		if (comp != null && !comp.tag.equals("preview"))
			super.play(elemId);
		else
			this.finish();
	}
	
}
