/*
 * Details screen variant that turns billing off before the base setup runs, and hides the pre
 * section after every base update.
 */
package activity.store.tmobile;

import activity.store.StoreDetailsActivity;

import android.os.Bundle;

import pl.elnefen.R;

public class StoreDetailsTMobileActivity extends StoreDetailsActivity
{
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		billing = false;

		super.onCreate(savedInstanceState);

		setActionBarTMobile();
	}

	@Override
	public void update()
	{
		super.update();

		setVisible(R.id.lStoreDetailsPre, false);
	}
}
