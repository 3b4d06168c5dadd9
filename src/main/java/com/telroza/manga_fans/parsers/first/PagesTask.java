/*
 * Parses a chapter's page HTML from the first source into MangaPage entries and reports them to
 * the parser's info listener. doLoad returns one page per .inner-page image, with zero-based
 * numbers and no chapter id. onPostExecute hands the list to deliverPages, which reports a null
 * list as an IOException. Otherwise it picks the loaded or refreshed callback according to the
 * refresh flag.
 */
package com.telroza.manga_fans.parsers.first;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class PagesTask extends com.telroza.manga_fans.source.base.PageListTask {
    public PagesTask(BaseScraper parser, boolean refresh) {
        super(parser, refresh);
    }

    @Override
    protected ArrayList<MangaPage> doLoad(String... pageContent) {


        // A null or empty page gives null, which deliverPages reports as onError.
        if (pageContent[0] == null || pageContent[0].length() == 0) return null;

        ArrayList<MangaPage> result = new ArrayList<>();

        Document preview = Jsoup.parse(pageContent[0]);
        Elements images = preview.select(".inner-page>img");

        for (int i = 0; i < images.size(); i++) {
            MangaPage page = new MangaPage();
            page.setImgSrc(images.get(i).attr("src"));
            page.setPageNumber(i);
            result.add(page);
        }

        return result;
    }


    /**
     * Passes the doLoad result, null included, straight to deliverPages.
     */
    protected void onPostExecute(ArrayList<MangaPage> results) {
        deliverPages(results);
    }

    @Override
    protected void onCancelled() {
        parser.getInfoListener();
        super.onCancelled();
    }

    @Override
    protected void deliverPages(ArrayList<MangaPage> results) {

        // With no info listener nothing is reported, errors included; this brace-less if governs
        // the whole if/else below.
        if (parser.getInfoListener() != null)
        if (results == null) {
            parser.getInfoListener().onError(new IOException("Load Error"));
        } else {
            // The refresh flag routes results to onPagesRefreshed instead of onPagesLoaded.
            if (!refresh)
                parser.getInfoListener().onPagesLoaded(results);
            else
                parser.getInfoListener().onPagesRefreshed(results);
        }


    }


}
