/*
 * Runs the main spray screen around a SprayView. onCreate loads saved settings, copies them into
 * colorStore, shows the sound state and current colour, builds the colour wheel dialog, wires
 * click listeners, reports the app counter and starts pollThread. The lifecycle pairs calls on
 * sprayView: onStart applies settingsStore; onResume loads sounds, restarts and registers the
 * accelerometer; onPause stops the ticker, unregisters and saves settings; onStop releases sounds.
 * Back opens an exit dialog, storage permission results lead to the two share methods, and
 * ProcessingTask recolours bitmaps off the UI thread.
 */
package com.prirelor.SpraySimulator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.colorwheel.ColorWheelView;
import app.spray.AppCounterReporter;
import app.spray.ColorConfirmListener;
import app.spray.ColorPickerListener;
import app.spray.DialogCancelListener;
import app.spray.DialogNoOpListener;
import app.spray.ExitDialogListener;
import app.spray.NetworkPollThread;
import app.spray.ShareButtonListener;
import app.spray.SoundToggleClickListener;
import app.spray.SpraySettings;
import app.spray.StoragePermissionListener;

import de.hdodenhof.circleimageview.CircleImageView;

public class MainActivity extends Activity {


    public SprayView sprayView;
    /**
     * Set from colorStore.soundMute in onCreate, and it picks the sound button's icon.
     */
    public Boolean soundOn;

    public RelativeLayout processingOverlay;
    public ImageView soundButton;
    public CircleImageView colorPreview;
    public Resources resources;

    public SensorManager sensorManager;
    public Sensor accelerometer;

    public ColorWheelView colorWheel;
    public Dialog colorDialog;

    public ImageView shareButton;

    /**
     * settingsStore is loaded from and saved to the activity's private preferences. colorStore is
     * a separate object filled from settingsStore's bundle in onCreate.
     */
    public SpraySettings settingsStore;
    public SpraySettings colorStore;

    /**
     * Time in ms of the last recorded prompt. It starts at 0, so the first call that reaches the
     * time check always passes it.
     */
    public long lastPromptTime;

    public int currentColor;
    public int promptCount=0;

    public void  onPromptShown(){

    }

    public void onPromptDismissed(){

    }

    /**
     * Built with this activity when the instance is created, before onCreate runs. Its one start
     * call is at the end of onCreate, and a Thread can be started only once.
     */
    public Thread pollThread = new NetworkPollThread(this);

    public void loadBannerAd(){
        AppCounterReporter.sendAppCounter(this);
    }


    public void maybeShowRatePrompt(){
        // From the fourth call on, and only while the app is unrated, the time is recorded if more
        // than 600000 ms have passed. Calls at minutes 0, 1, 2 and 3 record on the fourth call;
        // the next recording needs a call after minute 13.
        promptCount++;
        if(promptCount>3){
            if(!settingsStore.appRated){
                if(System.currentTimeMillis() - lastPromptTime>10*60*1000){
                    lastPromptTime = System.currentTimeMillis();
                }
            }
        }
    }

    public static boolean hasStoragePermissions(MainActivity act)
    {
        // Permission names come from string resources. The result is true only when both write and
        // read are granted, and false if either is missing.
        int result_write= ContextCompat.checkSelfPermission(act.getApplicationContext(),act.getString(R.string.write_storage));
        int result_read = ContextCompat.checkSelfPermission(act.getApplicationContext(),act.getString(R.string.read_storage));
        if( result_write == PackageManager.PERMISSION_GRANTED
            && result_read == PackageManager.PERMISSION_GRANTED)
            return true;
        else
            return false;
    }

    public final void requestStoragePermissions(){
        // Asks for both storage permissions under code 102. onRequestPermissionsResult calls
        // shareImage when the first result is a grant.
        ActivityCompat.requestPermissions(this,new String[]{
                getString(R.string.write_storage),
                getString(R.string.read_storage)
        },
                REQUEST_PERMISSION_WRITE_STORAGE);

    }

    final static int REQUEST_PERMISSION_WRITE_STORAGE = 102;
    public final static int REQUEST_PERMISSION_SHARE_APP = 101;
    //<editor-fold desc="shareImage">
    public final void shareImage(){

        Uri bmpUri=null;
        try {
            // insertImage returns the stored image's URI as text, or null if storing fails. A null
            // makes Uri.parse throw NullPointerException, which is caught here, and the share then
            // carries a null stream.
            bmpUri = Uri.parse(android.provider.MediaStore.Images.Media.insertImage(getContentResolver(), BitmapFactory.decodeResource( getResources(), R.drawable.app_icon), null,null));
        } catch(NullPointerException e){
            e.printStackTrace();
        }
        // The action, extra keys and texts all come from string resources. The body is the
        // greeting, two spaces, the link prefix and the package name.
        String shareBody = getString(R.string.hey) + "  " + getString(R.string.url) +getPackageName() ;
        String shareSub   = getResources().getString(R.string.app_name);

        Intent sharingIntent = new Intent(getString(R.string.send));

        sharingIntent.putExtra(getString(R.string.subject), shareSub);
        sharingIntent.setType("image/jpg");
        sharingIntent.putExtra(getString(R.string.shartext), shareBody);
        sharingIntent.putExtra(getString(R.string.stream),bmpUri);
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.shar)));


    }

    public void shareAppIcon(){


        Uri bmpUri=null;
        try {
            // Same steps as shareImage, but with the launcher icon, the platform's send action and
            // extra keys, and fixed text. A failed insert is dropped without a trace.
            bmpUri = Uri.parse(android.provider.MediaStore.Images.Media.insertImage(getContentResolver(), BitmapFactory.decodeResource( getResources(), R.mipmap.ic_launcher), null,null));
        } catch(NullPointerException e){}
        String shareBody = "Hey, Use this Wonderfull app.\n http://play.google.com/store/apps/details?id=" +getPackageName() ;
        String shareSub   = getResources().getString(R.string.app_name);

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
        sharingIntent.setType("image/jpg");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sharingIntent.putExtra(Intent.EXTRA_STREAM,bmpUri);
        startActivity(Intent.createChooser(sharingIntent, "Share App"));
    }
    //</editor-fold>

    //<editor-fold desc="Override Method">

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {

        super.onActivityResult(requestCode, resultCode, result);

        // Only request code 0 with data is handled. When restoreFromBundle returns false, nothing
        // is applied or saved; when it returns true, the view is updated first and then the
        // settings are saved.
        if(requestCode == 0){
            if(result!=null){
                if(settingsStore.restoreFromBundle(result.getExtras())){
                    sprayView.applyUpdate(settingsStore, 0);
                    settingsStore.saveToPreferences(getPreferences(MODE_PRIVATE).edit());
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        // super is not called, so back alone does not finish the activity; what happens next
        // depends on the dialog's listeners.
        showRateDialog();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.mainview_spray);
        shareButton = (ImageView) findViewById(R.id.iv_share);

        shareButton.setOnClickListener(new ShareButtonListener(this));


       setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ProgressBar progressbar = new ProgressBar(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.leftMargin = 10;
        layoutParams.topMargin = 10;
        layoutParams.bottomMargin = 10;
        layoutParams.rightMargin = 10;
        progressbar.setLayoutParams(layoutParams);
        progressbar.setIndeterminate(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false).setView(progressbar).setTitle(R.string.dialog_recoloring_title);
        builder.create();

        if(settingsStore == null){
            settingsStore = new SpraySettings(getResources());
        }

        // restores last settings (if any)
        settingsStore.loadFromPreferences(getPreferences(MODE_PRIVATE),getResources());

        sprayView = (SprayView) findViewById(R.id.mainview_spray);
        processingOverlay = (RelativeLayout) findViewById(R.id.processing);
        processingOverlay.setVisibility(View.GONE);

        soundButton = (ImageView) findViewById(R.id.button_settings);
        colorPreview = (CircleImageView) findViewById(R.id.ivcolor);

        sprayView._activity = this;
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // getDefaultSensor can return null, which is why onResume and onPause check accelerometer
        // before registering or unregistering.
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        resources = getResources();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        if(colorStore==null){
            colorStore = new SpraySettings(resources);
        }

        colorStore.restoreFromBundle(settingsStore.toBundle());
        soundOn = !colorStore.soundMute;
        int buttonDrawable;

        if(soundOn){
            buttonDrawable = R.drawable.ic_volume_up_black_24dp;
        }
        else{
            buttonDrawable = R.drawable.ic_volume_off_black_24dp;
        }
        soundButton.setImageResource(buttonDrawable);
        // The tag holds the drawable id, so the current sound icon can be read back from the view.
        soundButton.setTag(buttonDrawable);

        // Get current color.
        currentColor = colorStore.sprayColor;
        ColorDrawable color = new ColorDrawable(this.currentColor);
        colorPreview.setImageDrawable(color);

        // Initialize the color wheel dialog
        ColorWheelView colorWheel = new ColorWheelView(this);
        colorWheel.setColor(this.currentColor);
        colorDialog = new AlertDialog.Builder(this).setTitle(R.string.settings_colorchooserdialog_title).setView(colorWheel).
                setPositiveButton(R.string.settings_colorchooserdialog_button_positive, new ColorConfirmListener(this)).
                setNegativeButton(R.string.settings_colorchooserdialog_button_negative, new DialogNoOpListener(this)).create();

        this.colorWheel = colorWheel;

        // set the listeners
        colorPreview.setOnClickListener(new ColorPickerListener(this));
        soundButton.setOnClickListener(new SoundToggleClickListener(this));


        // banner ad container
        final RelativeLayout adContainer = (RelativeLayout)findViewById(R.id.adViewBanner);
        loadBannerAd();

        pollThread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {

        super.onPause();

        // Stops ticking and sensor input while paused and saves settings on every pause, so the
        // next loadFromPreferences in onCreate sees them.
        sprayView.stopTicker();

        if(accelerometer!=null){
            sensorManager.unregisterListener(sprayView);
        }

        settingsStore.saveToPreferences(getPreferences(MODE_PRIVATE).edit());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only grantResults[0] decides whether the image is shared.
            case REQUEST_PERMISSION_WRITE_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                   shareImage();

                } else {
                    Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                }
                return;
            }

            // The share runs whenever any result came back, whether granted or denied.
            case REQUEST_PERMISSION_SHARE_APP:{

                if (grantResults.length > 0) {
                    String permissionsDenied = "";
                    for (String per : permissions) {
                        if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                            permissionsDenied += "\n" + per;

                        }

                    }
                    shareAppIcon();

                }
                return;
            }
            default:{
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }}

    @Override
    public void onResume() {


        super.onResume();

        // Sound setup here pairs with releaseSounds in onStop, and restart pairs with stopTicker
        // in onPause. The accelerometer feeds sprayView at normal rate only when one exists.
        sprayView.initSounds();
        sprayView.restart();

        if(accelerometer!=null){
            sensorManager.registerListener(sprayView,accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-applies the stored settings each time the activity becomes visible.
        sprayView.applyUpdate(settingsStore, 0);
    }

    @Override
    public void onStop() {
        super.onStop();
        sprayView.releaseSounds();
    }

    //</editor-fold>

    //<editor-fold desc="Click Handler">

    public void onButtonSettings(View view) {
    }

    //</editor-fold>

    //<editor-fold desc="Rate Dialog">
    public void showRateDialog(){
        // exit prompt offering Later, Share and Rate
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        // Each button's listener is built with this activity, and the message embeds the app name.
        // This uses the AndroidX builder, while onCreate uses the framework builder.
        builder.setTitle(R.string.app_name);
        builder.setMessage("Like " + getString(R.string.app_name) + "? Please share it with your friends.");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setNegativeButton("Later", new ExitDialogListener(this));
        builder.setNeutralButton("Share", new StoragePermissionListener(this));
        builder.setPositiveButton("Rate", new DialogCancelListener(this));
        builder.create().show();
    }


    public void openMarketPage() {
        // The store app is tried first through the market scheme. The flags open it in a new task
        // and keep it out of the history stack.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // no store app installed, open the store page in a browser
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    //</editor-fold>

    //<editor-fold desc="Processing Dialog">

    // recolors the spray bitmaps in the background behind the processing overlay
    public void startProcessingTask(){
        // doInBackground ignores the argument 0.
        new ProcessingTask().execute(0);
    }

    public class ProcessingTask extends AsyncTask<Integer, Integer, Boolean> {

        @Override
        public void onPreExecute() {
            // onPreExecute and onPostExecute run on the UI thread, so the overlay is shown before
            // the background recolour starts and hidden after it ends.
            processingOverlay.setVisibility(View.VISIBLE);
        }

        @Override
        @SuppressLint("WrongThread")
        public Boolean doInBackground(Integer... nums) {
            // Runs off the UI thread, and onPostExecute never reads the null result.
            sprayView.recolorBitmaps();
            return null;

        }

        @Override
        public void onPostExecute(Boolean result) {
            processingOverlay.setVisibility(View.GONE);

            // Triggers a redraw so the recoloured bitmaps appear.
            sprayView.invalidate();
        }
    }

    //</editor-fold>

}
