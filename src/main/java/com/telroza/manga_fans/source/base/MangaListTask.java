/*
 * Base background task that builds a list of manga and passes it to the scraper's info listener on
 * the main thread. Subclasses replace doLoad, since the base version returns null, which
 * deliverList reports as an error. The results field gives subclasses a list to fill. deliverList
 * treats null as a failure, empty as the end of the data, and any other list as a page of results.
 */
package com.telroza.manga_fans.source.base;

import android.os.AsyncTask;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.io.IOException;
import java.util.ArrayList;

public class MangaListTask extends AsyncTask<String, Integer, ArrayList<MangaInfo>> {

    protected BaseScraper parser;
    protected ArrayList<MangaInfo> results = new ArrayList<>();
    public MangaListTask (BaseScraper parser){
        this.parser = parser;
    }

    protected ArrayList<MangaInfo> doLoad(String... urls) {
        return null;
    }

    @Override
    protected ArrayList<MangaInfo> doInBackground(String... param) {
        return doLoad(param);
    }

    @Override
    protected void onPostExecute(ArrayList<MangaInfo> result) {
        deliverList(result);
    }

    /**
     * Expects getMangaInfoListener() to be set when the task finishes. Null becomes onError, an
     * empty list becomes onLoadFinished (no results), and anything else is delivered.
     */
    protected void deliverList(ArrayList<MangaInfo> mangas) {
        super.onPostExecute(mangas);
        if(mangas == null){
            parser.getMangaInfoListener().onError(new IOException("Load Error"));
        }else if(mangas.size() == 0){
            parser.getMangaInfoListener().onLoadFinished();
        }else{
            parser.getMangaInfoListener().onListLoaded(mangas);
        }
    }


}
