/*
 * Specializes the store course list. On creation it starts the store service only when a
 * connection exists, and otherwise shows a connection error. Tapping a row opens the matching
 * details screen with the row's tagged GUID for a result. Paid courses show no price text.
 */
package activity.store.tmobile;

import activity.store.StoreCoursesActivity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import data.MyApp;
import data.Txt;
import data.io.net.StoreCourse;
import data.io.net.StoreService;

import pl.elnefen.R;

public class StoreCoursesTMobileActivity extends StoreCoursesActivity
{
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setActionBarTMobile();
		if(MyApp.app().isInternetConnection())
			StoreService.execute(false);
		else
			Txt.MessageError(this, R.string.error_connection_problem, null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent intent = new Intent(getBaseContext(), StoreDetailsTMobileActivity.class);
		String guid = (String)view.getTag(R.id.tagGuid);
		intent.putExtra("GUID", guid);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void printPrice(StoreCourse c, TextView tv, Resources res)
	{
        // Any price above zero blanks the text; zero or a negative value falls through to the base
        // formatting.
        if(c.priceValue > 0.0f)
        	tv.setText("");
        else
        	super.printPrice(c, tv, res);
	}
}
