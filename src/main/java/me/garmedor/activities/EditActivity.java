package me.garmedor.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import me.garmedor.R;
import me.garmedor.WMApplication;
import me.garmedor.data.ImagePack;
import me.garmedor.util.AudioPlayer;
import me.garmedor.util.AudioRecorder;
import me.garmedor.util.ImageProvider;

/**
 * Shows one image of the pack in the "imagePack" extra and records, plays or removes its sound.
 * With the "new" extra the save and remove buttons read Keep and Cancel.
 */
public class EditActivity extends Activity {

	private ImagePack imagePack;
	private String imageID;
	private AudioPlayer player;
	// Non-null only while recording.
	private AudioRecorder recorder;
	private Button recordButton;
	private Button playButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		WMApplication app = (WMApplication) getApplication();

		imagePack = (ImagePack)getIntent().getParcelableExtra("imagePack");
		imagePack.setContext(this);
		imageID = getIntent().getStringExtra("imageID");
		boolean isNew = getIntent().getBooleanExtra("new", false);
		player = new AudioPlayer(this, imagePack);

		TextView tv = (TextView) findViewById(R.id.titletext);
		tv.setTypeface(app.getBoldTypeFace());
		tv.setText(imagePack.getFriendlyImageName(imageID));

		Button helpButton = (Button)findViewById(R.id.titlehelp);
		final Activity activity=this;
		helpButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(activity, HelpActivity.class));
			}
		});

		// getThumbnail only sets the bitmap while the view's tag still equals the image ID.
		ImageView image = (ImageView) findViewById(R.id.edit_image);
		image.setTag(imageID);
		new ImageProvider(this, imagePack).getThumbnail(imageID, image, this);

		recordButton = (Button)findViewById(R.id.edit_record);
		recordButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (recorder == null)
				{
					startRecording();
				}
				else
				{
					stopRecording();
				}
			}
		});

		playButton = (Button)findViewById(R.id.edit_play);
		playButton.setEnabled(imagePack.hasAudio(imageID));
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				player.playSound(imageID);
			}
		});

		Button saveButton = (Button)findViewById(R.id.edit_save);
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Remove on an existing image and Cancel on a new one both delete the image and its sound.
		Button removeButton = (Button)findViewById(R.id.edit_remove);
		removeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				imagePack.removeItem(imageID);
				finish();
			}
		});

		if (isNew)
		{
			saveButton.setText("Keep");
			removeButton.setText("Cancel");
		}
	}

	private void startRecording() {
		player.stop();
		recorder = new AudioRecorder(this, imagePack, imageID);
		try {
			recorder.start();
			recordButton.setText("Stop");
		} catch (Exception e) {
			Log.d("wheresmomme", e.getLocalizedMessage(), e);
			recorder = null;
			Toast toast = Toast.makeText(this, "Error starting recorder: " + e.getMessage(), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, 24);
			toast.show();
		}
	}

	private void stopRecording() {
		recorder.stop(true);
		recorder = null;
		recordButton.setText("Record");
		playButton.setEnabled(imagePack.hasAudio(imageID));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen ends a recording and any sound still playing.
		if (recorder != null)
		{
			stopRecording();
		}
		player.stop();
	}
}
