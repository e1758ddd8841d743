/*
 * Shows one image file full screen. The PATH extra is resolved against the app's temp directory,
 * and the file is loaded as a filtered bitmap drawable into the preview view. The activity closes
 * itself when the file is absent, and logs any other failure before closing.
 */
package activity.learn;

import activity.helpers.UIHelper;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import data.MyApp;
import data.Txt;
import data.io.Path;

import pl.elnefen.R;

public class PreviewImageActivity extends UIHelper
{
	
	// *****************************************************************************
	// ************************************************************* members ****
	
	private String	path;
	
	
	// *****************************************************************************
	// ************************************************************** events ****
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setOrientationiInLearning();
		setContentView(R.layout.preview_image);
        hideActionBar();
        
        try
        {
        	
        	// get path from parameter
        	path = getIntent().getStringExtra("PATH");
        	// The extra is treated as relative to the temp directory, and the existence check
        	// below runs on the combined path.
        	path = Path.combine(MyApp.tempDir(), path);
        	if (path == null || !Path.exists(path))
        		throw new IllegalStateException();
        	
        	// view the image
        	ImageView iv = (ImageView) findViewById(R.id.iPreview);
        	Resources res = MyApp.app().getResources();
        	// The drawable decodes the file at this path, using the app's resources for display
        	// density.
        	BitmapDrawable bd = new BitmapDrawable(res, path);
        	// Filtering smooths the bitmap when the view scales it.
        	bd.setFilterBitmap(true);
        	iv.setImageDrawable(bd);
        }
        catch (IllegalStateException e)
        {
        	// A missing file ends the preview quietly, without logging.
        	finish();
        }
        catch (Exception ex)
        {
			Txt.logException(ex);
			finish();
        }
	}
	
}
