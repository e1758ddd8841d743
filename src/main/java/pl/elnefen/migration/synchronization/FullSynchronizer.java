/*
 * Synchronizes one public course. It asks the server which courses the user owns, builds a
 * synchronization context from the local course and that answer, gathers the course's
 * synchronizables as UTF-8 XML and uploads them together with the course type. Two AsyncTasks
 * chain the steps: GetOwnershipTask's result, delivered on the UI thread, drives
 * onOwnershipResult, which gathers the data synchronously and then starts SynchronizeTask.
 * Progress, failures and the final COMPLETED state all go to the shared Callback, and COMPLETED
 * carries the local guid. Each call to start() begins a new chain.
 */
package pl.elnefen.migration.synchronization;

import android.os.AsyncTask;
import android.util.Log;

import data.course.CourseType;
import data.course.CoursesDao;

import java.io.IOException;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import javax.xml.transform.TransformerConfigurationException;

import net.elnefen.common.synchronization.SynchronizablesManager;
import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.model.SynchronizationDevice;

import okhttp3.ResponseBody;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

import pl.elnefen.migration.Callback;
import pl.elnefen.migration.net.RestEngine;
import pl.elnefen.migration.net.RestPutCourses;
import pl.elnefen.migration.net.Result;
import pl.elnefen.migration.synchronization.model.CourseInfo;
import pl.elnefen.migration.synchronization.model.CourseInfoParser;
import pl.elnefen.migration.synchronization.model.dao.AndroidDaoProvider;

import retrofit2.Call;
import retrofit2.Response;

/**
 * This controller will take care of getting the synchronizables generated
 * and the to the server appropriate message.
 * <p>
 * It needs the <ol>
 * <li>user id,</li>
 * <li>the local course guid,</li>
 * <li>the public course guid,</li>
 * <li>sessionId</li>
 * <li><code>Callback</code> to inform attach the update to</li>
 * </ol>
 * <p>
 * The sequence of operations is:
 * <p>
 * <ol>
 * <li>Get ownership info of the course</li>
 * <li>Gather synchronizables</li>
 * <li>Get course type (Public/Private)</li>
 * <li>Synchronize generated updates</li>
 * </ol>
 */
public class FullSynchronizer implements Observer {
    private final int userId;
    /**
     * Local course guid, used for database lookups and in the completion and error messages.
     */
    private final String guid;
    /**
     * Public course guid, sent to the server and matched against the ownership reply.
     */
    private final String comGuid;
    private final String sessionId;
    private final Callback callback;

    public FullSynchronizer(int userId, String guid, String comGuid, String sessionId, Callback callback) {

        this.userId = userId;
        this.guid = guid;
        this.comGuid = comGuid;
        this.sessionId = sessionId;
        this.callback = callback;
    }

    public void start() {
        callback.update(comGuid + ": Starting full sync", Callback.Result.IN_PROGRESS);
        getOwnershipInfo();

    }


    private void getOwnershipInfo() {
        callback.update("Starting Ownership task", Callback.Result.IN_PROGRESS);
        new GetOwnershipTask().execute(comGuid);
    }

    private void onOwnershipResult(Boolean ownership) {
        callback.update("Ownership result: " + ownership, Callback.Result.IN_PROGRESS);
        callback.update("User is the owner of the course: " + ownership, Callback.Result.IN_PROGRESS);

        SynchronizationContext synchronizationContext;
        // A null ownership, which comes from a failed request, an unparsable reply or a course
        // missing from the reply, is treated as not owner, so the sync still goes ahead.
        if (ownership != null) {
            synchronizationContext = getSynchronizationContext(guid, comGuid, ownership);
        } else {
            synchronizationContext = getSynchronizationContext(guid, comGuid, false);
        }

        Log.d("snx", comGuid + ": about to start the manager");
        SynchronizablesManager manager = new SynchronizablesManager(synchronizationContext);
        try {
            // The date argument is always the epoch, so every run passes the same fixed date
            // regardless of earlier runs.
            byte[] synnchronizationBytes = manager.getSynchronizables((new Date(0))).toByteArray();
            // A null byte array is replaced by an empty one, so the String below is empty instead
            // of the constructor failing.
            if (synnchronizationBytes == null) {
                synnchronizationBytes = new byte[0];
            }
            String xmlFile = new String(synnchronizationBytes, "UTF-8");
            // The course type is read from the local database by the local guid and sent as text
            // through CourseType.toString.
            CourseType ct = new CoursesDao().getCourseType(guid);
            System.out.println(xmlFile);
            // The arguments are positional and must stay in the order userId, comGuid, course
            // type, sessionId, XML, which SynchronizeTask passes to RestPutCourses unchanged.
            new SynchronizeTask().execute("" + userId, comGuid, CourseType.toString(ct), sessionId, xmlFile);
        } catch (TransformerConfigurationException | SAXException | IOException e) {
            callback.update(e.toString(), Callback.Result.ERROR);
            e.printStackTrace();
        }
    }

    /**
     * Sets up a synchronization context for the user
     *
     * @param guid            local course guid
     * @param comGuid         public course guid
     * @param ownershipResult result of the ownership query
     * @return context prepared to pass it to the synchronizables manager
     * Currently hard-codes the timezone offset
     */
    private SynchronizationContext getSynchronizationContext(String guid, String comGuid, Boolean ownershipResult) {
        // courseId comes from the local database by the local guid, while the "guid" key receives
        // the public guid.
        int courseId = new CoursesDao().getCourseId(guid);

        SynchronizationContext sc = new SynchronizationContext(userId, new AndroidDaoProvider());
        sc.set("clientServerOffset", 0);
        sc.set("courseId", courseId);
        sc.set("guid", comGuid);
        sc.set("courseOwner", ownershipResult);
        sc.set("platform", SynchronizationDevice.ANDROID.toString());
        return sc;
    }


    @Override
    public void update(Observable o, Object arg) {

    }

    private void onSuccessfulSynchronization() {
        Log.d("snx", "onSuccessfulSynchronization");
        // Reports the local guid, the same value CoursesSyncManager's map holds for this course.
        this.callback.update(guid, Callback.Result.COMPLETED);
    }

    class GetOwnershipTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            String platform = "android";
            // The session id is set on the shared RestEngine before the API interface is fetched
            // and the call is built.
            RestEngine.setSessionId(sessionId);
            Call<ResponseBody> call = RestEngine.getApiInterface().getGuids(userId + "", platform);
            Response<ResponseBody> response;
            CourseInfo parsedResponse;
            CourseInfoParser ciParser;

            Boolean isOwner;
            try {
                // The lookup below uses the comGuid field, not the value passed to execute.
                response = call.execute();
                if (!response.isSuccessful()) {
                    // A non-2xx reply yields null rather than false, which onOwnershipResult then
                    // treats as not owner.
                    return null;
                }
                ciParser = new CourseInfoParser();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            try {
                parsedResponse = ciParser.parse(response.body().byteStream());
                // Map.get returns null when comGuid is absent from the reply, so the task yields
                // true, false or null.
                isOwner = parsedResponse.getGuidsMap().get(comGuid);
            } catch (XmlPullParserException | IOException | NullPointerException e) {
                isOwner = null;
            }
            return isOwner;
        }

        protected void onPostExecute(Boolean result) {
            onOwnershipResult(result);
        }
    }

    class SynchronizeTask extends AsyncTask<String, Void, Result> {
        @Override
        protected Result doInBackground(String... params) {

            Log.d("snx", "Starting synchronize task: " + params[1]);
            Result result;
            try {
                RestPutCourses putCoursesTask = new RestPutCourses(params[0], params[1], params[2], params[3], params[4]);
                // The value from executeSync is kept in its string form, which onPostExecute
                // parses back into an integer status.
                result = new Result(putCoursesTask.executeSync() + "");
            } catch (IOException e) {
                // The IOException is wrapped in the Result instead of being thrown, so
                // onPostExecute still runs and can report it.
                result = new Result(e);
            }
            return result;
        }

        protected void onPostExecute(Result result) {
            Log.d("snx", "onPostExecute of SynchorinzeTask");
            // Only a status of exactly 200 counts as success; anything else is reported as an error.
            if (result.mResultValue != null && Integer.parseInt(result.mResultValue) == 200) {
                FullSynchronizer.this.onSuccessfulSynchronization();
            } else {
                Log.d("snx", "onPostExecute: an Issue: " + result.mResultValue + ": " + result.mException);
                // The message carries the local guid with the status and exception text, so the
                // listener can tell which course failed.
                callback.update("Issue with upload of " + guid + ": " + result.mResultValue + ": " + result.mException, Callback.Result.ERROR);
            }
        }
    }
}
