/*
 * Builds a full MangaInfo, with details and chapter list, from a manga's HTML page. doLoad takes
 * the page HTML in param[0] and the manga URL in param[1] and reads each detail from a fixed row
 * of the info table. It then collects every chapter stream list, sorts the lists by length with
 * ChapterListComparator and turns the longest into Chapter objects in reverse page order.
 */
package com.telroza.manga_fans.parser3;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.source.base.MangaInfoTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class MangaInfoLoader extends MangaInfoTask {

    public MangaInfoLoader(BaseScraper parser) {
        super(parser);
    }

    @Override
    protected MangaInfo doLoad(String... param) {
        // Only param[0] is checked; param[1] is stored as the manga URL as given.
        if (param[0] == null || param[0].length() == 0) {
            return null;
        }

        String input    =   param[0];
        MangaInfo info  =   new MangaInfo();

        info.setMangaURL(param[1]);

        Document doc = Jsoup.parse(input);

        String thumpURL  =   "https:"+doc.select(".manga > .content > table > tbody > tr > td:nth-child(1) > div>img").attr("src");
        String name      =   doc.select(".manga >.content >.hd> h1 > a").text();
        // Details are picked by row position in the info table (rows 4 to 10), so each label
        // receives whatever text sits in that row; most values get a label prefix, while summary
        // and status are stored bare.
        String ryear     =   "Release:"+doc.select("body > section.manga > div > table > tbody > tr > td:nth-child(2) > table > tbody > tr:nth-child(9) > td").text();
        String readType  =   "Type:"+doc.select("body > section.manga > div > table > tbody > tr > td:nth-child(2) > table > tbody > tr:nth-child(8) > td").text();
        String aName     =   "Alternative:"+doc.select("body > section.manga > div > table > tbody > tr > td:nth-child(2) > table > tbody > tr:nth-child(4) > td").text();
        String genres    =   "Genre(s):"+doc.select("body > section.manga > div > table > tbody > tr > td:nth-child(2) > table > tbody > tr:nth-child(7) > td").text();
        String author    =   "Author(s):"+doc.select("body > section.manga > div > table > tbody > tr > td:nth-child(2) > table > tbody > tr:nth-child(5) > td").text();
        String artist    =   "Artist(s):"+doc.select("body > section.manga > div > table > tbody > tr > td:nth-child(2) > table > tbody > tr:nth-child(6) > td > a").text();
        String summary   =   doc.select("body > section.manga > div > p").text();
        String status    =   doc.select("body > section.manga > div > table > tbody > tr > td:nth-child(2) > table > tbody > tr:nth-child(10) > td").text();

        info.setThumpURL(thumpURL);
        info.setName(name);
        info.setReadType(readType);
        info.setaName(aName);
        info.setGenres(genres);
        info.setAuthor(author);
        info.setArtist(artist);
        info.setStatus(status);
        info.setYearsRelase(ryear);
        info.setSummary(summary);

        //插入Chapter信息
        Elements ul = doc.select("#list >.stream");
        ArrayList<Elements> lis = new ArrayList<>();

        for (int i=0; i < ul.size(); i++)
        {
             // Each stream element contributes its own list of li items, so lis holds one Elements
             // per stream.
             lis.add(ul.get(i).select("div>ul>li")) ;
        }

        // The comparator returns 1 when the left list is larger and -1 otherwise, so the lists end
        // up in ascending size with the largest last.
        Collections.sort(lis,new ChapterListComparator());

        for (int i=0;i<lis.size();i++){
            System.out.println(lis.size());
        }
        Elements  chapterItems = null ;

        // Both branches take the last, largest list. A page with no stream lists leaves
        // chapterItems null and the chapter list empty.
        if ( lis.size() > 2 && lis.size() != 0 )
        {
            chapterItems = lis.get(lis.size()-1);
        }
        else
        {
            // the page may have no chapter list
            if (lis.size() != 0)
                chapterItems = lis.get(lis.size()-1);
        }

        ArrayList<Chapter> chapters = new ArrayList<>();

        if (chapterItems!=null)
            for (int i = chapterItems.size()-1; i >= 0; i--) {

                Chapter chapter = new Chapter();
                chapter.setSort(chapterItems.size()-1 - i);
                // A trailing "/1" is removed from the href before the getBaseURL() prefix is
                // added. For example, "/c/5/1" becomes "/c/5", while "/c/51" is left unchanged.
                chapter.setChapterURL(parser.getMangaSource().getBaseURL()+ chapterItems.get(i).select("span > a").attr("href").replaceAll("/1$",""));
                String title    =   chapterItems.get(i).select("span > a").text();
                // Chapter info is the span's full text with the link title removed, leaving
                // whatever text sits beside the link.
                String chapterInfo =   chapterItems.get(i).select("span").text().replace(title,"");
                chapter.setChapterName(title);
                chapter.setChapterInfo(chapterInfo);
                // The add time is the text of the item's i element.
                chapter.setAddTime(chapterItems.get(i).select("i").text());
                chapters.add(chapter);
            }

        chapters.size();

        info.setChapters(chapters);

        return info;
    }

    /**
     * Compares Elements lists by size only; it is raw-typed, so each argument is cast to Elements.
     */
    class ChapterListComparator implements  Comparator{

        @Override
        public int compare(Object lhs, Object rhs) {
            Elements e1 = (Elements) lhs;
            Elements e2 = (Elements) rhs;
            return e1.size()>e2.size()?1:-1;
        }
    }
}
