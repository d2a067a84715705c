/*
 * Shows a full-screen grid of the device's videos and opens the tapped one in ShowVideoActivity,
 * showing an interstitial ad on the way. onCreate sets up the views and calls getAllVideo, which
 * asks for storage permissions and, once they are granted, runs ImageLoader in the background. The
 * loader's callbacks drive the progress bar and percentage text, then fill data and hand it to
 * updateRecycler. The adapter reports taps back through onItemClick, which reads data by position.
 * An ad is requested at creation and again each time a shown ad is closed, so one is often ready
 * for the next tap.
 */
package com.example.lesliecorrea.videoapp.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.lesliecorrea.videoapp.BaseActivity;
import com.example.lesliecorrea.videoapp.R;
import com.example.lesliecorrea.videoapp.adapter.AutoFitGridLayoutManager;
import com.example.lesliecorrea.videoapp.adapter.ImageAdapter;
import com.example.lesliecorrea.videoapp.data.ImageLoadListener;
import com.example.lesliecorrea.videoapp.data.ImageLoader;
import com.example.lesliecorrea.videoapp.model.Item;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.ArrayList;

public class VideoFromSDActivity extends BaseActivity implements ImageAdapter.OnItemClickListener {

    RecyclerView mRecyclerView;
    ImageAdapter adapter;
    TextView mTvLoading;
    ProgressBar progress;
    /**
     * Filled once by onLoadCompleted; the adapter is given this same list, so grid positions index
     * straight into it.
     */
    ArrayList<Item> data;
    TextView mTvNameLoad;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_from_sd);
        mRecyclerView = findViewById(R.id.grid);
        progress = findViewById(R.id.progressBar1);
        mTvLoading = findViewById(R.id.tv_loading);
        mTvNameLoad = findViewById(R.id.tv_nameload);
        data = new ArrayList<>();
        // Only starts the permission check; the videos are listed later, after the user grants
        // access.
        getAllVideo();
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        // Prepare an interstitial ad object.
        interstitialAd = new InterstitialAd(this);

        // Set the ad unit id for the interstitial ad
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Set an AdListener for the interstitial ad
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requests a fresh ad after each shown one is dismissed, so a later tap can show
                // another.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(this, ShowVideoActivity.class);
        // position comes from the adapter, which holds the same list as data in the same order.
        intent.putExtra("uri_from_video", data.get(position).getUri().toString());
        startActivity(intent);
        // Runs after the video activity has been started and shows the ad only if one has finished
        // loading; otherwise the tap just opens the video.
        showInterstitial();

    }

    public void getAllVideo() {
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                ImageLoader imageLoader = new ImageLoader(VideoFromSDActivity.this, new ImageLoadListener() {
                    @Override
                    public void onLoadStarted() {
                        mTvLoading.setText("0%");
                        progress.setProgress(0);
                    }

                    @Override
                    public void onLoading(int percent) {
                        // percent runs from 0 to 100 and is based on rows read so far; for
                        // example, 3 of 12 rows gives 25.
                        mTvLoading.setText(percent + " %");
                        progress.setProgress(percent);
                    }

                    @Override
                    public void onLoadCompleted(ArrayList<Item> listImage) {
                        // Rows arrive with external storage first, then internal; after they are
                        // added, the loading widgets are hidden and the grid is shown.
                        data.addAll(listImage);
                        mTvLoading.setVisibility(View.GONE);
                        progress.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mTvNameLoad.setVisibility(View.GONE);
                        updateRecycler();
                    }
                });
                // The loader's doInBackground never reads this argument.
                imageLoader.execute("hello");
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {

            }
        };

        // Both storage permissions are requested together; only the grant callback starts the
        // loader.
        TedPermission.with(VideoFromSDActivity.this)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check();
    }

    void updateRecycler() {
        // Each call builds a new adapter and layout manager over the same data list.
        adapter = new ImageAdapter(this, data, this);
        mRecyclerView.setLayoutManager(new AutoFitGridLayoutManager(VideoFromSDActivity.this, 200));
        mRecyclerView.setAdapter(adapter);
    }

    private void showInterstitial() {
        // Show the ad if it's ready
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    private void requestNewInterstitial() {
        // Request a new interstitial ad if one is not already loaded, or if the
        // previous one has already been shown.
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

}
