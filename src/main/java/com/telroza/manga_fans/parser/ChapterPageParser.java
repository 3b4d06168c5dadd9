/*
 * Builds the page list for one chapter from that chapter's HTML. It reads the page count from the
 * page selector's options, then makes one page record per number, with URLs taken from the URL of
 * the inherited chapter and each record tied to that chapter's id.
 */
package com.telroza.manga_fans.parser;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.source.base.ChapterPagesTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

public class ChapterPageParser extends ChapterPagesTask {
    public ChapterPageParser(BaseScraper sourceParser, MangaInfo manga, Chapter chapter) {
        super(sourceParser, manga, chapter);
    }

    @Override
    protected ArrayList<MangaPage> doLoad(String... params) {
        // With no HTML in params[0], the result is null, not an empty list.
        if (params == null || params.length == 0 || params[0] == null) return null;
        ArrayList<MangaPage> pages = new ArrayList<>();
        int pageCount = 1;
        // Removes every "1.html" from the chapter URL, so ".../c001/1.html" becomes ".../c001/".
        String pageUrlPrefix = chapter.getChapterURL().replace("1.html", "");
        String pageString = params[0];
        Elements eles = Jsoup.parse(pageString).select("select>option");
        int eleIndex = eles.size();
        // the last option that holds a number is the page count
        while (eleIndex >= 0) {
            try {
                pageCount = Integer.parseInt(eles.get(eleIndex).text());
                break;
            } catch (Exception e) {
            }
            eleIndex--;
        }
        // Page i gets prefix + i + ".html", so a count of 3 gives URLs ending in 1.html, 2.html
        // and 3.html.
        for (int i = 1; i <= pageCount; i++) {
            String p = pageUrlPrefix + i + ".html";
            MangaPage page = new MangaPage();
            page.setPageURL(p);
            page.setPageNumber(i);
            page.setChapter_id(chapter.getId());
            page.setWillCache(-1);
            pages.add(page);
        }

        return pages;
    }

}
