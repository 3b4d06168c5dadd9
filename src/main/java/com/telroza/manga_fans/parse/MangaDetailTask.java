/*
 * Parses a manga's detail page into a MangaInfo holding its name, cover, labeled property strings,
 * summary and chapter list. doLoad expects the page HTML in params[0] and the manga URL in
 * params[1]. It reads properties from fixed table rows, then walks the "#listing" rows to build
 * Chapter records with absolute URLs and sort order.
 */
package com.telroza.manga_fans.parse;

import android.util.Log;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.source.base.MangaInfoTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xutils.BuildConfig;

public class MangaDetailTask extends MangaInfoTask {
    public MangaDetailTask(BaseScraper mangaScraper) {
        super(mangaScraper);
    }

    @Override
    protected MangaInfo doLoad(String... params) {
        // Requires at least one argument; a null or empty HTML string returns null before
        // params[1] is read.
        if (params[0] == null || params[0].length() == 0) {
            return null;
        }
        String siteHTML = params[0];
        MangaInfo manga = new MangaInfo();
        // params[1] is read with no length check, so callers must pass both the HTML and the manga
        // URL.
        manga.setMangaURL(params[1]);
        Document doc = Jsoup.parse(siteHTML);

        String thumbURL = doc.select("#mangaimg > img").attr("src");
        String name = doc.select("#mangaproperties > h1").text();

        // Properties are read by fixed table position: row 2 alternate name, 3 release years, 4
        // status, 5 authors, 6 artist, 7 reading type, 8 genres, always column 2. If a row is
        // absent, text() is "" and the field holds only its label.
        String aName = "Altemate Name: " +doc.select("#mangaproperties > table > tbody > tr:nth-child(2) > td:nth-child(2)").text();
        String status = "Status:" +doc.select("#mangaproperties > table > tbody > tr:nth-child(4) > td:nth-child(2)").text();
        String yearsRelase = "Years of Release:" +doc.select("#mangaproperties > table > tbody > tr:nth-child(3) > td:nth-child(2)").text();
        String genres = "Genres:" +doc.select("#mangaproperties > table > tbody > tr:nth-child(8) > td:nth-child(2)").text();

        String authors = "Authors:" +doc.select("#mangaproperties > table > tbody > tr:nth-child(5) > td:nth-child(2)").text();
        String artist = "Aritst:" +doc.select("#mangaproperties > table > tbody > tr:nth-child(6) > td:nth-child(2)").text();
        String readType = "Rading Type:" +doc.select("#mangaproperties > table > tbody > tr:nth-child(7) > td:nth-child(2)").text();

        String summary =doc.select("#readmangasum").text();

        manga.setName(name);
        manga.setThumpURL(thumbURL);
        manga.setReadType(readType);
        manga.setaName(aName);
        manga.setStatus(status);
        manga.setYearsRelase(yearsRelase);
        manga.setGenres(genres);
        manga.setArtist(artist);
        manga.setAuthor(authors);
        manga.setSummary(summary);

        //获取章节列表
        Elements chapters = doc.select("#listing>tbody>tr");
        // The flag tested is the xutils library's BuildConfig.DEBUG, as imported above, not one
        // defined by this package.
        if (BuildConfig.DEBUG) Log.d("MangaPandaDetialTask", chapters.toString());

        ArrayList<Chapter> chapterList = new ArrayList<>();
        // The loop starts at row 1, so the first "#listing" row never becomes a chapter. Sort is
        // the row index minus one: with 3 rows, rows 1 and 2 become chapters with sort 0 and 1.
        for (int chapterCount = 1;chapterCount<chapters.size();chapterCount++){
            Element chapterRecord = chapters.get(chapterCount);

            String urlStringpart = chapterRecord.select("td:nth-child(1)>a").attr("href");


            String chapterTitle = chapterRecord.select("td:nth-child(1)>a").text();
            String chapterString = chapterRecord.select("td:nth-child(1)").text();
            // Chapter info is the first cell's text with the link text removed. For example, a
            // cell "Title 1 : Start" whose link reads "Title 1" gives " : Start". The replace
            // removes every occurrence of the title, not just the first.
            String chapternameBrier = chapterString.replace(chapterTitle,"");
            String pubDate =    (chapterRecord.select(" td:nth-child(2)").text());

            Chapter chapter = new Chapter();
            chapter.setAddTime(pubDate);
            // The href is relative and is prefixed with the source's base URL.
            chapter.setChapterURL(parser.getMangaSource().getBaseURL()+urlStringpart);
            chapter.setChapterName(chapterTitle);
            chapter.setChapterInfo(chapternameBrier);
            chapter.setSort(chapterCount-1);
            chapterList.add(chapter);
        }

        manga.setChapters(chapterList);


        return manga;
    }
}
