package com.example.lesliecorrea.videoapp;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.widget.Toast;

/**
 * Base of every screen: short toasts and one looping sound played from assets.
 */
public class BaseActivity extends Activity {
    private MediaPlayer beepPlayer;

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Plays the asset on a loop until stopSound(). A failure is caught, so the screen still opens
     * without sound.
     */
    public void playBeep(String fileName) {
        stopSound();
        MediaPlayer player = new MediaPlayer();
        try (AssetFileDescriptor afd = getAssets().openFd(fileName)) {
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.setLooping(true);
            player.prepare();
            player.start();
            beepPlayer = player;
        } catch (Exception e) {
            player.release();
            e.printStackTrace();
        }
    }

    public void stopSound() {
        if (beepPlayer != null) {
            beepPlayer.stop();
            beepPlayer.release();
            beepPlayer = null;
        }
    }
}
