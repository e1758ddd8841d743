package pl.elnefen.migration.net;

import data.io.net.SSLConnectionFactory;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;

/**
 * The Retrofit clients of the new service: its REST API and its CAS sign-in. The session id set
 * here goes with every later API request (header "X-Session-Id"). The URLs go through the app's
 * server setting (SSLConnectionFactory.serverUrl).
 */
public class RestEngine {
    private static final String API_URL = "https://api.learning-service.example/";
    private static final String CAS_URL = "https://sso.learning-service.example/";

    /**
     * Null until setSessionId is called; requests made before that carry no session header.
     */
    private static String sessionId;

    /**
     * One OkHttpClient serves both Retrofit instances, so they share its connection pool and the
     * session header.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    // The id is read on each request, so an id set later also applies to
                    // interfaces already created.
                    if (sessionId != null) {
                        request = request.newBuilder().header("X-Session-Id", sessionId).build();
                    }
                    return chain.proceed(request);
                }
            }).build();

    public static void setSessionId(String id) {
        sessionId = id;
    }

    /**
     * A new Retrofit is built on every call, so SSLConnectionFactory.serverUrl is applied afresh
     * each time.
     */
    public static ApiInterface getApiInterface() {
        return retrofit(API_URL).create(ApiInterface.class);
    }

    public static CasInterface getCasInterface() {
        return retrofit(CAS_URL).create(CasInterface.class);
    }

    /** The address of the service that CAS service tickets are asked for. */
    public static String getServiceUrl() {
        return API_URL;
    }

    private static Retrofit retrofit(String url) {
        return new Retrofit.Builder().baseUrl(SSLConnectionFactory.serverUrl(url)).client(client).build();
    }
}
