/*
 * Runs the second sync phase in the background for the courses held in a CoursesHolder. Three
 * exchanges run in order inside one database transaction: courses to create, then page content,
 * then items. Each exchange serializes local data, sends it through the synchronizer and parses
 * the reply back, updating the dialog and the holder as it goes. Any exception rolls back all
 * three and sets error code 1. Either way, statistics are filled and learning preparation is
 * requested, and the holder reaches the end handler with the elapsed time added.
 */
package synchro;

import activity.synchro.AppUtils;
import activity.synchro.SyncActivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;

import data.database.SQLite;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import learn.LearnManagerService;

import pl.elnefen.R;

public class SmNetSynchronizationTask extends AsyncTask<Void, Long, CoursesHolder> {

    final private SyncActivity activity;
    final private Handler endHandler;
    final private SMNetSynchronizer synchronizer;
    final private CoursesHolder coursesHolder;
    private ProgressDialog dialog;
    /**
     * Null until the first dumpXML call, which also decides debug, so the package lookup happens
     * only once per task.
     */
    private String dumpPath = null;

    /**
     * Set only when the installed package is debuggable; while it is false, dumpXML writes
     * nothing.
     */
    private boolean debug = false;
    private final long beginTime = System.currentTimeMillis();

    public SmNetSynchronizationTask(SyncActivity activity, ProgressDialog dialog, SMNetSynchronizer synchronizer, CoursesHolder coursesHolder, Handler endHandler) {
        this.activity = activity;
        this.endHandler = endHandler;
        this.synchronizer = synchronizer;
        this.coursesHolder = coursesHolder;
        this.dialog = dialog;
    }

    @Override
    protected void onPreExecute() {
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            // consume all keys so the dialog can't be dismissed
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        dialog.setMessage(activity.getString(R.string.title_download));
        dialog.show();
    }

    /**
     * Counters and the error code are zeroed first so fillStats reports only this run.
     */
    public void resetStat() {
        coursesHolder.errCode = 0;
        coursesHolder.sentBytes = 0;
        coursesHolder.sentPages = 0;
        coursesHolder.receivedBytes = 0;
        coursesHolder.receivedPages = 0;
        coursesHolder.synchroTime = 0;
    }

    /**
     * Writes xml to a file named name plus ".xml" in the app's external files folder, deleting any
     * earlier dump first. A null xml is written as a marker text so the file still appears.
     */
    public void dumpXML(String xml, String name) {
        if (xml == null)
            xml = "xml == null";
        if (dumpPath == null) {
            Context ctx = activity.getApplicationContext();
            // Builds a path from the external storage root, "/Android/data/", the package name and
            // "/files/".
            dumpPath = String.format("%s/Android/data/%s/files/", Environment.getExternalStorageDirectory(), ctx.getPackageName());
            try {
                PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                // If the package lookup fails, debug stays false and dumps stay off for the rest
                // of this task.
                if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) > 0) {
                    debug = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        if (debug) {
            try {
                String filePath = dumpPath + name + ".xml";
                new File(filePath).delete();
                InputStream is = new ByteArrayInputStream(xml.getBytes());
                OutputStream stream = new BufferedOutputStream(new FileOutputStream(filePath));
                int blockSize = 1024;
                byte[] buffer = new byte[blockSize];
                // Copies in 1024-byte blocks until read returns -1 at the end of the byte array.
                while (true) {
                    int len = is.read(buffer);
                    if (len == -1) break;
                    stream.write(buffer, 0, len);
                }
                if (stream != null) stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected CoursesHolder doInBackground(Void... params) {
        resetStat();
        SQLite db = SQLite.getInstance();
        try {
            // The transaction is opened before the first exchange, so a failure in any later step
            // undoes everything written earlier.
            db.beginTransaction();
	        String xmlMyCourseToCreate = XMLSerializer.getCoursesToCreate(coursesHolder, dialog, activity);
    	    // The three rounds run strictly in this order, and the reply of each is parsed before
    	    // the next request is built.
    	    String xmlSmnetCourseToCreate = synchronizer.sendReceiveCourses(xmlMyCourseToCreate);
    	    XMLParser.parseAndCreateCourses(coursesHolder, xmlSmnetCourseToCreate, dialog, activity);

            String xmlMyCourseContent = XMLSerializer.getCoursesContent(coursesHolder, dialog, activity);
    	    String xmlSmnetCourseContent = synchronizer.sendReceivePageContent(xmlMyCourseContent);
            XMLParser.parseCourseContent(xmlSmnetCourseContent, dialog, activity, coursesHolder);

            String myItems = XMLSerializer.getItems(coursesHolder, dialog, activity);
    	    String smnetItems = synchronizer.sendReceiveItems(myItems);
            XMLParser.parseAndSaveCoursesItems(smnetItems, coursesHolder, dialog, activity);
            // The parsing steps show per-item progress; during the commit the bar switches back to
            // indeterminate.
            dialog.setIndeterminate(true);
            AppUtils.setProgressTitle(activity, dialog, activity.getString(R.string.sync_committing_data));
            db.commitTransaction();
        } catch (Exception ex) {
            ex.printStackTrace();
            db.rollbackTransaction();
            // the generic error, as for a call without an answer when the list is fetched
            coursesHolder.errCode = 1;
        }
        
        // Runs after both success and rollback, so statistics are reported even for a failed run.
        synchronizer.fillStats(coursesHolder);
    	LearnManagerService.execute(R.id.requestPrepareLearnig);

        return coursesHolder;
    }

    @Override
    protected void onCancelled() {
        dialog = null;
    }

    @Override
    protected void onPostExecute(CoursesHolder result) {
        super.onPostExecute(result);
        // Adds to synchroTime instead of replacing it, keeping any value set during the run;
        // resetStat zeroed it at the start.
        result.synchroTime += System.currentTimeMillis() - beginTime;
        if ((dialog != null) && (dialog.isShowing())) {
            dialog.dismiss();
            if (endHandler != null) {
                endHandler.sendMessage(endHandler.obtainMessage(0, result));
            }
        }
    }
}
