/*
 * Presents a full-screen simulated incoming call. It wakes and unlocks the screen, shows the
 * stored caller name, loops the device's default ringtone, repeats a vibration pattern and, once
 * camera permission is granted, shows a front-camera preview. The vibration runs as a chain of
 * VibratePattern tasks, each starting the next after the length of its own pattern, until one is
 * cancelled. Accept opens ActivityOffHook, decline just closes, and a 60-second CountDownTimer
 * closes the screen if neither is tapped. onDestroy undoes the screen wake-up, releases the
 * player, and cancels the timer and the vibration.
 */
package com.example.lesliecorrea.videoapp.activity;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lesliecorrea.videoapp.BaseActivity;
import com.example.lesliecorrea.videoapp.R;
import com.example.lesliecorrea.videoapp.utils.SessionManager;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.io.IOException;
import java.util.ArrayList;

public class InCommingActivity extends BaseActivity implements View.OnClickListener{
    ImageView imAccept, imDecline;
    TextView mTvname;
    CountDownTimer countDownTimer;
    MediaPlayer mediaPlayer;
    SessionManager session;
    Vibrator vibrator;
    /**
     * Holds the durations handed to each VibratePattern run; startTask replaces both params and
     * task on every cycle, so task refers to the most recent run.
     */
    MyTaskParams params;
    VibratePattern task;
    SurfaceView surfaceView;
    FrameLayout flCam;
    SurfaceHolder surfaceHolder;
    private Camera mCamera;
    private SurfaceHolder.Callback callback;
    /**
     * turnOnScreen fills these three fields and onDestroy releases them.
     */
    private PowerManager mPowerManager = null;
    private WakeLock mWakeLock = null;
    private KeyguardManager.KeyguardLock mKeyguardLock = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incomming);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        session = new SessionManager(this);

        turnOnScreen();

        mTvname = findViewById(R.id.tv_name);
        mTvname.setText(session.getName());
        mediaPlayer = new MediaPlayer();
        final Uri ringToneUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        startTask();
        playBeep("ringtone.mp3");
        // A failure to load or start the ringtone is only printed, so the screen still shows and
        // vibrates, just without that sound.
        try {
            mediaPlayer.setDataSource(this, ringToneUri);
            // Looping keeps the ringtone playing until it is stopped, which onDestroy does at the
            // latest.
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();

        } catch (Exception e) {
            e.printStackTrace();
        }


        // onTick does nothing; only the 60000 ms total matters, after which the screen finishes as
        // an unanswered call.
        countDownTimer = new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                finish();
            }

        }.start();


        imAccept = findViewById(R.id.img_accept);
        imAccept.setOnClickListener(this);
        imDecline = findViewById(R.id.img_decline);
        imDecline.setOnClickListener(this);

        surfaceView = findViewById(R.id.surfaceView);
        flCam = findViewById(R.id.camera_preview);

        // TedPermission calls this back once the CAMERA check finishes. The preview is built only
        // on grant; a denial just shows a toast and the call screen keeps working.
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                Log.d("cccc", " chayj chua");
                surfaceHolder = surfaceView.getHolder();
                // getFrontCameraId returns -1 when the device reports no front-facing camera; the
                // screen then carries on without a preview.
                int cameraId = getFrontCameraId();
                if (cameraId == -1) {
                    return;
                }
                // The opened camera is handed to Camera_Preview, which is added into flCam;
                // onDestroy clears flCam.
                mCamera = Camera.open(cameraId);
                Camera_Preview mPreview=new Camera_Preview(InCommingActivity.this,mCamera);
                flCam.addView(mPreview);
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
               showToast("Permission Denied!");
            }


        };

        TedPermission.with(this).setPermissionListener(permissionlistener)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.CAMERA)
                .check();





    }




    /**
     * ACQUIRE_CAUSES_WAKEUP lets the bright wake lock switch the screen on, not just keep it on.
     * Without a timeout, the lock is held until onDestroy releases it, which also re-enables the
     * keyguard.
     */
    void turnOnScreen() {
        // The keyguard is dismissed first so that the woken screen shows this activity rather than
        // the lock screen.
        KeyguardManager km = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
        mKeyguardLock = km.newKeyguardLock("keyguard");
        mKeyguardLock.disableKeyguard();
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");
        mWakeLock.acquire();
    }



    @Override
    public void onClick(View view) {
        // Both buttons cancel the current vibration task before leaving. Accept can still start
        // ActivityOffHook after finish(), because finish only schedules this activity's teardown.
        switch (view.getId()) {
            case R.id.img_accept:
                task.cancel(true);
                finish();
                Intent intent = new Intent(this, ActivityOffHook.class);
                startActivity(intent);
                stopSound();

                break;

            case R.id.img_decline:
                task.cancel(true);
                stopSound();
                finish();
                break;

            default:
                break;
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        flCam.removeAllViews();
        // Undoes both effects of turnOnScreen, so the lock screen and normal screen timeout return
        // once the call screen closes.
        mKeyguardLock.reenableKeyguard();
        mWakeLock.release();

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            countDownTimer.cancel();
            // Calls the task's onCancelled directly, which stops the vibrator and removes any
            // pending restart of the chain.
            task.onCancelled();
            stopSound();


        }
    }

    @Override
    public void onBackPressed() {

        finish();
    }

    public void surface(){


        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.d("cccc", " destroy");
                if (mCamera != null) {
                    mCamera.stopPreview();
                    mCamera.release();
                    mCamera = null;
                }
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.d("ccccc", "open");
                int cameraId = getFrontCameraId();
                if (cameraId == -1) {
                    return;
                }
                try {
                    mCamera = Camera.open(cameraId);

                    mCamera.setPreviewDisplay(surfaceHolder);
                    mCamera.setDisplayOrientation(90);

                } catch (IOException e) {
                    Log.d("ccccc", e.getMessage());
                    mCamera.release();
                    mCamera = null;

                }

            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.d("ccccc", "camera change");
                if (mCamera != null) {
                    mCamera.startPreview();
                }
            }
        });


    }




    /**
     * Scans every camera and returns the index of the last front-facing one, or -1 if there is
     * none. For example, with camera 0 facing back and camera 1 facing front, it returns 1.
     */
    private int getFrontCameraId() {
        Log.d("ccccc", "getFrontCameraId");
        int camId = -1;
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo ci = new Camera.CameraInfo();
        Log.d("ccccc", numberOfCameras + "");
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, ci);
            if (ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                camId = i;
            }
        }
        return camId;
    }

    private void startTask() {
        // The four values passed here set dot to 0, dash to 1000, gap to 0 and tmw to 1000
        // milliseconds.
        params = new MyTaskParams(0, 1000, 0, 1000);
        task = new VibratePattern();
        task.execute(params);
    }

    /**
     * Builds a pattern that alternates off and on durations, starting with an off delay, and plays
     * it once (repeat index -1). With the startTask values it is 0,0,0,1000,1000,0,0,1000,1000:
     * vibrate 1 s, pause 1 s, twice. The returned sum, 4000 ms here, equals the pattern's length,
     * so the next cycle starts as this one ends.
     */
    public Integer onVibrate(Integer dot, Integer dash, Integer gap, Integer tmw) {
        long[] pattern = {
                0,
                dot,
                gap,
                dash,
                tmw,
                dot,
                gap,
                dash,
                tmw
        };
        vibrator.vibrate(pattern, -1);
        return dot + gap + dash + tmw + dot + gap + dash + tmw;
    }

    /**
     * Holds the four durations in milliseconds and is passed as the AsyncTask's single argument.
     */
    private static class MyTaskParams {
        int dot;
        int dash;
        int gap;
        int tmw;

        MyTaskParams(int dot, int dash, int gap, int tmw) {
            this.dot = dot;
            this.dash = dash;
            this.gap = gap;
            this.tmw = tmw;
        }
    }

    /**
     * doInBackground calls onVibrate off the UI thread. The vibrate call returns without waiting,
     * so the task finishes almost at once, and the wait between cycles is done by the Handler in
     * onPostExecute.
     */
    private class VibratePattern extends AsyncTask<MyTaskParams, Void, Integer> {

        Handler handler;
        Runnable runnable;

        @Override
        protected Integer doInBackground(MyTaskParams... params) {
            return onVibrate(params[0].dot, params[0].dash, params[0].gap, params[0].tmw);
        }

        @Override
        protected void onPostExecute(final Integer span) {
            // onPostExecute runs on the main thread, so this Handler uses the main looper; after
            // span ms it starts a new task unless this one was cancelled in the meantime.
            handler = new Handler();
            handler.postDelayed(runnable = new Runnable() {
                @Override
                public void run() {
                    if (!isCancelled()) {
                        startTask();
                    }
                }
            }, span);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            vibrator.cancel();
            handler.removeCallbacks(runnable);
        }
    }


}
