/*
 * Checks the "Read Manga Today" scraper through SiteTest's helpers: listing, searching for
 * "Melody", opening a listed title and counting its first chapter's pages. Each result is compared
 * with the titles StandInSites serves. onListLoaded is overridden to count list deliveries, so the
 * test can wait for both deliveries of the first request before it asks for more.
 */
package com.telroza.manga_fans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import stub.Catalogue;
import stub.StandInSites;

public class ReadMangaSiteTest extends SiteTest {
    /**
     * Counts onListLoaded calls; the first request must produce two of them.
     */
    private int deliveries;

    @Override
    public void onListLoaded(ArrayList<MangaInfo> items) {
        deliveries++;
        super.onListLoaded(items);
    }

    private static Set<String> names(ArrayList<MangaInfo> mangas) {
        Set<String> names = new HashSet<>();
        for (MangaInfo m : mangas) names.add(m.getName());
        return names;
    }

    /** The first catalogue request loads the site's pages 1 and 2 together; the next one goes on with page 3. */
    @Test
    public void listsSearchesOpensAndReads() throws Exception {
        BaseScraper scraper = scraper("Read Manga Today");
        Set<String> all = new HashSet<>(), melody = new HashSet<>();
        // Builds the expected sets: every served title name, and the subset whose names contain
        // "Melody".
        for (Catalogue.Title t : StandInSites.titles()) {
            all.add(t.name);
            if (t.name.contains("Melody")) melody.add(t.name);
        }
        ArrayList<MangaInfo> first = listPage(scraper, 0);
        // Polls up to 500 times at 20 ms, about 10 seconds, idling the main looper so deliveries
        // posted there can run.
        for (int i = 0; i < 500 && deliveries < 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, scraper.getPageIndex());
        ArrayList<MangaInfo> next = listPage(scraper, 2);
        Set<String> listed = names(first);
        listed.addAll(names(next));
        // Together both requests must hold every title, and the size check rules out duplicates
        // that the set would hide.
        assertEquals(all, listed);
        assertEquals(all.size(), first.size() + next.size());
        // A request past the end returns null, and the inherited finished flag is then set.
        assertNull(listPage(scraper, 3));
        assertTrue(finished);

        assertEquals(melody, names(search(scraper, "Melody", 0)));

        // Maps the listed name back to its catalogue title through its slug.
        Catalogue.Title title = Catalogue.get().bySlug(Catalogue.slugOf(next.get(0).getName()));
        MangaInfo manga = detail(scraper, next.get(0));
        assertEquals(title.name, manga.getName());
        assertEquals(title.chapterCount(), manga.getChapters().size());
        for (int i = 0; i < title.chapterCount(); i++) assertEquals("Chapter " + (i + 1), manga.getChapters().get(i).getChapterName());
        Chapter chapter = manga.getChapters().get(0);
        assertEquals(title.pageCount(1), chapterPages(scraper, manga, chapter).size());
        assertEquals(title.pageCount(1), downloadPages(scraper, manga, chapter).size());
    }
}
