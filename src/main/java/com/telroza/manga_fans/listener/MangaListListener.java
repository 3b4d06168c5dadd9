package com.telroza.manga_fans.listener;

import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

/**
 * Receives list results, the filter groups once they are built, request errors, a page that gave
 * no result, and the end of the list.
 */
public interface MangaListListener {
    void onListLoaded(ArrayList<MangaInfo> items);

    void onRequestError(Throwable e);

    void onLoadFailed();

    void onFiltersReady();

    void onLoadFinished();

}
