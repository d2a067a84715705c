/*
 * Runs the screen where the user types a caller name, picks a video and arms a delayed alarm by
 * tapping a preset delay button (10 s, 40 s, 2 min or 10 min). Each preset goes through
 * settupTime, which saves the name to the SessionManager, schedules a wake-up broadcast to
 * AlarmBroadcast through setAlarm and SettingAlarm, and starts an on-screen seconds countdown
 * driven by a Handler. The video thumbnail is loaded from the session's stored video. It is
 * reloaded when an "ActionUpdateItem" broadcast arrives, between the receiver's registration in
 * onResume and its removal in onDestroy. Banner and interstitial ads are loaded at creation, and
 * the interstitial is offered again after most button taps.
 */
package com.example.lesliecorrea.videoapp.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.example.lesliecorrea.videoapp.BaseActivity;
import com.example.lesliecorrea.videoapp.R;
import com.example.lesliecorrea.videoapp.service.AlarmBroadcast;
import com.example.lesliecorrea.videoapp.utils.GlideApp;
import com.example.lesliecorrea.videoapp.utils.SessionManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.Calendar;

public class ControlPlay extends BaseActivity implements View.OnClickListener{
    AlarmManager alarmManager;
    SessionManager session;
    EditText mEtName;
    TextView mTvCoundown;
    LinearLayout layout_setting;
    Button btSetDefault;
    ImageButton mImVideo;
    private Handler handler;
    private Runnable runnable;
    /**
     * Once settupTime runs, both values are in milliseconds; the initial 60 is only what they hold
     * before any preset is chosen.
     */
    private int timeStart=60, currentTime=timeStart;
    private AdView adView;
    private InterstitialAd mInterstitialAd;

    /**
     * Reloads the thumbnail from the session only when the broadcast carries updateItem true.
     * ShowVideoActivity sends exactly that after saving a new video, so the session already holds
     * the new value when this runs.
     */
    BroadcastReceiver updateItemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bunde = intent.getExtras();
            if (bunde != null) {
               if (bunde.getBoolean("updateItem")){
                   RequestOptions options = new RequestOptions()
                           .error(R.drawable.ic_change_video);

                   GlideApp.with(ControlPlay.this).load(session.getVideo())
                           .apply(options)
                           .into(mImVideo);
               }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView; requesting it after content
        // is added makes the platform throw.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_control_play);
        // The Handler is bound to the main thread's looper, so the countdown runnable posted from
        // settupTime updates the TextView on the UI thread.
        handler = new Handler();

        session = new SessionManager(this);

       alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        Button btn_more = findViewById(R.id.btn_more);
        mEtName = findViewById(R.id.et_name);
        mImVideo = findViewById(R.id.im_video);
        btSetDefault = findViewById(R.id.btn_set_default);
        layout_setting = findViewById(R.id.layout_custom);
        mEtName.setText(session.getName());
        mTvCoundown = findViewById(R.id.tv_coutdown);
        findViewById(R.id.btn_10s).setOnClickListener(this);
        findViewById(R.id.btn_40s).setOnClickListener(this);
        findViewById(R.id.btn_2m).setOnClickListener(this);
        findViewById(R.id.btn_10m).setOnClickListener(this);
        findViewById(R.id.btn_setting).setOnClickListener(this);
        btSetDefault.setOnClickListener(this);
        mImVideo.setOnClickListener(this);


        // If the stored video cannot be loaded as an image, Glide shows the ic_change_video
        // drawable instead.
        RequestOptions options = new RequestOptions()
                .error(R.drawable.ic_change_video);

        GlideApp.with(this).load(session.getVideo())
                .apply(options)
                .into(mImVideo);

        btn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("market://search?q=pub:Sample+Studio"));
                startActivity(i);
            }
        });

        MobileAds.initialize(this,
                "ca-app-pub-0000000000000000~0000000000");

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(adRequest);
        // The listener shows the interstitial as soon as it finishes loading, so an ad can appear
        // right after the screen opens without any tap.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                showInterstitial();
            }
        });

        // Each time this screen is created, the stored vibrate setting is reset to on.
        session.setVibrate(true);
    }

    void settupTime(int minute, int scond) {
        // The call that this arms shows the name typed now.
        session.setName(mEtName.getText().toString());
        // The target is now plus the chosen minutes and seconds; for example, settupTime(2, 0) at
        // 10:15:30 gives 10:17:30.
        Calendar cur_cal = Calendar.getInstance();
        cur_cal.add(Calendar.MINUTE, minute);
        cur_cal.add(Calendar.SECOND, scond);
        setAlarm(cur_cal);

        // Removing the previous runnable first keeps a second preset tap from running two
        // countdowns at once on the same Handler.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        // Trace for settupTime(0, 10): currentTime starts at 10000. The first run shows 10, drops
        // to 9000 and shows 9 at once. Each later run, a second apart, shows one less until
        // currentTime reaches 0; it then shows 0, resets to timeStart and stops the chain. The
        // stop test is exact equality with 0, which is reached because every preset starts at a
        // positive multiple of 1000.
        currentTime = minute * 60 * 1000 + scond * 1000;
        timeStart = currentTime;
        runnable = new Runnable() {
            @Override
            public void run() {
                mTvCoundown.setText(currentTime / 1000 + "");
                currentTime = currentTime - 1000;
                if (currentTime == 0) {
                    mTvCoundown.setText(currentTime / 1000 + "");
                    currentTime = timeStart;
                    handler.removeCallbacks(runnable);


                } else {
                    mTvCoundown.setText(currentTime / 1000 + "");
                    handler.postDelayed(runnable, 1000);

                }
            }
        };
        handler.post(runnable);

    }

    /**
     * Builds the trigger on today's date with only the target's hour, minute and second, and
     * zeroes the milliseconds. If that moment is not after now, it moves one day ahead, so a
     * target that wrapped past midnight lands on tomorrow.
     */
    void setAlarm(Calendar targetCal) {
        Calendar cur_cal = Calendar.getInstance();
        final Calendar cal = (Calendar) cur_cal.clone();
        cal.set(Calendar.HOUR_OF_DAY, targetCal.get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, targetCal.get(Calendar.MINUTE));
        cal.set(Calendar.SECOND, targetCal.get(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, 0);
        if(cal.compareTo(cur_cal) <= 0){
            cal.add(Calendar.DATE, 1);
        }
        SettingAlarm(cal);
    }

    /**
     * Every call uses request code 99 with FLAG_CANCEL_CURRENT, so a new alarm replaces one armed
     * earlier from this screen. RTC_WAKEUP fires at wall-clock time and wakes the device if it is
     * asleep.
     */
    private void SettingAlarm(Calendar targetCal) {
        Log.d("aaaaaaa", "${System.currentTimeMillis()}, gio: ${targetCal.timeInMillis}");
        Intent myIntent = new Intent(this, AlarmBroadcast.class);
        PendingIntent pending_intent = PendingIntent.getBroadcast(this, 99, myIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, targetCal.getTimeInMillis(), pending_intent);
        showToast("Settup Success");
    }

    /**
     * Does nothing when no ad is loaded yet, so callers can call it after every tap without
     * checking load state.
     */
    private void showInterstitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Writes fixed default values for the stored video and name, sets the countdown text to "...",
     * then reloads the thumbnail from the new stored value.
     */
    public void setDefault() {
        session.setVideo("content://com.example.sampleuser.videoapp/video.mp4");
        session.setName("Enter Name");
        mTvCoundown.setText("...");
        mEtName.setText("Enter Name");
        RequestOptions options = new RequestOptions()
                .error(R.drawable.ic_change_video);

        GlideApp.with(this).load(session.getVideo())
                .apply(options)
                .into(mImVideo);

    }

    /**
     * Starts the picker with startActivity, so no result comes back here; the thumbnail is
     * refreshed later by updateItemReceiver.
     */
    public void openVideoPicker(Context context) {
        startActivity(new Intent(this, VideoFromSDActivity.class));


    }






    @Override
    public void onClick(View view) {

        // Preset buttons arm the alarm before offering the interstitial, so the alarm and
        // countdown are set even if an ad then covers the screen.
        switch (view.getId()){


            case R.id.btn_set_default:
                showInterstitial();
                setDefault();
                break;

            case R.id.btn_40s:
                settupTime(0,40); showInterstitial();
                break;
            case R.id.btn_2m:
                settupTime(2,0); showInterstitial();
                break;
            case R.id.btn_10m:
                settupTime(10, 0); showInterstitial();
                break;

            case R.id.btn_setting:
                layout_setting.setVisibility(View.VISIBLE);
                showInterstitial();
                break;

            case R.id.btn_10s:
                settupTime(0, 10); showInterstitial(); break;

            case R.id.im_video:
                openVideoPicker(this);
                break;

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration done in onResume.
        unregisterReceiver(updateItemReceiver);
        // Stops a running countdown, so that it no longer reposts itself to the closed screen.
        handler.removeCallbacks(runnable);
    }



    @Override
    public void onResume() {
        super.onResume();
        // Listens for the action string that ShowVideoActivity broadcasts after a video is
        // selected.
        this.registerReceiver(updateItemReceiver, new IntentFilter(
                "ActionUpdateItem"));
    }

}
