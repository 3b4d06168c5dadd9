/*
 * Parses a chapter's all-pages HTML from the first source into MangaPage entries for the task's
 * chapter, one entry per image under .inner-page. The base ChapterPagesTask supplies the chapter,
 * and doLoad reads only the first string argument, tagging each page with that chapter's id.
 */
package com.telroza.manga_fans.parsers.first;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class ChapterPagesTask extends com.telroza.manga_fans.source.base.ChapterPagesTask {

    public ChapterPagesTask(BaseScraper parser, MangaInfo info, Chapter chapter) {
        super(parser, info, chapter);
    }

    @Override
    protected ArrayList<MangaPage> doLoad(String... pageContent) {


        // A null array, an empty array or a null first element gives null rather than an empty
        // list; an empty string is still parsed and yields no pages.
        if (pageContent == null || pageContent.length == 0) return null;
        if (pageContent[0] == null) return null;

        ArrayList<MangaPage> result = new ArrayList<>();

        Document preview = Jsoup.parse(pageContent[0]);
        Elements images = preview.select(".inner-page>img");

        // Page numbers are zero-based in document order, so three images get 0, 1 and 2.
        for (int i = 0; i < images.size(); i++) {
            MangaPage page = new MangaPage();
            page.setImgSrc(images.get(i).attr("src"));
            page.setPageNumber(i);
            page.setChapter_id(this.chapter.getId());
            page.setWillCache(-1);
            result.add(page);
        }

        return result;
    }


}
