/*
 * Shows the store page of one course, picked by the GUID extra, and lets the user buy, redeem,
 * download or delete it. onCreate fills the header, starts a background description download into
 * the WebView and, when billing is on, sets up the in-app billing helper. update() works out
 * button and panel visibility from whether the course is installed, free or activated, and it runs
 * again after purchases, activations and most task results. Downloads run under a wake lock:
 * FileDownloader reports to onTaskResult, which starts a CourseParser, and the subscribe result
 * releases the lock and offers to continue or start learning.
 */
package activity.store;

import activity.helpers.UIHelperTasks;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import data.MyApp;
import data.Player;
import data.Txt;
import data.billing.old.BillingSecurity;
import data.billing.util.IabHelper;
import data.billing.util.IabResult;
import data.billing.util.Purchase;
import data.course.CourseParser;
import data.course.CourseRemover;
import data.io.net.DescriptionDownloader;
import data.io.net.FileDownloader;
import data.io.net.IconCache;
import data.io.net.StoreCourse;
import data.io.storage.Storage2;
import data.tasks.ITaskResult;

import java.io.File;
import java.lang.ref.WeakReference;

import learn.course.MemoCourse;

import pl.elnefen.R;

/**
 * Results come back through three channels: ITaskResult for background tasks, onActivityResult for
 * the activation screen, and the billing purchase listener.
 */
public class StoreDetailsActivity extends UIHelperTasks
        implements
        ITaskResult.OnTaskResult,
        View.OnClickListener,
        DialogInterface.OnClickListener {

    // Request codes must fit 16 bits; R.id values do not.
    private static final int REQUEST_ACTIVATE = 1;
    /**
     * The reference is weak, so it does not keep the dialog alive; onStop dismisses the dialog if
     * it can still be reached, so no window is left open after the activity stops.
     */
    private WeakReference<AlertDialog> alert;
    private WebView webview;
    /**
     * Kept across configuration changes: onRetainCustomNonConfigurationInstance hands it back and
     * onCreate reuses it.
     */
    private IconCache iconCache;
    /**
     * The installed copy of this course, or null when it is not installed; update() reloads it
     * each time.
     */
    protected MemoCourse mc;
    private StoreCourse course;
    /**
     * Comes from EXTRA_BILLING, defaulting to true; when false, initialiseBilling is never called
     * and mHelper stays null.
     */
    protected boolean billing;
    /**
     * When true, the activity closes itself after a delete, deactivate or subscribe result instead
     * of staying open.
     */
    private boolean extern;
    private boolean mBillingServiceReady;
    private IabHelper mHelper;

    @Override @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_details);
        setActionBarTitle(R.string.store_details_title);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        
        billing = getIntent().getBooleanExtra("EXTRA_BILLING", true);
        try {
            // On a fresh start there is no retained instance, so this returns null and a new cache
            // is built.
            iconCache = (IconCache) getLastCustomNonConfigurationInstance();
            if (iconCache == null)
                iconCache = new IconCache(this);

            Intent intent = getIntent();
            String guid = intent.getStringExtra("GUID");
            extern = intent.getBooleanExtra("extern", false);
            // A missing GUID or an unknown course throws IllegalStateException, which the catch
            // below turns into a silent finish(); other exceptions are logged first.
            if (guid == null) throw new IllegalStateException();

            course = StoreCourse.getCourse(guid);
            if (course == null) throw new IllegalStateException();

            webview = (WebView) findViewById(R.id.wStoreDetailsBody);
            webview.setBackgroundColor(getResources().getColor(R.color.transparent));
            // setLayerType exists only from Honeycomb, which is why the version check and the
            // TargetApi annotation are there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            
            if ( ! Txt.isEmpty(course.prefix)) {
                setText(R.id.tStoreDetailsPrefix, course.prefix);
            } else {
                setVisible(R.id.tStoreDetailsPrefix, false);
            }

            setText(R.id.tStoreDetailsTitle, course.name);
            setText(R.id.tStoreDetailsSubtitle, course.subtitle);

            // In debug mode the version is appended, so a course with version 3 gets a label
            // ending in ", v3".
            String info = Txt.formatFileSize(course.size);
            info = String.format("%s: %s", getString(R.string.store_details_size), info);
            if (MyApp.prefs().getBool("debug-mode")) {
                info = String.format("%s, v%d", info, course.version);
            }
            setText(R.id.tStoreDetailsSize, info);

            ImageView iconView = (ImageView) findViewById(R.id.iStoreDetailsIcon);
            iconCache.load(course.icon, course.guid, iconView);

            // update() runs before the description download starts, so the buttons are correct
            // while the body is still loading.
            update();
            
            int lang = MyApp.app().locale();

            // The description is fetched for the course GUID, id and current locale, and shown in
            // the WebView.
            DescriptionDownloader descriptionTask = new DescriptionDownloader(course.guid, course.id, lang, webview);
            descriptionTask.attach(this);
            descriptionTask.execute();
            
            if (billing) {
                initialiseBilling();
            }
        } catch (IllegalStateException e) {
            finish();
        } catch (Exception ex)
        {
            Txt.logException(ex);
            finish();
        }
    }
    
    /**
     * The null check means setup starts only once. The listener checks mHelper again because
     * onDestroy may dispose of it before setup finishes.
     */
    private void initialiseBilling()
    {
        if ( mHelper == null )
        {
            mHelper = new IabHelper( this, BillingSecurity.base64EncodedPublicKey() );
            mHelper.startSetup( new IabHelper.OnIabSetupFinishedListener()
            {
                public void onIabSetupFinished( IabResult result )
                {
                    if ( mHelper != null )
                    {
                        if ( !result.isSuccess() )
                        {
                            Log.d( "billing", "Problem setting up in-app billing: " + result.getMessage() );
                            return;
                        }
                        
                        mBillingServiceReady = true;
                    }
                }
            } );
        }
    }

    /**
     * Downloadable means free or activated. For example, a paid course that is not installed and
     * not activated shows Pre, hides Pre2 and Post, enables Buy, disables Download and shows
     * Redeem. An installed free course hides Pre and shows Post and the installed label.
     */
    protected void update() {
        mc = MyApp.courses().get(course.guid);
        
        boolean activated = MyApp.activation().isActivated(course.prodId);
        boolean downloadable = course.isFree || activated;
        
        // Buy starts disabled; only the not-installed branch turns it on again, and only when the
        // course is not activated.
        setEnabled(R.id.bStoreDetailsBuy, false);
        // A paid, not-activated course with a price gets the price as the Buy label; with an empty
        // price the button is hidden.
        if ( !course.isFree && !activated )
        {
            if ( !Txt.isEmpty( course.price ) )
                setText( R.id.bStoreDetailsBuy, course.price );

            if ( Txt.isEmpty( course.price ) )
                setVisible( R.id.bStoreDetailsBuy, false );
        }
        if (mc != null) {
            setVisible(R.id.lStoreDetailsPre, !downloadable);
            setVisible(R.id.lStoreDetailsPre2, false);
            setVisible(R.id.lStoreDetailsPost, downloadable);
            setVisible(R.id.tStoreDetailsInstalled, true);
            setOnClick(R.id.bStoreDetailsBuy, this);
            setOnClick(R.id.bStoreDetailsRedeem, this);
            setOnClick(R.id.bStoreDetailsDelete, this);
        } else {
            setVisible(R.id.lStoreDetailsPre, !downloadable);
            setVisible(R.id.lStoreDetailsPre2, downloadable);
            setVisible(R.id.lStoreDetailsPost, false);
            setVisible(R.id.tStoreDetailsInstalled, false);
            
            final Button buyButton = (Button) findViewById(R.id.bStoreDetailsBuy);
            buyButton.setEnabled(!activated);
            
            final Button downloadButton = (Button) findViewById(R.id.bStoreDetailsDownload);
            downloadButton.setEnabled(downloadable);
            
            final Button redeemButton = (Button) findViewById(R.id.bStoreDetailsRedeem);
            // INVISIBLE rather than GONE keeps the layout space when redeeming is not needed.
            redeemButton.setVisibility(downloadable ? View.INVISIBLE : View.VISIBLE);
            
            setOnClick(R.id.bStoreDetailsBuy, this);
            setOnClick(R.id.bStoreDetailsDownload, this);
            setOnClick(R.id.bStoreDetailsRedeem, this);
        }
        
        // In both branches, the Pre panel is shown only when the course is not downloadable.
        setVisible(R.id.lStoreDetailsPre, !downloadable);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (alert != null && alert.get() != null) {
            alert.get().dismiss();
            alert.clear();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the helper after disposing it makes any late billing callback see null and
        // return.
        if ( mHelper != null )
        {
            mHelper.dispose();
            mHelper = null;
        }
        // Releases the wake lock if the activity is destroyed while a download still holds it.
        if ( wl != null )
        	wl.release();
        wl = null;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // This is the object that onCreate gets back from getLastCustomNonConfigurationInstance.
        return iconCache;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        switch (requestCode) {
            // The result from StoreActivateActivity. On success the caller is told the list needs
            // refreshing; the course is then downloaded if not installed, or a toast confirms
            // activation.
            case REQUEST_ACTIVATE:
                if (resultCode == Activity.RESULT_OK) {
                    update();
                    setResult(R.id.resultUpdateRequired);
                    if (mc == null)
                        downloadCourse();
                    else
                        Toast.makeText(this, R.string.properties_info_activated, Toast.LENGTH_SHORT).show();
                }
                break;
        }
        
        if ( mHelper != null )
        {
            // IabHelper reports whether the result belonged to its purchase flow.
            if ( !mHelper.handleActivityResult( requestCode, resultCode, resultData ) ) 
                super.onActivityResult(requestCode, resultCode, resultData);
            super.onActivityResult(requestCode, resultCode, resultData);
        }
    }

    /**
     * All three store buttons go through a Wi-Fi check. Without Wi-Fi, a confirmation dialog runs
     * onClick2 only when the user accepts.
     */
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.bStoreDetailsRedeem:
            case R.id.bStoreDetailsBuy:
            case R.id.bStoreDetailsDownload:
                if (MyApp.app().isWiFiConnection()) {
                    onClick2(v);
                } else {
                    Txt.MessageRequest_OK(this, R.string.error_wifi_recommended, 
                            new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            onClick2(v);
                        }
                    });
                }      
                break;
            case R.id.bStoreDetailsDelete:
                // Deletion asks for confirmation first; CourseRemover then removes mc and reports
                // back through onTaskResult.
                Txt.MessageRequest_OK(this, R.string.properties_request_delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        CourseRemover task = new CourseRemover(mc);
                        task.attach(StoreDetailsActivity.this);
                        task.execute();
                    }
                });
                break;
        }
    }
    
    protected void onClick2(View v) {
        switch (v.getId()) {
            // The activation screen opens only while the product is not yet activated.
            case R.id.bStoreDetailsRedeem:
            {
                boolean res = MyApp.activation().isActivated(course.prodId);
                if ( ! res) {
                    Intent intent = new Intent(getBaseContext(), StoreActivateActivity.class);
                    intent.putExtra("PRODUCT_ID", course.prodId);
                    intent.putExtra("TITLE", course.name);
                    intent.putExtra("STORE", course.storeUrl);
                    startActivityForResult(intent, REQUEST_ACTIVATE);
                }          
                break;
            }
            case R.id.bStoreDetailsBuy:
            case R.id.bStoreDetailsDownload:
                // Free courses download at once. A paid course with prodId above zero downloads if
                // already activated and otherwise starts a purchase. A paid course whose prodId is
                // zero or less does nothing.
                if ( course.isFree ) {
                    downloadCourse();
                }
                else
                if ( course.prodId > 0 )
                {
                    boolean res = MyApp.activation().isActivated(course.prodId);
                    if ( res ) {
                        downloadCourse();
                    } else {
                        // The purchase uses the course SKU, request code 0, and the product id as
                        // the extra payload string.
                        mHelper.launchPurchaseFlow( this, course.getSKU(), 0, mPurchaseFinishedListener, String.valueOf(course.prodId) );
                    }
                }
                break;
        }
    }

    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener =
        new IabHelper.OnIabPurchaseFinishedListener()
    {
        public void onIabPurchaseFinished( IabResult result, Purchase purchase )
        {
            // A null helper means the activity has been destroyed; response -1005 also ends the
            // callback, without logging.
            if ( mHelper == null || result.getResponse() == -1005 )
                return;
            
            if ( !result.isSuccess() )
            {
                Log.d( "billing", "Error purchasing: " + result.getMessage() );
            }
            else
            {
            	// A successful purchase takes the same path as a successful activation: refresh,
            	// flag the update, then download or show a toast.
            	update();
                setResult(R.id.resultUpdateRequired);
                if (mc == null) {
                    downloadCourse();
                } else {
                    Toast.makeText(StoreDetailsActivity.this, R.string.properties_info_activated, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    public void onClick(DialogInterface dialog, int which) {
        // Only the Learn (negative) button of the download-finished dialog acts: it asks the
        // caller to start learning and closes. Continue just closes the dialog.
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                setResult(R.id.resultStartLearning);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // A long press on Back asks the caller to go to the main screen, not just to close this
        // page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(R.id.resultGotoMainActivity);
            finish();
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    protected void downloadCourse() {
    	// The wake lock is created once and acquired only if it is not already held. This keeps
    	// the device awake during the download until onTaskResult or onDestroy releases it.
    	if (wl == null) {
    		PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
    		wl = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");
    	}

		// Acquire a wake lock.
		if (!wl.isHeld())
			wl.acquire();
    	// If a download task is already registered, no second one starts, so repeated taps do not
    	// run parallel downloads.
    	if (MyApp.tasks().get(R.id.requestDownloadFile) == null) {
            // The per-course folder under the data directory is created before the file path is
            // built.
            File smpakDir = new File(MyApp.dataDir() + course.guid);
            smpakDir.mkdirs();
            String fileName = Storage2.getSmpakFilePath(course.guid);
 
            String url = course.url;
            // A relative URL such as "c/x" becomes HTTP_STORE_BASE followed by "c/x"; http and
            // https URLs are used as they are.
            if ( ! url.startsWith("http://") && ! url.startsWith("https://"))
                url = FileDownloader.HTTP_STORE_BASE + course.url;
            
            FileDownloader task = new FileDownloader(url, fileName, course.name);
            task.attach(this);
            task.execute();
        }
    }

    @Override
    public void onTaskResult(int requestCode, int resultCode, Object result) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // A finished download is passed to CourseParser for the same GUID; later results
                // come back through this method.
                case R.id.requestDownloadFile:
                     CourseParser task = new CourseParser(course.guid);
                     task.attach(this);
                     task.execute();
                     break;
                case R.id.requestCourseDeactivate:
                case R.id.requestCourseDelete:
                    setResult(R.id.resultUpdateRequired);
                    update();
                    if (extern)
                    	finish();
                    break;
                case R.id.requestPrepareLearnig: // the new course is in the list now
                	update();
                    break;
                // A purchase result refreshes the page and starts the download straight away.
                case R.id.requestCoursePurchase:
                	update();
                    downloadCourse();
                    break;
                case R.id.requestCourseSubscribe:
                	update();
                    Player.beep();
                    setResult(R.id.resultUpdateRequired);
                    // Unless the page was opened from outside, a dialog offers to continue
                    // browsing or start learning; otherwise the activity just closes.
                    if (!extern)
                    {
	                    AlertDialog ad = new AlertDialog.Builder(this)
	                            .setPositiveButton(R.string.store_details_continue, this)
	                            .setNegativeButton(R.string.store_details_learn, this)
	                            .setTitle(R.string.title_info)
	                            .setMessage(R.string.store_downloading_finished)
	                            .create();
	                    alert = new WeakReference<AlertDialog>(ad);
	                    ad.show();
                    }
                    else
                    	finish();
                    
                	// The subscribe result ends the download chain, so this is where a successful
                	// run gives up the wake lock.
                	if (wl!=null)
                		wl.release();
                	wl = null;
                    break;
            }
        } else {
            // After a failure, the lock is released only for download or subscribe failures.
            // update() then resets the buttons for every failed request.
            if ((requestCode == R.id.requestDownloadFile || requestCode == R.id.requestCourseSubscribe) && wl != null) {
                if (wl.isHeld())
                    wl.release();
                wl = null;
            }
            update();
        }
    }
    
    /**
     * Shared by downloadCourse, onTaskResult and onDestroy; null whenever no lock has been created
     * or it has been given up.
     */
    PowerManager.WakeLock wl; 
}
