/*
 * Builds a reader's page list from one chapter page's HTML, one MangaPage per page-select option
 * except the last, numbered from 0.
 */
package com.telroza.manga_fans.parser4;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import com.telroza.manga_fans.source.base.PageListTask;

public class PageListParser extends PageListTask {
    public PageListParser(BaseScraper parser, boolean refresh) {
        super(parser, refresh);
    }

    @Override
    protected ArrayList<MangaPage> doLoad(String... params) {
        // Null or empty HTML yields null rather than an empty list.
        if (params[0] == null || params[0].length() == 0) return null;
        ArrayList<MangaPage> result = new ArrayList<>();
        Document doc = Jsoup.parse(params[0]);

        Elements opts = doc.select(".page_select > select > option");
        for (int i = 0; i < opts.size() - 1; i++) {
            String src = "http://" + opts.get(i).val();
            MangaPage mangaPage = new MangaPage();
            mangaPage.setPageURL(src);
            mangaPage.setPageNumber(i);
            if(i==0){
                // Only page 0 gets an image source, taken from this document with the scraper's
                // page selector; the other pages carry only their URL.
                mangaPage.setImgSrc(doc.select(parser.pageSelector).attr("src"));
            }
            result.add(mangaPage);
        }
        return result;
    }
}
