package me.garmedor.util;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;

import me.garmedor.data.ImagePack;

/**
 * Plays one sound at a time. Starting a sound always stops and releases the player that was
 * running before.
 */
public class AudioPlayer {

	
	private MediaPlayer mp;
	private Context context;
	private ImagePack imagePack;
	
	//Synchronization on this object between the stop and start methods
	private Object syncObject = new Object();
	
	public AudioPlayer(Context context, ImagePack imagePack) {
		
		this.context = context;
		this.imagePack = imagePack;
		
	}
	
	
	
	public void playSound(final String soundID)
	{
		playSound(soundID, null);
	}
	
	
	
	public void playSounds(final String ... soundIDs)
	{
		if(soundIDs.length == 0) {
			return;
		}
		
		// Sounds play strictly in order: when one finishes, the rest are played the same way. For
		// example ("a","b","c") plays "a", then calls playSounds("b","c").
		playSound(soundIDs[0], new OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp) {
				
				if(soundIDs.length > 1)
				{
					String[] remainingSounds = new String[soundIDs.length - 1];
					for(int i = 1 ; i < soundIDs.length ; i++)
					{
						remainingSounds[i-1] = soundIDs[i];
					}
					AudioPlayer.this.playSounds(remainingSounds);
				}
			}
		});
	}
	
	
	
	public void playSound(final String imageID, final OnCompletionListener listener)
	{
		stop();	//Abort current player if one is running
		
		synchronized (syncObject) {
			
			mp = null;
			boolean prepare = true;
			
			// Uses a built-in raw resource in two cases. With no pack, this is a stock ID with no
			// file on disk or an ID starting with "dp_". With a pack, this is a stock image whose
			// audio file does not exist.
			if(imagePack == null && (ImagePack.isStock(imageID) && !new File(imageID).exists() || imageID.startsWith("dp_")) || (imagePack != null && imagePack.isStockImage(imageID) && !imagePack.getAudioFile(imageID).exists()) )
			{
				
				/**
				 * This is either a stock image or a built-in sound.
				 * The sound is looked up in the raw resources by its file name,
				 * Ie: for imageID stock/images/apple.jpg the raw resource named apple is played.
				 */
				String s = ImagePack.isStock(imageID) ? imageID.substring(imageID.lastIndexOf("/")+1) : imageID;
			       
				Resources res = context.getResources();
		        int resId = res.getIdentifier(s, "raw", context.getPackageName());
		        mp = MediaPlayer.create(context, resId);
		        // MediaPlayer.create returns an already prepared player, so prepare() must not be
		        // called on it again.
		        prepare = false;	//Already prepared
		        
			}
			else {
				
					File soundFile;
					
					if(imagePack == null) {
						// With no pack, the ID is an image path and the sound sits beside it, e.g.
						// /x/apple.jpg -> /x/apple.mp3.
						soundFile = new File(imageID.replace(".jpg", ".mp3"));
					}
					else {
						soundFile = imagePack.getAudioFile(imageID);
					}
					
					if(soundFile.exists()) {
		
						try {
							
							mp = new MediaPlayer();
							FileInputStream fileIS = new FileInputStream(soundFile);
							mp.setDataSource(fileIS.getFD());
							fileIS.close();
							
						} catch (Exception e) {
							mp = null;
						}
					}
	
			}
	
			// mp stays null when no sound source was found. Then nothing plays and the listener is
			// never called, which also ends a playSounds chain.
			if(mp != null) {
				
				mp.setOnCompletionListener(new OnCompletionListener()
				{
					@Override
					public void onCompletion(MediaPlayer mp) {
						
						// Releasing before calling the listener means a playSound started from the
						// listener begins with no player still held.
						AudioPlayer.this.stop();  //Release resources of the media player
						
						if(listener != null) {
							listener.onCompletion(mp);
						}
					};
				});
				
				if(prepare)
				{
					try {
					
						mp.prepare();
					}
					catch(Exception e)
					{
						Log.d("wheresmomme", e.getLocalizedMessage(), e);
						// An unprepared player can't start, so nothing plays.
						mp.release();
						mp = null;
						return;
					}
				}
				
				mp.start();
			}
		}
	}
	
	/**
	 * Does nothing when no player is loaded, so it can be called repeatedly.
	 */
	public void stop() {
		
		synchronized (syncObject) {
		
			if(mp != null) {
				
				mp.stop();
				mp.release();
				mp = null;
			}
		}
	}
}
