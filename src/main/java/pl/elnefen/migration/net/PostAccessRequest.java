/*
 * Prepares one access-grant request when constructed and sends it synchronously on demand. The
 * constructor fixes the start date to today in dd-MM-yyyy form and serialises the JSON body with
 * the given UUID. executeSync stores the session id in RestEngine and then blocks on the call.
 */
package pl.elnefen.migration.net;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * POST /api/users/{USERID}/resources/{GUID}/accesses/smclassic?device=android&dateFrom=dd-MM-yyyy&dateTo=01-01-2100
 * <p>
 * BODY: {"access":null,"sourceId":"<uuid>","type":"SM_CLASSIC_ANDROID"}
 */

public class PostAccessRequest {
    private final String dateFrom;
    /**
     * Fixed end of the access period, in the same dd-MM-yyyy form as dateFrom.
     */
    private final String dateTo = "01-01-2100";
    private final String sessionId;
    private final String userId;
    private final String guid;
    private final String body;

    public PostAccessRequest(String sessionId, String userId, String guid, String uuid) {
        this.sessionId = sessionId;
        this.userId = userId;
        this.guid = guid;

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        // The date is taken once: an object built before midnight but sent after it still uses the
        // earlier day. Locale.US keeps the digits Western whatever the device locale.
        this.dateFrom = sdf.format(new Date());

        this.body = createBodyInJson(uuid);
    }

    private String createBodyInJson(String uuid) {
        JSONObject jsonObject = new JSONObject();
        try {
            // JSONObject.NULL keeps the key with an explicit null, whereas putting a Java null
            // would remove the key.
            jsonObject.put("access", JSONObject.NULL);
            jsonObject.put("sourceId", uuid);
            jsonObject.put("type", "SM_CLASSIC_ANDROID");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * This is a blocking call, so it must run off the main thread; a network failure throws
     * IOException, while HTTP error statuses come back inside the Response.
     */
    public Response<ResponseBody> executeSync() throws IOException {
        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body);

        RestEngine.setSessionId(sessionId);
        final Call<ResponseBody> responseCall = RestEngine.getApiInterface().postAccessRequest(userId, guid, "android",
                dateFrom, dateTo, requestBody);
        return responseCall.execute();
    }
}
