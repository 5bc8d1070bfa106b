package com.evtanex.video.videoplayer.device;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evtanex.video.videoplayer.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on Robolectric, the phone's stand-in, as a fresh install, with the media store
 * serving the folder given as the argument and the storage permissions granted, then prints what
 * the main screen shows: each tab's title and each of its rows' name and date.
 */
public class Start {

    public static void main(String[] args) {
        System.setProperty("videos", new File(args[0]).getAbsolutePath());
        File database = new File(Phone.DATABASE);
        File[] files = database.getParentFile().listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().startsWith(database.getName())) {
                files[i].delete();
            }
        }
        Result result = new JUnitCore().run(MainScreen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class MainScreen {

        @Test
        public void show() throws Exception {
            Phone.serveVideos(new File(System.getProperty("videos")));
            Phone.grantStorage();
            Activity activity = Phone.launch();
            TabLayout tabs = activity.findViewById(R.id.tab_layout);
            ViewPager pager = activity.findViewById(R.id.view_pager);
            for (int i = 0; i < tabs.getTabCount(); i++) {
                tabs.getTabAt(i).select();
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tv_tab_title)).getText());
                RecyclerView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView()
                        .findViewById(R.id.recycler_view);
                RecyclerView.Adapter adapter = list.getAdapter();
                for (int row = 0; row < adapter.getItemCount(); row++) {
                    RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(row));
                    adapter.bindViewHolder(holder, row);
                    System.out.println("    " + ((TextView) holder.itemView.findViewById(R.id.tv_video_name)).getText()
                            + "    " + ((TextView) holder.itemView.findViewById(R.id.tv_date_time)).getText());
                }
            }
        }
    }
}
