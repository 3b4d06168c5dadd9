package com.telroza.manga_fans.source.base;

import android.os.AsyncTask;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Base task for a chapter's pages. A null result from doLoad is reported as an error, and any
 * other result goes to the cache listener.
 */
public class ChapterPagesTask extends AsyncTask {
    protected BaseScraper parser;
    protected MangaInfo info;
    protected Chapter chapter;

    protected ArrayList<MangaPage> doLoad(String... param) {
        return null;
    }

    @Override
    protected Object doInBackground(Object[] param) {
        // execute must be given a String[]. It passes through as the varargs array, so the cast
        // holds. Any other array type throws ClassCastException.
        return doLoad((String[])param);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverPages((ArrayList<MangaPage>) result);
    }

    public ChapterPagesTask(BaseScraper parser, MangaInfo info, Chapter chapter){
        this.parser = parser;
        this.info = info;
        this.chapter = chapter;
    }

    protected void deliverPages(ArrayList<MangaPage> pages){
        if(pages == null){
            parser.getCacheListener().onError(new IOException("Load Error"));
        }else{
            if (parser.getCacheListener() != null){
                parser.getCacheListener().onChapterPagesLoaded(info, chapter, pages);
            }
        }
    }


}
