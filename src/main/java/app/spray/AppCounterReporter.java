package app.spray;

import android.content.Context;

import com.google.gson.Gson;

import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Posts one counter entry for this app. The HTTP setup is built on the first call only.
 */
public class AppCounterReporter {

    public static void sendAppCounter(Context cnt) {
        // The client is built once and kept for later calls
        if (RetrofitHolder.retrofit == null) {

            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

            TimeUnit timeUnit = TimeUnit.SECONDS;
            // Both limits are 60 seconds.
            clientBuilder.connectTimeout(60L, timeUnit);
            clientBuilder.readTimeout(60L, timeUnit);
            ConnectivityInterceptor str = new ConnectivityInterceptor(cnt);
            // The connectivity check is added to the client, so every request it sends fails fast
            // when offline.
            clientBuilder.interceptors().add(str);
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
        AppCounterApi authService = RetrofitHolder.retrofit.create(AppCounterApi.class);
        JSONObject jsBody = new JSONObject();
        try {
            jsBody.put("appname", "Spray");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String requestBody = jsBody.toString();
        String MEDIA_TYPE = "application/json; charset=utf-8";
        RequestBody body;
        MediaType contentType = MediaType.parse(MEDIA_TYPE);
        Charset charset = Util.UTF_8;
        // If the type carries no charset, the default is used and added to the type, so the header
        // matches how the bytes are encoded.
        if (contentType != null) {
            charset = contentType.charset((Charset) null);
            if (charset == null) {
                charset = Util.UTF_8;
                contentType = MediaType.parse(contentType + "; charset=utf-8");
            }
        }
        byte[] content = requestBody.getBytes(charset);
        body = RequestBody.create(contentType, content);

        Call<Object> call2 = authService.insertCounter(body);
        // The reply is handled by LogResponseCallback.
        call2.enqueue(new LogResponseCallback());
    }
}
