/*
 * Handles every button of the color dialog. The positive button makes the wheel's color the
 * current color and shows it in the preview. Any button then stores mute and color in colorStore,
 * copies colorStore into settingsStore through a Bundle, redraws the spray view and saves
 * preferences.
 */
package app.spray;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;

import com.prirelor.SpraySimulator.MainActivity;
import com.prirelor.SpraySimulator.R;

public class ColorConfirmListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public ColorConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (i == DialogInterface.BUTTON_POSITIVE) {
            activity.currentColor = activity.colorWheel.getColor();
            ColorDrawable cdw = new ColorDrawable(activity.currentColor);
            activity.colorPreview.setImageDrawable(cdw);
        }

        // Mute stays false when the tag matches neither drawable ID.
        Boolean mute = false;
        if ((Integer) activity.soundButton.getTag() == R.drawable.ic_volume_up_black_24dp) {
            mute = false;
        } else if ((Integer) activity.soundButton.getTag() == R.drawable.ic_volume_off_black_24dp) {
            mute = true;
        }
        activity.colorStore.soundMute = mute;

        activity.colorStore.sprayColor = activity.currentColor;
        // The view update and the save run only if restoreFromBundle accepts the Bundle's version
        // byte.
        if (activity.settingsStore.restoreFromBundle(activity.colorStore.toBundle())) {
            activity.sprayView.applyUpdate(activity.settingsStore, 0);
            activity.settingsStore.saveToPreferences(activity.getPreferences(Context.MODE_PRIVATE).edit());
        }
    }

}
