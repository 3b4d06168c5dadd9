package com.telroza.manga_fans.source.base;

import android.os.AsyncTask;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.io.IOException;
import java.util.ArrayList;

public class PopularListTask extends AsyncTask<String, Integer, ArrayList<MangaInfo>> {
    protected BaseScraper parser;

    protected ArrayList<MangaInfo> doLoad(String... param) {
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

    @Override
    protected void onProgressUpdate(Integer... values) {
        reportProgress(values);
    }

    /**
     * Only a first value of 1 counts: the filter groups are built, and onFiltersReady sets them up. Other
     * values are ignored. At least one value must be published.
     */
    protected void reportProgress(Integer... progress) {
        super.onProgressUpdate(progress);
        if(parser.getMangaListListener()!=null && progress[0]== 1){
            parser.getMangaListListener().onFiltersReady();
        }
    }

    public PopularListTask(BaseScraper parser) {
        this.parser = parser;
    }

    /**
     * There are three outcomes. Null calls onLoadFailed (the retry bar), an empty list calls
     * onLoadFinished, and otherwise onListLoaded is called. The null case needs the list listener to be set.
     */
    protected void deliverList(ArrayList<MangaInfo> mangas){
        super.onPostExecute(mangas);
        if(mangas == null){
            parser.getMangaListListener().onLoadFailed();
        }else if(mangas.size() != 0){
            if (parser.getMangaListListener() != null) {
                if (mangas == null) {
                    parser.getMangaListListener().onRequestError(new IOException("LOAD ERROR +AND JSONUP LOAD ERROR @BasePopular"));
                } else {
                    parser.getMangaListListener().onListLoaded(mangas);
                }
            }
        }else {
            if (parser.getMangaListListener() != null) {
                parser.getMangaListListener().onLoadFinished();
            }
        }

    }

}
