/*
 * Base background task that produces one manga's details and reports the result to two separate
 * receivers: the page listener and the source handler. Either one may be absent, and each is
 * notified on its own. A null result is sent to each as an IOException, and any other result as
 * loaded or refreshed details. Subclasses override doLoad to do the parsing.
 */
package com.telroza.manga_fans.source.base;

import android.os.AsyncTask;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.io.IOException;

public class MangaInfoTask extends AsyncTask<String, Integer, MangaInfo> {

    protected BaseScraper parser;
    /**
     * Extra text added to error messages. It is filled from the second parameter only when the
     * base doLoad runs, so a subclass that overrides doLoad without calling super leaves it empty.
     */
    String errorDetail = "";
    public  MangaInfoTask(BaseScraper parser){
        this.parser = parser;
    }

    protected MangaInfo doLoad(String... param) {
        // For example, execute(body, url) stores url here, and the base doLoad still returns null.
        if (param.length > 1) errorDetail = param[1];
        return null;
    }

    @Override
    protected MangaInfo doInBackground(String... param) {
        return doLoad(param);
    }

    @Override
    protected void onPostExecute(MangaInfo result) {
        deliverResult(result);
    }

    protected void deliverResult(MangaInfo mangaInfo){
        if(parser.getPageListener() != null) {
            if (mangaInfo == null) {
                parser.getPageListener().onLoadError(new IOException("Load Error Detial " + " @ BASE DEITAL" + errorDetail));
            } else {
                parser.getPageListener().onMangaLoaded(mangaInfo);
            }
        }
        // The source handler is notified even after the page listener has been, so one result can
        // reach both.
        if(parser.getSourceHandler()!= null) {
            if (mangaInfo == null) {
                parser.getSourceHandler().onExceptionReceived(new IOException(" check Update Error Detial "  + " @ BASE DEITAL" + errorDetail));
            } else {
                parser.getSourceHandler().onMangaRefreshed(mangaInfo);
            }
        }
        super.onPostExecute(mangaInfo);
    }


}
