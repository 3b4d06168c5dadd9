/*
 * share builds one ACTION_SEND text intent. The manga's name is the subject, and the body is the
 * name and the manga URL on two lines. The intent always goes through a chooser titled Share.
 */
package com.telroza.manga_fans.helper;

import android.app.Activity;
import android.content.Intent;

import com.telroza.manga_fans.sqlEntrity.MangaInfo;

/**
 * Shares a manga's name and address as text through the system chooser.
 */
public class MangaShareHelper {
    private final Activity activity;

    public MangaShareHelper(Activity activity) {
        this.activity = activity;
    }

    public void share(MangaInfo manga) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, manga.getName());
        intent.putExtra(Intent.EXTRA_TEXT, manga.getName() + "\n" + manga.getMangaURL());
        // The chooser shows the apps that take text/plain each time instead of using a default
        // app.
        activity.startActivity(Intent.createChooser(intent, "Share"));
    }
}
