/*
 * Backs the main screen's pager: callers register each fragment with its title through
 * addViewFragment, and the pager and its TabLayout then read both back by position. The two lists
 * stay parallel because every add appends to both, so a position valid for getItem is also valid
 * for getPageTitle and getTabView.
 */
package com.evtanex.video.videoplayer.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evtanex.video.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the main screen's ViewPager, one fragment per tab, with the titles TabLayout shows.
 */
public class TabAdapter extends FragmentPagerAdapter {
    /**
     * Used only to inflate tab views.
     */
    private Context mContext;
    private List<Fragment> fragmentList = new ArrayList<>();
    private List<String> titleList = new ArrayList<>();

    public TabAdapter(FragmentManager fm, Context mContext) {
        super(fm);
        this.mContext = mContext;
    }

    /**
     * The order of calls sets the position: the first fragment added is page 0.
     */
    public void addViewFragment(Fragment fragment, String title) {
        fragmentList.add(fragment);
        titleList.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }

    /**
     * Custom tab view holding the page title in tv_tab_title.
     */
    public View getTabView(int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_tab, null);
        TextView tvTabTitle = view.findViewById(R.id.tv_tab_title);
        tvTabTitle.setText(titleList.get(position));
        return view;
    }
}
