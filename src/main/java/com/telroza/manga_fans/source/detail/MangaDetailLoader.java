package com.telroza.manga_fans.source.detail;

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
 * A MangaDetailLoader is a type of MangaInfoTask
 * It provide manga details information of a single manga gave from a MangaSource
 *
 * @see MangaInfoTask
 */

public class MangaDetailLoader extends MangaInfoTask {
    public MangaDetailLoader(BaseScraper parser) {
        super(parser);
    }

    @Override
    protected MangaInfo doLoad(String... param) {
        //param[0] is the html of the manga page, param[1] its URL
        if (param[0] == null || param[0].length() == 0) return null;

        String html = param[0];
        MangaInfo mangaInfo = new MangaInfo();
        // param[1] must be present, or reading it throws ArrayIndexOutOfBoundsException.
        mangaInfo.setMangaURL(param[1]);
        Document document = Jsoup.parse(html);
        Elements info = document.select(".manga-info-top");
        // Every "http:" in the image source becomes "https:", not only the scheme prefix.
        mangaInfo.setThumpURL(info.select(".manga-info-pic>img").attr("src").replace("http:", "https:"));
        // These list items are read by position: 0 holds the name and alternative name, 1 the
        // author, 2 the status, 3 the year, 4 the artist and 6 the genres. A page with fewer than
        // seven items throws IndexOutOfBoundsException.
        Elements items = info.select(".manga-info-text>li");
        mangaInfo.setSummary(document.select("#noidungm").html());
        //Build name
        mangaInfo.setName(items.get(0).select("h1").text());

        //manga s author
        mangaInfo.setAuthor(items.get(1).text());
        //Status

        mangaInfo.setStatus(items.get(2).text());

        //Year
        mangaInfo.setYearsRelase(items.get(3).text());

        //Artist
        mangaInfo.setArtist(items.get(4).text());
        mangaInfo.setaName(items.get(0).select(".story-alternative").text());
        //genres
        mangaInfo.setGenres(items.get(6).text());
        //Score
        String score = document.select("#rate_row_cmd > em > em:nth-child(2) > em > em:nth-child(1)").text();
        // The score is stored as an int scaled by 100, so "4.5" becomes 450. Empty or non-numeric
        // text leaves the score unset.
        if (score.matches("\\d+(\\.\\d+)?")) mangaInfo.setScore((int) (Float.parseFloat(score) * 100f));
        // Parse the chapter list, oldest first
        Elements chapters = document.select("#chapter > .manga-info-chapter > div.chapter-list >.row");
        ArrayList<Chapter> chapterList = new ArrayList<>();
        // Rows are walked from last to first, so the last row gets sort 0. With 3 rows, row 2 gets
        // sort 0 and row 0 gets sort 2.
        for (int i = chapters.size() - 1; i >= 0; i--) {
            Element chapter = chapters.get(i);
            String chapterURL = chapter.select("span").get(0).select("a").attr("href");
            // The text before the first ":" becomes the name and the text after it the info.
            // "Chapter 5: A: B" gives "Chapter 5" and " A: B", leading space kept.
            String[] inf = chapter.select("span").get(0).select("a").text().split(":", 2);
            String chapterName = inf[0];
            String chapterInfo = "";
            if (inf.length >= 2)
                chapterInfo = inf[1];
            // Each row needs at least three spans; the third holds the add time.
            String addTime = chapter.select("span").get(2).text();
            Chapter c = new Chapter();
            c.setAddTime(addTime);
            c.setChapterName(chapterName);
            c.setChapterInfo(chapterInfo);
            c.setChapterURL(chapterURL);
            c.setSort(chapters.size() - i - 1);
            chapterList.add(c);
        }

        mangaInfo.setChapters(chapterList);
        System.out.println(mangaInfo);
        return mangaInfo;
    }
}
