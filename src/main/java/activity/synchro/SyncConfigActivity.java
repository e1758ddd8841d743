/*
 * Edits the sync credentials kept in preferences under the login, password and school keys.
 * Creation fills the fields from preferences, and OK writes them back and resets the synchronizer.
 * When the login changed, OK also asks the learn manager service to reset the last sync date. The
 * screen closes with RESULT_OK only when both login and password are non-empty.
 */
package activity.synchro;

import activity.helpers.UIHelper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import data.Language;
import data.MyApp;
import data.Prefs;
import data.StringBuilderEx;
import data.Txt;

import learn.LearnManagerService;

import pl.elnefen.R;

//-----------------------------------------------------------------------------
public class SyncConfigActivity extends UIHelper implements View.OnClickListener
{
	private EditText editUser;
	private EditText editPass;
	/**
	 * Hidden unless a stored school exists or the menu toggles it; its visibility also serves as
	 * the menu item's checked state.
	 */
	private EditText editSchool; 
	
	//-------------------------------------------------------------------------
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.synchronization_config);

		setActionBarTitle(R.string.sync_config_title);

		editUser   = (EditText) findViewById(R.id.tOptionsSyncUserName); 
		editPass   = (EditText) findViewById(R.id.tOptionsSyncPassword); 
		editSchool = (EditText) findViewById(R.id.tOptionsSyncSchool); 

		setOnClick(R.id.bOptionsSyncOk,       this);
		setOnClick(R.id.bOptionsSyncRegister, this);

		loadUsersData();
	}
	//-------------------------------------------------------------------------
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.bOptionsSyncOk:
				// With an empty login or password the screen stays open, but all three values have
				// still been saved.
				if(saveUsersData())
				{
					setResult(RESULT_OK);
					finish();
				}

				// Runs on every OK press, whether or not the screen is finishing, clearing the
				// stored ticket preference.
				MyApp.removetPrefs("smnet sso ticket");
			break;
			case R.id.bOptionsSyncRegister:
				StringBuilderEx buf = new StringBuilderEx();
				buf.append("http://www.learning-portal.example/pages/util/registration.smnet");
				// Passes the app's current locale, converted by Language, as the language query
				// parameter; the link opens in an external viewer.
				buf.appendFormat("?action=changeLanguage&language=%s", Language.toString(MyApp.app().locale()));
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData( Uri.parse(buf.toString()) );
				startActivity(intent);
			break;
		}
	}

	//-------------------------------------------------------------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Any child activity returning RESULT_OK closes this screen as well.
		if(resultCode == Activity.RESULT_OK)
			finish();
	}

	//-------------------------------------------------------------------------
	@Override
	public void onBackPressed()
	{
		Prefs prefs = MyApp.prefs();
		String username = prefs.getString("smnet login");
		String pass = prefs.getString("smnet password");
		
		// Reads the stored values, not the field contents, so unsaved edits don't count; if either
		// is empty the caller gets resultGotoMainActivity instead of the default result.
		if(Txt.isEmpty(username) || Txt.isEmpty(pass))
			setResult( R.id.resultGotoMainActivity );
		
		super.onBackPressed();
	}
	
	
	//-----------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        getMenuInflater().inflate(R.menu.sync_config, menu);

        return true;
    }

	//-----------------------------------------------------------------------------
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
    	MenuItem m = menu.findItem(R.id.mSyncConfigSchool);
    	m.setChecked(editSchool.getVisibility() == View.VISIBLE);
    	
        return true;
    }

	//-----------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
	    boolean ret = true;
    	
	    switch(item.getItemId()) 
	    {
	        case R.id.mSyncConfigSchool:
	        	// Flips visibility: VISIBLE becomes GONE and anything else becomes VISIBLE; the
	        	// text is kept and is saved either way.
	        	boolean visible = editSchool.getVisibility() != View.VISIBLE;
	        	editSchool.setVisibility( visible ? View.VISIBLE : View.GONE);
	    	break;
	        default:
	            ret = super.onOptionsItemSelected(item);
            break;
	    }

        return ret;
    }

	//-----------------------------------------------------------------------------
    private void loadUsersData()
    {
		Prefs prefs = MyApp.prefs();
    	
    	String val = prefs.getString( "smnet login" );
    	// An empty stored value leaves the field as laid out rather than overwriting it.
    	if(!Txt.isEmpty(val))
    		editUser.setText(val);

    	val = prefs.getString( "smnet password" );
    	if(!Txt.isEmpty(val))
    		editPass.setText(val);

    	val = prefs.getString( "smnet school" );
    	if(!Txt.isEmpty(val))
    	{
    		editSchool.setText(val);
    		editSchool.setVisibility(View.VISIBLE);
    	}
    	else
    		editSchool.setVisibility(View.GONE);
    }

    //-------------------------------------------------------------------------
	private boolean saveUsersData()
    {
		// The synchronizer is reset before any value is written, even when the method then returns
		// false.
		MyApp.app().resetSynchronizer();
		Prefs prefs = MyApp.prefs();

		EditText editUser = (EditText) findViewById(R.id.tOptionsSyncUserName); 
		String username = editUser.getText().toString();
		// Compared before the put so the old login is still read; e.g. stored "a" and typed "b"
		// give true and trigger the reset below.
		boolean newLogin = !username.equals(prefs.getString( "smnet login" ));
		prefs.put ( "smnet login", username);

		EditText editPass = (EditText) findViewById(R.id.tOptionsSyncPassword);
		String pass = editPass.getText().toString();
		prefs.put ( "smnet password", pass);

		EditText editSchool = (EditText) findViewById(R.id.tOptionsSyncSchool);
		prefs.put ( "smnet school", editSchool.getText().toString());
		
		if(newLogin)
			LearnManagerService.execute(R.id.requestResetLastSynchroDate);

		// True only when both are non-empty; e.g. a filled user with an empty password returns
		// false after all values were already stored.
		return !(Txt.isEmpty(username) || Txt.isEmpty(pass));
	}
}
