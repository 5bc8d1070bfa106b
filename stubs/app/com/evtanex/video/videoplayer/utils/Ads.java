package com.evtanex.video.videoplayer.utils;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Stand-in for the ad network behind the main screen's banner, which is not rebuilt here. No ad
 * is ever served, so every load reports onError and the caller hides the banner's container.
 */
public class Ads {

    public interface OnAdsListener {
        void onError();

        void onAdLoaded();

        void onAdOpened();
    }

    public static void loadAds(Context context, ViewGroup layoutAds, OnAdsListener listener) {
        listener.onError();
    }
}
