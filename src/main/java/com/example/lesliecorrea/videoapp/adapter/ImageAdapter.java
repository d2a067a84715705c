/*
 * Binds a list of video items to grid cells for a RecyclerView. Each cell asks Glide to draw the
 * item's path into its main image and falls back to an error drawable. A successful load reveals a
 * play icon over the image, and a failed one hides it. Tapping the image reports the cell's
 * position to the OnItemClickListener given at construction. The list is kept by reference, so its
 * order defines those positions.
 */
package com.example.lesliecorrea.videoapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.example.lesliecorrea.videoapp.R;
import com.example.lesliecorrea.videoapp.model.Item;
import com.example.lesliecorrea.videoapp.utils.GlideApp;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.GalleryViewHolder> {

    /**
     * Holds the caller's list itself; its size and order drive getItemCount and the positions
     * passed to clicks.
     */
    ArrayList<Item> listVideo;
    Context context;
    OnItemClickListener onItemClickListener;
    /**
     * Shared by both Glide loads, so a failed load of either the video or the play icon shows
     * ic_error_video.
     */
    RequestOptions request;


    public ImageAdapter(Context context, ArrayList<Item> listVideo, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.listVideo = listVideo;
        this.onItemClickListener = onItemClickListener;
        request = new RequestOptions()
                .error(R.drawable.ic_error_video);
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout_ attributes on the layout's root are not
        // applied.
        View itemView = View.inflate(context,R.layout.item_video, null);
        return new GalleryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder holder, int position) {
        Log.d("bbbb ",listVideo.get(position).getUri());
        holder.setData(listVideo.get(position), position);
    }

    @Override
    public int getItemCount() {
        return listVideo.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View photo, int position);
    }

    class GalleryViewHolder extends RecyclerView.ViewHolder {
        Item item = null;
        ImageView mImVideoErr;
        ImageView mImPlay;
        VideoView videoView;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            mImVideoErr = itemView.findViewById(R.id.im_video_error);
            mImPlay = itemView.findViewById(R.id.im_play);
        }

        void setData(Item item, int position) {
            this.item = item;
            Log.d("yyyyyyyy", item.getUri());
            GlideApp.with(context)
                    .load(item.getUri())
                    .apply(request)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                            // Visibility is set on both outcomes because holders are reused and
                            // would otherwise keep the previous item's play icon state.
                            mImPlay.setVisibility(View.GONE);
                            // Returning false lets Glide go on to put the error drawable into the
                            // target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                mImPlay.setVisibility(View.VISIBLE);
                            GlideApp.with(context)
                                    .load(R.drawable.ic_play)
                                    .apply(request)
                                    .centerCrop()
                                    .into(mImPlay);
                            // Returning false lets Glide set the loaded image into mImVideoErr
                            // itself.
                            return false;
                        }
                    })
                    .centerCrop()
                    .into(mImVideoErr);

            // Replaced on every bind, so the captured position matches the item now shown in this
            // reused holder.
            mImVideoErr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(mImVideoErr, position);
                }
            });
        }
    }

}
