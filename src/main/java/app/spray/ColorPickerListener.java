/*
 * Opens the color dialog with its wheel preset to activity.currentColor, which
 * ColorConfirmListener sets when the positive button is pressed.
 */
package app.spray;

import android.view.View;

import com.prirelor.SpraySimulator.MainActivity;

public class ColorPickerListener implements View.OnClickListener {

    public final MainActivity activity;

    public ColorPickerListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.colorWheel.setColor(activity.currentColor);
        activity.colorDialog.show();
    }

}
