/*
 * Share button handler. With storage permissions it shares the image at once; without them it only
 * asks for them, and this click shares nothing.
 */
package app.spray;

import android.view.View;

import com.prirelor.SpraySimulator.MainActivity;

public class ShareButtonListener implements View.OnClickListener {

    public final MainActivity activity;

    public ShareButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        // Storage permission handling
        if (!MainActivity.hasStoragePermissions(activity)) {
            activity.requestStoragePermissions();
        } else {
            activity.shareImage();
        }
    }

}
