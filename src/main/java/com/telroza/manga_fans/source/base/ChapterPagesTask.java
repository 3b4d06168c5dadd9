/*
 * Base background task that turns a chapter's raw input into a list of pages and hands it to the
 * scraper's cache listener on the main thread. doLoad returns null here, so subclasses override
 * it. The base version would always report an error. The manga and chapter given to the
 * constructor are passed back unchanged with the pages. If no cache listener is set, the result is
 * dropped.
 */
package com.telroza.manga_fans.source.base;

import android.os.AsyncTask;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.io.IOException;
import java.util.ArrayList;

public class ChapterPagesTask extends AsyncTask<String, Integer, ArrayList<MangaPage>> {
    protected BaseScraper parser;
    protected MangaInfo info;
    protected Chapter chapter;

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

    public ChapterPagesTask(BaseScraper parser, MangaInfo info, Chapter chapter){
        this.parser = parser;
        this.info = info;
        this.chapter = chapter;
    }

    protected void deliverPages(ArrayList<MangaPage> pages){
        // Null from doLoad is the failure signal and becomes an IOException. An empty list counts
        // as success and is delivered.
        if(pages == null){
            if (parser.getCacheListener() != null)
                parser.getCacheListener().onError(new IOException("Load Error"));
        }else{
            if (parser.getCacheListener() != null){
                parser.getCacheListener().onChapterPagesLoaded(info, chapter, pages);
            }
        }
    }


}
