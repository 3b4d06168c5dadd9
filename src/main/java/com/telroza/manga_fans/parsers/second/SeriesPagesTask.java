/*
 * Parses a chapter page of the second source into MangaPage entries for the page list flow, with
 * the refresh flag held by the base PageListTask. Each page-selector option becomes a page with
 * its URL and a zero-based number, and only the first page gets the viewer image as imgSrc. The
 * cancel, pre-execute and progress overrides all forward to the base class, the one-argument ones
 * by way of notifyCancelled and reportProgress.
 */
package com.telroza.manga_fans.parsers.second;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class SeriesPagesTask extends com.telroza.manga_fans.source.base.PageListTask {
    public SeriesPagesTask(BaseScraper parser, boolean refresh) {
        super(parser, refresh);
    }


    protected void onCancelled(ArrayList<MangaPage> pages) {
        notifyCancelled(pages);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        reportProgress(values);
    }

    protected void reportProgress(Integer... values) {
        super.onProgressUpdate(values);
    }

    protected void notifyCancelled(ArrayList<MangaPage> pages) {
        super.onCancelled(pages);
    }

    @Override
    protected void onCancelled() {
        parser.getInfoListener();
        super.onCancelled();
    }

    @Override
    protected ArrayList<MangaPage> doLoad(String... pageContent) {

        // Only pageContent[0] is read; a null or empty page gives null.
        if (pageContent[0] == null || pageContent[0].length() == 0) return null;

        ArrayList<MangaPage> result = new ArrayList<>();

        Document preview = Jsoup.parse(pageContent[0]);
        Elements images = preview.select("#asset_2>.page_select>option");

        for (int i = 0; i < images.size(); i++) {
            String pageLink = images.get(i).attr("value");
            MangaPage page = new MangaPage();
            page.setPageURL(pageLink);
            // Unlike SeriesChapterPagesTask, no chapter id or cache flag is set on these pages,
            // only the URL, the number and the first image.
            if (i == 0) {
                page.setImgSrc(preview.select("#manga_viewer>a>img").attr("src"));
            }
            page.setPageNumber(i);
            result.add(page);
        }

        return result;
    }


}
