package com.telroza.manga_fans;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.telroza.manga_fans.listener.CacheListener;
import com.telroza.manga_fans.listener.InfoListener;
import com.telroza.manga_fans.listener.MangaInfoListener;
import com.telroza.manga_fans.listener.MangaListListener;
import com.telroza.manga_fans.listener.PageListener;
import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.source.ParserFactory;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;
import com.telroza.manga_fans.sqlEntrity.MangaSource;

import java.io.IOException;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stub.StandInSites;

/**
 * Base of the tests that drive a source's scraper against its stand-in site, the way the screens do: the
 * scraper comes from the app's source list and ParserFactory, and its results arrive through the listeners.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SiteTest implements MangaListListener, MangaInfoListener, PageListener, InfoListener, CacheListener {
    protected ArrayList<MangaInfo> list;
    protected MangaInfo manga;
    protected ArrayList<MangaPage> pages;
    protected boolean finished, filtersReady;
    protected Throwable error;

    @Before
    public void startSites() throws Exception {
        StandInSites.start();
    }

    /** The scraper of the source with this name in the app's list, with this test as every listener. */
    protected BaseScraper scraper(String sourceName) {
        for (MangaSource source : ((MyApp) RuntimeEnvironment.getApplication()).getSources()) {
            if (source.getSourceName().equals(sourceName)) {
                BaseScraper scraper = ParserFactory.create(source);
                scraper.setMangaSource(source);
                scraper.setContext(RuntimeEnvironment.getApplication());
                scraper.setMangaListListener(this);
                scraper.setMangaInfoListener(this);
                scraper.setPageListener(this);
                scraper.setInfoListener(this);
                scraper.setCacheListener(this);
                return scraper;
            }
        }
        throw new AssertionError("no source " + sourceName);
    }

    protected void reset() {
        list = null;
        manga = null;
        pages = null;
        finished = false;
        error = null;
    }

    /** Runs the main looper until a result (or an error) has arrived; fails after 20 s. */
    protected void await() {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            if (list != null || manga != null || pages != null || finished || error != null) {
                ShadowLooper.idleMainLooper();
                assertNull("error: " + error, error);
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("no result");
    }

    /** List page `page` (0-based) of the catalogue, as the catalogue screen asks for it. */
    protected ArrayList<MangaInfo> listPage(BaseScraper scraper, int page) {
        reset();
        scraper.setPageIndex(page);
        scraper.newPageRequest(3, page);
        await();
        return list;
    }

    /** Search results for a query, page `page` (0-based), as the search screen asks for them. */
    protected ArrayList<MangaInfo> search(BaseScraper scraper, String query, int page) {
        reset();
        scraper.newSearchRequest(query, page);
        await();
        return list == null ? new ArrayList<MangaInfo>() : list;
    }

    /** A manga's detail with its chapters, as the detail screen asks for it. */
    protected MangaInfo detail(BaseScraper scraper, MangaInfo item) {
        reset();
        scraper.newMangaRequest(item);
        await();
        return manga;
    }

    /** A chapter's pages for reading (flag 893). */
    protected ArrayList<MangaPage> chapterPages(BaseScraper scraper, MangaInfo m, Chapter c) {
        reset();
        scraper.newChapterRequest(m, c);
        await();
        return pages;
    }

    /** A chapter's pages for download (newChapterPagesRequest). */
    protected ArrayList<MangaPage> downloadPages(BaseScraper scraper, MangaInfo m, Chapter c) {
        reset();
        scraper.newChapterPagesRequest(m, c);
        await();
        return pages;
    }

    @Override
    public void onListLoaded(ArrayList<MangaInfo> items) {
        if (list == null) list = new ArrayList<>();
        list.addAll(items);
    }

    @Override
    public void onInfoLoaded(MangaInfo item) {
        if (list == null) list = new ArrayList<>();
        list.add(item);
    }

    @Override
    public void onLoadFinished() {
        finished = true;
    }

    @Override
    public void onRequestError(Throwable e) {
        error = e;
    }

    @Override
    public void onError(IOException e) {
        error = e;
    }

    @Override
    public void onLoadFailed() {
        error = new IOException("list load failed");
    }

    @Override
    public void onFiltersReady() {
        filtersReady = true;
    }

    @Override
    public void onMangaLoaded(MangaInfo m) {
        manga = m;
    }

    @Override
    public void onLoadError(IOException e) {
        error = e;
    }

    @Override
    public void onPagesLoaded(ArrayList<MangaPage> p) {
        pages = p;
    }

    @Override
    public void onPagesRefreshed(ArrayList<MangaPage> p) {
        pages = p;
    }

    @Override
    public void onChapterPagesLoaded(MangaInfo m, Chapter c, ArrayList<MangaPage> p) {
        pages = p;
    }

    @Override
    public void onImageCached(MangaInfo m, Chapter c, MangaPage page, boolean alreadyCached) {
    }

    @Override
    public void onImageFailed(MangaInfo m, Chapter c, MangaPage page, Throwable e) {
    }
}
