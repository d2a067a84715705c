/*
 * Previews a video whose path arrives in the "uri_from_video" extra, playing it full screen with
 * standard media controls. Select stores the path as the session's video and broadcasts
 * "ActionUpdateItem" with updateItem true, so a listening ControlPlay reloads its thumbnail;
 * cancel simply closes the screen.
 */
package com.example.lesliecorrea.videoapp.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.example.lesliecorrea.videoapp.BaseActivity;
import com.example.lesliecorrea.videoapp.R;
import com.example.lesliecorrea.videoapp.utils.SessionManager;

public class ShowVideoActivity extends BaseActivity implements View.OnClickListener{
    VideoView vdView;
    SessionManager session;
    String uriPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_show_video);
        vdView = findViewById(R.id.vd_view);
        Intent intent = getIntent();
        session = new SessionManager(this);

        uriPath = intent.getStringExtra("uri_from_video");
        Log.d("ssssss", uriPath);
        vdView.getHolder().setSizeFromLayout();
        vdView.setZOrderMediaOverlay(false);
        vdView.setVideoPath(uriPath);
        vdView.setMediaController(new MediaController(this));
        vdView.requestFocus();
        vdView.start();
        // Returning true marks the error as handled, so VideoView shows no error dialog of its
        // own; the screen shows a toast and closes instead.
        vdView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                showToast("Video Error");
                finish();
                return true;
            }
        });


        findViewById(R.id.bt_cancel).setOnClickListener(this);
        findViewById(R.id.bt_select).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_select:
                // The session is written before the broadcast is sent, so the receiver reads the
                // new path when it reloads the thumbnail.
                session.setVideo(uriPath);
                showToast("Selected success!!");
                Intent intent = new Intent();
                intent.putExtra("updateItem", true);
                intent.setAction("ActionUpdateItem");
                sendBroadcast(intent);
                finish();
                break;
            case R.id.bt_cancel:
                finish();
                break;

            default:
                break;
        }
    }
}
