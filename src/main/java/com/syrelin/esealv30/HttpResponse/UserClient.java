/*
 * Declares the server calls as a Retrofit interface: each method only builds a Call, and no
 * request is sent until the caller runs execute or enqueue on it. Paths resolve against the
 * Retrofit base URL.
 */
package com.syrelin.esealv30.HttpResponse;

import com.syrelin.esealv30.HttpResponse.Pojo.ListPOJO;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UserClient {

     /**
      * login alone sends form-encoded body fields; the other methods put their arguments in the
      * query string.
      */
     @FormUrlEncoded
     @POST("login.php")
     Call<ListPOJO> login_user(@Field("user")String user,
                 @Field("pass")String pass);

     @POST("sealdetailapi.php")
     Call<ListPOJO> show_seal_details(@Query("tid") String tid,
                                      @Query("port") String port_name,
                                      @Query("LAT") String lat,
                                      @Query("LON") String lon,
                                      @Query("MacAddress") String mac_address);

    @POST("Last10Seal.php")
    Call<ListPOJO> recordList(@Query("MacAddress")String macAddress);

    /**
     * With a Void response Retrofit discards the body, so only the HTTP status shows success.
     */
    @POST("approveSeal.php")
    Call<Void> approveSeal(@Query("tid")String tid,
                                     @Query("comment")String comment);

    @POST("rejectSeal.php")
    Call<Void> rejectSeal(@Query("tid")String tid,
                          @Query("comment")String comment);

    /**
     * Keyed by seal number rather than tid, unlike approve and reject.
     */
    @POST("temperSeal.php")
    Call<Void> tamperSeal(@Query("sealno")String sealno,
                            @Query("comment")String comment);
}
