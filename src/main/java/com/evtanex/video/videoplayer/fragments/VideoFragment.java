/*
 * Shows videos in a RecyclerView, taken either from a folder named in the fragment arguments or
 * from the database. onAttach stores the host MainActivity, which onCreate needs to register a
 * broadcast receiver. onViewCreated builds the adapter over the same list, and onResume sorts the
 * list and applies the list or grid layout from preferences. Broadcasts re-apply the layout or
 * re-sort while the screen is live. A clicked video goes to the playback service by broadcast if
 * it is running, otherwise to PlayVideoActivity.
 */
package com.evtanex.video.videoplayer.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtanex.video.videoplayer.R;
import com.evtanex.video.videoplayer.adapter.VideoAdapter;
import com.evtanex.video.videoplayer.database.VideoDBManager;
import com.evtanex.video.videoplayer.entities.Video;
import com.evtanex.video.videoplayer.interfaces.Callback;
import com.evtanex.video.videoplayer.services.EvtaNexService;
import com.evtanex.video.videoplayer.utils.Constants;
import com.evtanex.video.videoplayer.utils.FileHelper;
import com.evtanex.video.videoplayer.utils.Permission;
import com.evtanex.video.videoplayer.utils.PreferencesUtils;
import com.evtanex.video.videoplayer.views.MainActivity;
import com.evtanex.video.videoplayer.views.PlayVideoActivity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoFragment extends Fragment implements Callback.OnClick {
    private RecyclerView recyclerView;
    private VideoAdapter adapter;
    /**
     * Shared with the adapter by reference; sorting it in place is what reorders the rows on
     * screen.
     */
    private List<Video> videoList;
    /**
     * Set only in onAttach when the host is a MainActivity; every later step depends on it.
     */
    private MainActivity mainActivity;
    /**
     * 0 sorts by name, any other value by timestamp; sortOrder 1 means descending, any other value
     * ascending.
     */
    private int sortType;
    private int sortOrder;


    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                // A new layout manager plus re-setting the adapter makes RecyclerView create new
                // holders, so they pick up the row layout the new flag selects.
                case Constants.IntentAction.ACTION_SEND_VIEW_CHANGED:
                    if (PreferencesUtils.getBooleanPreference(Constants.BOOLEAN_LISTVIEW_TYPE, mainActivity, true)) {
                        //set ListView for RecyclerView
                        recyclerView.setLayoutManager(new LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false));
                        adapter.setListView(true);
                    } else {
                        //set GridView for RecyclerView
                        recyclerView.setLayoutManager(new GridLayoutManager(mainActivity, 2));
                        adapter.setListView(false);
                    }
                    recyclerView.setAdapter(adapter);
                    break;
                case Constants.IntentAction.ACTION_SEND_SORT:
                    // The list is sorted in place, so notifying the adapter is enough to redraw
                    // the new order.
                    sortListVideo();
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;

            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.IntentAction.ACTION_SEND_VIEW_CHANGED);
        intentFilter.addAction(Constants.IntentAction.ACTION_SEND_SORT);
        // Registered here and unregistered in onDestroy, so it listens for the fragment's whole
        // life, not only while the fragment is visible.
        mainActivity.registerReceiver(mReceiver, intentFilter);
        // A folder name argument limits the list to that folder; without arguments the whole
        // database table is shown.
        if (getArguments() != null) {
            String folderName = getArguments().getString(Constants.STRING_FOLDER_NAME);
            videoList = FileHelper.getListVideobyFolder(folderName);
        } else {
            videoList = VideoDBManager.INSTANCE.getVideoList();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        //set adapter for RecyclerView
        adapter = new VideoAdapter(mainActivity, videoList);
        adapter.setOnClick(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sorting on each resume applies sort preferences that were changed while the fragment was
        // hidden.
        sortListVideo();
        if (PreferencesUtils.getBooleanPreference(Constants.BOOLEAN_LISTVIEW_TYPE, mainActivity, true)) {
            //set ListView for RecyclerView
            recyclerView.setLayoutManager(new LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false));
            adapter.setListView(true);
        } else {
            //set GridView for RecyclerView
            recyclerView.setLayoutManager(new GridLayoutManager(mainActivity, 2));
            adapter.setListView(false);
        }
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
        }

    }

    @Override
    public void onDestroy() {
        // Balances the registration in onCreate; without it the activity would keep delivering
        // broadcasts to a destroyed fragment.
        mainActivity.unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClickItem(int pos) {
        // Marks playback as active before either path starts the video.
        PreferencesUtils.saveBooleanPreferences(Constants.BOOLEAN_PLAYING, true, mainActivity);
        // A video chosen here starts at 0, not where the last one was left.
        PreferencesUtils.saveIntPreferences(Constants.INT_CURRENT_POS, 0, mainActivity);
        // pos comes from the adapter, which shows this same sorted list, so the index picks the
        // clicked video.
        Video video = videoList.get(pos);
        // When the service is already running, only the video id is broadcast to it, and no new
        // screen is opened.
        if (Permission.checkServiceRunning(EvtaNexService.class, mainActivity)) {
            Intent intent = new Intent(Constants.IntentAction.ACTION_SEND_VIDEO);
            intent.putExtra(Constants.VIDEO_ID, video.getId());
            mainActivity.sendBroadcast(intent);
        } else {
            //send video to playvideo activity
            Intent playVideoIntent = new Intent(mainActivity, PlayVideoActivity.class);
            playVideoIntent.putExtra(Constants.VIDEO_ID, video.getId());
            startActivity(playVideoIntent);
        }
    }

    //sort List Video
    private void sortListVideo() {
        // Preferences are read again on every sort, with 0 as the default, so the first run sorts
        // by name, A to Z.
        sortType = PreferencesUtils.getIntPreference(Constants.INT_SORT_TYPE, mainActivity, 0);
        sortOrder = PreferencesUtils.getIntPreference(Constants.INT_SORT_ORDER, mainActivity, 0);

        Collections.sort(videoList, new Comparator<Video>() {
            @Override
            public int compare(Video o1, Video o2) {
                int result;
                // Only 0 selects name order; any other stored type falls through to timestamp
                // order.
                if (sortType == 0) {
                    // Order 0 (ascending) lists A to Z; descending negates, which flips it.
                    // String.compareTo never returns Integer.MIN_VALUE, so the negation cannot
                    // overflow. Example: "apple" vs "banana" gives -1, negated to 1, so "banana"
                    // comes first when descending.
                    result = sortOrder == 1 ? 0 - o1.getVideoName().compareTo(o2.getVideoName()) : o1.getVideoName().compareTo(o2.getVideoName());
                } else {
                    // Descending (1) lists the newest first, ascending (0) the oldest.
                    if (sortOrder == 1) {
                        // Explicit comparisons avoid subtracting longs. For timestamps 100 and 200
                        // this branch returns 1, so 200 sorts first. Ties return 0, and because
                        // Collections.sort is stable, tied videos keep their earlier relative
                        // order.
                        if (o1.getTimeStamp() < o2.getTimeStamp()) {
                            result = 1;
                        } else {
                            if (o1.getTimeStamp() > o2.getTimeStamp()) {
                                result = -1;
                            } else {
                                result = 0;
                            }
                        }
                    } else {
                        // Mirror of the branch above: for 100 and 200 it returns -1, so 100 sorts
                        // first.
                        if (o1.getTimeStamp() < o2.getTimeStamp()) {
                            result = -1;
                        } else {
                            if (o1.getTimeStamp() > o2.getTimeStamp()) {
                                result = 1;
                            } else {
                                result = 0;
                            }
                        }
                    }
                }

                return result;
            }
        });


    }


}
