/*
 * Runnable for the splash screen that opens MainActivity and then finishes the splash activity, so
 * Back from MainActivity does not return to it.
 */
package app.spray;

import android.content.Intent;

import com.prirelor.SpraySimulator.MainActivity;
import com.prirelor.SpraySimulator.SplashActivity;

public class SplashNavigator implements Runnable {

    public final SplashActivity activity;

    public SplashNavigator(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

}
