package com.telroza.manga_fans.source;

/**
 * Names the detail screen's side of a manga detail request.
 */
public class MangaLoader {
    public interface PageListener extends com.telroza.manga_fans.listener.PageListener {
    }
}
