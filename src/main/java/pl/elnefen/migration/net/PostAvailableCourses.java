/*
 * Posts a JSON body supplied by the caller under a given session and returns the raw response;
 * createJSON can build that body from a course list.
 */
package pl.elnefen.migration.net;

import com.google.gson.JsonArray;

import data.model.CourseBasicEntity;

import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class PostAvailableCourses {
    private final String body;
    private final String sessionId;

    public PostAvailableCourses(String sessionId, String body) {
        this.sessionId = sessionId;
        this.body = body;
    }

    /**
     * Keeps list order and duplicates; an empty list gives [] and a null guid becomes a JSON null
     * element.
     */
    public static String createJSON(List<CourseBasicEntity> allCourses) {
        JsonArray jsonArray = new JsonArray();

        for (CourseBasicEntity courseBasicEntity : allCourses) {
            jsonArray.add(courseBasicEntity.getGuidCom());
        }

        return jsonArray.toString();
    }

    public Response<ResponseBody> executeSync() throws IOException {
        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body);
        // The session is stored in shared RestEngine state before the interface is fetched for
        // this call.
        RestEngine.setSessionId(sessionId);
        final Call<ResponseBody> responseCall = RestEngine.getApiInterface().postAvailableCourses(requestBody);
        return responseCall.execute();
    }
}
