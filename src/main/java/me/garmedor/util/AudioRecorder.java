/*
 * Records microphone audio for one image into that image's audio file in the pack, as 3GPP with
 * AMR narrowband, capped at 10 seconds. start prepares a new recorder and begins recording. stop
 * ends the recording, plays a beep and releases the recorder. The error and time-limit listeners
 * also call stop, so start must run before any stop.
 */
package me.garmedor.util;

import android.app.Activity;
import android.media.MediaRecorder;
import android.media.MediaRecorder.AudioEncoder;
import android.media.MediaRecorder.AudioSource;
import android.media.MediaRecorder.OnErrorListener;
import android.media.MediaRecorder.OnInfoListener;
import android.media.MediaRecorder.OutputFormat;
import android.view.Gravity;
import android.widget.Toast;

import java.io.File;

import me.garmedor.data.ImagePack;

public class AudioRecorder {

	
	private Activity context;
	private AudioPlayer player;
	private MediaRecorder recorder;
	private String path;
	
	public AudioRecorder(Activity context, ImagePack imagePack, String imageID) {
		
		this.context = context;
		player = new AudioPlayer(context, imagePack);
		// The output path is fixed here, so every recording made by this object overwrites the
		// same file. imagePack must not be null.
		path = imagePack.getAudioFile(imageID).getPath();
	}

	
	
	public String getRecordingPath() {
		return path;
	}
	
	
	
	
	public void start() throws Exception {
		
		recorder = new MediaRecorder();
		
		File f = new File(path).getParentFile();
		
		if(!f.exists()) {
			if(!f.mkdirs()) {
				throw new Exception("Path to file could not be created.");
			}
		}
		
		recorder.setAudioSource(AudioSource.MIC);
		recorder.setOutputFormat(OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(AudioEncoder.AMR_NB);
		recorder.setOutputFile(path);
		recorder.setMaxDuration(10000); // 10 seconds
		// If prepare throws, start passes the exception to its caller before any listener is set.
		recorder.prepare();
		
		recorder.setOnErrorListener(new OnErrorListener() {
			
			@Override
			public void onError(MediaRecorder mr, int what, int extra) {
				
				Toast toast = Toast.makeText(context, "Error recording, please try again.", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 190);
            	toast.show();
            	stop(false);
				
            	return;
			}
		});
		
		recorder.setOnInfoListener(new OnInfoListener() {
			
			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {
				
				// Only the max-duration event stops recording; other info codes are ignored.
				if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
					
					Toast toast = Toast.makeText(context, "10 second max duration reached, recording stopped.", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 190);
	            	toast.show();
					
	            	stop(false);
				}
				
			}
		});
		
		try {
			recorder.start();
		}
		catch(Exception e) {
			// A failed start is reported by toast rather than thrown, and stop(false) then
			// releases the recorder.
			Toast toast = Toast.makeText(context, "Error starting recorder: " + e.getMessage(), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 190);
        	toast.show();
        	
        	stop(false);
		}
	}
	
	
	public void stop(boolean toast) {
		
		try {
			recorder.stop();
			
			if(toast) {
				Toast t = Toast.makeText(context, "Audio recorded", Toast.LENGTH_SHORT);
				t.setGravity(Gravity.TOP, 0, 24);
				t.show();
			}
			
			// The beep plays only when stop succeeds, since an exception skips straight to the
			// catch.
			player.playSound("dp_beep");
			
		}
		catch(Exception e) {
			Toast errorToast = Toast.makeText(context, "Error: " + e.getMessage(), Toast.LENGTH_SHORT);
			errorToast.setGravity(Gravity.TOP, 0, 24);
        	errorToast.show();
		}
		finally {
			// Release runs even when stop throws. A released recorder can't be reused, which is
			// why start builds a new one each time.
			recorder.release();
		}
	}
}
