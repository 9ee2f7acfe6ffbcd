/*
 * Shows a full-screen splash image loaded with Glide, then after splashDelayMillis hands control
 * to a SplashNavigator built with this activity.
 */
package com.prirelor.SpraySimulator;

import androidx.appcompat.app.AppCompatActivity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;

import app.spray.SplashNavigator;
import com.bumptech.glide.Glide;

public class SplashActivity extends AppCompatActivity {
	public static int splashDelayMillis = 1000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		ImageView iv=(ImageView)findViewById(R.id.iv_bg);

		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		Glide.with(this).load(R.drawable.splash_screen).into(iv);

		// The Handler binds to the thread running onCreate, so the navigator runs there once the
		// delay, 1000 ms unless changed, has passed.
		new Handler().postDelayed(new SplashNavigator(this), splashDelayMillis);

	}
}
