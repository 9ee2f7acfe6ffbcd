package app.spray;

import android.content.Context;
import android.view.View;

import com.prirelor.SpraySimulator.MainActivity;
import com.prirelor.SpraySimulator.R;

/**
 * Toggles the sound icon. The button tag, not the image, is what later decides mute.
 */
public class SoundToggleClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public SoundToggleClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The tag and the image are changed together, so the tag keeps matching the icon shown.
        if ((Integer) activity.soundButton.getTag() == R.drawable.ic_volume_up_black_24dp) {
            activity.soundButton.setImageResource(R.drawable.ic_volume_off_black_24dp);
            activity.soundButton.setTag(R.drawable.ic_volume_off_black_24dp);
        } else if ((Integer) activity.soundButton.getTag() == R.drawable.ic_volume_off_black_24dp) {
            activity.soundButton.setImageResource(R.drawable.ic_volume_up_black_24dp);
            activity.soundButton.setTag(R.drawable.ic_volume_up_black_24dp);
        }

        // With an unknown tag neither branch above runs, and mute ends false.
        Boolean mute = false;
        if ((Integer) activity.soundButton.getTag() == R.drawable.ic_volume_up_black_24dp) {
            mute = false;
        } else if ((Integer) activity.soundButton.getTag() == R.drawable.ic_volume_off_black_24dp) {
            mute = true;
        }
        MainActivity.getColorStore(activity).soundMute = mute;

        MainActivity.getColorStore(activity).sprayColor = MainActivity.getCurrentColor(activity);
        // This passes 1 to applySettings, where the color dialog passes 0. The rest matches
        // ColorConfirmListener.
        if (MainActivity.getSettingsStore(activity).restoreFromBundle(MainActivity.getColorStore(activity).toBundle())) {
            MainActivity.getSprayView(activity).applySettings(MainActivity.getSettingsStore(activity), 1);
            MainActivity.getSettingsStore(activity).saveToPreferences(activity.getPreferences(Context.MODE_PRIVATE).edit());
        }
    }

}
