/*
 * Checks ControlPlay's call setup. Each timer button leaves exactly one RTC_WAKEUP alarm, aimed at
 * a whole second, that broadcasts to AlarmBroadcast, and a countdown runs for the last button
 * tapped. A time of day not after now is moved to the next day. The settings panel's default
 * button resets the name, the video and the countdown. The more button opens a store search. Each
 * test starts from a fresh activity and its shadow AlarmManager.
 */
package com.example.lesliecorrea.videoapp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.lesliecorrea.videoapp.R;
import com.example.lesliecorrea.videoapp.service.AlarmBroadcast;
import com.example.lesliecorrea.videoapp.utils.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

/** Arming a call, the settings and reset, and the more-apps button. */
@RunWith(RobolectricTestRunner.class)
public class ControlPlayTest {
    private ControlPlay activity;
    private ShadowAlarmManager alarms;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(ControlPlay.class).setup().get();
        alarms = shadowOf(activity.getSystemService(AlarmManager.class));
    }

    private static long nowToTheSecond() {
        // Truncates to whole seconds, because the alarm's trigger has its milliseconds cleared;
        // for example 12345 ms becomes 12000. Comparing both sides on the same grid keeps the
        // bounds exact.
        return Calendar.getInstance().getTimeInMillis() / 1000 * 1000;
    }

    @Test
    public void timerButtonsArmOneAlarmAndCountDown() {
        int[][] buttons = {{R.id.btn_40s, 40}, {R.id.btn_2m, 120}, {R.id.btn_10m, 600}, {R.id.btn_10s, 10}};
        for (int[] button : buttons) {
            long before = nowToTheSecond();
            activity.findViewById(button[0]).performClick();
            long after = nowToTheSecond();

            // Still one alarm after every click: with request code 99 reused each time, a new
            // alarm replaces the previous one instead of adding another.
            assertEquals(1, alarms.getScheduledAlarms().size());
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            long span = button[1] * 1000L;
            assertEquals(0, alarm.getTriggerAtMs() % 1000);
            // The trigger must fall between before + span and after + span. For example, with
            // before = 1 000 000 and the 40 s button, it is at least 1 040 000.
            assertEquals(true, alarm.getTriggerAtMs() >= before + span && alarm.getTriggerAtMs() <= after + span);
            ShadowPendingIntent operation = shadowOf(alarm.operation);
            assertEquals(true, operation.isBroadcastIntent());
            assertEquals(99, operation.getRequestCode());
            assertEquals(AlarmBroadcast.class.getName(), operation.getSavedIntent().getComponent().getClassName());
            assertEquals("Settup Success", ShadowToast.getTextOfLatestToast());
        }

        TextView countdown = activity.findViewById(R.id.tv_coutdown);
        shadowOf(Looper.getMainLooper()).idle();
        // The last tap was the 10 s button. The count then steps 9, 8, and so on down to 0, and
        // stays at 0 after a further 5 seconds.
        assertEquals("9", countdown.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("8", countdown.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals("0", countdown.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("0", countdown.getText().toString());
    }

    @Test
    public void timeOfDayNotAfterNowMovesToTheNextDay() {
        Calendar now = Calendar.getInstance();
        // Passing the current instant, which is not after now, must push the alarm to the same
        // time tomorrow with milliseconds cleared.
        activity.setAlarm(now);

        Calendar expected = (Calendar) now.clone();
        expected.set(Calendar.MILLISECOND, 0);
        expected.add(Calendar.DATE, 1);
        assertEquals(expected.getTimeInMillis(), alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void settingShowsPanelAndDefaultResets() {
        activity.findViewById(R.id.btn_setting).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_custom).getVisibility());

        // Starts a countdown first, so the reset has a running count to clear back to "...".
        activity.findViewById(R.id.btn_10s).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_set_default).performClick();

        SessionManager session = new SessionManager(activity);
        assertEquals("Enter Name", session.getName());
        assertEquals("content://com.example.sampleuser.videoapp/video.mp4", session.getVideo());
        assertEquals("...", ((TextView) activity.findViewById(R.id.tv_coutdown)).getText().toString());
        assertEquals("Enter Name", ((EditText) activity.findViewById(R.id.et_name)).getText().toString());
    }

    @Test
    public void moreOpensTheStoreSearch() {
        activity.findViewById(R.id.btn_more).performClick();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The expected store search link for the publisher.
        assertEquals(Uri.parse("market://search?q=pub:Sample+Studio"), store.getData());
    }
}
