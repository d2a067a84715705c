/*
 * Shows a camera's live preview on a SurfaceView, driven by the surface's lifecycle. A created
 * surface starts the preview, a changed surface restarts it, and a destroyed surface stops the
 * preview and releases the camera. The camera handed to the constructor is owned by this view from
 * then on.
 */
package com.example.lesliecorrea.videoapp.activity;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows the given camera's preview while its surface lives, turned 90 degrees for portrait, and
 * releases the camera when the surface is destroyed.
 */
public class Camera_Preview extends SurfaceView implements SurfaceHolder.Callback {
    private Camera mCamera;

    public Camera_Preview(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        // Without this callback the surface events never reach the camera, and no preview ever
        // shows.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera != null) {
            // The running preview is stopped before the holder and orientation are applied again.
            mCamera.stopPreview();
            startPreview(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            // Clearing the field turns later surfaceChanged and surfaceDestroyed calls into
            // no-ops, so they never touch a released camera.
            mCamera = null;
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            // Turning the image 90 degrees makes it upright on a portrait screen.
            mCamera.setDisplayOrientation(90);
            mCamera.startPreview();
        } catch (Exception e) {
            // A failure is only logged. The screen stays open without a preview.
            Log.d("ccccc", "preview: " + e.getMessage());
        }
    }
}
