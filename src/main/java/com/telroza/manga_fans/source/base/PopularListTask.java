package com.telroza.manga_fans.source.base;

import android.os.AsyncTask;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.io.IOException;
import java.util.ArrayList;

public class PopularListTask extends AsyncTask {
    protected BaseScraper parser;

    protected ArrayList<MangaInfo> doLoad(String... param) {
        return null;
    }

    @Override
    protected Object doInBackground(Object[] param) {
        return doLoad((String[])param);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverList((ArrayList<MangaInfo>) result);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        reportProgress((Integer[])values);
    }

    /**
     * Only a first value of 1 means loading started. Other values are ignored. At least one value
     * must be published.
     */
    protected void reportProgress(Integer... progress) {
        super.onProgressUpdate(progress);
        if(parser.getErrorHandler()!=null && progress[0]== 1){
            parser.getErrorHandler().onLoadingStarted();
        }
    }

    public PopularListTask(BaseScraper parser) {
        this.parser = parser;
    }

    /**
     * There are three outcomes. Null calls onListLoadFailed, an empty list calls onListEmpty, and
     * otherwise onMangaListLoaded is called. The null case needs the error handler to be set.
     */
    protected void deliverList(ArrayList<MangaInfo> mangas){
        super.onPostExecute(mangas);
        if(mangas == null){
            parser.getErrorHandler().onListLoadFailed();
        }else if(mangas.size() != 0){
            if (parser.getErrorHandler() != null) {
                if (mangas == null) {
                    parser.getErrorHandler().onError(new IOException("LOAD ERROR +AND JSONUP LOAD ERROR @BasePopular"));
                } else {
                    parser.getErrorHandler().onMangaListLoaded(mangas);
                }
            }
        }else {
            if (parser.getErrorHandler() != null) {
                parser.getErrorHandler().onListEmpty();
            }
        }

    }

}
