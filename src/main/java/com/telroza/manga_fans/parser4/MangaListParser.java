/*
 * Parses one page of a manga listing into MangaInfo entries and, on first use, fills the scraper
 * with filter groups. The total page count is written to the scraper only for page index 0, and
 * filters only while the scraper has none, so later pages skip both. Each filter option is a
 * SparseArray holding its label at key 0, its link or query at key 1, and a "1" or "0" flag at key
 * 2.
 */
package com.telroza.manga_fans.parser4;

import android.util.SparseArray;

import com.telroza.manga_fans.source.FilterGroup;
import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import com.telroza.manga_fans.source.base.PopularListTask;

/**
 * Parser for manga list from server
 */
public class MangaListParser extends PopularListTask {

    /**
     * Default constructor for MangaListParser
     *
     * @param parser Used parser
     */
    public MangaListParser(BaseScraper parser) {
        super(parser);
    }

    @Override
    protected ArrayList<MangaInfo> doLoad(String... params) {
        if (params == null || params.length == 0 || params[0] == null)
            return null;
        ArrayList<MangaInfo> result = new ArrayList<>();
        Document doc = Jsoup.parse(params[0]);

        // The page count is read only when the page index is 0. With zero or one pagination link,
        // the page count is 1. Otherwise the second-to-last link's text is used, so links "1 2 37
        // >" give 37.
        if (parser.getPageIndex() == 0) {
            Elements pg = doc.select(".next-page>a");
            if (pg.size() == 1 || pg.size() == 0) {
                parser.setTotalPages(1);
            } else {
                int lastPage = Integer.parseInt(pg.get(pg.size() - 2).text());
                parser.setTotalPages(lastPage);
            }
        }
        Elements mangas = doc.select(".manga_pic_list>li");
        for (int i = 0; i<mangas.size(); i++){
            Element mContainer = mangas.get(i);
            String thumpURL = mContainer.select("a>img").attr("src");
            String name = mContainer.select(".title>a").text();
            String mangaURL = "http:"+mContainer.select(".title>a").attr("href");
            String scoreStr = mContainer.select("p.score").text();
            // A missing or non-numeric score prints the stack trace and stores 0, while "4.25"
            // becomes 425.
            int score = 0;
            try {
                score = (int) (Float.parseFloat(scoreStr) * 100);
            } catch (Exception e) {
                score = 0;
                e.printStackTrace();
            }
            String halfInfo = mContainer.select(".keyWord").text();
            String info1 =mContainer.select("p:nth-child(5)").text();
            String info2 =mContainer.select("p:nth-child(6)").text();
            String info3 =mContainer.select(" p:nth-child(8)").text();

            MangaInfo manga = new MangaInfo(mangaURL, name);
            manga.setMangaSource(parser.getMangaSource());
            manga.setThumpURL(thumpURL);
            // The list info always holds four strings in a fixed order: the keyword line, then the
            // fifth, sixth and eighth p children, with an empty string where a selector matches
            // nothing.
            manga.setListInfo(new ArrayList<String>());
            manga.getListInfo().add(halfInfo);
            manga.getListInfo().add(info1);
            manga.getListInfo().add(info2);
            manga.getListInfo().add(info3);
            manga.setScore(score);

            result.add(manga);
        }
        // Filters are scraped only while the scraper holds none, so the sidebar is read once and
        // not added again by later list pages.
        if(parser.getFilters().size()==0){
            Elements filters = doc.select("body > section > aside>.aside_content");
            for(int i=0; i<filters.size();i++){
                Element filterContainer = filters.get(i);
                String filterName = filterContainer.select(".two_title").text();
                FilterGroup filter = null;
                // Only these six sidebar headings become groups; any other heading leaves filter
                // null and its links are skipped. The numeric argument differs per heading and is
                // passed through unchanged.
                switch (filterName){
                    case "Genres":
                        filter = new FilterGroup(filterName,2);
                        break;
                    case "Type":
                        filter = new FilterGroup(filterName,2);
                        break;
                    case "Status":
                        filter = new FilterGroup(filterName,2);
                        break;
                    case "Demographic":
                        filter = new FilterGroup(filterName,3);
                        break;
                    case "Initial Alphabetic":
                        filter = new FilterGroup(filterName,5);
                        break;
                    case "Year of Released":
                        filter = new FilterGroup(filterName,4);
                        break;
                }

                Elements filterOpts = filterContainer.select("ul>li>a");
                if(filter!=null){
                    for(int j = 0; j< filterOpts.size();j++){
                        String optName ,optValue;

                        SparseArray<String> option = new SparseArray<>();
                        // The option's value is the link's href as written in the page, with no
                        // scheme added.
                        optValue = filterOpts.get(j).attr("href");
                        optName = filterOpts.get(j).text();

                        option.put(0,optName);
                        option.put(1,optValue);
                        // The first link of each group is flagged "1" and every other link "0".
                        if(j==0)option.put(2,"1");
                        else option.put(2,"0");
                        filter.getOptions().add(option);
                    }
                    parser.addFilter(filter);
                }
            }

            // A fixed Sort By group is appended after the scraped groups, with Views flagged "1"
            // and an empty query, and the other three carrying query suffixes for rating, latest
            // chapter time and name.
            String filterName;
            FilterGroup filter;
            filterName = "Sort By";
            filter = new FilterGroup(filterName,4);
            SparseArray<String> opt = new SparseArray<>();
            opt.put(0,"Views");
            opt.put(1,"");
            opt.put(2,"1");
            filter.getOptions().add(opt);
            opt = new SparseArray<>();
            opt.put(0,"Rating");
            opt.put(1,"?rating.za");
            opt.put(2,"0");
            filter.getOptions().add(opt);
            opt = new SparseArray<>();
            opt.put(0,"Latest");
            opt.put(1,"?last_chapter_time.za");
            opt.put(2,"0");
            filter.getOptions().add(opt);
            opt = new SparseArray<>();
            opt.put(0,"A-Z");
            opt.put(1,"?name.az");
            opt.put(2,"0");
            filter.getOptions().add(opt);
            parser.addFilter(filter);
            // Progress is published once, only on the call that built the filters.
            publishProgress(1);
        }
        return result;
    }
}
