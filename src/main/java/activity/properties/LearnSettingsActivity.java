/*
 * Shows learning preferences as checkboxes plus a course-language spinner, and writes each change
 * straight into the shared Prefs store as soon as the user makes it. onCreate takes the Prefs
 * handle and creates the empty language list before initGUI runs. initGUI reads the current values
 * into the widgets and only afterwards registers this activity as their listener. Two of the
 * checkboxes map to negated "no-..." keys. The font button changes nothing here: it returns a
 * result code and closes, so the caller handles it.
 */
package activity.properties;

import activity.helpers.UIHelper;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;

import data.Language;
import data.MyApp;
import data.Prefs;

import java.util.ArrayList;
import java.util.List;

import pl.elnefen.R;

public class LearnSettingsActivity extends UIHelper
    implements
    View.OnClickListener,
    CompoundButton.OnCheckedChangeListener,
    AdapterView.OnItemSelectedListener
{
  private Prefs prefs;
  /**
   * Prefs value for each spinner row, in the same order as the row names; -2 is stored for the
   * Default row.
   */
  private List<Integer> langList;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    prefs = MyApp.prefs();
    langList = new ArrayList<>();
    initGUI();
  }

  private void initGUI()
  {
    setContentView(R.layout.learn_settings);
    setActionBarTitle(R.string.learn_settings_title);

    // Each checkbox gets its state before its listener is attached, so filling in the screen
    // writes nothing back to Prefs.
    setChecked(R.id.cbLearnSettingsRecordings, !prefs.getBool("no-sound-recordings"));
    setOnCheck(R.id.cbLearnSettingsRecordings, this);

    // Only this key defaults to true when absent; the other getBool calls use the one-argument
    // form.
    setChecked(R.id.cbLearnSettingsCutDrills, prefs.getBool("cut-old-drills", true));
    setOnCheck(R.id.cbLearnSettingsCutDrills, this);

    setChecked(R.id.cbLearnSettingsStatusBar, prefs.getBool("show-status-bar"));
    setOnCheck(R.id.cbLearnSettingsStatusBar, this);

    // A checked box means the "no-repetition-info" flag is false, mirroring the write in
    // onCheckedChanged.
    setChecked(R.id.cbLearnSettingsRepsInfo, !prefs.getBool("no-repetition-info"));
    setOnCheck(R.id.cbLearnSettingsRepsInfo, this);

    // init language list
    List<String> nameList = new ArrayList<>();

    nameList.add(getString(R.string.title_default));
    langList.add(-2);

    nameList.add(Language.getName(0));
    langList.add(0);

    nameList.add(Language.getName(1));
    langList.add(1);

    // The stored language falls back to the app locale. Any value other than -2, 0 or 1 gives -1
    // from indexOf and selects Default; for example, a locale value of 5 gives pos -1, which
    // becomes 0.
    int pos = langList.indexOf(prefs.getInt("course-lang", MyApp.app().locale()));
    if( pos < 0 )
      pos = 0;

    Spinner spinner = (Spinner)findViewById(R.id.sLearnSettingsCourseLang);
    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
        android.R.layout.simple_spinner_item, nameList);
    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinner.setAdapter(dataAdapter);
    spinner.setSelection(pos);
    spinner.setOnItemSelectedListener(this);

    setOnClick(R.id.bLearnSettingsFontChange, this);
  }

  @Override
  public void onClick(View v)
  {
    switch( v.getId() )
    {
    case R.id.bLearnSettingsFontChange:
    {
      setResult(R.id.resultFontChange);
      finish();
    }
    }
  }

  @Override
  public void onCheckedChanged(CompoundButton v, boolean isChecked)
  {
    switch( v.getId() )
    {
    // The stored flag is the inverse of the box, so ticking "recordings" saves no-sound-recordings
    // = false.
    case R.id.cbLearnSettingsRecordings:    prefs.put("no-sound-recordings", !isChecked); break;
    case R.id.cbLearnSettingsCutDrills:     prefs.put("cut-old-drills", isChecked); break;
    case R.id.cbLearnSettingsStatusBar:     prefs.put("show-status-bar", isChecked); break;
    case R.id.cbLearnSettingsRepsInfo:      prefs.put("no-repetition-info", !isChecked); break;
    }
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
    // A position outside langList is ignored and leaves course-lang unchanged.
    try
    {
      int lang = langList.get(position);
      prefs.put("course-lang", lang);
    }
    catch( IndexOutOfBoundsException ex )
    {
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent)
  {
  }
}
