/*
 * Turns a chapter reader page's HTML into one MangaPage per entry of the "#pageMenu" option list,
 * tagged with the current chapter's id. doLoad reads the HTML from its first argument, builds each
 * page URL from the source's base URL, and returns the list in menu order, or null when no HTML is
 * given. Only the image shown on this HTML is known, so only the first page gets an image source.
 */
package com.telroza.manga_fans.parse;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.source.base.ChapterPagesTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class ChapterPageListTask extends ChapterPagesTask {

    public ChapterPageListTask(BaseScraper mangaScraper, MangaInfo manga, Chapter chap) {
        super(mangaScraper,manga,chap);
    }

    @Override
    protected ArrayList<MangaPage> doLoad(String... params) {
        // A null or empty argument array, or a null first argument, all yield null rather than an
        // empty list.
        if (params == null ||params.length == 0 ||params[0] == null ) {
            return null;
        }
        String siteHTML = params[0];
        ArrayList<MangaPage> pages = new ArrayList<>();
        Document doc = Jsoup.parse(siteHTML);
        Elements pageOptions = doc.select("#pageMenu>option");


        //填充所有页
        for (int pageCount = 0;pageCount<pageOptions.size();pageCount++){
            // The option's value is a path, so it is appended to the base URL to make an absolute
            // page address.
            String pageurl = parser.getMangaSource().getBaseURL()+pageOptions.get(pageCount).attr("value");
            MangaPage newPage = new MangaPage();

            newPage.setPageURL(pageurl);
            // Page 0 takes the "#imgholder" image's src; every later page keeps whatever image
            // source a new MangaPage starts with.
            if (pageCount == 0){
                newPage.setImgSrc(doc.select("#imgholder>a>img").attr("src"));
            }
            newPage.setPageNumber(pageCount);
            newPage.setChapter_id(chapter.getId());
            // Each page is marked with -1 here, unlike the pages built by PageListTask, which set
            // no cache value.
            newPage.setWillCache(-1);
            pages.add(newPage);
        }


        return pages;
    }
}
