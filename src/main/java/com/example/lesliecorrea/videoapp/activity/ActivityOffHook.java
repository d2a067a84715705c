/*
 * Plays the call video saved in SessionManager full screen, with no title bar, and closes the
 * screen as soon as playback either completes or fails. The path is read once, when the screen is
 * created. Both listeners call finish, so the user never lands on a stopped video.
 */
package com.example.lesliecorrea.videoapp.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import com.example.lesliecorrea.videoapp.BaseActivity;
import com.example.lesliecorrea.videoapp.R;
import com.example.lesliecorrea.videoapp.utils.SessionManager;

/**
 * The answered call: plays the chosen call video full screen and closes when it ends or cannot
 * be played.
 */
public class ActivityOffHook extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView. Requesting it after the
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_off_hook);
        VideoView vdView = findViewById(R.id.vd_off_hook);
        // The path is read fresh on each creation, so a video selected after an earlier call is
        // the one that plays.
        vdView.setVideoPath(new SessionManager(this).getVideo());
        vdView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                finish();
            }
        });
        vdView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                finish();
                // Returning true marks the error as handled. VideoView then shows no error dialog,
                // and the completion listener is not called on top of this one.
                return true;
            }
        });
        vdView.start();
    }
}
