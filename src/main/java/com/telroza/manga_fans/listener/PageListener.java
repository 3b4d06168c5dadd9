package com.telroza.manga_fans.listener;

import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.io.IOException;

/**
 * Receives the result of a manga detail request.
 */
public interface PageListener {
    void onMangaLoaded(MangaInfo manga);

    void onLoadError(IOException e);
}
