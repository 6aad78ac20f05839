/*
 * Plays an audio stream from a URL through one MediaPlayer held in a static field, so all
 * instances share it. initializeMediaPlayer must run first: it releases any earlier player and
 * sets the data source. startPlaying then prepares asynchronously and starts once preparation
 * completes. stopPlaying, onPause and Destroy stop or free the player and need one to exist.
 */
package s42.proyectos.mundialfutbolfree.lib;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.ProgressBar;

import java.io.IOException;

public class MediaPlayerStreaming {
    public static MediaPlayer player;
    public AudioManager audioManager;
    private ProgressBar playSeekBar;

    public  void startPlaying() {
        try {
            // A null player, before any initializeMediaPlayer call, is caught and ignored here.
            // prepareAsync is also valid from the stopped state, so a stopped stream can restart
            // this way.
            player.prepareAsync();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (NullPointerException e2) {

        }

        if (player != null) {
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
        }
    }

    public void stopPlaying() {
        if (player.isPlaying()) {
            player.stop();
        }
    }

    public void initializeMediaPlayer(String urlstreaming) {
        if (player != null) {
            player.release();
        }
        // setDataSource errors are only printed, and the new player is kept either way.
        player = new MediaPlayer();
        try {
            player.setDataSource(urlstreaming);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                Log.i("Buffering", "" + percent);
            }
        });
    }

    public void onPause() {
        if (player.isPlaying()) {
            player.stop();
        }
    }

    /**
     * reset runs only while playing; the static field still refers to the released player
     * afterward.
     */
    public void Destroy() {
        if (player.isPlaying()) {
            player.reset();
        }
        player.release();
    }
}
