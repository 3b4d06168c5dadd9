package com.telroza.manga_fans.source.list;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.source.base.ChapterPagesTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.util.ArrayList;

/**
 * A ChapterPagesLoader is a type of ChapterPagesTask
 * It provides the pages of a chapter, tied to that chapter, from the answer to the chapter query
 *
 * @see ChapterPagesTask
 */
public class ChapterPagesLoader extends ChapterPagesTask {
    public ChapterPagesLoader(BaseScraper parser, MangaInfo info, Chapter chapter) {
        super(parser, info, chapter);
    }

    @Override
    protected ArrayList<MangaPage> doLoad(String... param) {
        ArrayList<MangaPage> pages = FilteredPageLoader.readPages(param[0]);
        if (pages == null) return null;
        for (MangaPage page : pages) {
            page.setChapter_id(chapter.getId());
            page.setWillCache(-1);
        }
        return pages;
    }
}
