package com.example.lesliecorrea.videoapp.data;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.example.lesliecorrea.videoapp.model.Item;

import java.util.ArrayList;

/**
 * Scans MediaStore for video paths off the main thread. Start, progress and completion are
 * forwarded to the listener on the main thread.
 */
public class ImageLoader extends AsyncTask<String, Integer, ArrayList<Item>> {
    Context context;
    ImageLoadListener listener;
    ArrayList<Item> files;

    public ImageLoader(Context context, ImageLoadListener listener) {
        this.context = context;
        this.listener = listener;
    }


    @Override
    protected void onPreExecute() {
        listener.onLoadStarted();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        listener.onLoading(values[0]);
    }

    @Override
    protected void onPostExecute(ArrayList<Item> items) {
        if (items != null) {
            listener.onLoadCompleted(items);
        }
    }

    @Override
    protected ArrayList<Item> doInBackground(String... strings) {

        return getAllMediaFilesOnDevice();
    }

    public ArrayList<Item> getAllMediaFilesOnDevice() {

        String path = null;
        files = new ArrayList<Item>();
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.VideoColumns.DATE_ADDED, MediaStore.Video.VideoColumns.BUCKET_ID, MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME};
        int current = 0;
        // Any exception is printed and the items gathered so far are still returned, so the
        // listener gets a partial or empty list rather than an error.
        // External rows come first, then internal ones, and that order is kept in the result.
        // Closing the merged cursor on every path closes both queries' cursors too.
        try (MergeCursor cursor = new MergeCursor(new Cursor[]{
                context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null),
                context.getContentResolver().query(MediaStore.Video.Media.INTERNAL_CONTENT_URI, projection, null, null, null)})) {

            // Counts the rows of both cursors. With zero rows the loop never runs, so there is no
            // division by zero.
            int total = cursor.getCount();
            cursor.moveToFirst();
            files.clear();
            while (!cursor.isAfterLast()) {
                current++;
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                // Lower-case the file extension, if there is one
                int dotIndex = path.lastIndexOf(".");
                if (dotIndex >= 0) {
                    String pathWithoutExtension = path.substring(0, dotIndex);
                    // For example, "/v/Clip.MP4" becomes "/v/Clip.mp4". Only the part from the
                    // last dot onward changes.
                    String extension = path.substring(dotIndex).toLowerCase();
                    path = pathWithoutExtension + extension;
                }
                Item item = new Item();
                item.setUri(path);
                files.add(item);
                Log.d("tttttttt", path);
                // For example, row 3 of 8 gives 37, because the cast truncates 37.5. It reaches
                // 100 only on the last row.
                int progress = (int) ((current / (float) total) * 100);
                publishProgress(progress);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("ttttttttt", "" + files.size());
        return files;
    }
}
