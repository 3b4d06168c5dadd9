/*
 * Turns a chapter viewer HTML page into MangaPage entries, one per image in the viewer canvas,
 * tagged with the chapter's id and 0-based page numbers.
 */
package com.telroza.manga_fans.parser3;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.source.base.ChapterPagesTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class ChapterPageLoader extends ChapterPagesTask {

    public ChapterPageLoader(BaseScraper parser, MangaInfo info, Chapter cp) {
        super(parser, info, cp);
    }

    @Override
    protected ArrayList<MangaPage> doLoad(String... param) {
        // No arguments or a null first argument return null; an empty string still parses and
        // gives an empty list.
        if (param==null||param.length==0) return null;
        if (param[0] != null) {
            ArrayList<MangaPage> mPages = new ArrayList<>();
            //Jsoup Parsing
            Document doc = Jsoup.parse(param[0]);
            Elements pages = doc.select(".viewer>.canvas>a> img");

            for (int i = 0; i < pages.size(); i++)
            {
                String img = "https:"+pages.get(i).attr("src");
                img = img.replaceAll("https:https:","https:");

                MangaPage page = new MangaPage();
                page.setImgSrc(img);
                page.setPageNumber(i);
                page.setChapter_id(chapter.getId());
                page.setWillCache(-1);
                mPages.add(page);
            }
            return mPages;
        }

        return null;
    }

}
