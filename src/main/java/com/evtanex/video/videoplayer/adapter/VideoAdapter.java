/*
 * Binds a list of videos to RecyclerView rows. Each row shows a thumbnail loaded from the video
 * file, the name, and a formatted date, and reports clicks by position through a callback. A
 * listView flag picks the row layout when view holders are created. Toggling the flag affects only
 * holders created afterwards, so callers re-set the adapter to rebuild the rows.
 */
package com.evtanex.video.videoplayer.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evtanex.video.videoplayer.R;
import com.evtanex.video.videoplayer.entities.Video;
import com.evtanex.video.videoplayer.interfaces.Callback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

    private Context mContext;
    /**
     * Kept by reference, not copied, so sorting the caller's list in place reorders these rows
     * after a notify.
     */
    private List<Video> videoList;
    private Callback.OnClick onClick;
    /**
     * True by default; true picks the single-column row layout, false the grid cell layout.
     */
    private boolean listView;

    public void setListView(boolean listView) {
        this.listView = listView;
    }


    public void setOnClick(Callback.OnClick onClick) {
        this.onClick = onClick;
    }

    public VideoAdapter(Context mContext, List<Video> videoList) {
        this.mContext = mContext;
        this.videoList = videoList;
        this.listView = true;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Read only when a holder is created; holders that already exist keep their earlier
        // layout.
        if (listView) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_video, parent, false);
        } else view = LayoutInflater.from(mContext).inflate(R.layout.item_video_grid, parent, false);

        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, final int position) {
        final Video video = videoList.get(position);
        // A new formatter is built for each bind and uses the device's current time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy");
        sdf.setTimeZone(Calendar.getInstance().getTimeZone());
        // Glide decodes a frame from the local file, scales it to 200x125, and shows the launcher
        // icon if loading fails.
        Glide.with(mContext)
                .load(Uri.fromFile(new File(video.getVideoPath())))
                .centerCrop()
                .error(R.mipmap.ic_launcher)
                .override(200,125)
                .into(holder.imgThumbnails);
        holder.tvVideoName.setText(video.getVideoName());
        // The stored timestamp is in seconds, and Date expects milliseconds, so it is multiplied
        // by 1000; for example, 1500 seconds becomes 1,500,000 ms.
        Date date = new Date(video.getTimeStamp() * 1000L);
        holder.tvVideoDate.setText(sdf.format(date));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured at bind time, which indexes the same list the
                // caller holds.
                onClick.onClickItem(position);
            }
        });


    }


    @Override
    public int getItemCount() {
        return videoList.size();
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        View view;
        ImageView imgThumbnails;
        TextView tvVideoName;
        TextView tvVideoDate;

        public VideoViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            imgThumbnails = itemView.findViewById(R.id.img_thumbnails);
            tvVideoName = itemView.findViewById(R.id.tv_video_name);
            tvVideoDate = itemView.findViewById(R.id.tv_date_time);
        }
    }
}
