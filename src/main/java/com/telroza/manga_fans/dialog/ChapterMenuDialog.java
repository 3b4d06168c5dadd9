/*
 * The constructor takes the chapter at position from the manga's list. show then reads that
 * chapter's page rows to decide whether to offer deletion. The first action only hands position to
 * the listener. The second removes the page files and rows and sets the chapter to -1. setListener
 * has to be called before the first action is tapped.
 */
package com.telroza.manga_fans.dialog;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.telroza.manga_fans.R;
import com.telroza.manga_fans.activity.MangaDetailActivity;
import com.telroza.manga_fans.adapter.ChapterListAdapter;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.io.File;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * The actions of one chapter row: download the chapter (marked waiting, saved, then handed to the
 * listener), and, when it has downloaded pages, delete their files and rows.
 */
public class ChapterMenuDialog {
    private MangaDetailActivity activity;
    private int position;
    private Chapter chapter;
    private ChapterListAdapter adapter;
    private ChapterMenuListener listener;

    public interface ChapterMenuListener {
        void onChapterChanged(int position);
    }

    public ChapterMenuDialog(MangaDetailActivity activity, int position, MangaInfo manga, ChapterListAdapter adapter) {
        this.activity = activity;
        this.position = position;
        this.chapter = manga.getChapters().get(position);
        this.adapter = adapter;
    }

    public void setListener(ChapterMenuListener listener) {
        this.listener = listener;
    }

    public void show() {
        final DbManager db = activity.getMyApp().getDbManager();
        List<MangaPage> pages = null;
        try {
            // A failed query leaves pages null, which counts as nothing downloaded, so only the
            // download action is offered.
            pages = db.selector(MangaPage.class).where("chapter_id", "=", chapter.getId()).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        boolean downloaded = false;
        if (pages != null) {
            for (MangaPage page : pages) {
                // One page with willCache 1 is enough, because |= keeps downloaded true once it is
                // set. Pages with states 0, 1, 0 give true.
                downloaded |= page.getWillCache() == 1;
            }
        }
        // Whenever the delete action exists this is non-null, since downloaded can only be true
        // when pages was found.
        final List<MangaPage> chapterPages = pages;
        String[] actions = downloaded ? new String[]{activity.getString(R.string.chapter_menu_download), activity.getString(R.string.chapter_menu_delete)}
                : new String[]{activity.getString(R.string.chapter_menu_download)};
        new AlertDialog.Builder(activity)
                .setTitle(chapter.getChapterName())
                .setItems(actions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both action arrays start with download, so index 0 always means
                        // download.
                        if (which == 0) {
                            listener.onChapterChanged(position);
                        } else {
                            for (MangaPage page : chapterPages) {
                                // A page without a local path has no file to remove.
                                if (page.getLocal_path() != null) {
                                    new File(page.getLocal_path()).delete();
                                }
                            }
                            try {
                                // The rows are removed after the files, since the paths came from
                                // the rows read in show.
                                db.delete(MangaPage.class, WhereBuilder.b("chapter_id", "=", chapter.getId()));
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            // -1 sets the chapter back to not downloaded. It is saved first, then
                            // the row at position is redrawn.
                            chapter.setWillCache(-1);
                            save(db);
                            adapter.notifyItemChanged(position);
                        }
                    }
                })
                .show();
    }

    private void save(DbManager db) {
        try {
            db.saveOrUpdate(chapter);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
