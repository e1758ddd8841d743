/*
 * Synchronizes one private course together with its content. It queries the server for the user's
 * course ownership, builds the synchronization context as owner, gathers the synchronizables as
 * UTF-8 XML and uploads them with the course title and a device UUID. Two AsyncTasks,
 * GetOwnershipTask and SynchronizeWithContentTask, run the steps and are linked through
 * onOwnershipResult on the UI thread. Progress and errors go to the shared Callback, and COMPLETED
 * carries the local guid.
 */
package pl.elnefen.migration.synchronization;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import data.course.CoursesDao;

import java.io.IOException;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import javax.xml.transform.TransformerConfigurationException;

import net.elnefen.common.synchronization.SynchronizablesManager;
import net.elnefen.common.synchronization.SynchronizationContext;

import okhttp3.ResponseBody;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

import pl.elnefen.migration.Callback;
import pl.elnefen.migration.UUIDManager;
import pl.elnefen.migration.net.RestEngine;
import pl.elnefen.migration.net.RestPutPrivateCourses;
import pl.elnefen.migration.net.Result;
import pl.elnefen.migration.synchronization.model.CourseInfo;
import pl.elnefen.migration.synchronization.model.CourseInfoParser;
import pl.elnefen.migration.synchronization.model.dao.AndroidDaoProvider;

import retrofit2.Call;
import retrofit2.Response;

/**
 * This controller will take care of getting the synchronizables generated
 * and the to the server appropriate message, together with the course content.
 * <p>
 * It needs the <ol>
 * <li>user id,</li>
 * <li>the local course guid,</li>
 * <li>the private course guid,</li>
 * <li>sessionId</li>
 * <li><code>Callback</code> to inform attach the update to</li>
 * <li>the Android context</li>
 * </ol>
 * <p>
 * The sequence of operations is:
 * <p>
 * <ol>
 * <li>Get ownership info of the course</li>
 * <li>Gather synchronizables</li>
 * <li>Get course title</li>
 * <li>Synchronize generated updates</li>
 * </ol>
 */
public class FullSynchronizerWithContent implements Observer {
    private final int userId;
    private final String guid;
    private final String comGuid;
    private final String sessionId;
    private final Callback callback;
    /**
     * The Android context is used only to create the UUIDManager for the upload.
     */
    private final Context context;

    public FullSynchronizerWithContent(int userId, String guid, String comGuid, String sessionId, Callback callback, Context context) {

        this.userId = userId;
        this.guid = guid;
        this.comGuid = comGuid;
        this.sessionId = sessionId;
        this.callback = callback;
        this.context = context;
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

        // Unlike in FullSynchronizer, a null or false answer does not change the context; the
        // answer only appears in the progress messages above.
        SynchronizationContext synchronizationContext = getSynchronizationContext(ownership);


        Log.d("snx2", comGuid + ": about to start the manager");
        SynchronizablesManager manager = new SynchronizablesManager(synchronizationContext);
        try {
            // The date argument is always the epoch, so every run passes the same fixed date
            // regardless of earlier runs.
            byte[] synnchronizationBytes = manager.getSynchronizables((new Date(0))).toByteArray();
            // A null byte array becomes an empty one, so the XML string is empty instead of the
            // String constructor failing.
            if (synnchronizationBytes == null) {
                synnchronizationBytes = new byte[0];
            }
            String xmlFile = new String(synnchronizationBytes, "UTF-8");
            new CoursesDao().getCourseType(guid);
            // The title is read from the local database by the local guid and sent as one of the
            // upload arguments.
            String courseTitle = new CoursesDao().getCourseTitle(guid);
            System.out.println(xmlFile);
            String  platform = "android";
            // The nine positional arguments must match the RestPutPrivateCourses constructor:
            // sessionId, userId, comGuid, an empty string, a fixed label, title, platform, UUID,
            // XML. A UUID is generated and saved through UUIDManager here on the UI thread for
            // each upload.
            new SynchronizeWithContentTask().execute( sessionId, userId + "", comGuid, "", "smnetPrivate", courseTitle, platform, new UUIDManager(context).generateAndSaveUUID(), xmlFile);
        } catch (TransformerConfigurationException | SAXException | IOException e) {
            callback.update(e.toString(), Callback.Result.ERROR);
            e.printStackTrace();
        }
    }

    /**
     * Sets up a synchronization context for the user, always treating the user as the course owner
     *
     * @param result result of the ownership query (not used)
     * @return context prepared to pass it to the synchronizables manager
     */
    private SynchronizationContext getSynchronizationContext(Boolean result) {
        return getSynchronizationContext(guid, comGuid, true);
    }
    private SynchronizationContext getSynchronizationContext(String guid, String comGuid, Boolean ownershipResult) {
        // courseId is looked up by the local guid, while the "guid" key gets the public guid
        // passed in.
        int courseId = new CoursesDao().getCourseId(guid);

        SynchronizationContext sc = new SynchronizationContext(userId, new AndroidDaoProvider());
        sc.set("clientServerOffset", 0);
        sc.set("courseId", courseId);
        sc.set("guid", comGuid);
        sc.set("courseOwner", ownershipResult);
        // The platform key gets a fixed text here, not SynchronizationDevice.ANDROID as in
        // FullSynchronizer, while the upload itself still sends "android" as its platform
        // argument.
        sc.set("platform", "we pretend we are not android");
        return sc;
    }


    @Override
    public void update(Observable o, Object arg) {

    }

    private void onSuccessfulSynchronization() {
        Log.d("snx", "onSuccessfulSynchronization");
        // Reports the local guid, the same value CoursesSyncManager's private map holds for this
        // course.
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
                response = call.execute();
                if (!response.isSuccessful()) {
                    // A non-2xx reply or an IOException yields null; here that only shows in the
                    // progress messages.
                    return null;
                }
                ciParser = new CourseInfoParser();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            try {
                parsedResponse = ciParser.parse(response.body().byteStream());
                // A comGuid missing from the reply gives null, as do a parse failure and a missing
                // body caught below.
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

    class SynchronizeWithContentTask extends AsyncTask<String, Void, Result> {
        @Override
        protected Result doInBackground(String... params) {


            Result result;

            try {
                RestPutPrivateCourses putPrivateCoursesTask = new RestPutPrivateCourses(params[0], params[1], params[2], params[3], params[4], params[5], params[6], params[7], params[8]);
                // The status from executeSync is kept as text, and onPostExecute parses it back
                // into an integer.
                result = new Result(putPrivateCoursesTask.executeSync() + "");
            } catch (IOException ex) {
                // The exception is wrapped instead of thrown, so onPostExecute still runs and
                // reports it.
                result = new Result(ex);

            }
            return result;

        }

        protected void onPostExecute(Result result) {
            Log.d("snx", "onPostExecute of SynchorinzeTask");
            // A status other than 200, or an exception, is reported as an error.
            if (result.mResultValue != null && Integer.parseInt(result.mResultValue) == 200) {
                FullSynchronizerWithContent.this.onSuccessfulSynchronization();
            } else {

                Log.d("snx", "onPostExecute: an Issue: " + result.mResultValue + ": " + result.mException);
                // The error names the local guid along with the status and the exception text.
                callback.update("Issue with upload of " + guid + ": " + result.mResultValue + ": " + result.mException, Callback.Result.ERROR);
            }
        }

    }

}
