/*
 * Dialog button handler. If either storage permission is missing, it requests both, and the answer
 * goes to the activity under REQUEST_PERMISSION_SHARE_APP. If both are granted, it calls
 * shareAppIcon. The dialog is cancelled in both cases.
 */
package app.spray;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.prirelor.SpraySimulator.MainActivity;

/**
 * Requests the storage permissions, with result code 101, or shares the app icon right away.
 */
public class StoragePermissionListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public StoragePermissionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Request storage permissions, or share right away if they are granted
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            // Both permissions are requested together even when only one is missing. Granting them
            // does not share here, so any share after the grant depends on the activity's
            // permission-result handling.
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MainActivity.REQUEST_PERMISSION_SHARE_APP);
        } else {
            activity.shareAppIcon();
        }
        dialog.cancel();
    }

}
