/*
 * Keeps a vibrate flag, a name and a video URI in the private SharedPreferences file named
 * preferences, and reuses one editor for every write.
 */
package com.example.lesliecorrea.videoapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    String PREFERENCES = "preferences";
    SharedPreferences mSharedPreferences = null;
    SharedPreferences.Editor mEditor = null;
    String KEY_VIBRATE = "vibrate";
    String KEY_NAME = "name";
    String KEY_VIDEO = "video";
    Context mContext;

    public SessionManager(Context context) {
        this.mContext = context;
        mSharedPreferences = mContext.getSharedPreferences(PREFERENCES, PRIVATE_MODE);
        mEditor = mSharedPreferences.edit();
    }

    public void setVibrate(boolean isVibrate) {
        mEditor.putBoolean(KEY_VIBRATE, isVibrate);
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        mEditor.commit();
    }

    public boolean getVibrate() {
        return mSharedPreferences.getBoolean(KEY_VIBRATE, false);
    }

    public void setName(String name) {
        mEditor.putString(KEY_NAME, name);
        mEditor.commit();
    }

    public String getName() {
        // Returns BTS until setName has stored a value.
        return mSharedPreferences.getString(KEY_NAME, "BTS");
    }

    public void setVideo(String uri) {
        mEditor.putString(KEY_VIDEO, uri);
        mEditor.commit();
    }

    public String getVideo() {
        // Falls back to this content URI until setVideo is called.
        return mSharedPreferences.getString(KEY_VIDEO, "content://com.example.videoapp/video.mp4");
    }
}
