/*
 * Flips the sound button between its volume-up and volume-off drawables and keeps the tag equal to
 * the drawable ID shown. It then derives mute from the new tag and stores it, with the current
 * color, in colorStore. colorStore is copied into settingsStore through a Bundle before the spray
 * view is updated and the settings are saved.
 */
package app.spray;

import android.content.Context;
import android.view.View;

import com.prirelor.SpraySimulator.MainActivity;
import com.prirelor.SpraySimulator.R;

public class SoundToggleClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public SoundToggleClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Example: a volume_up tag becomes volume_off, so the check below sets mute true. A tag
        // that matches neither ID is left as it is, and mute stays false.
        if ((Integer) activity.soundButton.getTag() == R.drawable.ic_volume_up_black_24dp) {
            activity.soundButton.setImageResource(R.drawable.ic_volume_off_black_24dp);
            activity.soundButton.setTag(R.drawable.ic_volume_off_black_24dp);
        } else if ((Integer) activity.soundButton.getTag() == R.drawable.ic_volume_off_black_24dp) {
            activity.soundButton.setImageResource(R.drawable.ic_volume_up_black_24dp);
            activity.soundButton.setTag(R.drawable.ic_volume_up_black_24dp);
        }

        Boolean mute = false;
        if ((Integer) activity.soundButton.getTag() == R.drawable.ic_volume_up_black_24dp) {
            mute = false;
        } else if ((Integer) activity.soundButton.getTag() == R.drawable.ic_volume_off_black_24dp) {
            mute = true;
        }
        activity.colorStore.soundMute = mute;

        activity.colorStore.sprayColor = activity.currentColor;
        // This passes 1 to applyUpdate, where the color dialog passes 0. The rest matches
        // ColorConfirmListener.
        if (activity.settingsStore.restoreFromBundle(activity.colorStore.toBundle())) {
            activity.sprayView.applyUpdate(activity.settingsStore, 1);
            activity.settingsStore.saveToPreferences(activity.getPreferences(Context.MODE_PRIVATE).edit());
        }
    }

}
