/*
 * Shows the about screen with the app version, a site address chosen by locale and a license link.
 * A tap on the license text opens a browser at the locale's license page, and a tap anywhere else
 * on the main layout closes the screen.
 */
package activity;

import activity.helpers.UIHelper;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import data.Language;
import data.MyApp;

import pl.elnefen.R;

public class AboutActivity extends UIHelper implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		hideActionBar();
		setOnClick(R.id.MainLayout, this);
		// Builds the line as "label: version" from the localized label and the version reported by
		// MyApp.
		String info = String.format("%s: %s", getString(R.string.about_version), MyApp.app().applicationVersion());
		setText(R.id.tAboutVersion, info);
		info="www.studyco-eu.example";
		// Polish selects the second site; every other language keeps the first.
		if(MyApp.app().locale() == Language.POLISH) info="www.studyco-pl.example"; 
		setText(R.id.tAboutUrl, info);
		setOnClick(R.id.tAboutLicense, this);
	}

	@Override
	public void onClick(View v) {
		// Only MainLayout and tAboutLicense have this listener, so any other id means the layout
		// was tapped.
		if(v.getId() == R.id.tAboutLicense) {
			Uri uri = Uri.parse("http://www.studyco-eu.example/android/license");
			if(MyApp.app().locale() == Language.POLISH) uri = Uri.parse("http://www.studyco-pl.example/android/license");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);			
		}
		else finish();
	}

}
