/*
 * Shows a full-screen migration prompt that either leads into a login screen or lets the user
 * close it, optionally remembering a do-not-show-again choice in private preferences. onCreate
 * inflates the layout, then checks the launching intent: a forced launch hides the checkbox, and
 * an unforced one closes at once if a stored tick exists. The begin button asks for confirmation
 * in a warning dialog before opening the login screen. The second button saves the tick, if any,
 * before finishing. The same preference file and key are written by the second button and read
 * back in cancelIfDontShowAgainPreviouslyTicked.
 */
package pl.elnefen.migration;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import data.Txt;

import pl.elnefen.R;

public class MigrationActivity extends AppCompatActivity {

    /**
     * Intent extra; when true the prompt is shown whatever was stored before, and the checkbox is
     * hidden so no new choice can be made.
     */
    public static final String FORCED_SHOW_EXTRA = "FORCED_SHOW_EXTRA";
    /**
     * Private preferences file name and the boolean key in it that records the do-not-show-again
     * choice; readers treat a missing key as false.
     */
    public static final String DONT_SHOW_AGAIN_PREFS = "DONT_SHOW_AGAIN_PREFS";
    public static final String DONT_SHOW_AGAIN = "DONT_SHOW_AGAIN";
    AppCompatCheckBox cbDontShowAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_migration);
        LinearLayout btnBegin = (LinearLayout) findViewById(R.id.btnBegin);
        cbDontShowAgain = (AppCompatCheckBox) findViewById(R.id.cbDontShowAgain);

        Intent intent = getIntent();
        // With no intent neither branch runs, so the checkbox stays visible and the stored choice
        // is not consulted.
        if (intent != null) {
            boolean forced = intent.getBooleanExtra(FORCED_SHOW_EXTRA, false);
            if (forced) {
                cbDontShowAgain.setVisibility(View.INVISIBLE);
            } else {
                // finish() only schedules closing, so the rest of onCreate still runs and wires
                // the buttons even when a stored tick ends the screen.
                cancelIfDontShowAgainPreviouslyTicked();
            }
        }

        btnBegin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmation comes first; the first listener starts the migration and the second
                // closes this screen, so declining the warning also leaves the prompt.
                Txt.MessageRequest_OK_Cancel(MigrationActivity.this,
                        getString(R.string.migration_warning),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(MigrationActivity.this, LoginActivity.class);

                                // The analytics event is logged just before the login screen
                                // opens; this activity is not finished, so going back returns
                                // here.
                                Answers.getInstance().logCustom(new CustomEvent("Migration Started"));
                                startActivity(intent);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
            }
        });

        LinearLayout button2 = (LinearLayout) findViewById(R.id.button2);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is stored only when leaving through this button, and an unticked box
                // writes nothing, so a stored true is never cleared here.
                if (cbDontShowAgain.isChecked()) {
                    SharedPreferences sharedPreferences = getSharedPreferences(DONT_SHOW_AGAIN_PREFS, MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(DONT_SHOW_AGAIN, true);
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so finish() does not wait for the write.
                    editor.apply();
                }

                finish();
            }
        });

        TextView tv = (TextView) findViewById(R.id.textView);
        // Makes links inside the text view respond to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Reads the file and key the second button writes; a stored true closes the screen, and a
     * missing or false value leaves it open.
     */
    private void cancelIfDontShowAgainPreviouslyTicked() {
        SharedPreferences sharedPreferences = getSharedPreferences(DONT_SHOW_AGAIN_PREFS, MODE_PRIVATE);
        boolean checked = sharedPreferences.getBoolean(DONT_SHOW_AGAIN, false);

        if (checked) {
            finish();
        }
    }
}
