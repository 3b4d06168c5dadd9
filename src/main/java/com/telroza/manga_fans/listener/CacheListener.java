package com.telroza.manga_fans.listener;

import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Receives a chapter's page list for saving, then each page image as it is cached or fails.
 * alreadyCached is true for a file that was on disk already; error is the failure, or null once a
 * failed or cancelled download has finished.
 */
public interface CacheListener {
    void onChapterPagesLoaded(MangaInfo manga, Chapter chapter, ArrayList<MangaPage> pages);

    void onImageCached(MangaInfo manga, Chapter chapter, MangaPage page, boolean alreadyCached);

    void onImageFailed(MangaInfo manga, Chapter chapter, MangaPage page, Throwable error);

    void onError(IOException e);
}
