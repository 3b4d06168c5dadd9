/*
 * Parses a chapter viewer HTML page into MangaPage image entries and hands the result to the
 * scraper's info listener. doLoad builds the list the same way as ChapterPageLoader but sets no
 * chapter id or cache value. deliverPages then reports an error for a null result, or passes the
 * pages to the listener as a first load or as a refresh, chosen by the refresh flag.
 */
package com.telroza.manga_fans.parser3;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.source.base.PageListTask;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class PageListLoader extends PageListTask {

    public PageListLoader(BaseScraper parser, boolean bRefresh) {
        super(parser, bRefresh);
    }

    @Override
    protected ArrayList<MangaPage> doLoad(String... param) {
        // Null or empty HTML falls through to return null, which deliverPages turns into an
        // IOException for the listener.
        if (!(param[0] == null || param[0].length() == 0)) {
            ArrayList<MangaPage> mPages = new ArrayList<>();

            //Jsoup Parsing
            Document doc = Jsoup.parse(param[0]);
            Elements pages = doc.select(".viewer>.canvas>a> img");

            for (int i = 0; i < pages.size(); i++)
            {
                String img = "https:"+pages.get(i).attr("src");
                img = img.replaceAll("https:https:","https:");

                MangaPage page = new MangaPage();
                page.setImgSrc(img);
                page.setPageNumber(i);
                mPages.add(page);
            }

            return mPages;
        }
        return null;
    }

    @Override
    protected void deliverPages(ArrayList<MangaPage> pages) {
        // With no listener registered, the result, including a failed load, is dropped without any
        // report.
        if (parser.getInfoListener() != null) {
            if (pages == null) {
                parser.getInfoListener().onError(new IOException("Load Error @BasePage"));
            }else{
                if (!refresh) {
                    parser.getInfoListener().onPagesLoaded(pages);
                }else {
                    parser.getInfoListener().onPagesRefreshed(pages);
                }
            }
        }
    }
}
