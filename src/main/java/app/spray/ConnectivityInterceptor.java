package app.spray;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import d.B;
import d.J;
import d.N;

import java.io.IOException;

/**
 * Stops requests before they go out when the device has no connected network.
 */
public class ConnectivityInterceptor implements B {
    public Context context;

    public ConnectivityInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public N a(B.a_2 chain) throws IOException {
        ConnectivityManager conmgr=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo=conmgr.getActiveNetworkInfo();
        // No active network counts as offline.
        boolean isConnected =(networkInfo!=null&&networkInfo.isConnected())?true:false;

        if (!isConnected) {
            // Throwing an IOException subtype hands the failure to the call's failure callback.
            throw new NoConnectionException();
        }
        // The chain must be this concrete type, or the cast throws ClassCastException.
        d.a.c.g realChain = (d.a.c.g) chain;
        J original = realChain.f;
        J request = original.c().a();
        return realChain.a(request, realChain.b_4, realChain.c, realChain.d);
    }
}
