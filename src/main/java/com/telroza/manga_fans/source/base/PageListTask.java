/*
 * Base background task that loads a manga's page list and reports it to the scraper's info
 * listener. The refresh flag, fixed at construction, chooses between the "loaded" and "refreshed"
 * callbacks. doLoad returns null here, so subclasses supply the parsing. Without an info listener,
 * nothing is reported.
 */
package com.telroza.manga_fans.source.base;

import android.os.AsyncTask;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.io.IOException;
import java.util.ArrayList;

public class PageListTask extends AsyncTask<String, Integer, ArrayList<MangaPage>> {

    protected BaseScraper parser;
    /**
     * True sends a successful result to onPagesRefreshed, and false sends it to onPagesLoaded.
     */
    protected boolean refresh = false;
    public PageListTask(BaseScraper parser, boolean refresh){
        this.parser = parser;
        this.refresh = refresh;
    }

    protected ArrayList<MangaPage> doLoad(String... param) {
        return null;
    }

    @Override
    protected ArrayList<MangaPage> doInBackground(String... param) {
        return doLoad(param);
    }

    @Override
    protected void onPostExecute(ArrayList<MangaPage> result) {
        deliverPages(result);
    }

    protected void deliverPages(ArrayList<MangaPage> pages) {
        if(parser.getInfoListener()!=null) {
            // Only null counts as failure. An empty list is still passed on as loaded or refreshed
            // pages.
            if (pages == null) {
                parser.getInfoListener().onError(new IOException("Load Error" + " @BasePage"));
            } else {
                if (!refresh) {
                    parser.getInfoListener().onPagesLoaded(pages);
                } else {
                    parser.getInfoListener().onPagesRefreshed(pages);
                }
            }
        }
    }

}
