/*
 * Holds the spray simulator's settings and moves them between resource defaults, a Bundle and
 * SharedPreferences. Each form is stamped with version 1, and both readers reject any other
 * version without touching the fields. The Bundle carries counter, sensitivity, color and mute.
 * Preferences carry counter, sensitivity, mute and the rated and first-run flags. So sprayColor
 * travels only through Bundles, and appRated and firstRun only through preferences.
 */
package app.spray;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;

import com.prirelor.SpraySimulator.R;

public class SpraySettings {
    public int sprayStartCounter;
    public float sensorSensitivity;
    public int sprayColor;
    public boolean soundMute;
    public boolean appRated;
    public boolean firstRun;

    /**
     * The sensitivity default is a dimen read as a raw float, with references resolved; the color
     * default comes from a color resource.
     */
    public SpraySettings(Resources resources) {
        sprayStartCounter = 0;

        TypedValue tv = new TypedValue();
        resources.getValue(R.dimen.sensorsensitivity_defaultvalue, tv, true);
        sensorSensitivity = tv.getFloat();


        sprayColor = resources.getColor(R.color.spraycancolor_default);
        soundMute = false;
        appRated = false;
        firstRun = true;
    }

    public Bundle toBundle() {
        final byte bundleVersion = 1;
        Bundle ret = new Bundle();
        ret.putByte("spraySimulator.bundleVersion", bundleVersion);
        ret.putInt("spraySimulator.sprayStartCounter", sprayStartCounter);

        ret.putFloat("spraySimulator.sensorSensitivity", sensorSensitivity);
        ret.putInt("spraySimulator.sprayColor", sprayColor);
        ret.putBoolean("spraySimulator.soundMute", soundMute);

        return ret;
    }

    public void saveToPreferences(SharedPreferences.Editor editor) {
        final byte bundleVersion = 1;
        // The version is stored as an int here but as a byte in toBundle, and each reader uses the
        // matching type.
        editor.putInt("spraySimulator.bundleVersion", bundleVersion);
        editor.putInt("spraySimulator.sprayStartCounter", sprayStartCounter);

        editor.putFloat("spraySimulator.sensorSensitivity", sensorSensitivity);

        editor.putBoolean("spraySimulator.soundMute", soundMute);

        editor.putBoolean("spraySimulator.appRated", appRated);

        editor.putBoolean("spraySimulator.firstRun", firstRun);

        // commit() writes synchronously and returns only when the write is done.
        editor.commit();
    }

    public boolean loadFromPreferences(SharedPreferences sharedPreferences, Resources resources) {
        final byte bundleVersion = 1;
        // A missing key reads as 0, so preferences that were never saved return false and the
        // fields keep their current values.
        if (sharedPreferences.getInt("spraySimulator.bundleVersion", 0) != bundleVersion) {
            return false;
        }

        TypedValue tv = new TypedValue();
        resources.getValue(R.dimen.sensorsensitivity_defaultvalue, tv, true);

        sprayStartCounter = sharedPreferences.getInt("spraySimulator.sprayStartCounter", 0);

        sensorSensitivity = sharedPreferences.getFloat("spraySimulator.sensorSensitivity", tv.getFloat());

        soundMute = sharedPreferences.getBoolean("spraySimulator.soundMute", false);

        appRated = sharedPreferences.getBoolean("spraySimulator.appRated", false);

        firstRun = sharedPreferences.getBoolean("spraySimulator.firstRun", true);

        return true;
    }

    public boolean restoreFromBundle(Bundle savedInstanceState) {
        final byte bundleVersion = 1;
        // getByte gives 0 when the key is absent, so a Bundle without the version key is rejected.
        // appRated and firstRun are never changed here.
        if (savedInstanceState.getByte("spraySimulator.bundleVersion") != bundleVersion) {
            return false;
        }

        sprayStartCounter = savedInstanceState.getInt("spraySimulator.sprayStartCounter");
        sensorSensitivity = savedInstanceState.getFloat("spraySimulator.sensorSensitivity");
        sprayColor = savedInstanceState.getInt("spraySimulator.sprayColor");
        soundMute = savedInstanceState.getBoolean("spraySimulator.soundMute");
        return true;
    }
}
