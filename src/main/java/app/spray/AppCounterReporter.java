package app.spray;

import android.content.Context;

import d.A;
import d.C;
import d.F;
import d.M;

import f.B;
import f.G;
import f.I;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts one counter entry for this app. The HTTP setup is built on the first call only.
 */
public class AppCounterReporter {

    public static void sendAppCounter(Context cnt) {
        // The client is built once by hand and kept for later calls
        if (RetrofitHolder.retrofit == null) {

            F.a_2 clientBuilder = new F.a_2();

            TimeUnit timeUnit = TimeUnit.SECONDS;
            // Both limits are 60 seconds.
            clientBuilder.y = d.a.e_2.a("timeout", 60L, timeUnit);
            clientBuilder.z = d.a.e_2.a("timeout", 60L, timeUnit);
            ConnectivityInterceptor str = new ConnectivityInterceptor(cnt);
            // The connectivity check is added to the client, so every request it sends fails fast
            // when offline.
            clientBuilder.e.add(str);
            F httpClient = new F(clientBuilder);
            B platform = B.a;
            List converterFactories = new ArrayList<>();
            ArrayList callAdapterFactories = new ArrayList<>();

            String baseUrl = "http://appstats.example/";
            I.a(baseUrl, "baseUrl == null");
            A baseHttpUrl = A.b(baseUrl);
            I.a(baseHttpUrl, "baseUrl == null");
            List pathSegments = baseHttpUrl.g;
            // A base URL whose last path segment is not empty is rejected with
            // IllegalArgumentException, before anything is stored in RetrofitHolder.
            if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
                StringBuilder sb = new StringBuilder("baseUrl must end in /: ");

                sb.append(baseHttpUrl);
                throw new IllegalArgumentException(sb.toString());
            } else {
                I.a(httpClient, "client == null");
                I.a(httpClient, "factory == null");
                b.c.a.p gson = new b.c.a.p();
                f.a.a.a_2 converterFactory = new f.a.a.a_2(gson);

                I.a(converterFactory, "factory == null");
                converterFactories.add(converterFactory);
                Executor callbackExecutor = platform.a();
                ArrayList adapterFactories = new ArrayList(callAdapterFactories);
                adapterFactories.addAll(platform.a(callbackExecutor));
                // Capacity covers the fixed first entry, the added factories and the platform's.
                // With one added factory that is 2 plus platform.c().
                int size = converterFactories.size() + 1;
                int size1 = platform.c() + size;
                List converterFactories1 = new ArrayList(size1);
                // This entry goes first, ahead of the added converter and then the platform
                // entries, and the list keeps that order.
                converterFactories1.add(new f.a_2());
                converterFactories1.addAll(converterFactories);
                converterFactories1.addAll(platform.b());
                converterFactories1 = Collections.unmodifiableList(converterFactories1);
                List callAdapterFactoriesx = Collections.unmodifiableList(adapterFactories);
                // Stored only after every check above passed, so a throw leaves the holder null
                // and the next call retries.
                RetrofitHolder.retrofit = new G(httpClient, baseHttpUrl, converterFactories1, callAdapterFactoriesx, callbackExecutor, false);

            }
        }
        AppCounterApi authService = RetrofitHolder.retrofit.a(AppCounterApi.class);
        JSONObject jsBody = new JSONObject();
        try {
            jsBody.put("appname", "Spray");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String requestBody = jsBody.toString();
        String MEDIA_TYPE = "application/json; charset=utf-8";
        M body;
        C contentType = C.b(MEDIA_TYPE);
        Charset charset = d.a.e_2.i;
        // If the type carries no charset, the default is used and added to the type, so the header
        // matches how the bytes are encoded.
        if (contentType != null) {
            charset = contentType.a((Charset) null);
            if (charset == null) {
                charset = d.a.e_2.i;
                contentType = C.b(contentType + "; charset=utf-8");
            }
        }
        byte[] content = requestBody.getBytes(charset);
        body = M.a(contentType, content);

        f.b_2<Object> call2 = authService.insertCounter(body);
        // The reply is handled by LogResponseCallback.
        call2.a(new LogResponseCallback());
    }
}
