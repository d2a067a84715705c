/*
 * Opens InCommingActivity in a new task on every start and asks not to be restarted if the system
 * kills it.
 */
package com.example.lesliecorrea.videoapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.example.lesliecorrea.videoapp.activity.InCommingActivity;

public class AlarmService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent inComIntent = new Intent(getApplicationContext(), InCommingActivity.class);
        // Required to start an activity from a service context, which has no task of its own.
        inComIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(inComIntent);

        return START_NOT_STICKY;
    }


    @Override
    public void onDestroy() {

        // On Android O and later, removes any foreground notification and stops the service before
        // teardown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
            stopSelf();
        }
        super.onDestroy();
    }
}
