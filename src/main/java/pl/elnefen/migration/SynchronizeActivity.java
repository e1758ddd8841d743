/*
 * Shows progress while courses are pushed to the server and, once every course has reported
 * completion, offers a store link for a newer app and a way back to the main screen. onCreate
 * hides the result widgets, reads the course id arrays, user id and session from the intent,
 * creates a device UUID and hands everything to CoursesSyncManager, which reports back through
 * update. Each update either shows a final error state, counts one completed course, or shows an
 * in-progress message. The list of completed texts is the only state kept between calls.
 */
package pl.elnefen.migration;

import activity.MainActivity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.ArrayList;
import java.util.List;

import net.danlew.android.joda.JodaTimeAndroid;

import pl.elnefen.R;
import pl.elnefen.migration.synchronization.CoursesSyncManager;

public class SynchronizeActivity extends AppCompatActivity implements pl.elnefen.migration.Callback {
    public static final String GUIDS_EXTRA = "GUIDS_EXTRA";
    public static final String USER_ID_EXTRA = "USER_ID_EXTRA";
    public static final String SESSION_ID_EXTRA = "SESSION_ID_EXTRA";
    public static final String COM_GUIDS_EXTRA = "COM_GUIDS_EXTRA";
    public static final String PRIVATE_GUIDS_EXTRA = "PRIVATE_GUIDS_EXTRA";

    private ActionBar bar;
    private TextView tv;
    private ProgressBar progressBar;
    private ImageView imageView;
    /**
     * Only this array's length decides when synchronisation counts as finished; comGuids and
     * privateGuids are passed on but never counted.
     */
    private String[] guids;
    private String[] comGuids;
    private String[] privateGuids;
    /**
     * Texts of the COMPLETED updates received so far; it grows by one per such update, duplicates
     * included.
     */
    private List<String> completed = new ArrayList<>();
    private Button btnDownload;
    private Button btnGoBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_synchronize);

        bar = getSupportActionBar();
        if (bar != null) {
            bar.setTitle("Synchronising...");
        }

        // Sets up Joda-Time's Android time-zone support before the sync manager is created.
        JodaTimeAndroid.init(this);

        tv = (TextView) findViewById(R.id.tvTest);

        btnDownload = (Button) findViewById(R.id.btnDownload);
        // Both result buttons start hidden and are revealed by update on completion or error.
        if (btnDownload != null) {
            btnDownload.setVisibility(View.INVISIBLE);
            btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Answers.getInstance().logCustom(new CustomEvent("New app Play Store visit"));

                    // Tries the store app through a market URI first; when no app can handle it,
                    // the ActivityNotFoundException leads to the store's web page in a browser.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.elnefen")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.elnefen")));
                    }
                }
            });
        }

        btnGoBack = (Button) findViewById(R.id.btnGoBack);
        if (btnGoBack != null) {
            btnGoBack.setVisibility(View.INVISIBLE);
            btnGoBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SynchronizeActivity.this, MainActivity.class);
                    // If MainActivity is already in the task, CLEAR_TOP removes the activities
                    // above it, so the migration screens do not stay on the back stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        imageView = (ImageView) findViewById(R.id.imageView);
        if (imageView != null) {
            imageView.setVisibility(View.INVISIBLE);
        }

        guids = getIntent().getStringArrayExtra(GUIDS_EXTRA);
        comGuids = getIntent().getStringArrayExtra(COM_GUIDS_EXTRA);
        privateGuids = getIntent().getStringArrayExtra(PRIVATE_GUIDS_EXTRA);
        // Falls back to 0 when the extra is missing.
        int userId = getIntent().getIntExtra(USER_ID_EXTRA, 0);
        // A device id is generated and saved on every creation of this screen, then passed to the
        // sync manager.
        String uuid = new UUIDManager(this).generateAndSaveUUID();
        String sessionId = getIntent().getStringExtra(SESSION_ID_EXTRA);

        // The instance is not kept; this activity fills the last two arguments and receives
        // progress through update.
        new CoursesSyncManager(userId, uuid, guids, comGuids, privateGuids, sessionId, this, this);
    }

    @Override
    public void update(String text, Result result) {
        Log.d("snx", "SA update: " + text + " result: " + result.name());
        // An error is final for the screen: the text is shown as given, the spinner hides, an
        // error icon appears and only the way back is offered.
        if (result == Result.ERROR) {
            tv.setText(text);

            imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_error_white_24dp));
            imageView.setVisibility(View.VISIBLE);

            progressBar.setVisibility(View.INVISIBLE);

            btnGoBack.setVisibility(View.VISIBLE);

            if (bar != null) {
                bar.setTitle(R.string.error);
            }
        } else if (result == Result.COMPLETED) {
            // The summary appears only when the count reaches the number of guids; with three
            // guids, the first two COMPLETED calls show the per-course message and the third shows
            // the summary.
            if (allCompleted(text)) {
                // btnGoBack is revealed only inside this null check on btnDownload.
                if (btnDownload != null) {
                    btnDownload.setVisibility(View.VISIBLE);
                    btnGoBack.setVisibility(View.VISIBLE);
                }

                progressBar.setVisibility(View.INVISIBLE);

                imageView.setVisibility(View.VISIBLE);

                tv.setText(R.string.all_courses_synchronized);

                if (bar != null) {
                    bar.setTitle(R.string.synchronized_);
                }
            } else {
                tv.setText(getString(R.string.completed, text));
            }
        } else {
            // Any other status is an in-progress message: the text is shown and both result
            // buttons are hidden again.
            tv.setText(text);

            // This local lookup shadows the field but resolves to the same view id.
            Button btnDownload = (Button) findViewById(R.id.btnDownload);
            if (btnDownload != null) {
                btnDownload.setVisibility(View.INVISIBLE);
                btnGoBack.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The text is added before the comparison, so the current call counts; with two guids the
     * second call returns true, and later calls return false because the size has passed the
     * length.
     */
    private boolean allCompleted(String text) {
        completed.add(text);
        Log.d("snx", "SA: completed: " + completed.size() + " total: " + guids.length);

        return (completed.size() == guids.length);
    }
}
