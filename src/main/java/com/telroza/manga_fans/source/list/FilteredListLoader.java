package com.telroza.manga_fans.source.list;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.source.base.MangaInfoTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * A FilteredListLoader is a type of MangaInfoTask
 * It provides the details and the chapter list of a single manga of a MangaSource
 *
 * @see MangaInfoTask
 */
public class FilteredListLoader extends MangaInfoTask {
    public FilteredListLoader(BaseScraper parser) {
        super(parser);
    }

    @Override
    protected MangaInfo doLoad(String... param) {
        //param[0] is the html of the manga page, param[1] its URL
        if (param[0] == null || param[0].length() == 0) return null;
        MangaInfo mangaInfo = new MangaInfo();
        mangaInfo.setMangaURL(param[1]);
        Document document = Jsoup.parse(param[0]);
        Elements info = document.select("#mangadetail");
        mangaInfo.setThumpURL(info.select(".manga-thumb>img").attr("src"));
        mangaInfo.setName(info.select("h1").text());
        mangaInfo.setaName(info.select("h3").text());
        mangaInfo.setAuthor(info.select(".author").text());
        mangaInfo.setArtist(info.select(".artist").text());
        mangaInfo.setStatus(info.select(".status").text());
        mangaInfo.setGenres(info.select(".genres").text());
        mangaInfo.setYearsRelase(info.select(".released").text());
        try {
            mangaInfo.setScore((int) (Float.parseFloat(info.select(".rating").text()) * 100));
        } catch (NumberFormatException e) {
        }
        mangaInfo.setSummary(info.select(".summary").html());
        // Chapters are listed newest first; the last row gets sort 0. Their links have the path
        // /chapter/<manga slug>/chapter-<number> that the chapter query is built from.
        Elements chapters = document.select("ul.chapters>li>a");
        ArrayList<Chapter> chapterList = new ArrayList<>();
        for (int i = chapters.size() - 1; i >= 0; i--) {
            Element link = chapters.get(i);
            Chapter chapter = new Chapter();
            chapter.setSort(chapters.size() - 1 - i);
            chapter.setChapterURL(link.attr("href"));
            chapter.setChapterName(link.select(".name").text());
            chapter.setAddTime(link.select(".date").text());
            chapterList.add(chapter);
        }
        mangaInfo.setChapters(chapterList);
        return mangaInfo;
    }
}
