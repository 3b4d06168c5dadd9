package com.telroza.manga_fans;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class MangaNeloSiteTest extends ScraperJobs {
    /** Each search hit arrives on its own, once its detail page is read, and the end of the search follows. */
    @Override
    protected ArrayList<MangaInfo> search(BaseScraper scraper, String query, int page) {
        super.search(scraper, query, page);
        for (int i = 0; i < 500 && !finished; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ShadowLooper.idleMainLooper();
        }
        return list;
    }

    @Test
    public void listsSearchesOpensAndReads() {
        checkJobs("Manga Nelo", 2, "Tower", "Chapter %1$d");
    }
}
