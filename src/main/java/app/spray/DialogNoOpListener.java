/*
 * Button listener that ignores the click. The activity passed to its constructor is not kept.
 */
package app.spray;

import android.content.DialogInterface;

import com.prirelor.SpraySimulator.MainActivity;

public class DialogNoOpListener implements DialogInterface.OnClickListener {

    public DialogNoOpListener(MainActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Nothing is done
    }

}
