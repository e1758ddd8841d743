/*
 * Uploads one private course's XML to the migration endpoint, with compression, type, title,
 * platform and device all chosen by the caller. Only the HTTP status code is returned.
 */
package pl.elnefen.migration.net;

import android.util.Log;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

public class RestPutPrivateCourses {
    private final String sessionId;
    private String userId;
    private String guid;
    private String compression;
    private String courseType;
    private String courseTitle;
    private String platform;
    private String device;
    private String xmlBody;

    public RestPutPrivateCourses(String sessionId, String userId, String guid, String compression, String courseType,
                                 String courseTitle, String platform, String device, String xmlBody) {
        // The log line is written when the request object is built, not when it is sent.
        Log.d("snx2", "Starting restPutPrivateCourses");
        this.sessionId = sessionId;
        this.userId = userId;
        this.guid = guid;
        this.compression = compression;
        this.courseType = courseType;
        this.courseTitle = courseTitle;
        this.platform = platform;
        this.device = device;
        this.xmlBody = xmlBody;
    }

    public int executeSync() throws IOException {
        // Any query value left null is dropped from the URL; the session is set on RestEngine just
        // before the call is built.
        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/xml"), xmlBody);
        RestEngine.setSessionId(sessionId);
        final Call<ResponseBody> responseCall = RestEngine.getApiInterface().putPrivateCourses
                (userId, guid, compression, courseType, courseTitle, platform, device, requestBody);
        // Blocks until the server answers; every status, errors included, is returned as a code,
        // and only a network failure throws.
        return responseCall.execute().code();
    }
}
