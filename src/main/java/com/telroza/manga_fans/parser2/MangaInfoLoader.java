/*
 * Scrapes a manga's detail page into one MangaInfo holding the cover URL, title, labelled metadata
 * fields, summary HTML and chapter list. Every value comes from a fixed CSS selector over the
 * parsed document, so a selector that matches nothing yields an empty string. doInBackground
 * passes its params straight to doLoad.
 */
package com.telroza.manga_fans.parser2;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.source.base.MangaInfoTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class MangaInfoLoader  extends MangaInfoTask{
    @Override
    protected MangaInfo doInBackground(String... params) {
        return doLoad(params);
    }

    public MangaInfoLoader(BaseScraper parser) {
        super(parser);
    }

    @Override
    protected MangaInfo doLoad(String... params) {
        // params[0] is the page HTML and params[1] the manga URL, so params[1] must exist whenever
        // params[0] is non-empty.
        if (params[0] == null  || params[0].length() == 0) return null;
        String htmlDoc = params[0];
        MangaInfo mangaInfo = new MangaInfo();
        mangaInfo.setMangaURL(params[1]);
        Document doc = Jsoup.parse(htmlDoc);
        String imgSrc = doc.select(".media-left.cover-manga.infopage > a > img")
                .attr("src");
        String name = doc.select(".media-body > div > h1 > span:nth-child(2)")
                .text();
        // Each field keeps its label prefix even when the selector finds nothing; for example, a
        // missing type row gives "Type:".
        String ReadType = "Type:"+doc.select(".media-body > div > div:nth-child(3)>.summary-content")
                .text();
        String aName = "Alternative:"+doc.select(".media-body > div > div:nth-child(4)>.summary-content")
                .text();
        String genres = "Genre(s):"+doc.select(".media-body > div > div:nth-child(5)>.summary-content")
                .text();
        String Author = "Author(s):"+doc.select(".media-body > div > div:nth-child(6)>.summary-content")
                .text();
        String Artist = "Artist(s):"+doc.select(".media-body > div > div:nth-child(7)>.summary-content")
                .text();
        String yearsRlease = "Release:"+doc.select(".media-body > div > div:nth-child(8)>.summary-content")
                .text();
        // The summary keeps its inner HTML rather than plain text.
        String summary = doc
                .select("body > div.main-content > div:nth-child(9) > div.container > div > div.col-md-12.col-sm-12 > div.media.latest-manga.info-page > div.media-body.main-page.infopage > div.media-body > div > div.content-summary")
                .html();

        mangaInfo.setThumpURL(imgSrc);
        mangaInfo.setName(name);
        mangaInfo.setReadType(ReadType);
        mangaInfo.setaName(aName);
        mangaInfo.setGenres(genres);
        mangaInfo.setAuthor(Author);
        mangaInfo.setArtist(Artist);
        mangaInfo.setYearsRelase(yearsRlease);
        mangaInfo.setSummary(summary);

        // rows are listed newest first; sort them oldest first
        Elements chapters_Ele = doc.select("#chapter > table > tbody > tr");
        ArrayList<Chapter> chapters = new ArrayList<>();
        // Walking i downward gives sort = size-1-i. With three rows, the last row (i=2) gets sort
        // 0 and the first row (i=0) gets sort 2.
        for (int i = chapters_Ele.size()-1; i >= 0; i--) {
            Chapter chapter= new Chapter();
            int sort = chapters_Ele.size()-1-i;
            chapter.setSort(sort);
            chapter.setChapterURL(chapters_Ele.get(i).select(".readIcon > a").attr("href"));
            // The link text is split on colons. "Ch 5: Start" gives the name "Ch 5" and the info "
            // Start". Text without a colon leaves the info unset, and any part after a second
            // colon is dropped.
            String [] c= chapters_Ele.get(i).select(".readIcon > a").text().split(":");
            chapter.setChapterName(c[0]);
            if(c.length>=2)
            chapter.setChapterInfo(c[1]);
            chapter.setAddTime(chapters_Ele.get(i).select(".timeago").text());
            chapters.add(chapter);
        }
        chapters.size();
        mangaInfo.setChapters(chapters);

        return mangaInfo;
    }
}
