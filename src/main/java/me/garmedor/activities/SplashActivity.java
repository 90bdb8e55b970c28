/*
 * Plays the splash sound and moves on to HomeActivity when the sound ends or when the user taps
 * any of the three splash views, whichever comes first. Both paths go through launch, which guards
 * against starting the home screen twice, and onPause stops the sound.
 */
package me.garmedor.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

import me.garmedor.R;
import me.garmedor.util.AudioPlayer;

public class SplashActivity extends Activity {
	
	private AudioPlayer audio;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		audio = new AudioPlayer(this,null);
		audio.playSound("dp_splash", new MediaPlayer.OnCompletionListener() {

			public void onCompletion(MediaPlayer mp) {
				launch();
			}
		});
		
		View splash = findViewById(R.id.splash);
		splash.setOnClickListener(launchClick);
		View splash_image = findViewById(R.id.splash_image);
		splash_image.setOnClickListener(launchClick);
		View splash_text = findViewById(R.id.splash_text);
		splash_text.setOnClickListener(launchClick);
	}

	private View.OnClickListener launchClick = new View.OnClickListener() {

		public void onClick(View v) {
			// An exception from launch on a tap is ignored and leaves the splash on screen.
			try {
				launch();
			} catch (Exception e) {

			}
		}

	};

	@Override
	protected void onPause() {
		super.onPause();
		// Any exception from stopping the sound is ignored, so onPause still completes.
		try{
			audio.stop();
		}catch (Exception e) {
		}
	}
	
	/**
	 * Reached from both the sound completion callback and taps. finish() keeps Back from returning
	 * to the splash, and once finishing, later calls start nothing.
	 */
	private synchronized void launch() {
		if (isFinishing()) {
			return;
		}
		startActivity(new Intent(SplashActivity.this,HomeActivity.class));
		finish();
	}
}
