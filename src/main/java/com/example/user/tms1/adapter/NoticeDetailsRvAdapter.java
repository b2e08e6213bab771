/*
 * Shows a fixed ten rows of VideoViews in a RecyclerView with no backing data. playingVideoView
 * remembers the last video started, and a tap on any row stops that video before starting its own.
 * Only the most recently tapped video keeps playing.
 */
package com.example.user.tms1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.user.tms1.R;

public class NoticeDetailsRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Shared by all rows; null until the first tap.
     */
    private VideoView playingVideoView;

    public NoticeDetailsRvAdapter(Context context) {
        this.context = context;
    }

    @androidx.annotation.NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_notice_video, parent, false);
        NoticeViewHolder holder = new NoticeViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NoticeViewHolder) {
            final NoticeViewHolder viewHolder = (NoticeViewHolder) holder;

            // A recycled holder may still be playing from its previous row, so binding stops it
            // first.
            viewHolder.videoView.stopPlayback();
            viewHolder.videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (playingVideoView != null) {
                        //停止其他视频
                        playingVideoView.stopPlayback();
                    }

                    viewHolder.videoView.start();
                    playingVideoView = viewHolder.videoView;
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // The row count is fixed at ten, independent of any content.
        return 10;
    }

    class NoticeViewHolder extends RecyclerView.ViewHolder {
        VideoView videoView;
        public NoticeViewHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);
            videoView = itemView.findViewById(R.id.video_view);
        }
    }

}
