package com.telroza.manga_fans.listener;

import com.telroza.manga_fans.sqlEntrity.MangaInfo;

/**
 * Receives the result of an update check of one manga.
 */
public interface SourceHandler {
    void onMangaRefreshed(MangaInfo manga);

    void onExceptionReceived(Exception e);
}
