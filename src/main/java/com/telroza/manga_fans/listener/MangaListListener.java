package com.telroza.manga_fans.listener;

import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

/**
 * Receives list results, errors and cancellation around a load's start and finish.
 */
public interface MangaListListener {
    void onListLoaded(ArrayList<MangaInfo> items);

    void onError2(Throwable e);

    void onLoadFailed();

    void onFiltersReady();

    void onLoadFinished();

}
