/*
 * Drives MainActivity under Robolectric through each of its controls and checks what the user
 * would see or what gets stored. The tests cover the sound toggle and its saved flag, the colour
 * dialog with its background recolouring, sharing behind permission request codes 102 and 101, the
 * back prompt with its rate, share and exit choices, the web fallback for rating, and settings
 * saved on pause, loaded on create and taken from onActivityResult only when they carry version 1.
 * The small static helpers start the activity, read its private preferences, click dialog buttons,
 * send one touch-down and unpack share chooser intents.
 */
package com.prirelor.SpraySimulator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import app.colorwheel.ColorWheelView;
import app.spray.SpraySettings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static SharedPreferences preferences(MainActivity activity) {
        // getPreferences gives the activity's own preference file, the one the tests expect the
        // settings in.
        return activity.getPreferences(Context.MODE_PRIVATE);
    }

    static void click(Dialog dialog, int button) {
        // Both dialog classes are handled because the prompts may be framework or AppCompat
        // dialogs; the back prompt is checked later to be AppCompat. The looper pass runs whatever
        // the click posted.
        View view = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(button)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(button);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View view, float x, float y) {
        // Sends only a down event; the colour test relies on a lone down to pick a colour on the
        // wheel.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    static Intent sharedIntent(MainActivity activity) {
        // getNextStartedActivity removes the intent it returns, so each call uses up one started
        // activity.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text must end with the store details query for this package.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + activity.getPackageName()));
        return chooser;
    }

    @Test
    public void soundButtonMutesStoresAndSilencesThenUnmutes() {
        MainActivity activity = start();
        activity.soundButton.performClick();
        // The button's tag carries the drawable resource id, and the test checks it against the
        // drawable actually shown.
        assertEquals(R.drawable.ic_volume_off_black_24dp, activity.soundButton.getTag());
        assertEquals(R.drawable.ic_volume_off_black_24dp, shadowOf(activity.soundButton.getDrawable()).getCreatedFromResId());
        assertTrue(preferences(activity).getBoolean("spraySimulator.soundMute", false));
        // While muted, a spray touch must not play the spray sound; the up at the next step ends
        // that spray before the button is pressed again.
        SprayViewTest.touch(activity.sprayView, MotionEvent.ACTION_DOWN);
        assertFalse(shadowOf(activity.sprayView._soundPool).wasResourcePlayed(R.raw.sound_spray));
        SprayViewTest.touch(activity.sprayView, MotionEvent.ACTION_UP);

        activity.soundButton.performClick();
        assertEquals(R.drawable.ic_volume_up_black_24dp, activity.soundButton.getTag());
        assertFalse(preferences(activity).getBoolean("spraySimulator.soundMute", true));
        SprayViewTest.touch(activity.sprayView, MotionEvent.ACTION_DOWN);
        assertTrue(shadowOf(activity.sprayView._soundPool).wasResourcePlayed(R.raw.sound_spray));
    }

    @Test
    public void unknownSoundButtonTagLeavesMuteFalse() {
        MainActivity activity = start();
        activity.soundButton.performClick();
        assertTrue(activity.colorStore.soundMute);
        // After the tag is replaced with an id the button does not know, the test expects a click
        // to leave that tag in place, mute to read false and the spray view not to be paused.
        activity.soundButton.setTag(12345);
        activity.soundButton.performClick();
        assertEquals(12345, activity.soundButton.getTag());
        assertFalse(activity.colorStore.soundMute);
        assertFalse(activity.sprayView._paused);
    }

    @Test
    public void colourDialogSetsPreviewAndRecoloursCanBehindOverlayAndCancelChangesNothing() {
        List<Runnable> background = new ArrayList<>();
        // AsyncTask work is collected here rather than run, so the overlay can be seen VISIBLE
        // before the recolour runs and GONE after it.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        MainActivity activity = start();
        int before = activity.currentColor;
        activity.colorPreview.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ColorWheelView wheel = activity.colorWheel;
        // The wheel opens on the activity's current colour.
        assertEquals(before, wheel.getColor());

        // hue 270 at half saturation from the disc, value 0.5 from the right half ring
        touch(wheel, wheel.getWidth() / 2f, wheel.getHeight() / 2f + wheel.svRadius / 2f);
        // This touch lands two pixels past the inner ring radius to the right of the centre, the
        // value half of the ring.
        touch(wheel, wheel.getWidth() / 2f + wheel.hueInnerRadius + 2, wheel.getHeight() / 2f);
        int chosen = Color.HSVToColor(new float[] {270, 0.5f, 0.5f});
        assertEquals(chosen, wheel.getColor());
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        assertEquals(chosen, activity.currentColor);
        assertEquals(chosen, ((ColorDrawable) activity.colorPreview.getDrawable()).getColor());
        assertEquals(chosen, activity.settingsStore.sprayColor);
        assertEquals(View.VISIBLE, activity.processingOverlay.getVisibility());
        // Confirming queues exactly one background recolour, which the test then runs by hand.
        assertEquals(1, background.size());
        background.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.processingOverlay.getVisibility());
        float[] hsv = new float[3];
        // After the recolour, the can pixel at (58, 150) and the particle pixel at (4, 4) must
        // both have a hue within 1 of 270.
        Color.colorToHSV(activity.sprayView._canBitmap.getPixel(58, 150), hsv);
        assertEquals(270, hsv[0], 1);
        Color.colorToHSV(activity.sprayView._particleBitmap.getPixel(4, 4), hsv);
        assertEquals(270, hsv[0], 1);

        // Reopening shows the chosen colour. A touch followed by Cancel must change neither colour
        // nor preview and must queue no second recolour.
        activity.colorPreview.performClick();
        assertEquals(chosen, wheel.getColor());
        touch(wheel, wheel.getWidth() / 2f, wheel.getHeight() / 2f - wheel.svRadius / 2f);
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(chosen, activity.currentColor);
        assertEquals(chosen, ((ColorDrawable) activity.colorPreview.getDrawable()).getColor());
        assertEquals(1, background.size());
    }

    @Test
    public void shareButtonAsksForStorageThenSharesOrToastsAndSharesAtOnceWhenGranted() {
        MainActivity activity = start();
        // Without storage permission, the click requests code 102 with WRITE before READ. Started
        // activities are cleared so the later null check sees only what the result produced.
        activity.shareButton.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(102, request.requestCode);
        assertArrayEquals(new String[] {WRITE, READ}, request.requestedPermissions);
        shadowOf(activity).clearNextStartedActivities();

        int denied = PackageManager.PERMISSION_DENIED;
        // When both are denied, a permission_denied toast appears and nothing is started.
        activity.onRequestPermissionsResult(102, request.requestedPermissions, new int[] {denied, denied});
        assertEquals(activity.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        int granted = PackageManager.PERMISSION_GRANTED;
        // A granted result shares at once, through a chooser titled with R.string.shar.
        activity.onRequestPermissionsResult(102, request.requestedPermissions, new int[] {granted, granted});
        Intent chooser = sharedIntent(activity);
        assertEquals(activity.getString(R.string.shar), chooser.getStringExtra(Intent.EXTRA_TITLE));

        // Once the permissions are granted at the application level, a click shares directly; the
        // last request is still the same object, so no new request was made.
        shadowOf(activity.getApplication()).grantPermissions(WRITE, READ);
        activity.shareButton.performClick();
        sharedIntent(activity);
        assertEquals(request, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void backPromptLaterClosesShareAsksThenSharesIconAndRateOpensStore() {
        MainActivity activity = start();
        activity.onBackPressed();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof androidx.appcompat.app.AlertDialog);
        // The neutral button closes the prompt and requests code 101 with READ before WRITE, the
        // reverse of the share button's order. Sharing still follows when both are denied, through
        // a chooser titled "Share App".
        click(prompt, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(prompt.isShowing());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        assertArrayEquals(new String[] {READ, WRITE}, request.requestedPermissions);
        activity.onRequestPermissionsResult(101, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Share App", sharedIntent(activity).getStringExtra(Intent.EXTRA_TITLE));

        activity.onBackPressed();
        // The positive button opens the market: store URI for this package.
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), store.getData());

        activity.onBackPressed();
        // The negative button finishes the activity.
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateFallsBackToTheWebPageWhenNoStoreAppAnswers() {
        MainActivity activity = start();
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Browser";
        // Only the web details URL resolves to an activity. checkActivities makes Robolectric
        // throw ActivityNotFoundException for intents that nothing resolves, so the market: intent
        // fails and the web URL is expected to be started in its place.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.onBackPressed();
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void settingsSavedOnPauseRestoredOnCreateAndAppliedFromActivityResult() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        first.get().settingsStore.soundMute = true;
        first.get().settingsStore.sensorSensitivity = 5f;
        // Pausing is expected to store the settings with bundleVersion 1 as an int.
        first.pause();
        assertEquals(1, preferences(first.get()).getInt("spraySimulator.bundleVersion", 0));

        // A new activity is expected to load them: the muted icon, and a shake threshold of 5
        // taken from the sensitivity.
        MainActivity activity = start();
        assertTrue(activity.settingsStore.soundMute);
        assertEquals(R.drawable.ic_volume_off_black_24dp, activity.soundButton.getTag());
        assertEquals(5f, activity.sprayView._shakeThreshold, 0);

        SpraySettings result = new SpraySettings(activity.getResources());
        result.sprayColor = Color.BLUE;
        result.sensorSensitivity = 3f;
        // Request code 1 must be ignored, while request code 0 applies the bundle: the spray
        // colour, an unpaused view, and preferences rewritten with sensitivity 3 and the default
        // false mute.
        activity.onActivityResult(1, 0, new Intent().putExtras(result.toBundle()));
        assertNotEquals(Color.BLUE, activity.settingsStore.sprayColor);
        activity.onActivityResult(0, 0, new Intent().putExtras(result.toBundle()));
        assertEquals(Color.BLUE, activity.sprayView._sprayColor);
        assertFalse(activity.sprayView._paused);
        assertEquals(3f, preferences(activity).getFloat("spraySimulator.sensorSensitivity", 0), 0);
        assertFalse(preferences(activity).getBoolean("spraySimulator.soundMute", true));
    }

    @Test
    public void settingsWithoutVersionOneAreRefusedAndChangeNothing() {
        MainActivity activity = start();
        SpraySettings result = new SpraySettings(activity.getResources());
        result.sprayColor = Color.BLUE;
        result.soundMute = true;
        Bundle unversioned = result.toBundle();
        // Version byte 2 is rejected: no colour change, no pause, and no version key written to
        // preferences.
        unversioned.putByte("spraySimulator.bundleVersion", (byte) 2);
        activity.onActivityResult(0, 0, new Intent().putExtras(unversioned));
        assertNotEquals(Color.BLUE, activity.settingsStore.sprayColor);
        assertFalse(activity.sprayView._paused);
        assertFalse(preferences(activity).contains("spraySimulator.bundleVersion"));

        // Preferences holding soundMute but no version must not load, so soundMute keeps its false
        // default from the constructor.
        preferences(activity).edit().putBoolean("spraySimulator.soundMute", true).commit();
        SpraySettings loaded = new SpraySettings(activity.getResources());
        assertFalse(loaded.loadFromPreferences(preferences(activity), activity.getResources()));
        assertFalse(loaded.soundMute);
    }
}
