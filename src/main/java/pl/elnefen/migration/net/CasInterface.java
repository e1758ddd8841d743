/*
 * Declares two form-encoded ticket requests that must run in order: posting the credentials
 * returns a ticket-granting ticket, and that value then goes into the path of the service-ticket
 * request.
 */
package pl.elnefen.migration.net;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface CasInterface {
    @FormUrlEncoded
    @POST("/v1/tickets")
    Call<ResponseBody> getTGT(@Field("username") String username, @Field("password") String pass);

    @FormUrlEncoded
    @POST("/v1/tickets/{tgt}")
    Call<ResponseBody> getServiceTicket(@Path("tgt") String tgt, @Field("service") String service);
}
