/*
 * Displays the service's registration web page in the visualizer activity in place of a learning
 * page, asking the server to show it in the app's current language.
 */
package activity.synchro;

import activity.learn.VisualizerAbstractActivity;

import android.os.Bundle;

import data.LanguageCodes;
import data.MyApp;
import data.URLHandler;

import learn.page.PageFragment;

import pl.elnefen.R;

public class SmnetRegisterActivity extends VisualizerAbstractActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutResId = R.layout.preview_page;
        // No learning page here; the view only shows the registration web page
        setPageFragment((PageFragment) null);
        URLHandler urlHandler = new URLHandler();
        urlHandler.setBaseUrl("https://www.learning-service.example/pages/util/registration.do");
        // The query asks the page to change its language, using the code derived from the language
        // the app is currently set to.
        urlHandler.addParams("?action=changeLanguage&language=%s", LanguageCodes.forLanguage(MyApp.getLanguage()));
        // The page is loaded from the base address and query combined into a single string.
        loadUrl(urlHandler.toString());
    }

}
