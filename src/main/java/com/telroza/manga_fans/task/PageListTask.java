/*
 * Turns a chapter's HTML, passed in urls[0], into one MangaPage for each option of the page menu.
 * Each page gets an absolute page URL and a zero-based page number. Only the first page also gets
 * an image source, taken from the image shown in the same HTML. A null or empty source gives null.
 */
package com.telroza.manga_fans.task;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class PageListTask extends com.telroza.manga_fans.source.base.PageListTask {


    public PageListTask(BaseScraper parser, boolean preload) {
        super(parser, preload);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<MangaPage> doInBackground(String... urls) {
        return doLoad(urls);
    }

    @Override
    protected void onCancelled(ArrayList<MangaPage> mangaPages) {
        handleCancelled(mangaPages);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        reportProgress(values);
    }

    protected void reportProgress(Integer... values) {
        super.onProgressUpdate(values);
    }

    protected void handleCancelled(ArrayList<MangaPage> mangaPages) {
        super.onCancelled(mangaPages);
    }

    @Override
    protected void onCancelled() {
        parser.getInfoListener();
        super.onCancelled();
    }

    @Override
    protected ArrayList<MangaPage> doLoad(String... urls) {
        if (urls[0] == null || urls[0].length() == 0) {
            return null;
        }
        ArrayList<MangaPage> mangaPages = new ArrayList<>();
        Document document = Jsoup.parse(urls[0]);
        String firstPageImg;
        Elements pageList = document.select("#pageMenu>option");

        for (int i = 0; i < pageList.size(); i++) {
            // The option value is a relative path, so the source's base URL is prefixed.
            String url = parser.getMangaSource().getBaseURL() + pageList.get(i).attr("value");
            MangaPage pageInfo = new MangaPage();

            pageInfo.setPageURL(url);

            // Only the first page's image appears in this HTML, so the other pages are left
            // without an image source.
            if (i == 0) {
                firstPageImg = document.select("#imgholder>a>img").attr("src");
                pageInfo.setImgSrc(firstPageImg);
            }
            // Page numbers follow the menu order, starting at 0.
            pageInfo.setPageNumber(i);

            mangaPages.add(pageInfo);
        }
        return mangaPages;
    }

}
