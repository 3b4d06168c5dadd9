/*
 * Parses a manga detail page into a MangaInfo holding metadata fields from the info list, the
 * summary HTML, and one Chapter per entry in the chapter list. The li children of the info list
 * are picked by position, so which field lands where depends on the page's item order. When no
 * chapters are found, the summary is replaced by a licensing notice followed by the original
 * summary.
 */
package com.telroza.manga_fans.parser4;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import com.telroza.manga_fans.source.base.MangaInfoTask;

public class MangaDetailParser extends MangaInfoTask {

    public MangaDetailParser(BaseScraper parser) {
        super(parser);
    }

    /**
     * Expects params[0] to be the detail page HTML and params[1] the manga URL. Returns null
     * when the HTML is null or empty, so params[1] is only read when there is HTML.
     */
    @Override
    protected MangaInfo doLoad(String... params) {
        String html = params[0];
        if (html == null || html.length() == 0)
            return null;
        MangaInfo result = new MangaInfo();
        result.setMangaURL(params[1]);
        Document doc = Jsoup.parse(html);

        String name = doc.select(".title-top").text();
        String thump = doc.select("body > section > article > div > div > div.detail_info.clearfix > img").attr("src");

        String score = doc.select("#rate > span").text();
        String aName = doc.select("body > section > article > div > div > div.detail_info.clearfix > ul > li:nth-child(3)").text();
        String author = doc.select("body > section > article > div > div > div.detail_info.clearfix > ul > li:nth-child(6)").text();
        String status = doc.select("body > section > article > div > div > div.detail_info.clearfix > ul > li:nth-child(8)").text();
        String genres = doc.select("body > section > article > div > div > div.detail_info.clearfix > ul > li:nth-child(5)").text();
        String summary = doc.select("#show").html();

        Elements chapters = doc.select("body > section > article > div > div > div.chapter_content > ul.chapter_list > li");



        result.setName(name);
        result.setThumpURL(thump);
        // An empty score is left unset; otherwise "4.5" is stored as 450, truncated toward zero,
        // and a non-numeric score throws NumberFormatException out of this method.
        if(!score.isEmpty())result.setScore((int) (Float.parseFloat(score)*100));
        result.setaName(aName);
        result.setAuthor(author);
        result.setStatus(status);
        result.setGenres(genres);

        String artist = doc.select("body > section > article > div > div > div.detail_info.clearfix > ul > li:nth-child(7)").text();
        result.setArtist(artist);
        result.setSummary(summary);

        ArrayList<Chapter> chapterList = new ArrayList<>();
        // Walks the chapter items from last to first, so the bottom item gets sort 0: with three
        // items, i=2 gives sort 0 and i=0 gives sort 2, and the list is built in ascending sort
        // order.
        for (int i = chapters.size() - 1; i >= 0; i--) {
            Chapter chapter = new Chapter();
            Element chEl = chapters.get(i);

            String addTime = chEl.select("span.time").text();
            String nameCh =chEl.select("a").text();
            String info =chEl.select("span:nth-child(2)").text();
            // Only "http:" is prepended, so the href is expected to be protocol-relative, such as
            // //host/path.
            String url ="http:"+chEl.select("a").attr("href");

            chapter.setAddTime(addTime);
                chapter.setChapterName(nameCh);
            chapter.setChapterInfo(info);
            chapter.setChapterURL(url);
            chapter.setSort((chapters.size()-i-1));

                chapterList.add(chapter);
        }
        result.setChapters(chapterList);
        // An empty chapter list builds the notice around the page title and keeps the scraped
        // summary after a line break.
        if (chapterList.size() == 0) {
            result.setSummary("The series<a href=''>"+name+"</a> " +
                    "has been licensed, it is not available in <a href='' textColor='red'>MangaTown.</a>" +
                    "<br/>" +
                    summary);
        }
        return result;
    }
}
