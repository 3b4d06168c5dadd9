/*
 * Parses a reader page's HTML into MangaPage records, one per "#pageMenu" option, in menu order.
 * Unlike ChapterPageListTask it sets only URL, page number and, for page 0, the image source. Most
 * lifecycle overrides only delegate to the superclass. Cancelling without a result first calls
 * parser.cancelAll().
 */
package com.telroza.manga_fans.parse;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class PageListTask extends com.telroza.manga_fans.source.base.PageListTask {
    public PageListTask(BaseScraper mangaScraper, boolean refresh) {
        super(mangaScraper, refresh);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onCancelled(ArrayList<MangaPage> response) {
        super.onCancelled(response);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onCancelled() {
         // parser.cancelAll() runs before super.onCancelled(), so the parser is told to stop its
         // work before the superclass handles the cancellation.
         parser.cancelAll();
        super.onCancelled();
    }

    @Override
    protected ArrayList<MangaPage> doLoad(String... params) {
        // Requires at least one argument; a null or empty HTML string returns null.
        if (params[0] == null || params[0].length() == 0) {
            return null;
        }
        ArrayList<MangaPage> pages = new ArrayList<>();
        Document doc = Jsoup.parse(params[0]);
        Elements pageOptions = doc.select("#pageMenu>option");


        //填充所有页
        for (int pageCount = 0;pageCount<pageOptions.size();pageCount++){
            String pageurl = parser.getMangaSource().getBaseURL()+pageOptions.get(pageCount).attr("value");
            MangaPage newPage = new MangaPage();

            newPage.setPageURL(pageurl);
            // Only the first page's image is in this HTML, so later pages get no image source
            // here.
            if (pageCount == 0){
                newPage.setImgSrc(doc.select("#imgholder>a>img").attr("src"));
            }
            newPage.setPageNumber(pageCount);
            pages.add(newPage);
        }
        return pages;
    }
}
