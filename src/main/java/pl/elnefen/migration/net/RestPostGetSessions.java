/*
 * Sends a session request body that the caller has already encoded and returns the raw response
 * synchronously; unlike the other request classes, it sets no session id on RestEngine first.
 */
package pl.elnefen.migration.net;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class RestPostGetSessions {
    private String body;

    public RestPostGetSessions(String body) {
        this.body = body;
    }

    public Response<ResponseBody> executeSync() throws Exception {
        // The form content type declared on postGetSession replaces this text/plain type on the
        // wire.
        final RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), body);
        final Call<ResponseBody> responseCall = RestEngine.getApiInterface().postGetSession(requestBody);
        return responseCall.execute();
    }
}
