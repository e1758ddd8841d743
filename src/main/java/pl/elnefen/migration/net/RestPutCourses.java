/*
 * Uploads one course's XML to the synchronisable-courses endpoint and reports only the HTTP status
 * code, discarding the response body.
 */
package pl.elnefen.migration.net;

import android.util.Log;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

public class RestPutCourses {
    private String userId;
    private String guid;
    private String courseType;
    private String platform;
    private String sessionId;
    private String xmlBody;

    public RestPutCourses(String userId, String guid, String courseType, String sessionId, String xmlBody) {
        this.userId = userId;
        this.guid = guid;
        this.courseType = courseType;
        // The platform is fixed here and cannot be chosen by callers.
        this.platform = "android";
        this.sessionId = sessionId;
        this.xmlBody = xmlBody;
    }

    public int executeSync() throws IOException {
        Log.d("snx", "Executing restPutCourses: " + guid);

        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/xml"), xmlBody);
        RestEngine.setSessionId(sessionId);
        final Call<ResponseBody> responseCall = RestEngine.getApiInterface().putCourses
                (userId, guid, courseType, platform, requestBody);
        // A non-2xx status such as 404 is returned as a number, while a network failure throws
        // IOException instead.
        return responseCall.execute().code();
    }
}
