/*
 * Builds a full MangaInfo from a manga's detail page on the first source, with params[0] as the
 * HTML and params[1] as the manga URL stored on the result. Header fields are read with fixed CSS
 * paths and given labels such as "Type:" before being set. The chapter list is read from the
 * bottom of the page upward so that the last listed chapter gets sort 0.
 */
package com.telroza.manga_fans.parsers.first;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class MangaInfoTask extends com.telroza.manga_fans.source.base.MangaInfoTask {

    public MangaInfoTask(BaseScraper parser) {
        super(parser);
    }

    @Override
    protected MangaInfo doLoad(String... params) {
        // params[1] is read only after this check, so a non-empty page must come with its URL as
        // the second argument.
        if (params[0] == null || params[0].length() == 0) return null;
        String response = params[0];
        MangaInfo mangaInfo = new MangaInfo();
        mangaInfo.setMangaURL(params[1]);
        Document jElement = Jsoup.parse(response);
        String coverURL = jElement.select(".row > div.col-md-4>img").attr("src");
        String mangaName = jElement.select("body > div.container.manga-info > div > div.col-md-8 > div > div:nth-child(1) > h5")
                .text();

        // The label is prepended even when the selector finds nothing, so a missing field becomes
        // just "Type:" rather than an empty string; the same holds for the four labels below.
        String readType = "Type:" + jElement.select(".media-body > div > div:nth-child(3)>.summary-content").text();
        String aName = "Alternative:" + jElement.select("body > div.container.manga-info > div > div.col-md-8 > div > div:nth-child(1) > div.row > div.col-md-8 > dl > dd:nth-child(2)").text();
        String genres = "Genre(s):" + jElement.select("body > div.container.manga-info > div > div.col-md-8 > div > div:nth-child(1) > div.row > div.col-md-8 > dl > dd:nth-child(6)").text();
        String authorName = "Author(s):" + jElement.select("body > div.container.manga-info > div > div.col-md-8 > div > div:nth-child(1) > div.row > div.col-md-8 > dl > dd:nth-child(10)").text();
        String artistName = "Artist(s):" + jElement.select("body > div.container > div > div.col-md-8 > div > div > div:nth-child(2) > div.col-md-8 > dl > dd:nth-child(12)").text();
        // html() keeps the summary's inner markup, while every other field here uses text().
        String summary = jElement.select("body > div.container.manga-info > div > div.col-md-8 > div > div:nth-child(1) > div.note.note-default.margin-top-15").html();


        mangaInfo.setThumpURL(coverURL);
        mangaInfo.setName(mangaName);
        mangaInfo.setReadType(readType);
        mangaInfo.setaName(aName);
        mangaInfo.setGenres(genres);
        mangaInfo.setAuthor(authorName);
        mangaInfo.setArtist(artistName);
        mangaInfo.setSummary(summary);
        Elements chapters = jElement.select("#chapter_list > ul > li");
        ArrayList<Chapter> chapterList = new ArrayList<>();
        // Chapters are walked from the last li to the first, and sort is the reversed index: with
        // 3 items, the li at index 2 gets sort 0 and the li at index 0 gets sort 2, so chapterList
        // is in ascending sort order.
        for (int i = chapters.size() - 1; i >= 0; i--) {
            Chapter chapter = new Chapter();
            chapter.setSort(chapters.size() - 1 - i);
            String chapterURL = chapters.get(i).select("a").attr("href");
            // Every chapter URL gets "/all-pages" appended, so ".../chapter-1" is stored as
            // ".../chapter-1/all-pages".
            chapterURL = chapterURL + "/all-pages";
            String chapterName = chapters.get(i).select("a>.val").text();
            String addTime = chapters.get(i).select("a>.date").text();
            chapter.setChapterURL(chapterURL);
            chapter.setChapterName(chapterName);
            chapter.setAddTime(addTime);
            chapterList.add(chapter);
        }
        int chapterCount = chapterList.size();
        mangaInfo.setChapters(chapterList);

        return mangaInfo;
    }
}
