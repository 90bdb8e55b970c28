/*
 * Wraps one analytics session: the constructor starts the tracker, records an app page view and,
 * once per install, an install page view. Later views are queued and sent by dispatch. The
 * dispatched flag notes whether views are queued since the last send, so stop flushes them before
 * ending the session. Call stop after the constructor.
 */
package me.garmedor.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import me.garmedor.data.ImagePack;

public class Tracker {
    private static final String APPNAME = "garmedor";
    private static final String INSTALL = "install";
    private static final String DOWNLOAD = "download";
    
    private static final String TRACKER_UA_ID = "UA-00000000-0";
    
    private GoogleAnalyticsTracker tracker;
    private boolean dispatched = true;
    
    public Tracker(Context context, SharedPreferences prefs){
        tracker = GoogleAnalyticsTracker.getInstance();
        tracker.start(TRACKER_UA_ID, context);
        trackPageView(APPNAME);
        
        // The preference flag is written right after the first install view, so later launches
        // skip it.
        if (!prefs.getBoolean(INSTALL, false))
        {
            trackPageView(INSTALL);
            prefs.edit().putBoolean(INSTALL, true).commit();
        }
    }
    
    public void trackDownload(ImagePack imagePack)
    {
        // A pack priced 1.5 with ID "farm" is recorded as "/download/$1.50/farm".
        trackPageView(DOWNLOAD + "/" + imagePack.getPriceLabel() + "/" + imagePack.getId());
    }
    
    private void trackPageView(String page){
        tracker.trackPageView("/" + page);
        // Any new view marks the queue as unsent, so stop will dispatch before it ends the
        // session.
        dispatched = false;
    }
    
    public void dispatch(){
        tracker.dispatch();
        dispatched = true;
    }
    
    public void stop(){
        if (!dispatched) dispatch();
        tracker.stop();
    }
}
