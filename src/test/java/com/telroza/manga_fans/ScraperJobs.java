package com.telroza.manga_fans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import stub.Catalogue;
import stub.StandInSites;

/**
 * The jobs one source does against its stand-in site, in the order the screens run them: two catalogue
 * pages and the end of the list, a search of one word and of a whole title, a listed manga's detail, and
 * its first chapter's pages for the reader (flag 893) and for a download.
 */
public abstract class ScraperJobs extends SiteTest {

    /**
     * @param pageCount the page count the source reads from the first list page, or 0 when it reads none
     * @param chapterName the chapter names the site shows, as a format of the chapter number and the title
     */
    protected void checkJobs(String source, int pageCount, String word, String chapterName) {
        BaseScraper scraper = scraper(source);
        Set<String> names = new HashSet<>(), searched = new HashSet<>(), first = new HashSet<>();
        for (Catalogue.Title t : StandInSites.titles()) {
            names.add(t.name);
            if (t.name.toLowerCase(Locale.ROOT).contains(word.toLowerCase(Locale.ROOT))) searched.add(t.name);
        }
        ArrayList<MangaInfo> page1 = listPage(scraper, 0);
        if (pageCount > 0) assertEquals(pageCount, scraper.getTotalPages());
        ArrayList<MangaInfo> page2 = listPage(scraper, 1);
        for (MangaInfo m : page1) first.add(m.getName());
        for (MangaInfo m : page2) {
            assertTrue(m.getName(), names.contains(m.getName()) && !first.contains(m.getName()));
        }
        assertTrue(names.containsAll(first));
        assertEquals(names.size(), page1.size() + page2.size());
        assertNull(listPage(scraper, 2));
        assertTrue(finished);

        Set<String> found = new HashSet<>();
        for (MangaInfo m : search(scraper, word, 0)) found.add(m.getName());
        assertEquals(searched, found);
        // A title typed whole, spaces and all.
        String words = page1.get(0).getName();
        found.clear();
        searched.clear();
        for (MangaInfo m : search(scraper, words, 0)) found.add(m.getName());
        for (Catalogue.Title t : Catalogue.get().find(words, null, null, null)) searched.add(t.name);
        assertEquals(searched, found);

        Catalogue.Title title = Catalogue.get().bySlug(Catalogue.slugOf(page1.get(0).getName()));
        MangaInfo manga = detail(scraper, page1.get(0));
        assertEquals(title.name, manga.getName());
        assertEquals(title.chapterCount(), manga.getChapters().size());
        for (int i = 0; i < title.chapterCount(); i++) {
            assertEquals(String.format(chapterName, i + 1, title.name), manga.getChapters().get(i).getChapterName());
        }
        Chapter chapter = manga.getChapters().get(0);
        ArrayList<MangaPage> pages = chapterPages(scraper, manga, chapter);
        assertEquals(title.pageCount(1), pages.size());
        assertTrue(pages.get(0).getImgSrc(), pages.get(0).getImgSrc().endsWith("/img/page/" + title.slug + "/1/1.png"));
        assertEquals(title.pageCount(1), downloadPages(scraper, manga, chapter).size());
    }
}
