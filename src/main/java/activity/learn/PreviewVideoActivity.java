/*
 * Plays a video file from the app's temp directory, optionally limited to a window given in
 * seconds by the PLAY-START and PLAY-END extras. onCreate wires a VideoView to a media controller
 * and seeks to the later of the start mark and any position saved across recreation. onPrepared
 * hides the busy indicator and starts playback. When an end mark exists, it also starts a timer
 * whose task checks the position every 300 ms and closes the activity on the UI thread once the
 * position passes the end. Completion closes the activity, while onStop stops playback and cancels
 * the timer.
 */
package activity.learn;

import activity.helpers.UIHelper;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import data.MyApp;
import data.Txt;
import data.io.Path;

import java.util.Timer;
import java.util.TimerTask;

import pl.elnefen.R;

public class PreviewVideoActivity extends UIHelper implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener
{
	// *****************************************************************************
	// ************************************************************* members ****
	
	private String		path;
	private VideoView	video;
	/**
	 * Start offset in milliseconds, converted from the seconds extra; 0 plays from the beginning.
	 */
	private int			playStart;
	/**
	 * End offset in milliseconds; at 0 no timer is started, so the whole video plays.
	 */
	private int			playEnd;
	private Timer		timer;
	
	
	// *****************************************************************************
	// ************************************************************** events ****
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setOrientationiInLearning();
		setContentView(R.layout.preview_video);
        hideActionBar();
        
        try
        {
        	// restore last position, if any
        	int pos = 0;
        	if (savedInstanceState != null)
        	{
        		pos = savedInstanceState.getInt("POSITION");
        	}
        	
			// get path from parameter
	        Intent intent = getIntent();
        	path = intent.getStringExtra("PATH");
        	// Seconds become milliseconds with truncation: 2.5 gives 2500, 0.0004 gives 0.
        	playStart = (int) (intent.getFloatExtra("PLAY-START", 0) * 1000);
        	playEnd = (int) (intent.getFloatExtra("PLAY-END", 0) * 1000);
        	path = Path.combine(MyApp.tempDir(), path);
        	if (!Path.exists(path))
        		throw new IllegalStateException();
        	
        	// prepare for playing video
        	video = (VideoView) findViewById(R.id.vPreviewVideo);
        	MediaController mc = new MediaController(this, true);
        	mc.setAnchorView(video);
        	video.setMediaController(mc);
        	video.setOnCompletionListener(this);
        	video.setOnPreparedListener(this);
        	video.setVideoPath(path);
        	video.requestFocus();
        	
        	// set start position
        	if (playStart > pos) pos = playStart;
        	if (pos > 0) video.seekTo(pos);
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
	protected void onSaveInstanceState(Bundle outState)
	{
		// Saved under POSITION so that onCreate can resume from here after recreation.
		outState.putInt("POSITION", video.getCurrentPosition());
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		if (video != null)
			video.stopPlayback();
		// The timer exists only when onPrepared found an end mark; cancelling it stops the
		// position checks.
		if (timer != null)
			timer.cancel();
	}
	
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		finish();
	}
	
	@Override
	public void onPrepared(MediaPlayer mp)
	{
		// stop progress bar
		findViewById(R.id.pPreviewBusy).setVisibility(View.INVISIBLE);
		
		// autostart video
		video.start();
		
		// start periodic timer to check the playing interval
		if (playEnd > 0)
		{
			timer = new Timer();
			// The first check runs after 300 ms and then every 300 ms, so playback can pass the
			// end mark by up to about that interval.
			timer.scheduleAtFixedRate(new MyTimer(), 300, 300);
		}
	}
	
	
	// *****************************************************************************
	// ******************************************************** custom class ****
	
	class MyTimer extends TimerTask
	{
		@Override
		public void run()
		{
			try
			{
				int pos = video.getCurrentPosition();
				if (pos > playEnd)
				{
					// The task runs on the timer thread, so stopping the view and finishing the
					// activity are posted to the UI thread.
					runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									video.stopPlayback();
									timer.cancel();
									finish();
								}});
				}
			} catch (IllegalStateException ex) {}
		}
		
	}
	
}
