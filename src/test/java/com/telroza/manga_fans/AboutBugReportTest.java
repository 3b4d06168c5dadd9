package com.telroza.manga_fans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.telroza.manga_fans.activity.AboutActivity;
import com.telroza.manga_fans.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stub.StandInSites;

/** The drawer's About and Bug Report items (issue 11). */
public class AboutBugReportTest extends ScreenTest {
    @Test
    public void drawerShowsAboutWithItsLinksAndSendsTheLoggedError() throws Exception {
        StandInSites.stop();
        ((MyApp) app).getPreferences().edit().putInt("source_id", 1).commit();
        final File log = new File(app.getExternalFilesDir("debug"), "log.txt");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        waitFor("the load error in the log", new Condition() {
            public boolean met() {
                try {
                    // Reading fails while the file does not exist yet; that counts as not met, so
                    // waitFor keeps polling rather than failing.
                    return new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("Connection refused");
                } catch (Exception e) {
                    return false;
                }
            }
        });

        main.getNavMenu().performIdentifierAction(R.id.nav_about, 0);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView text = (TextView) about.findViewById(R.id.textView);
        assertTrue(text.getText().toString().startsWith("Manga Fans\n"));
        Spanned html = (Spanned) text.getText();
        URLSpan[] links = html.getSpans(0, html.length(), URLSpan.class);
        assertEquals(5, links.length);
        // The second span must cover exactly the word jsoup; its click is checked below.
        int at = html.getSpanStart(links[1]);
        assertEquals("jsoup", html.subSequence(at, html.getSpanEnd(links[1])).toString());
        // A tap reaches the span through the link movement method; this host measures no text, so
        // the span is clicked as that method does.
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
        links[1].onClick(text);
        Intent view = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://jsoup.org/"), view.getData());

        // With the log present, Send must open a chooser whose wrapped send intent carries the log
        // file's Uri as its stream.
        sendBugReport(main);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(log), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Without the log, Send must only toast log_not_found and start no activity.
        assertTrue(log.delete());
        sendBugReport(main);
        assertEquals(app.getString(R.string.log_not_found), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Taps the drawer's Bug Report and the dialog's Send. */
    private void sendBugReport(MainActivity main) {
        main.getNavMenu().performIdentifierAction(R.id.nav_bug_report, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted by the click, so the started activity or toast is there for the asserts
        // that follow.
        ShadowLooper.idleMainLooper();
    }
}
