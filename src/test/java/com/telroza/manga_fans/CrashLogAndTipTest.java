/*
 * Checks the crash log's layout and the tip rule directly under Robolectric, without the
 * ScreenTest base. The first test writes records through CrashLogger before init, reads log.txt
 * back and matches its layout with regular expressions. It then stores an older _log_version and
 * calls init again, which must restart the file with only a header and store the current version.
 * The second test calls showTipOnce on AboutActivity screens and reads the "tips" preferences to
 * see whether the view's tip was marked shown.
 */
package com.telroza.manga_fans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.telroza.manga_fans.activity.AboutActivity;
import com.telroza.manga_fans.debug.CrashLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.regex.Pattern;

/** The rules of the crash log's records and of the tips (issue 11). */
@RunWith(RobolectricTestRunner.class)
public class CrashLogAndTipTest {
    @Test
    public void theLogHasOneHeaderPerLogVersionThenEachRecord() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File log = new File(app.getExternalFilesDir("debug"), "log.txt");
        // Both records are written before init; the file must still start with a single Init
        // logger header, followed by the records in order.
        CrashLogger.getInstance().writeLog("first");
        CrashLogger.getInstance().logException(new IOException("second"));
        CrashLogger.init(app);
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(text.startsWith("Init logger: "));
        assertEquals(-1, text.indexOf("Init logger", 1));
        // Each record ends with a separator line of sixteen asterisks and a time stamp.
        String stamp = "\n \\*{16} \n\\d{4}年\\d\\d-\\d\\d \\d\\d \\d\\d \\d\\d";
        // Header: app version 1012 (1.10), lines without asterisks, a blank line, then "first", a
        // stamp, "second" with its stack trace, and a final stamp at the end of the file.
        assertTrue(Pattern.compile("App version: 1012 \\(1.10\\)\n[^*]*\n\nfirst" + stamp + "second\n\tStack trace:\njava.io.IOException: second\n\tat [^*]*" + stamp + "$").matcher(text).find());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // An older stored version makes the next init start the log afresh: only the header stays,
        // the old records go, and 1012 is stored.
        prefs.edit().putInt("_log_version", 1011).commit();
        CrashLogger.init(app);
        text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(text.startsWith("Init logger: ") && text.endsWith(")\n\n"));
        assertFalse(text.contains("first"));
        assertEquals(1012, prefs.getInt("_log_version", 0));
    }

    @Test
    public void aTipShowsOncePerViewAndScreen() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // A first call returns true, adds a TapTargetView as the decor's last child and sets a
        // flag keyed by the screen's class name and the view id.
        assertTrue(about.showTipOnce(about.findViewById(R.id.textView), R.string.bug_report, R.string.send));
        ViewGroup decor = (ViewGroup) about.getWindow().getDecorView();
        assertTrue(decor.getChildAt(decor.getChildCount() - 1) instanceof TapTargetView);
        SharedPreferences tips = about.getSharedPreferences("tips", 0);
        assertTrue(tips.getBoolean("AboutActivity_" + R.id.textView, false));

        // The code clears the flag at random, about once in 120 calls, so that a tip can return:
        // the next screen may show it again only when that clearing is seen.
        final boolean[] cleared = {false};
        // Any change to the tips preferences counts as the clearing that lets the tip show again.
        SharedPreferences.OnSharedPreferenceChangeListener watcher = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
                cleared[0] = true;
            }
        };
        tips.registerOnSharedPreferenceChangeListener(watcher);
        AboutActivity again = Robolectric.buildActivity(AboutActivity.class).setup().get();
        boolean shown = again.showTipOnce(again.findViewById(R.id.textView), R.string.bug_report, R.string.send);
        assertEquals(cleared[0], shown);
        tips.unregisterOnSharedPreferenceChangeListener(watcher);
    }
}
