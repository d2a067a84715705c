/*
 * Exercises the video picker against a fake MediaStore. MediaStoreRows is registered for the
 * "media" authority before each test and answers every query with the paths listed for the URI's
 * volume. One test opens the list from ControlPlay's thumbnail, checks progress, thumbnails and
 * clicks, then previews a video to cancel, select, or hit a playback error. The other tests cover
 * a denied storage permission, ImageLoader's percent-per-row progress and cursor closing, and
 * AutoFitGridLayoutManager's column count.
 */
package com.example.lesliecorrea.videoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.example.lesliecorrea.videoapp.activity.ControlPlay;
import com.example.lesliecorrea.videoapp.activity.ShowVideoActivity;
import com.example.lesliecorrea.videoapp.activity.VideoFromSDActivity;
import com.example.lesliecorrea.videoapp.adapter.AutoFitGridLayoutManager;
import com.example.lesliecorrea.videoapp.adapter.ImageAdapter;
import com.example.lesliecorrea.videoapp.data.ImageLoadListener;
import com.example.lesliecorrea.videoapp.data.ImageLoader;
import com.example.lesliecorrea.videoapp.model.Item;
import com.example.lesliecorrea.videoapp.utils.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Listing the device's videos, previewing and selecting one, and the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class VideoPickTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MediaStoreRows mediaStore;

    /** The device's MediaStore: video rows under content://media/external and /internal. */
    public static class MediaStoreRows extends ContentProvider {
        /**
         * Paths returned when the URI's first path segment is "external". Any other volume gets
         * the internal list.
         */
        List<String> external = new ArrayList<>();
        List<String> internal = new ArrayList<>();
        /**
         * Every cursor handed out is kept, so a test can check that the loader closed each one.
         */
        List<Cursor> handedOut = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection as its columns. Each row fills four values:
            // the path first, then 0, 0 and "bucket". A projection of any other length makes
            // addRow throw.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : uri.getPathSegments().get(0).equals("external") ? external : internal) {
                cursor.addRow(new Object[]{path, 0, 0, "bucket"});
            }
            handedOut.add(cursor);
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void device() {
        // A fresh provider is created for each test, so both row lists start empty.
        mediaStore = Robolectric.setupContentProvider(MediaStoreRows.class, "media");
    }

    /**
     * Clicking ControlPlay's thumbnail must start the list screen. The list is built from that
     * exact recorded intent, so any extras it carries reach VideoFromSDActivity.
     */
    private VideoFromSDActivity openListFrom(ControlPlay control) {
        control.findViewById(R.id.im_video).performClick();
        Intent list = shadowOf(control).getNextStartedActivity();
        return (VideoFromSDActivity) Robolectric.buildActivity(VideoFromSDActivity.class, list).setup().get();
    }

    @Test
    public void listsDeviceVideosAndSelectsOne() throws Exception {
        ControlPlay control = Robolectric.buildActivity(ControlPlay.class).setup().get();
        ImageView callVideo = control.findViewById(R.id.im_video);
        // Waits until the default change-video thumbnail is set. The later check then shows a real
        // change after a video is selected.
        TestSupport.waitFor(() -> callVideo.getDrawable() != null);
        assertEquals(R.drawable.ic_change_video, shadowOf(callVideo.getDrawable()).getCreatedFromResId());
        // A video whose first frame the device's decoder yields; the other rows name no file.
        File clip = new File(app.getFilesDir(), "call.mp4");
        // An empty file is enough here, because the frame comes from the shadow retriever and not
        // from the file's bytes.
        new FileOutputStream(clip).close();
        // Every opened descriptor maps to the source "clip", and a 40x30 frame is registered for
        // that source.
        DataSource.setFileDescriptorTransform((fd, offset) -> "clip");
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource("clip"), -1,
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        // Three external rows and one internal row. The expected order below lists the external
        // rows first.
        mediaStore.external.addAll(Arrays.asList("/v/a.mp4", "/v/Clip.MP4", clip.getPath()));
        mediaStore.internal.add("/system/media/b.3gp");
        // Both storage permissions are granted, so the load runs. The denied case is covered by
        // withoutStoragePermissionNothingLoads.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        VideoFromSDActivity list = openListFrom(control);
        RecyclerView grid = list.findViewById(R.id.grid);
        // A visible grid with four children means the load finished and all four rows were bound.
        TestSupport.waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() == 4);
        assertEquals("100 %", ((TextView) list.findViewById(R.id.tv_loading)).getText().toString());
        assertEquals(100, ((ProgressBar) list.findViewById(R.id.progressBar1)).getProgress());
        assertEquals(View.GONE, list.findViewById(R.id.tv_loading).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.progressBar1).getVisibility());

        // The test expects "/v/Clip.MP4" to come back with its extension lower-cased as
        // "/v/Clip.mp4".
        String[] expected = {"/v/a.mp4", "/v/Clip.mp4", clip.getPath(), "/system/media/b.3gp"};
        for (int i = 0; i < expected.length; i++) {
            View item = grid.findViewHolderForAdapterPosition(i).itemView;
            ImageView thumbnail = item.findViewById(R.id.im_video_error);
            ImageView play = item.findViewById(R.id.im_play);
            // Only position 2, the real file, gets a frame: it shows its thumbnail and the play
            // icon. Every other row keeps the error drawable and hides the play icon.
            boolean decoded = i == 2;
            // Thumbnails resolve in the background, so the test polls until the expected outcome
            // appears.
            TestSupport.waitFor(() -> decoded ? play.getDrawable() != null : play.getVisibility() == View.GONE);
            if (decoded) {
                assertEquals(View.VISIBLE, play.getVisibility());
                assertNotEquals(R.drawable.ic_error_video, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
            } else {
                assertEquals(R.drawable.ic_error_video, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
            }
            thumbnail.performClick();
            // Every item, decoded or not, opens the preview with its own path in the
            // "uri_from_video" extra.
            assertEquals(expected[i], shadowOf(list).getNextStartedActivity().getStringExtra("uri_from_video"));
        }

        // Preview the decodable one; Cancel keeps the call video, Select saves it.
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.im_video_error).performClick();
        Intent preview = shadowOf(list).getNextStartedActivity();
        ShowVideoActivity cancelled = Robolectric.buildActivity(ShowVideoActivity.class, preview).setup().get();
        cancelled.findViewById(R.id.bt_cancel).performClick();
        assertEquals(true, cancelled.isFinishing());
        SessionManager session = new SessionManager(app);
        // Cancel finishes the screen and leaves the saved video at its default.
        assertEquals("content://com.example.videoapp/video.mp4", session.getVideo());

        // A second preview built from the same intent starts playing the clip's path right away.
        ShowVideoActivity show = Robolectric.buildActivity(ShowVideoActivity.class, preview).setup().get();
        ShadowVideoView video = shadowOf((VideoView) show.findViewById(R.id.vd_view));
        assertEquals(clip.getPath(), video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        show.findViewById(R.id.bt_select).performClick();
        assertEquals(clip.getPath(), session.getVideo());
        assertEquals("Selected success!!", ShadowToast.getTextOfLatestToast());
        assertEquals(true, show.isFinishing());
        // ControlPlay swaps its placeholder for the chosen video's thumbnail, asynchronously.
        TestSupport.waitFor(() -> callVideo.getDrawable() != null && shadowOf(callVideo.getDrawable()).getCreatedFromResId() != R.drawable.ic_change_video);

        ShowVideoActivity broken = Robolectric.buildActivity(ShowVideoActivity.class, preview).setup().get();
        // Calling the error listener directly stands for a decoding failure: the screen toasts and
        // closes.
        shadowOf((VideoView) broken.findViewById(R.id.vd_view)).getOnErrorListener().onError(null, 1, 0);
        assertEquals("Video Error", ShadowToast.getTextOfLatestToast());
        assertEquals(true, broken.isFinishing());
    }

    @Test
    public void withoutStoragePermissionNothingLoads() throws Exception {
        mediaStore.external.add("/v/a.mp4");
        // No storage permission is granted in this test.
        VideoFromSDActivity list = openListFrom(Robolectric.buildActivity(ControlPlay.class).setup().get());
        // Time for a load started in spite of the denial to land.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        // The grid stays hidden, and the loading text and bar stay visible at 0 progress.
        assertEquals(View.GONE, list.findViewById(R.id.grid).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_loading).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.progressBar1).getVisibility());
        assertEquals(0, ((ProgressBar) list.findViewById(R.id.progressBar1)).getProgress());
    }

    @Test
    public void loaderReportsProgressPerRow() {
        // 5 external rows plus 3 internal rows make 8 in total.
        for (int i = 0; i < 5; i++) {
            mediaStore.external.add("/v/e" + i + ".mp4");
        }
        for (int i = 0; i < 3; i++) {
            mediaStore.internal.add("/v/i" + i + ".mp4");
        }
        List<Integer> percents = new ArrayList<>();
        List<Item> loaded = new ArrayList<>();
        // AsyncTask work runs inline on the calling thread, so the whole background load is done
        // before idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new ImageLoader(app, new ImageLoadListener() {
            @Override
            public void onLoadStarted() {
            }

            @Override
            public void onLoading(int percent) {
                percents.add(percent);
            }

            @Override
            public void onLoadCompleted(ArrayList<Item> items) {
                loaded.addAll(items);
            }
        }).execute();
        // Idling delivers the progress updates and the completion that were posted to the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();

        // Each percent is rows done times 100 divided by 8, truncated. For example, 1 gives 12, 3
        // gives 37, 7 gives 87 and 8 gives 100.
        assertEquals(Arrays.asList(12, 25, 37, 50, 62, 75, 87, 100), percents);
        assertEquals(8, loaded.size());
        // One query is made per volume, so two cursors, and both must be closed.
        assertEquals(2, mediaStore.handedOut.size());
        for (Cursor cursor : mediaStore.handedOut) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void gridFitsColumnsToItsWidth() {
        RecyclerView view = new RecyclerView(app);
        GridLayoutManager grid = new AutoFitGridLayoutManager(app, 200);
        view.setLayoutManager(grid);
        view.setAdapter(new ImageAdapter(app, new ArrayList<>(), null));
        // Each case is {width, padding on each side, expected columns}. 650/200 = 3. (450 -
        // 2*25)/200 = 2. 150/200 = 0, which is raised to the minimum of 1.
        int[][] cases = {{650, 0, 3}, {450, 25, 2}, {150, 0, 1}};
        for (int[] c : cases) {
            view.setPadding(c[1], 0, c[1], 0);
            view.measure(View.MeasureSpec.makeMeasureSpec(c[0], View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            // Layout runs onLayoutChildren, where the span count is recomputed from the padded
            // width.
            view.layout(0, 0, c[0], 400);
            assertEquals(c[2], grid.getSpanCount());
        }
    }
}
