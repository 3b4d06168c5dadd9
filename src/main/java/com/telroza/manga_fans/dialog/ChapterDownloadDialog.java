/*
 * The constructor stores the activity and manga and offers three choices. Choices 0 and 1 call
 * download(int) with a start index, and choice 2 opens a second, multi-choice dialog. Both paths
 * end in download(ArrayList), which writes each chapter and reports the count to the callback.
 */
package com.telroza.manga_fans.dialog;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.telroza.manga_fans.R;
import com.telroza.manga_fans.activity.MangaDetailActivity;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaSource;

import java.util.ArrayList;

import org.xutils.ex.DbException;

/**
 * Dialog, shown by its constructor, that lets the user choose the chapters to download: from the
 * last read chapter on, all of them, or a picked set. The chosen chapters are marked waiting
 * (willCache 0) and saved, then the callback is told how many there are.
 */
public class ChapterDownloadDialog {
    private MangaDetailActivity activity;
    private MangaInfo manga;
    /**
     * Set through setCallback after the constructor has already shown the dialog. It is read only
     * in download(ArrayList), which runs on a tap, so a setCallback chained onto the constructor
     * is in place by then.
     */
    private DownloadDialogCallback callback;

    public interface DownloadDialogCallback {
        void onDownloadRequested(int howMany, MangaInfo manga);
    }

    public ChapterDownloadDialog(MangaDetailActivity activity, MangaInfo manga, MangaSource mangaSource, final int lastReadChapter) {
        this.activity = activity;
        this.manga = manga;
        String[] choices = {activity.getString(R.string.chapter_download_from_last), activity.getString(R.string.chapter_download_all),
                activity.getString(R.string.chapter_download_choose)};
        new AlertDialog.Builder(activity)
                .setTitle(R.string.chapter_download_title)
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // lastReadChapter is used as a position in getChapters(). With 30
                            // chapters and lastReadChapter 27, chapters 27, 28 and 29 are queued.
                            download(lastReadChapter);
                        } else if (which == 1) {
                            // Start index 0 takes every chapter in the list.
                            download(0);
                        } else {
                            chooseChapters();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public ChapterDownloadDialog setCallback(DownloadDialogCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Copies the chapters from index from to the end. A from at or past the size gives an empty
     * list, and the callback is still told 0.
     */
    private void download(int from) {
        ArrayList<Chapter> chosen = new ArrayList<>();
        for (int i = from; i < manga.getChapters().size(); i++) {
            chosen.add(manga.getChapters().get(i));
        }
        download(chosen);
    }

    private void chooseChapters() {
        final ArrayList<Chapter> chapters = manga.getChapters();
        String[] names = new String[chapters.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = chapters.get(i).getChapterName();
        }
        // Starts all false and is shared by both listeners: the multi-choice listener keeps it in
        // step with the ticks, and the save button reads it.
        final boolean[] checked = new boolean[names.length];
        new AlertDialog.Builder(activity)
                .setTitle(R.string.chapter_download_choose)
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.save_manga, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList<Chapter> chosen = new ArrayList<>();
                        // Chapters are gathered in list order, whatever order they were ticked in.
                        // With none ticked, the callback gets 0.
                        for (int i = 0; i < checked.length; i++) {
                            if (checked[i]) {
                                chosen.add(chapters.get(i));
                            }
                        }
                        download(chosen);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void download(ArrayList<Chapter> chosen) {
        // A save that throws is logged and the loop goes on, so the count passed to the callback
        // is the number of chapters chosen, not the number of rows written.
        for (Chapter chapter : chosen) {
            chapter.setWillCache(0);
            try {
                activity.getMyApp().getDbManager().saveOrUpdate(chapter);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        callback.onDownloadRequested(chosen.size(), manga);
    }
}
