/*
 * Shows the help screen: the installed version name, and a help text array laid out into a run of
 * text views. It also offers an email action that opens a mail app with the app name and version
 * in the subject.
 */
package me.garmedor.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import me.garmedor.R;
import me.garmedor.WMApplication;
import me.garmedor.util.MiscUtil;

public class HelpActivity extends Activity {

    public void email(View v) {

        String appname = getString(R.string.app_name);
        // Stays empty if the package lookup fails, so the subject is then just the app name
        // followed by a space.
        String versionname = "";
        try {
            versionname = getPackageManager().getPackageInfo(getPackageName(),
                    0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Uri mailto = Uri.parse("mailto:contact@mail.example?subject=" + appname
                + " " + versionname);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(mailto);
        // If no app can handle the mailto link, a toast is shown instead.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No Email Application Available", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        WMApplication app = (WMApplication) getApplication();
        TextView tv = (TextView) findViewById(R.id.help_text_version);
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            tv.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        boolean isTitle = true;
        // Two density-independent pixels converted to pixels, used as top padding that separates
        // each title from the body before it.
        int point = (int) MiscUtil.dipsToPixels(this, 2);
        CharSequence[] content = getResources().getTextArray(R.array.help);
        int viewId = R.id.help_content_item0;
        // help entries alternate title and body text, filling consecutive view ids
        for (CharSequence cs : content) {
            // Relies on the view ids from help_content_item0 onward being consecutive and at least
            // as many as the array entries.
            tv = (TextView) findViewById(viewId);
            // An empty entry hides its view but still flips the title/body toggle below, so later
            // entries keep their roles.
            if (!cs.equals("")) {
                tv.setText(cs);
                if (isTitle) {
                    tv.setTypeface(app.getBoldTypeFace());
                    tv.setPadding(0, point, 0, 0);
                } else {
                    tv.setTypeface(app.getStandardTypeFace());
                }
            } else {
                tv.setVisibility(View.GONE);
            }
            if (isTitle) {
                isTitle = false;
            } else {
                isTitle = true;
            }
            viewId++;
        }
    }

}
