/*
 * Runs sign-on and the course-list download off the UI thread, behind a progress dialog that
 * cannot be dismissed. doInBackground takes the credentials and a cached sign-on ticket from
 * preferences, then gets a new ticket or revalidates the cached one through SSO. It logs in
 * through the synchronizer, fetches the remote course list, and asks the server which local
 * courses it already knows. The outcome, including any error code, travels in a CoursesHolder that
 * onPostExecute stamps with the elapsed time and posts to the end handler.
 */
package synchro;

import activity.synchro.SyncActivity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.KeyEvent;

import data.MyApp;
import data.Prefs;

import java.io.IOException;
import java.security.GeneralSecurityException;

import pl.elnefen.R;

public class SmNetDownloaderTask extends AsyncTask<Void, Long, CoursesHolder> {

    final private SyncActivity activity;
    final private Handler endHandler;
    final private SMNetSynchronizer synchronizer;
    private ProgressDialog dialog;
    /**
     * Captured at construction, so the reported time also includes any wait before the task
     * starts.
     */
    private final long beginTime = System.currentTimeMillis();

    public SmNetDownloaderTask(SyncActivity activity, ProgressDialog dialog, SMNetSynchronizer synchronizer, CoursesHolder coursesHolder, Handler endHandler) {
        this.activity = activity;
        this.endHandler = endHandler;
        this.synchronizer = synchronizer;
        this.dialog = dialog;
    }

    @Override
    protected void onPreExecute() {
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage(activity.getString(R.string.title_download));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Together with setCancelable(false), swallowing every key, Back included, keeps the
        // dialog on screen until onPostExecute dismisses it.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            // consume all keys so the dialog can't be dismissed
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        dialog.show();
    }

    @Override
    protected CoursesHolder doInBackground(Void... params) {
        Prefs prefs = MyApp.prefs();
        String login = prefs.getString("smnet login");
        String school = prefs.getString("smnet school");
        String password = prefs.getString("smnet password");
        CoursesHolder ret = new CoursesHolder();
        String ticket = prefs.getString("smnet sso ticket");

        // An empty stored ticket means none is cached; a new ticket is requested and stored only
        // when one is actually returned.
        if (ticket.equals("")) {

            try {
                ticket = SSO.getUserTicket(login, password);
                // Code 9 covers both a missing connection and a reply with no ticket-granting
                // ticket; the 400 and 404 strings are passed through as numbers.
                if (ticket == null) {
                    ret.errCode = 9;
                    return ret;
                } else if (ticket == "400" || ticket == "404") {
                    ret.errCode = Integer.parseInt(ticket);
                    return ret;
                } else {
                    prefs.put("smnet sso ticket", ticket);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // validate user's ticket
            try {
                String validateTicket = SSO.validateUserTicket(ticket);
                // A null user name means the cached ticket was refused. The replacement ticket is
                // used for this login but is not written back to preferences.
                if (validateTicket == null) {
                    ticket = SSO.getUserTicket(login, password);
                    if (ticket == null) {
                        ret.errCode = 9;
                        return ret;
                    } else if (ticket.equals("400") || ticket.equals("404")) {
                        ret.errCode = Integer.parseInt(ticket);
                        return ret;
                    }
                }
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // This line is also reached after a caught exception, with the ticket as it stood then. A
        // non-zero login result becomes the error code unchanged.
        int resCode = synchronizer.login(login, ticket, school, activity);
        // Only a zero code goes on to the downloads, and the holder is rebuilt so it carries only
        // the fresh results.
        if (resCode == 0) {
            // pobranie listy kursow na smnet
            String xmlCourses = synchronizer.getCourses();
            // zbudowanie klasy POJO na podstawie odpowiedzi ze SM.net
            ret = new CoursesHolder();
            ret.smnetCourses = XMLParser.parseCoursesXML(xmlCourses);

            // sprawdzenie ktore kursy sa juz na urzadzeniu (wymiana Guid-ow)
            String xmlMyCourses = XMLSerializer.getCoursesToValidation();
            // The local courses are sent so the server can report which of them it already holds.
            String xmlValidated = synchronizer.validateCourses(xmlMyCourses);

            // A call without an answer (a fault, no connection) ends with the generic error.
            if (ret.smnetCourses == null || xmlValidated == null)
                ret.errCode = 1;
            else
                ret.validatedCourses = XMLParser.parseValidatedCourseXML(xmlValidated);
        } else {
            ret.errCode = resCode;
        }

        return ret;
    }

    @Override
    protected void onCancelled() {
        dialog = null;
    }

    @Override
    protected void onPostExecute(CoursesHolder result) {
        super.onPostExecute(result);
        // Overwrites synchroTime with this task's whole running time.
        result.synchroTime = System.currentTimeMillis() - beginTime;
        // The result goes to the end handler only while the dialog is still showing; once
        // onCancelled clears the dialog, nothing is posted.
        if ((dialog != null) && (dialog.isShowing())) {
            dialog.dismiss();

            if (endHandler != null) {
                endHandler.sendMessage(endHandler.obtainMessage(0, result));
            }
        }
    }
}
