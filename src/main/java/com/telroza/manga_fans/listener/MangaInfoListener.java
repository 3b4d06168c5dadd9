/*
 * Callbacks for manga detail loading: the loaded item, an IO error, a result list, and load
 * completion.
 */
package com.telroza.manga_fans.listener;

import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.io.IOException;
import java.util.ArrayList;

public interface MangaInfoListener {
    void onInfoLoaded(MangaInfo item);
    void onError(IOException e);
    void onListLoaded(ArrayList<MangaInfo> items);
    void onLoadFinished();
}
