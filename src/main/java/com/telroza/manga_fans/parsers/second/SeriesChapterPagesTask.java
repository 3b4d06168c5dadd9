/*
 * Parses a chapter page of the second source into MangaPage entries tied to the task's chapter.
 * Each option of the page selector becomes one page that holds its page URL, its zero-based
 * number, the chapter id and a cache flag. Only the first page gets an image source, taken from
 * the viewer image on the loaded HTML.
 */
package com.telroza.manga_fans.parsers.second;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class SeriesChapterPagesTask extends com.telroza.manga_fans.source.base.ChapterPagesTask {

    public SeriesChapterPagesTask(BaseScraper parser, MangaInfo info, Chapter chapter) {
        super(parser, info, chapter);
    }

    @Override
    protected ArrayList<MangaPage> doLoad(String... pageContent) {

        // A null array, an empty array or a null first element gives null rather than an empty
        // list.
        if (pageContent == null || pageContent.length == 0) return null;
        if (pageContent[0] == null) return null;
        ArrayList<MangaPage> pages = new ArrayList<>();
        Document jElement = Jsoup.parse(pageContent[0]);
        Elements pageOptions = jElement.select("#asset_2>.page_select>option");
        for (int i = 0; i < pageOptions.size(); i++) {
            String pageURL = pageOptions.get(i).attr("value");
            MangaPage page = new MangaPage();
            page.setPageURL(pageURL);
            // Only page 0 gets imgSrc from #manga_viewer; for a chapter with 20 options, pages 1
            // to 19 carry only their page URL.
            if (i == 0) {
                page.setImgSrc(jElement.select("#manga_viewer>a>img").attr("src"));
            }
            page.setPageNumber(i);
            page.setChapter_id(this.chapter.getId());
            page.setWillCache(-1);
            pages.add(page);
        }
        return pages;
    }


}
