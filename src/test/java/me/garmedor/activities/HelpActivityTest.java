/*
 * Robolectric tests of the help screen. The first builds HelpActivity and checks three things: the
 * version label, that each entry of the help string array lands in its numbered TextView with
 * alternating typefaces, and that empty entries are hidden. The second locates a button among the
 * screen's touchable views and checks that clicking it starts a mailto view intent whose subject
 * carries the app name and version.
 */
package me.garmedor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import me.garmedor.R;
import me.garmedor.WMApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void showsVersionAndHelpPairsAndHidesEmptyEntries() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        WMApplication app = (WMApplication) help.getApplication();
        // The version text must read exactly "1.0".
        assertEquals("1.0", ((TextView) help.findViewById(R.id.help_text_version)).getText().toString());

        CharSequence[] content = help.getResources().getTextArray(R.array.help);
        // Item views are reached as help_content_item0 plus the index, which relies on their
        // generated ids being consecutive. The assertion caps the array at 15 entries, so the
        // offset never exceeds 14.
        assertTrue(content.length <= 15);
        for (int i = 0; i < content.length; i++) {
            TextView item = (TextView) help.findViewById(R.id.help_content_item0 + i);
            // An empty entry must be hidden with GONE, and its text and typeface checks are
            // skipped.
            if (content[i].length() == 0) {
                assertEquals(View.GONE, item.getVisibility());
                continue;
            }
            assertEquals(content[i].toString(), item.getText().toString());
            // Even entries are titles, odd ones bodies, whether or not an entry before was hidden.
            Typeface expected = i % 2 == 0 ? app.getBoldTypeFace() : app.getStandardTypeFace();
            assertEquals(expected, item.getTypeface());
        }
    }

    @Test
    public void contactButtonStartsMailWithNameAndVersion() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        Button contact = null;
        // Every touchable view under the root is scanned, and the loop keeps the last Button it
        // meets, so with several buttons the test clicks the last one.
        for (View v : help.findViewById(R.id.help_content).getRootView().getTouchables()) {
            if (v instanceof Button) {
                contact = (Button) v;
            }
        }
        assertNotNull(contact);
        contact.performClick();
        // The shadow records the started intent instead of launching a mail app.
        Intent mail = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // Only the end of the URI is checked, for example "...?subject=Garmedor 1.0", so the
        // recipient part is left unasserted.
        assertTrue(mail.getData().toString().endsWith("subject=Garmedor 1.0"));
    }
}
