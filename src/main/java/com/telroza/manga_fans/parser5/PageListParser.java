/*
 * Parses a chapter's HTML into zero-based page image entries and hands them to the scraper's info
 * listener. The refresh flag given at construction picks the loaded or refreshed callback.
 */
package com.telroza.manga_fans.parser5;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.source.base.PageListTask;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PageListParser extends PageListTask {
    public PageListParser(BaseScraper parser, boolean refresh) {
        super(parser, refresh);
    }

    @Override
    protected ArrayList<MangaPage> doLoad(String... params) {
        // Null or empty input returns null, which deliverPages reports as an error.
        if (params[0] == null || params[0].length() == 0)
            return null;
        ArrayList<MangaPage> results = new ArrayList<>();
        String data = params[0];
        Document doc = Jsoup.parse(data);

        // Unlike ChapterPageParser, entries get no chapter id or cache setting.
        Elements elements = doc.select(".page_chapter> img");
        for (int i = 0; i < elements.size(); i++) {
            Element element = elements.get(i);
            String url=element.attr("src");
            MangaPage item = new MangaPage();
            item.setImgSrc(url);
            item.setPageNumber(i);
            results.add(item);
        }
        return results;
    }

    @Override
    protected void deliverPages(ArrayList<MangaPage> results) {
        // With no listener set, nothing is delivered, not even the error.
        if (parser.getInfoListener() != null) {
            // A null result becomes an IOException passed to onError, and neither page callback
            // runs.
            if (results == null) {
                parser.getInfoListener().onError(new IOException("Load Error @BasePage"));
                return;
            }
            // refresh false calls onPagesLoaded. refresh true calls onPagesRefreshed.
            if(!refresh)parser.getInfoListener().onPagesLoaded(results);
            else parser.getInfoListener().onPagesRefreshed(results);
        }
    }
}
