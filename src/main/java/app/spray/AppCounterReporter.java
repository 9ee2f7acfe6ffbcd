package app.spray;

import android.content.Context;

import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Posts one counter entry for this app. The HTTP setup is built on the first call only.
 */
public class AppCounterReporter {

    public static void sendAppCounter(Context context) {
        // The client is built once and kept for later calls
        if (RetrofitHolder.retrofit == null) {

            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

            // Both limits are 60 seconds.
            clientBuilder.connectTimeout(60L, TimeUnit.SECONDS);
            clientBuilder.readTimeout(60L, TimeUnit.SECONDS);
            ConnectivityInterceptor interceptor = new ConnectivityInterceptor(context);
            // The connectivity check is added to the client, so every request it sends fails fast
            // when offline.
            clientBuilder.interceptors().add(interceptor);
            OkHttpClient httpClient = clientBuilder.build();

            // The system property appcounter.baseUrl points the counter at another server.
            String baseUrl = System.getProperty("appcounter.baseUrl", "http://appstats.example/");
            Gson gson = new Gson();
            GsonConverterFactory converterFactory = GsonConverterFactory.create(gson);
            // build() rejects a base URL whose last path segment is not empty with
            // IllegalArgumentException ("baseUrl must end in /"), before anything is stored in
            // RetrofitHolder, so a throw leaves the holder null and the next call retries.
            RetrofitHolder.retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(httpClient)
                    .addConverterFactory(converterFactory).build();
        }
        AppCounterApi counterApi = RetrofitHolder.retrofit.create(AppCounterApi.class);
        JSONObject jsBody = new JSONObject();
        try {
            jsBody.put("appname", "Spray");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsBody.toString());

        Call<Object> call = counterApi.insertCounter(body);
        // The reply is handled by LogResponseCallback.
        call.enqueue(new LogResponseCallback());
    }
}
