package com.example.lesliecorrea.videoapp.data;

import com.example.lesliecorrea.videoapp.model.Item;

import java.util.ArrayList;

/**
 * Receives ImageLoader's start, progress in percent and result, on the main thread.
 */
public interface ImageLoadListener {
    void onLoadStarted();

    void onLoading(int percent);

    void onLoadCompleted(ArrayList<Item> items);
}
