/*
 * Each toolbar button is wired through the one open helper, so all three start their screen the
 * same way and leave the home screen open underneath, since nothing here calls finish.
 */
package me.garmedor.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;

import me.garmedor.R;

/**
 * The home screen: its toolbar opens the game, the image group setup and the help screen.
 */
public class HomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		// The hardware volume keys change the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		open(R.id.home_goto_game, GameActivity.class);
		open(R.id.home_setup, SetupGroupsActivity.class);
		open(R.id.home_help, HelpActivity.class);
	}

	/**
	 * Must run after setContentView, because findViewById searches the layout set there; an id not
	 * in that layout gives null and the call on it throws.
	 */
	private void open(int buttonId, final Class<?> screen) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity.this, screen));
			}
		});
	}
}
