/*
 * Retrofit endpoint that POSTs a raw request body to the app counter insert path.
 */
package app.spray;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AppCounterApi {
    @POST("apicounter/apicounterinsert")
    Call<Object> insertCounter(@Body RequestBody apiRequestModel);
}
