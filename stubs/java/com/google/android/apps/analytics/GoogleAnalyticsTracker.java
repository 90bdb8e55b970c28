// Plain stand-in for the analytics service's tracker, not the real service: it keeps the page
// views and logs them on dispatch; nothing goes over the network.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    private String accountId;
    /** Page views tracked since the last dispatch. */
    private final List<String> pending = new ArrayList<String>();

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void start(String accountId, Context context) {
        this.accountId = accountId;
    }

    public void trackPageView(String page) {
        pending.add(page);
    }

    public void dispatch() {
        for (String page : pending) {
            Log.d("wheresmomme", "analytics " + accountId + ": page view " + page);
        }
        pending.clear();
    }

    public void stop() {
        accountId = null;
    }
}
