/*
 * Callbacks for page loading: each loaded or cached page, plus load start, finish and preload
 * finish.
 */
package com.telroza.manga_fans.listener;

import com.telroza.manga_fans.sqlEntrity.MangaPage;

public interface PageLoadListener {
    void onPageLoaded(MangaPage page);
    void onPageCached(MangaPage page);
    void onLoadStart();
    void onLoadFinished();
    void onPreloadFinished();
}
