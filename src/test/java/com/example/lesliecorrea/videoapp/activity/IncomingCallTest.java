/*
 * Runs the incoming-call path on a simulated phone. ControlPlay arms the 10 s alarm; firing it
 * starts AlarmService, which opens InCommingActivity as a new task. The tests check the caller
 * name, the held wake lock and disabled keyguard, the looping ringtone and asset beep, the
 * vibration rounds and the front camera preview. They also check the 60 s time-out, and that
 * accept or decline ends everything, with accept opening ActivityOffHook on the saved video.
 */
package com.example.lesliecorrea.videoapp.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.example.lesliecorrea.videoapp.R;
import com.example.lesliecorrea.videoapp.service.AlarmService;
import com.example.lesliecorrea.videoapp.utils.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The call rings with the caller name, and is accepted or declined: from the armed alarm on. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
    /**
     * A fixed URI set as the default ringtone, so the test can find the player that plays it.
     */
    private static final Uri RINGTONE = Uri.parse("content://media/internal/audio/media/7");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every MediaPlayer created during a test, filled by the create listener, so helpers can find
     * a player by its data source.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private Vibrator vibrator;

    @Before
    public void device() {
        // What a phone holds: a default ringtone, sounds that play, a back and a front camera.
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, RINGTONE.toString());
        // Gives every source a 5000 ms length and no preparation delay, so prepare and start
        // succeed on any sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // Calls made in the wrong player state act as a device's player would, instead of
            // passing unnoticed.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(player);
        });
        // Asset descriptors become sources named by their start offset, so beep() can pick out the
        // ringtone.mp3 player.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        // Back camera at id 0, front camera at id 1. The call screen is expected to open id 1.
        ShadowCamera.addCameraInfo(1, front);
        // AsyncTask work runs inline on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        vibrator = app.getSystemService(Vibrator.class);
    }

    /** Types the name on the main screen, taps 10s and lets the alarm fire. */
    private ActivityController<InCommingActivity> ring(String name) {
        ControlPlay control = Robolectric.buildActivity(ControlPlay.class).setup().get();
        ((EditText) control.findViewById(R.id.et_name)).setText(name);
        control.findViewById(R.id.btn_10s).performClick();
        ShadowAlarmManager alarms = shadowOf(control.getSystemService(AlarmManager.class));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Idling delivers the alarm's broadcast, so AlarmBroadcast starts the service recorded
        // below.
        shadowOf(Looper.getMainLooper()).idle();

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
        // The started service is only recorded, so its start command is run here by hand.
        Robolectric.buildService(AlarmService.class, service).create().startCommand(0, 1);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(InCommingActivity.class.getName(), call.getComponent().getClassName());
        // NEW_TASK is needed because the activity is started from a service, not from an activity.
        assertTrue((call.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        ActivityController<InCommingActivity> screen = Robolectric.buildActivity(InCommingActivity.class, call).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private MediaPlayer playerOf(DataSource source) {
        for (MediaPlayer player : players) {
            if (source.equals(shadowOf(player).getDataSource())) {
                return player;
            }
        }
        // Fails with the missing source named, rather than returning null.
        throw new AssertionError("nothing played " + source);
    }

    private MediaPlayer beep() throws Exception {
        try (AssetFileDescriptor asset = app.getAssets().openFd("ringtone.mp3")) {
            // The same "asset@" plus offset key the transform builds for ringtone.mp3.
            return playerOf(DataSource.toDataSource("asset@" + asset.getStartOffset()));
        }
    }

    private MediaPlayer ringtone() {
        return playerOf(DataSource.toDataSource(app, RINGTONE));
    }

    /**
     * Taps the image on a ringing screen: the sound stops and the screen finishes; once it is
     * destroyed nothing plays or vibrates and no new round starts. Returns what it opened.
     */
    private Intent tap(int image) throws Exception {
        ActivityController<InCommingActivity> screen = ring("Mom");
        screen.get().findViewById(image).performClick();

        assertEquals(State.END, shadowOf(beep()).getState());
        assertTrue(screen.get().isFinishing());
        // Clears the vibrator's record, so the later checks see only what happens after the screen
        // is destroyed.
        ShadowVibrator.reset();
        screen.pause().stop().destroy();
        // Once the screen is destroyed, the wake lock is released and the keyguard is enabled
        // again.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(shadowOf(app.getSystemService(KeyguardManager.class).newKeyguardLock("k")).isEnabled());
        assertEquals(State.END, shadowOf(ringtone()).getState());
        assertTrue(shadowOf(vibrator).isCancelled());
        // Ten seconds is long enough for a pending vibration round to start. A null pattern shows
        // that none did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(vibrator).getPattern());
        // Null when the tap opened nothing, as with decline.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void alarmRingsTheCallScreen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        InCommingActivity screen = ring("Mom").get();

        assertEquals("Mom", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(shadowOf(app.getSystemService(KeyguardManager.class).newKeyguardLock("k")).isEnabled());
        for (MediaPlayer player : new MediaPlayer[]{ringtone(), beep()}) {
            assertEquals(State.STARTED, shadowOf(player).getState());
            assertTrue(player.isLooping());
        }
        // The pattern for one round, checked as given.
        assertArrayEquals(new long[]{0, 0, 0, 1000, 1000, 0, 0, 1000, 1000}, shadowOf(vibrator).getPattern());
        ShadowVibrator.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        // After 4000 ms the phone vibrates again, so the rounds repeat while the call rings.
        assertTrue(shadowOf(vibrator).isVibrating());

        ViewGroup cameraFrame = screen.findViewById(R.id.camera_preview);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        SurfaceView preview = (SurfaceView) cameraFrame.getChildAt(0);
        assertTrue(preview instanceof Camera_Preview);
        // The screen's own camera, read reflectively to check what the preview callbacks do to it.
        Camera camera = ReflectionHelpers.getField(screen, "mCamera");
        // The fake holder never creates a surface, so each registered callback is driven by hand.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
            assertTrue(shadowOf(camera).isPreviewing());
            assertEquals(90, shadowOf(camera).getDisplayOrientation());
            callback.surfaceDestroyed(preview.getHolder());
            assertTrue(shadowOf(camera).isReleased());
        }

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // An unanswered call closes itself after 60 seconds.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void typedNameReachesTheCallScreen() {
        // An empty name shows as empty text, with no placeholder.
        assertEquals("", ((TextView) ring("").get().findViewById(R.id.tv_name)).getText().toString());

        InCommingActivity screen = ring("Anna").get();
        assertEquals("Anna", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        // No CAMERA granted: no preview.
        assertEquals("Permission Denied!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.camera_preview)).getChildCount());
    }

    @Test
    public void withoutAFrontCameraTheCallRingsWithNoPreview() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.clearCameraInfo();
        // Only a back camera is present: no preview is added, but the ringtone still plays.
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        InCommingActivity screen = ring("Mom").get();

        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.camera_preview)).getChildCount());
        assertEquals(State.STARTED, shadowOf(ringtone()).getState());
    }

    @Test
    public void acceptStopsRingingAndPlaysTheCallVideo() throws Exception {
        Intent answered = tap(R.id.img_accept);
        // Accept opens the answered-call screen.
        assertEquals(ActivityOffHook.class.getName(), answered.getComponent().getClassName());

        ActivityOffHook call = Robolectric.buildActivity(ActivityOffHook.class, answered).setup().get();
        ShadowVideoView video = shadowOf((VideoView) call.findViewById(R.id.vd_off_hook));
        assertEquals(new SessionManager(app).getVideo(), video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // A playback error closes the answered call.
        video.getOnErrorListener().onError(null, 1, 0);
        assertTrue(call.isFinishing());
    }

    @Test
    public void declineStopsRinging() throws Exception {
        // Decline stops the ringing and opens no other screen.
        assertNull(tap(R.id.img_decline));
    }
}
