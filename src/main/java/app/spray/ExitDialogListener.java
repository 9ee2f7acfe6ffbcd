/*
 * Dialog button handler that closes the app. It sets the result to canceled, finishes this
 * activity and those below it that share its task affinity, then dismisses the dialog.
 */
package app.spray;

import android.app.Activity;
import android.content.DialogInterface;

import com.prirelor.SpraySimulator.MainActivity;

public class ExitDialogListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public ExitDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
        activity.finishAffinity();
        dialogInterface.dismiss();
    }

}
