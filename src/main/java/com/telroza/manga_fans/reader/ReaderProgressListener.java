package com.telroza.manga_fans.reader;

/**
 * Told which page the reader shows: onPageProgress on every page change, onPageIdle once paging
 * has settled.
 */
public interface ReaderProgressListener {
    void onPageProgress(int oldPage, int page);

    void onPageIdle(int page);
}
