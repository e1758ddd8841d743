/*
 * Asks the server for access to one public course on a background thread and reports the outcome
 * to a Callback on the UI thread, tagged with that course's guid. The constructor builds the
 * request, and start() runs it through an AsyncTask.
 */
package pl.elnefen.migration.synchronization;

import android.os.AsyncTask;

import java.io.IOException;

import okhttp3.ResponseBody;

import pl.elnefen.migration.net.PostAccessRequest;

import retrofit2.Response;

public class AccessRequester {
    private final String guid;
    private PostAccessRequest postAccessRequest;
    private final Callback callback;

    public AccessRequester(String sessionId, int userId, String comGuid, String uuid, Callback callback) {
        this.callback = callback;
        this.guid = comGuid;
        // The user id is sent as its decimal string, so 42 becomes "42".
        postAccessRequest = new PostAccessRequest(sessionId, "" + userId, comGuid, uuid);
    }

    public void start() {
        new AccessRequestTask().execute();
    }

    class AccessRequestTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            Boolean ret;
            try {
                Response<ResponseBody> response = postAccessRequest.executeSync();
                // A response outside the 2xx range counts as failure just like an IOException, so
                // the callback receives true or false, never null.
                ret = response.isSuccessful();
            } catch (IOException e) {
                e.printStackTrace();
                ret = false;
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Boolean successful) {
            // Passing the stored guid back lets a caller that started several requesters, with
            // itself as callback, tell which course the answer belongs to.
            AccessRequester.this.callback.callbackFromAccessRequest(successful, guid);
        }
    }

    interface Callback {
        void callbackFromAccessRequest(boolean result, String guid);
    }
}
