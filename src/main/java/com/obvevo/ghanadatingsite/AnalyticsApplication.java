package com.obvevo.ghanadatingsite;

import android.app.Application;
import android.util.Log;

// Stand-in for Google Analytics, which can't be had here: it logs each screen path.
public class AnalyticsApplication extends Application {
    public void sendAnalytics(String path) {
        Log.d("analytics", path);
    }
}
