package com.telroza.manga_fans.listener;

/**
 * Told when a page of a downloaded chapter has no file yet.
 */
public interface MangaListener {
    void onPageNotCached(int position);
}
