/*
 * Redeems an access code for the product named in the launching intent in the background, and
 * closes with RESULT_OK when that succeeds. onCreate reads the PRODUCT_ID, TITLE and STORE extras.
 * It closes the screen when no product id was passed and shows the buy section only when a store
 * URL is present. The OK button starts ActivateTask, a BusyTask attached to this activity, whose
 * outcome comes back through onTaskResult under requestCourseActivate. The prices button opens the
 * store URL through an ACTION_VIEW intent.
 */
package activity.store;

import activity.helpers.AccessCodeTextWatcher;
import activity.helpers.UIHelperTasks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import data.DeviceInfo;
import data.MyApp;
import data.Txt;
import data.activate.ActivationManager;
import data.activate.ActivationRedeemCode;
import data.tasks.BusyTask;
import data.tasks.ITaskResult;

import pl.elnefen.R;

public class StoreActivateActivity extends UIHelperTasks implements View.OnClickListener, ITaskResult.OnTaskResult
{
  private String                  serial;
  private AccessCodeTextWatcher   watcher;
  private String                  storeUrl;
  /**
   * Zero means the PRODUCT_ID extra was absent, and it makes onCreate finish the activity.
   */
  private int                     prodId = 0;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.store_activate);
    Intent intent = getIntent();

    prodId = intent.getIntExtra("PRODUCT_ID", 0);
    setText(R.id.tStoreProdId, String.format("ProdId: %d", prodId));
    // The product id label is shown only in debuggable builds.
    setVisible(R.id.tStoreProdId, MyApp.app().isApplicationDebuggable());

    String title = intent.getStringExtra("TITLE");
    setActionBarTitle(title);

    storeUrl = intent.getStringExtra("STORE");
    setVisible(R.id.lStoreBuyLayout, !Txt.isEmpty(storeUrl));

    setOnClick(R.id.bStoreBuyOk, this);
    setOnClick(R.id.bStoreBuyPrices, this);

    watcher  = new AccessCodeTextWatcher();
    EditText et  = (EditText)findViewById(R.id.tStoreBuySerial);
    et.addTextChangedListener(watcher);

    if( prodId == 0 )
      finish();
  }

  @Override
  public void onClick(View v)
  {
    switch( v.getId() )
    {
    case R.id.bStoreBuyOk:
    {
      EditText et  = (EditText)findViewById(R.id.tStoreBuySerial);
      serial = et.getText().toString();
      // An empty code field starts no task.
      if( !Txt.isEmpty(serial) )
      {
        ActivateTask task = new ActivateTask(serial, prodId);
        task.attach(this);
        task.execute();
      }
    }
    break;

    case R.id.bStoreBuyPrices:
    {
      if( storeUrl != null )
      {
        String url = storeUrl;

        String tag = DeviceInfo.manufacturerTag();
        // The device maker tag is appended as a query parameter; for example, store URL "S" with
        // tag "T" opens "S?r=T", and an empty tag opens "S" unchanged.
        if( !Txt.isEmpty(tag) )
          url = String.format("%s?r=%s", url, tag);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
      }
    }
    }
  }

  @Override
  public void onTaskResult(int requestCode, int resultCode, Object resultObj)
  {
    switch( requestCode )
    {
    case R.id.requestCourseActivate:

      // Any other result code leaves the screen open, so the user can edit the code and try again.
      if( resultCode == RESULT_OK )
      {
        setResult(RESULT_OK);
        finish();
      }

      break;
    }
  }

  public class ActivateTask extends BusyTask
  {
    private final String serial;
    private final int prodId;
    /**
     * Read back from the activation manager after the redeem call instead of being taken from the
     * helper.
     */
    private ActivationManager.STATUS status;

    public ActivateTask(String serial, int prodId)
    {
      super(R.id.requestCourseActivate);
      this.serial = serial;
      this.prodId = prodId;
    }

    @Override
    protected Void doInBackground(Void... params)
    {
      try
      {
        ActivationRedeemCode helper = new ActivationRedeemCode();
        helper.activate(serial, prodId);

        status = MyApp.activation().getStatus(prodId);

        // Only INCORRECT and TAKEN set an error message; every other status leaves error unset.
        switch( status )
        {
        case INCORRECT:

          setError(R.string.store_activate_serial_incorrect);
          break;

        case TAKEN:

          setError(R.string.store_activate_serial_used);
          break;
        }
      }
      catch( Exception ex )
      {
        exception = ex;

        // The exception is always stored and dumped, but the message text is built only while the
        // task still has an activity.
        Context ctx = getActivity();
        if( ctx != null )
          error = Txt.formatException(R.string.store_activate_error, ex);

        MyApp.exceptionHandler().dumpException(ex);
      }

      return null;
    }
  }
}
