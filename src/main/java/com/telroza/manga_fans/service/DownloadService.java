/*
 * One chapter at a time is held in currentManga and currentChapter. downloadChapter and
 * onStartCommand queue work through addManga and then call startNext. startChapter asks a scraper
 * for the page list, and the scraper calls back into the CacheListener methods. These count pages
 * until finishChapter stores the result and calls startNext again. Every callback compares its
 * chapter object by identity with currentChapter, so reports about a chapter that is no longer
 * current are dropped.
 */
package com.telroza.manga_fans.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.telroza.manga_fans.MyApp;
import com.telroza.manga_fans.db.MangaInfoDao;
import com.telroza.manga_fans.debug.CrashLogger;
import com.telroza.manga_fans.listener.CacheListener;
import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.source.ParserFactory;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;
import com.telroza.manga_fans.sqlEntrity.MangaSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;

/**
 * Downloads the chapters waiting for download (willCache 0), one at a time, oldest request first:
 * the chapter's page list is saved, then downloadPages writes each image under
 * getExternalFilesDir("manga"). A chapter ends as 1 (downloaded) or 2 (a page failed). The list of
 * mangas with downloads, newest add_cache_time first, starts from the database. Progress goes to
 * the bound listeners on the main thread.
 */
public class DownloadService extends Service implements CacheListener {
    /**
     * Index 0 is the newest request, because onCreate loads newest first and addManga inserts at
     * 0. startNext walks from the end.
     */
    private final ArrayList<MangaInfo> downloadingMangas = new ArrayList<>();
    /**
     * Each listener loop iterates over a copy, so a listener can unregister inside its callback
     * without a ConcurrentModificationException.
     */
    private final ArrayList<DownloadListener> listeners = new ArrayList<>();
    private final DownloadBinder binder = new DownloadBinder();
    private DbManager db;
    private BaseScraper scraper;
    private MangaInfo currentManga;
    /**
     * Non-null exactly while a chapter downloads. startNext does nothing while it is set.
     */
    private Chapter currentChapter;
    /**
     * Counters of the current chapter, reset by startChapter. pagesDone counts pages that have
     * reported their end, and pagesFailed counts failed pages and errors.
     */
    private int pageCount;
    private int pagesDone;
    private int pagesFailed;

    public interface DownloadListener {
        void onMangaUpdated(MangaInfo manga);

        void onChapterUpdated(MangaInfo manga, Chapter chapter);

        void onPageUpdated(MangaInfo manga, Chapter chapter, MangaPage page);

        void onChapterDownloaded(MangaInfo manga, Chapter chapter);

        void onMangaAdded(MangaInfo manga);

        void onMangaRemoved(MangaInfo manga);

        void onDownloadItemChanged(int position);
    }

    public class DownloadBinder extends Binder {
        public void registerListener(DownloadListener listener) {
            listeners.add(listener);
        }

        public void unregisterListener(DownloadListener listener) {
            listeners.remove(listener);
        }

        public ArrayList<MangaInfo> getDownloadingMangas() {
            return downloadingMangas;
        }

        /**
         * Marks one chapter waiting and queues it. The manga joins the list if it is not there yet.
         */
        public void downloadChapter(MangaInfo manga, Chapter chapter) {
            chapter.setWillCache(0);
            save(chapter);
            MangaInfo listed = findListed(manga.getId());
            if (listed == null) {
                manga.setAdd_cache_time(System.currentTimeMillis());
                manga.setMangaSource(findSource(manga));
                listed = addManga(manga);
            }
            // startNext reads the listed manga's own Chapter objects, which can differ from the
            // argument, so the waiting state is copied onto the one with the same id. The chapter
            // now downloading is left as it is.
            for (Chapter listedChapter : listed.getChapters()) {
                if (listedChapter.getId() == chapter.getId() && listedChapter != currentChapter) {
                    listedChapter.setWillCache(0);
                }
            }
            listed.setComplete(false);
            // For a manga that was already listed, this writes back its existing add_cache_time,
            // so its place in the list does not change.
            update(listed, "add_cache_time", "complete");
            for (DownloadListener listener : new ArrayList<>(listeners)) {
                listener.onChapterUpdated(listed, chapter);
            }
            // While another chapter downloads this does nothing; the queued chapter is picked up
            // when that chapter finishes.
            startNext();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        db = ((MyApp) getApplication()).getDbManager();
        try {
            List<MangaInfo> rows = db.selector(MangaInfo.class).where("add_cache_time", ">", 0).orderBy("add_cache_time", true).findAll();
            if (rows != null) {
                for (MangaInfo row : rows) {
                    MangaInfo manga = MangaInfoDao.findManga(db, row, findSource(row));
                    if (manga != null) {
                        downloadingMangas.add(manga);
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Action 1150 downloads the waiting chapters of the manga "mangaInfoID" from source
     * "mangaSourceID".
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or any other action is ignored. START_NOT_STICKY keeps the system from
        // restarting the service after killing it unless intents are pending.
        if (intent != null && intent.getIntExtra("downloadAction", 0) == 1150) {
            try {
                MangaInfo stored = db.findById(MangaInfo.class, intent.getIntExtra("mangaInfoID", 0));
                MangaSource source = db.findById(MangaSource.class, intent.getIntExtra("mangaSourceID", 0));
                // A missing extra gives id 0, and a missing MangaInfo row drops the request.
                MangaInfo manga = stored == null ? null : MangaInfoDao.findManga(db, stored, source);
                if (manga != null) {
                    addManga(manga);
                    startNext();
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Puts the manga first in the list. A manga already listed keeps its object and takes the
     * stored chapter states, except the chapter being downloaded.
     */
    private MangaInfo addManga(MangaInfo manga) {
        MangaInfo listed = findListed(manga.getId());
        if (listed == null) {
            downloadingMangas.add(0, manga);
            for (DownloadListener listener : new ArrayList<>(listeners)) {
                listener.onMangaAdded(manga);
            }
            return manga;
        }
        // The new chapter list replaces the listed one, but the entry with currentChapter's id is
        // swapped for the currentChapter object. That way the download in progress still passes
        // the identity checks.
        ArrayList<Chapter> chapters = manga.getChapters();
        for (int i = 0; i < chapters.size(); i++) {
            if (currentChapter != null && chapters.get(i).getId() == currentChapter.getId()) {
                chapters.set(i, currentChapter);
            }
        }
        listed.setChapters(chapters);
        listed.setAdd_cache_time(manga.getAdd_cache_time());
        listed.setComplete(false);
        // Moving the manga to index 0 makes startNext reach it last. With [A, B], re-adding B
        // gives [B, A], and A's waiting chapters go first.
        downloadingMangas.remove(listed);
        downloadingMangas.add(0, listed);
        for (DownloadListener listener : new ArrayList<>(listeners)) {
            listener.onMangaUpdated(listed);
        }
        return listed;
    }

    private MangaInfo findListed(int mangaId) {
        for (MangaInfo manga : downloadingMangas) {
            if (manga.getId() == mangaId) {
                return manga;
            }
        }
        return null;
    }

    /**
     * Starts the first waiting chapter of the oldest request, unless a chapter is downloading. A
     * manga with no waiting chapter left is complete.
     */
    private void startNext() {
        if (currentChapter != null) {
            return;
        }
        // With [A, B, C], where C has nothing waiting and B does, C is marked complete and B's
        // first waiting chapter starts. A is not looked at until the next call.
        for (int i = downloadingMangas.size() - 1; i >= 0; i--) {
            MangaInfo manga = downloadingMangas.get(i);
            for (Chapter chapter : manga.getChapters()) {
                if (chapter.getWillCache() == 0) {
                    startChapter(manga, chapter);
                    return;
                }
            }
            // complete is written only when it changes, so a finished manga is not saved and
            // announced again on each pass.
            if (!manga.isComplete()) {
                manga.setComplete(true);
                update(manga, "complete");
                for (DownloadListener listener : new ArrayList<>(listeners)) {
                    listener.onMangaUpdated(manga);
                    listener.onDownloadItemChanged(i);
                }
            }
        }
    }

    private void startChapter(MangaInfo manga, Chapter chapter) {
        currentManga = manga;
        currentChapter = chapter;
        pageCount = 0;
        pagesDone = 0;
        pagesFailed = 0;
        MangaSource source = manga.getMangaSource();
        // Each chapter gets a new scraper that reports to this service; onChapterPagesLoaded
        // carries the work on.
        scraper = ParserFactory.create(source);
        scraper.setMangaSource(source);
        scraper.setCacheListener(this);
        scraper.newChapterPagesRequest(manga, chapter);
    }

    /**
     * The manga's source: manga_source_id is its s_id.
     */
    private MangaSource findSource(MangaInfo manga) {
        try {
            return db.findById(MangaSource.class, manga.getManga_source_id());
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onChapterPagesLoaded(MangaInfo manga, Chapter chapter, ArrayList<MangaPage> pages) {
        if (chapter != currentChapter) {
            return;
        }
        savePages(chapter, pages);
        pageCount = pages.size();
        // downloadPages can report pages already on disk before it returns, so the chapter may
        // finish, and the next one start, inside this call.
        ArrayList<Callback.Cancelable> started = scraper.downloadPages(db, manga, chapter, getExternalFilesDir("manga").getPath(), this);
        // The chapter is already done when every page was on disk.
        if (chapter != currentChapter) {
            return;
        }
        // An empty page list counts as a failure, so the chapter ends as 2.
        if (pageCount == 0) {
            pagesFailed++;
            finishChapter();
        } else if (pagesDone + started.size() < pageCount) {
            // downloadPages stopped early (offline, or not on Wi-Fi while over_wifi_only_download
            // is on): the chapter stays waiting until the next request.
            currentManga = null;
            // Clearing the chapter without finishChapter keeps its willCache at 0 and does not
            // call startNext, and later reports from started pages are dropped. Example: 20 pages,
            // 5 on disk and 10 started gives 5 + 10 < 20.
            currentChapter = null;
        }
    }

    /**
     * Saves the page rows, reusing the stored rows of the chapter in page order so that page ids,
     * and with them the file names, stay the same.
     */
    private void savePages(Chapter chapter, ArrayList<MangaPage> pages) {
        try {
            // With 12 stored rows and 10 new pages, pages 0 to 9 take the ids and states of the
            // first 10 rows, and rows 10 and 11 are deleted. With 14 new pages, two new rows are
            // added.
            List<MangaPage> stored = db.selector(MangaPage.class).where("chapter_id", "=", chapter.getId()).orderBy("pangeNumber").findAll();
            for (int i = 0; i < pages.size(); i++) {
                MangaPage page = pages.get(i);
                page.setChapter_id(chapter.getId());
                if (stored != null && i < stored.size()) {
                    MangaPage old = stored.get(i);
                    page.setId(old.getId());
                    page.setWillCache(old.getWillCache());
                    page.setLocal_path(old.getLocal_path());
                    page.setRemoteSize(old.getRemoteSize());
                }
                db.saveOrUpdate(page);
            }
            for (int i = pages.size(); stored != null && i < stored.size(); i++) {
                db.delete(stored.get(i));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onImageCached(MangaInfo manga, Chapter chapter, MangaPage page, boolean alreadyCached) {
        // alreadyCached is not read, so a page found on disk counts as done just like a fresh
        // download.
        pageCached(manga, chapter, page, true);
    }

    /**
     * A failed page reports twice, with its error and then with null: it is counted once, on null.
     */
    @Override
    public void onImageFailed(MangaInfo manga, Chapter chapter, MangaPage page, Throwable error) {
        pageCached(manga, chapter, page, error == null);
    }

    private void pageCached(MangaInfo manga, Chapter chapter, MangaPage page, boolean finished) {
        if (chapter != currentChapter) {
            return;
        }
        // Every report, the error one included, is saved and passed to the listeners, but only the
        // final one is counted.
        save(page);
        for (DownloadListener listener : new ArrayList<>(listeners)) {
            listener.onPageUpdated(manga, chapter, page);
        }
        if (!finished) {
            return;
        }
        pagesDone++;
        // Any page that ends without willCache 1 counts as failed, even one reported through
        // onImageCached.
        if (page.getWillCache() != 1) {
            pagesFailed++;
        }
        // Example: with 10 pages, 9 cached and one reported as an error and then null, pagesDone
        // reaches 10 with pagesFailed at 1, and the chapter ends as 2.
        if (pagesDone == pageCount) {
            finishChapter();
        }
    }

    @Override
    public void onError(IOException e) {
        CrashLogger.getInstance().logException(e);
        // An error with no current chapter is only logged.
        if (currentChapter != null) {
            pagesFailed++;
            finishChapter();
        }
    }

    private void finishChapter() {
        // The pair is kept in locals and cleared before the listeners and startNext run, because
        // startNext returns at once while currentChapter is set.
        MangaInfo manga = currentManga;
        Chapter chapter = currentChapter;
        chapter.setWillCache(pagesFailed > 0 ? 2 : 1);
        save(chapter);
        currentManga = null;
        currentChapter = null;
        for (DownloadListener listener : new ArrayList<>(listeners)) {
            listener.onChapterDownloaded(manga, chapter);
            listener.onDownloadItemChanged(downloadingMangas.indexOf(manga));
        }
        startNext();
    }

    private void save(Object entity) {
        try {
            db.saveOrUpdate(entity);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void update(MangaInfo manga, String... columns) {
        try {
            db.update(manga, columns);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
