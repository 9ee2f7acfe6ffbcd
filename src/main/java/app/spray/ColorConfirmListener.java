package app.spray;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;

import com.prirelor.SpraySimulator.MainActivity;
import com.prirelor.SpraySimulator.R;

/**
 * Saves the chosen color and the current mute state, then applies and stores the settings.
 */
public class ColorConfirmListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public ColorConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Only the positive button changes the color. Any other button still saves below.
        if (i == DialogInterface.BUTTON_POSITIVE) {
            MainActivity.setCurrentColor(activity, MainActivity.getColorWheel(activity).getColor());
            ColorDrawable cdw = new ColorDrawable(MainActivity.getCurrentColor(activity));
            activity.colorPreview.setImageDrawable(cdw);
        }

        Boolean mute = false;
        // The button tag must be an Integer, or the cast or unboxing throws. An unknown tag leaves
        // mute false.
        if ((Integer) activity.soundButton.getTag() == R.drawable.ic_volume_up_black_24dp) {
            mute = false;
        } else if ((Integer) activity.soundButton.getTag() == R.drawable.ic_volume_off_black_24dp) {
            mute = true;
        }
        MainActivity.getColorStore(activity).soundMute = mute;

        MainActivity.getColorStore(activity).sprayColor = MainActivity.getCurrentColor(activity);
        // Applied and saved only when the bundle version matches. toBundle always writes 1, so
        // this holds with the shown code.
        if (MainActivity.getSettingsStore(activity).restoreFromBundle(MainActivity.getColorStore(activity).toBundle())) {
            MainActivity.getSprayView(activity).applySettings(MainActivity.getSettingsStore(activity), 0);
            MainActivity.getSettingsStore(activity).saveToPreferences(activity.getPreferences(Context.MODE_PRIVATE).edit());
        }
    }

}
