/*
 * OkHttp interceptor that checks the active network before each request. It fails the call with
 * NoConnectionException when no network is connected, and otherwise forwards the request
 * unchanged.
 */
package app.spray;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.connection.RealConnection;
import okhttp3.internal.http.RealInterceptorChain;

import java.io.IOException;

public class ConnectivityInterceptor implements Interceptor {
    public Context context;

    public ConnectivityInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        ConnectivityManager conmgr=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo=conmgr.getActiveNetworkInfo();
        boolean isConnected = networkInfo!=null&&networkInfo.isConnected();

        // Because this is an IOException, an enqueued call reports it to its callback's onFailure.
        if (!isConnected) {
            throw new NoConnectionException();
        }
        RealInterceptorChain realChain = (RealInterceptorChain) chain;
        Request original = realChain.request();
        // newBuilder().build() gives a copy with the same URL, headers and body. The copy is
        // passed on with the chain's existing stream allocation, stream and connection.
        Request request = original.newBuilder().build();
        return realChain.proceed(request, realChain.streamAllocation(), realChain.httpStream(), (RealConnection) realChain.connection());
    }
}
