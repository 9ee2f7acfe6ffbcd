/*
 * Dialog button handler that opens the market page through the activity and then cancels the
 * dialog, whichever button was pressed.
 */
package app.spray;

import android.content.DialogInterface;

import com.prirelor.SpraySimulator.MainActivity;

public class DialogCancelListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public DialogCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.openMarketPage();
        dialogInterface.cancel();
    }

}
