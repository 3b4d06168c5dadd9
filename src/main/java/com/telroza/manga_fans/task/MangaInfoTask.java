/*
 * Builds one MangaInfo from manga page HTML that was already downloaded, where urls[0] is the page
 * source and urls[1] is the manga's URL. It reads the cover image, the property table, the genre
 * links, the summary and the chapter table, then attaches the scraper's source and the chapter
 * list. If the property table has no rows, only the URL and thumbnail are set and no chapters are
 * read.
 */
package com.telroza.manga_fans.task;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MangaInfoTask extends com.telroza.manga_fans.source.base.MangaInfoTask {
    public MangaInfoTask(BaseScraper parser) {
        super(parser);
    }

    @Override
    protected MangaInfo doInBackground(String... urls) {
        return doLoad(urls);
    }

    @Override
    protected MangaInfo doLoad(String... urls) {
        // A null or empty source gives null, and urls[1] is only read after this check.
        if (urls[0] == null || urls[0].length() == 0) {
            return null;
        }
        String httpSource = urls[0];
        MangaInfo mangaInfo = new MangaInfo();
        mangaInfo.setMangaURL(urls[1]);

        Document document = Jsoup.parse(httpSource);
        Elements mangaImages = document.select("#mangaimg>img");
        String thumbURL = mangaImages.attr("src").replace("http:", "https:");
        mangaInfo.setThumpURL(thumbURL);

        Elements infoTableRows = document.select("#mangaproperties>table>tbody>tr");

        if (infoTableRows.size() == 0) {
            return mangaInfo;
        }
        //assigning main manga info
        String name = infoTableRows.get(0).select("td").get(1).text();
        String aName = infoTableRows.get(1).select("td").get(1).text();
        String yearsRelase = infoTableRows.get(2).select("td").get(1).text();
        String status = infoTableRows.get(3).select("td").get(1).text();
        String author = infoTableRows.get(4).select("td").get(1).text();
        String artist = infoTableRows.get(5).select("td").get(1).text();
        String readType = infoTableRows.get(6).select("td").get(1).text();

        mangaInfo.setName(name);
        mangaInfo.setaName(aName);
        mangaInfo.setYearsRelase(yearsRelase);
        mangaInfo.setStatus(status);
        mangaInfo.setAuthor(author);
        mangaInfo.setArtist(artist);
        mangaInfo.setReadType(readType);

        Elements genres = infoTableRows.get(7).select("td").get(1).select("a");
        // Each genre link's text is followed by a semicolon, so links Action and Comedy give
        // "Action;Comedy;", and no links give "".
        String genresStr = "";
        //assigning genres based on the number of genres
        for (int i = 0; i < genres.size(); i++)
            genresStr += genres.get(i).text() + ";";
        mangaInfo.setGenres(genresStr);

        //getting the summary
        String summary = document.select("#readmangasum > p").text();
        mangaInfo.setSummary(summary);
        //init chapter list
        Elements chapterTableElements = document.select("#chapterlist>table>tbody>tr");
        ArrayList<Chapter> chapterList = new ArrayList<>();
        // The loop starts at 1, so the table's first row is skipped. The sort value i - 1 gives
        // the first chapter read 0.
        for (int i = 1; i < chapterTableElements.size(); i++) {
            //assign chapter
            Chapter chapter = new Chapter();
            Elements columns = chapterTableElements.get(i).select("td");
            Element chapterPart = columns.get(0);//1 - Name, 2 - time added

            String cellText = chapterPart.text();//name and release date
            // The chapter link's href is relative, so the source's base URL is prefixed.
            String chapterURL = parser.getMangaSource().getBaseURL() + chapterPart.select("a").attr("href"); //url to chapter pages
            String chapterName = chapterPart.select("a").text();// name only
            // chapterInfo is the cell text with the link text removed. For example, cell "Chapter
            // 5 : Title" with link "Chapter 5" leaves " : Title".
            String chapterInfo = cellText.replace(chapterName, "");
            String dateOfAdded = columns.get(1).text();

            chapter.setAddTime(dateOfAdded);
            chapter.setChapterName(chapterName);
            chapter.setChapterInfo(chapterInfo);
            chapter.setChapterURL(chapterURL);
            chapter.setSort(i - 1);
            //assign chapter
            chapterList.add(chapter);
        }

        mangaInfo.setMangaSource(parser.getMangaSource());
        mangaInfo.setChapters(chapterList);
        return mangaInfo;
    }

}
