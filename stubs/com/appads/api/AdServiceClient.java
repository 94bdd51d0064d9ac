// Stand-in for the cross-promotion ad service's client (the service is not rebuilt here). It answers
// on the main thread with the ads held in exitAds and moreApps, empty unless a caller (a test) has
// put some there, and records each click in clicks.
package com.appads.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appads.model.AdApp;
import com.appads.model.MoreApp;

import java.util.ArrayList;
import java.util.List;

public class AdServiceClient {
    public static final ArrayList<AdApp> exitAds = new ArrayList<>();
    public static final ArrayList<MoreApp> moreApps = new ArrayList<>();
    /** Each click as {appId, adId, type}. */
    public static final List<String[]> clicks = new ArrayList<>();

    public interface Callback {
        void onLoadStateChanged(boolean loading);

        void onExitAdsLoaded(String appId, ArrayList<AdApp> ads);

        void onMoreAppsLoaded(String appId, ArrayList<MoreApp> apps, String message);
    }

    private final Callback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AdServiceClient(Context context, Callback callback) {
        this.callback = callback;
    }

    public void requestExitAds(final String appId) {
        final ArrayList<AdApp> ads = new ArrayList<>(exitAds);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onExitAdsLoaded(appId, ads);
            }
        });
    }

    public void requestMoreApps(final String appId) {
        final ArrayList<MoreApp> apps = new ArrayList<>(moreApps);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMoreAppsLoaded(appId, apps, null);
            }
        });
    }

    public void trackClick(String appId, String adId, String type) {
        clicks.add(new String[]{appId, adId, type});
    }
}
