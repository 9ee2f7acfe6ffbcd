/*
 * Runnable that NetworkPollThread posts to the UI thread. It sets the activity's result to OK,
 * then walks each NetworkInfo from ConnectivityManager until one reports CONNECTED, logging each
 * step. Apart from setResult, its only effect is log output.
 */
package app.spray;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkCheckTask implements Runnable {

    public final NetworkPollThread owner;

    public NetworkCheckTask(NetworkPollThread owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.setResult(Activity.RESULT_OK);
        ConnectivityManager mgr = (ConnectivityManager)
                owner.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        if (mgr == null) {
            Log.d("isNetworkAvailable", " connectivity is null");
        } else {
            Log.d("isNetworkAvailable", " connectivity is not null");
            NetworkInfo[] info = mgr.getAllNetworkInfo();
            if (info == null) {
                Log.d("isNetworkAvailable", " info is null");
            } else {
                Log.d("isNetworkAvailable", " info is not null");
                for (int i = 0; i < info.length; i++) {
                    // Example: with two entries, DISCONNECTED then CONNECTED, it logs "info[0] is
                    // not connected", then sets connected and leaves the loop.
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        connected = true;
                        break;
                    } else {
                        Log.d("isNetworkAvailable", " info[" + i + "] is not connected");
                    }
                }
            }
        }
        if (connected) {
            Log.e("1", "1");
        }
    }


}
