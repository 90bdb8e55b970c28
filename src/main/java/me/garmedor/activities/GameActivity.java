/*
 * Runs one round of a listen-and-tap game: the sound for a target image plays and the player taps
 * that image in a grid. A correct tap marks the tile and makes the next pending image the target.
 * A wrong tap shows an error mark and replays the target sound. When no images are pending, a win
 * banner slides in with its own sound, and reset starts a new round. Round progress lives in a
 * State object handed back through onRetainNonConfigurationInstance, so a configuration change
 * rebuilds the grid from it instead of starting over. The playingSound flag blocks taps while
 * feedback plays, and running stops delayed replays once the activity is paused.
 */
package me.garmedor.activities;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import me.garmedor.R;
import me.garmedor.WMApplication;
import me.garmedor.ui.ImageGrid;
import me.garmedor.ui.ImageTile;
import me.garmedor.util.AudioPlayer;
import me.garmedor.util.ImageProvider;
import me.garmedor.util.MiscUtil;
import me.garmedor.util.ShakeListener;

public class GameActivity extends Activity{
    
    private ImageGrid grid;
    
    /**
     * Replaced by a new AudioPlayer in reset at the start of each round, and when a retained state
     * is restored in onCreate.
     */
    private AudioPlayer player;

    private Animation showAnim;
    
    private Animation hideAnim;
    
    private Animation slideInAnim;
    
    private Animation slideOutAnim;
    
    /**
     * True while an error or win sound plays; tap handling and playSelectedImage return early
     * while it is set, and winDone uses it so that it runs only once per win.
     */
    private boolean playingSound;
    
    private State state;

    private ImageButton winView;
    
    private WMApplication app;
    
    private Handler mHandler = new Handler();
    
    /**
     * Set in onResume and cleared in onPause; a delayed replay checks it before playing, so no
     * sound starts while the activity is in the background.
     */
    boolean running = false;
    
    private ShakeListener shaker;
    /**
     * Round data kept across configuration changes: images is the full grid in display order,
     * pending holds targets not yet asked in shuffled order, completed holds images already tapped
     * correctly, and selectedImage is the current target, already removed from pending.
     */
    class State {
        public String selectedImage;
        public List<String> images = new ArrayList<String>();
        public List<String> pending = new ArrayList<String>();
        public List<String> completed = new ArrayList<String>();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        app = (WMApplication) getApplication();
        showAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        hideAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        this.slideInAnim = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        this.slideOutAnim = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
        
        grid = (ImageGrid) findViewById(R.id.grid);
        
        grid.setOnImageSelectedListener(new ImageGrid.OnImageSelectedListener() {
            @Override
            public void onImageSelected(String imageID, ImageTile tile) {
                // Taps are dropped while an error or win sound plays, so the player cannot move on
                // during feedback.
                if (playingSound ) {
                    return;
                }
                
                if (state.selectedImage.equals(imageID)) {
                    tile.getCorrectView().setVisibility(View.VISIBLE);
                    state.completed.add(state.selectedImage);
                    // An empty pending list means the image just found was the last target; with 6
                    // images, the sixth correct tap leads to win.
                    if (state.pending.size() == 0) {
                        win();
                    } else {
                        state.selectedImage = state.pending.remove(0);
                        playSelectedImage();
                    }
                } else {
                        // Every tile other than the target lands here, including tiles already
                        // marked correct; those are ignored rather than counted as mistakes.
                        if (state.completed.indexOf(imageID) != -1) {
                            return;
                        }
                        final ImageView view = tile.getErrorView();
                        
                        view.setAnimation(showAnim);
                        view.startAnimation(showAnim);
                        
                        view.setVisibility(View.VISIBLE);
                        // Blocks further taps until the target sound finishes; then the error mark
                        // fades out and the flag is cleared.
                        playingSound = true;
                        player.playSound(state.selectedImage,new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                view.setAnimation(hideAnim);
                                view.startAnimation(hideAnim);
                                view.setVisibility(View.INVISIBLE);
                                playingSound = false;
                            }
                        });
                }
            }
        });

        winView = (ImageButton) findViewById(R.id.win);
        winView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                winDone();
                
            }
        });
        
        ImageView speakButton = (ImageView) findViewById(R.id.speak_button);
        speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSelectedImage();
                
            }
        });
        // Non-null only when the activity is recreated after a configuration change; the grid is
        // rebuilt from the saved images and completed lists, so tiles already found keep their
        // marks.
        State oldState = (State)getLastNonConfigurationInstance();
        if (oldState != null) {
            state = oldState;
            player = new AudioPlayer(this, null);
            grid.setData(app.getRows(), app.getCols(), state.images, state.completed, new ImageProvider(this, null), this);
        } else {
            state = new State();
        }
        // A fresh State has an empty pending list, so this branch also starts the first round;
        // reset creates the player here, before onResume tries to play.
        if (state.pending.size() == 0) {
            // no pending.  so this is a new round.  we'll reset
            reset();
            // check audio levels since this is the first time we are playing sound
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int curL = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxL = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Integer percentage of the music stream volume, e.g. level 2 of 15 gives 200 / 15 =
            // 13, which is under 20 and shows the warning.
            int percent = (curL * 100) / maxL;
            if (percent < 20) {
                Toast.makeText(this, "Please turn up your volume to play", Toast.LENGTH_LONG).show();
            }

        }
        TextView tv = (TextView)findViewById(R.id.titletext);
        tv.setTypeface(app.getBoldTypeFace());
        // The target was removed from pending, so adding one counts it back in: a 3 by 2 grid
        // leaves 5 pending after reset and shows "6 Images".
        tv.setText((state.pending.size() + 1) + " Images");
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        return state;
    }

    @Override
    protected void onResume() {
        super.onResume();
        running = true;
        this.shaker = new ShakeListener(this);
        if (shaker.IsSupported()) {
            shaker.setOnShakeListener(new ShakeListener.OnShakeListener() {
                @Override
                public void onShake() {
                    playSelectedImage();
                    
                }
            });
            shaker.resume();
        } else {
            shaker = null;
        }
        // Replays the current target each time the activity returns to the front; the shake
        // listener above can also replay it where shake detection is supported.
        if (state.pending.size() > 0 && state.selectedImage != null) {
            playSelectedImage();
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Clearing running before stopping the player makes any replay still queued on mHandler
        // skip its sound.
        running = false;
        if (shaker != null) {
            shaker.pause();
        }
        shaker = null;
        player.stop();
    }
    
    private void playSelectedImage() {
        playSelectedImage(0, state.selectedImage);
    }
    /**
     * count is the number of replays already made; the first call passes 0, so the target is heard
     * at most four times, each replay starting 5 seconds after the previous play ends.
     */
    private void playSelectedImage(final int count, final String selectedImage) {
        if (playingSound) {
            return;
        }
        // Identity check against the current target: a replay queued for an image that has since
        // been found, or replaced by reset, stops here instead of playing the wrong sound.
        if (selectedImage != state.selectedImage) {
            // the state has changed.
            return;
        }
        player.playSound(selectedImage, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playingSound = false;
                
                // replay it up to 3 more times
                if (count < 3) {
                    // If the delay ends while another sound is playing, the call returns early and
                    // the replay chain ends there.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (running) {
                                playSelectedImage(count+1,selectedImage);
                            }
                            
                        }
                        
                    },5000);
                }
                    
            }
        });
    }
    
    private void win() {
        winView.setVisibility(View.VISIBLE);
        winView.setAnimation(this.slideInAnim);
        winView.startAnimation(slideInAnim);
        // Blocks taps during the banner and arms winDone, which is reached either by tapping the
        // banner or when the win sound completes.
        playingSound = true;
        player.playSound("dp_win",new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                winDone();
                
            }
        });
    }
    
    private void winDone() {
        // Both the banner click and the end of the win sound call this; the flag lets only the
        // first of them hide the banner and start a new round.
        if (!playingSound) {
            return;
           
        }
        playingSound = false;
        winView.setAnimation(this.slideOutAnim);
        winView.startAnimation(slideOutAnim);
        winView.setVisibility(View.INVISIBLE);
        reset();
        playSelectedImage();
    }
    /**
     * Starts a new round: a new player, rows times cols random images, a shuffled copy of them as
     * pending targets, an emptied completed list, and the first target taken from pending. The
     * grid is then redrawn with the new images.
     */
    private void reset() {
        playingSound = false;
        player = new AudioPlayer(this, null);
        // step 1: get random images
        state.images = MiscUtil.getRandomImages(this, app.getRows() * app.getCols());
        // step 2: copy them randomly
        state.pending = MiscUtil.shuffle(state.images, state.images.size());
        // step 3: get rid of old completed
        state.completed.clear();
        // step 4: pick next one
        if (state.pending.size() > 0) {
            state.selectedImage = state.pending.remove(0);
        }
        grid.setData(app.getRows(), app.getCols(), state.images, state.completed, new ImageProvider(this, null), this);
        
    }

}
