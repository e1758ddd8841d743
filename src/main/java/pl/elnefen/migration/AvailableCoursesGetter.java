/*
 * Asks the server which local courses are available and passes the flagged list back through a
 * callback. The constructor starts a background POST at once with the session id and JSON built
 * from the courses; onPostExecute, on the main thread, hands the body to handleResult, which sets
 * each course's availability and then calls the callback even when parsing fails.
 */
package pl.elnefen.migration;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import data.model.CourseBasicEntity;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import pl.elnefen.migration.net.PostAvailableCourses;
import pl.elnefen.migration.net.Result;

import retrofit2.Response;

class AvailableCoursesGetter {
    interface Callback {
        void onResult(List<CourseBasicEntity> result);
    }
    /**
     * Both fields refer to the caller's list, so flags land on the caller's own entities and the
     * callback receives that same list.
     */
    private List<CourseBasicEntity> availableCourses;
    private List<CourseBasicEntity> allCourses;
    private final Callback callback;

    public AvailableCoursesGetter(String sessionId, List<CourseBasicEntity> allCourses, Callback callback) {
        availableCourses = allCourses;
        this.allCourses = availableCourses;
        this.callback = callback;
        new PostAvailableCourseTask().execute(sessionId, PostAvailableCourses.createJSON(this.allCourses));
    }
    private void handleResult(@NonNull String result) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);
            // Expects a JSON object mapping each course's getGuidCom value to a boolean; an empty
            // or malformed body, or a missing key, throws, leaving that course and any later ones
            // unchanged.
            for (CourseBasicEntity course : allCourses) {
                course.setAvailable(jsonObject.getBoolean(course.getGuidCom()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onResult(availableCourses);
    }

    class PostAvailableCourseTask extends AsyncTask<String, Void, Result> {
        @Override
        protected Result doInBackground(String... params) {
            Result result;String response = "";
            try {
                Response<ResponseBody> retrofitResponse = new
                        PostAvailableCourses(params[0], params[1]).executeSync();
                // A failed HTTP status and an IOException both yield an empty body.
                if(retrofitResponse.isSuccessful()) {
                    response = retrofitResponse.body().string();
                    result = new Result(response);
                } else {
                    result = new Result("");
                }

            } catch (IOException e) {
                e.printStackTrace();
                result = new Result("");
            }
            return result;
        }

        @Override
        protected void onPostExecute(Result result) {
            if (result.mResultValue != null) {
                handleResult(result.mResultValue);
            } else {
                handleResult("");
            }
        }
    }
}
