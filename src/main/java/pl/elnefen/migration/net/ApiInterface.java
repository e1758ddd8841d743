/*
 * Declares the Retrofit endpoints the migration code uses. Every method returns an unexecuted
 * Call, and the caller parses the raw ResponseBody itself. Paths that begin with a slash are
 * resolved against the host root of the base URL, and a path without one is resolved relative to
 * the base URL's path. Query parameters passed as null are left out of the URL, and int and String
 * user ids produce the same path text. The course download sets its own accept-encoding header, so
 * OkHttp does not add gzip or unzip the reply; the caller gets the bytes exactly as sent.
 */
package pl.elnefen.migration.net;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiInterface {
    /**
     * The user id goes in the query here, not the path as in most other calls.
     */
    @GET("/apicpz/agreements")
    Call<ResponseBody> getAgreements(@Query("userId") String userId,
                                     @Query("platform") String platform,
                                     @Query("language") String language);

    @GET("/api/users/{userId}/branding")
    Call<ResponseBody> getBranding(@Path("userId") int userId);

    @GET("/api/users/{userId}/courses/synchronizables-guids")
    Call<ResponseBody> getGuids(@Path("userId") String userId,
                                @Query("platform") String platform);

    /**
     * All eight values are sent; a null String is dropped from the query, while the primitive
     * boolean always appears as true or false.
     */
    @GET("/api/users/{userId}/dictionary/search")
    Call<ResponseBody> getDictionaryTranslation(@Path("userId") int userId,
                                       @Query("phrase") String phrase,
                                       @Query("language") String language,
                                       @Query("translationLanguage") String translationLanguage,
                                       @Query("searchInTranslations") boolean searchInTranslations,
                                       @Query("type") String type,
                                       @Query("innerLang") String innerLang,
                                       @Query("guid") String guid);

    @GET("/api/users/{userId}/notifications")
    Call<ResponseBody> getOnlineNotifications(@Path("userId") String userId,
                                       @Query("platform") String platform);

    @GET("/api/courses/{guid}/prefetch")
    Call<ResponseBody> getPrefetch(@Path("guid") String guid,
                                       @Query("platform") String platform);

    @Deprecated
    @GET("/api/users/{userId}/learntCourses")
    Call<ResponseBody> getRemoteLearntCourses(@Path("userId") String userId, @Query("synchroMode") String synchroMode);

    /**
     * The caller supplies the whole path after the host as a single value, so one method can reach
     * different endpoints.
     */
    @GET("/{urlNavigator}")
    Call<ResponseBody> getAccesses(@Path("urlNavigator") String urlNavigator);


    /**
     * Download
     */
    @GET("/api/users/{userId}/courses/{guid}/synchronizables")
    @Headers("accept-encoding: *")
    Call<ResponseBody> getCourses(@Path("userId") String userId,
                                  @Path("guid") String guid,
                                  @Query("from") String from,
                                  @Query("platform") String platform);
    /**
     * Individual course sync
     * data - xml data posting to the server
     */
    @Headers("content-type: application/xml")
    @PUT("/api/users/{userId}/courses/{guid}/synchronizables")
    Call<ResponseBody> putCourses(@Path("userId") String userId,
                                  @Path("guid") String guid,
                                  @Query("courseType") String courseType,
                                  @Query("platform") String platform,
                                  @Body RequestBody data);

    /**
     * Private individual course sync
     * data - xml data posting to the server
     */
    @Headers("content-type: application/xml")
    @PUT("/api/users/{userId}/courses/{guid}/synchronizables/smnet-apps/migration")
    Call<ResponseBody> putPrivateCourses(@Path("userId") String userId,
                                         @Path("guid") String guid,
                                         @Query("compression") String compression,
                                         @Query("courseType") String courseType,
                                         @Query("courseTitle") String courseTitle,
                                         @Query("platform") String platform,
                                         @Query("device") String device,
                                         @Body RequestBody data);

    /**
     * Declares a JSON content type on a GET that has no body, plus a JSON accept header; the code
     * travels as a query parameter.
     */
    @Headers({"content-type: application/json;charset=UTF-8", "accept: application/json;charset=UTF-8"})
    @GET("/api/users/{userId}/codes")
    Call<ResponseBody> getSendCode(@Path("userId") String userId,
                                   @Query("code") String code);

    /**
     * The v2 path takes the code in the query and also carries a JSON body supplied by the caller.
     */
    @Headers("content-type: application/json;charset=UTF-8")
    @POST("/api/v2/users/{userId}/codes")
    Call<ResponseBody> postSendCode(@Path("userId") String userId,
                                    @Query("code") String code,
                                    @Body RequestBody body);

    @Headers("content-type: application/json;charset=UTF-8")
    @POST("/api/users/{userId}/learntCourses/{guid}/reset")
    Call<ResponseBody> postSendReset(@Path("userId") String userId,
                                     @Path("guid") String guid);

    /**
     * This header overrides the media type of the supplied RequestBody, so a body built as
     * text/plain still goes out as form-urlencoded.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/api/sessions")
    Call<ResponseBody> postGetSession(@Body RequestBody data);

    /**
     * Same path as getAgreements but as a POST, with the agreement data in the body and the
     * language under a different query name.
     */
    @POST("/apicpz/agreements")
    Call<ResponseBody> postAgreements(@Body RequestBody data,
                                      @Query("platform") String platform,
                                      @Query("userLang") String userLang);

    /**
     * This path has no leading slash, so it is resolved under the base URL's path rather than the
     * host root; device and date range go in the query.
     */
    @POST("api/users/{userId}/resources/{guid}/accesses/smclassic")
    Call<ResponseBody> postAccessRequest(@Path("userId") String userId,
                                         @Path("guid") String guid,
                                         @Query("device") String device,
                                         @Query("dateFrom") String dateFrom,
                                         @Query("dateTo") String dateTo,
                                         @Body RequestBody body);

    /**
     * Takes only a body; PostAvailableCourses supplies a JSON array of guid strings.
     */
    @POST("/api/synchronization/availableCourses")
    Call<ResponseBody> postAvailableCourses(@Body RequestBody data);
}
