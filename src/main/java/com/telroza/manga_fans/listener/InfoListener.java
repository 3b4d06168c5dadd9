package com.telroza.manga_fans.listener;

import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Receives the page list of the chapter being read, or its refreshed copy.
 */
public interface InfoListener {
    void onPagesLoaded(ArrayList<MangaPage> pages);

    void onPagesRefreshed(ArrayList<MangaPage> pages);

    void onError(IOException e);
}
