/*
 * Parses a catalog HTML page into MangaInfo entries and, the first time, into the filter groups
 * the scraper offers. doLoad reads each table under the manga list and builds, for each one, an
 * absolute manga URL from the source base URL, a thumbnail URL and a two-item list info. Only
 * while the scraper's filter list is empty does it add the Genres, Status, Sort By and year
 * groups, read partly from the same page and partly fixed in code. Filters are therefore built
 * from whichever page is loaded while that list is still empty.
 */
package com.telroza.manga_fans.parser3;

import android.util.SparseArray;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.source.FilterGroup;
import com.telroza.manga_fans.source.base.PopularListTask;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CatalogLoader extends PopularListTask {


    public CatalogLoader(BaseScraper scraper) {
        super(scraper);
    }

    @Override
    protected ArrayList<MangaInfo> doLoad(String... param) {

        // param[0] is the page HTML; null or empty HTML returns null, not an empty list.
        if ( (param[0]== null || param[0].length() == 0)) return null;

        ArrayList<MangaInfo> results = new ArrayList<>();

        Document doc = Jsoup.parse(param[0]);

        Elements items = doc.select(".manga-list >.item> table");

        for (int i = 0; i < items.size(); i++)
        {
            Element item = items.get(i);

            // The title comes from the thumbnail image's alt text, and the link's href is
            // relative, so the source base URL is put in front of it.
            String title = item.select("tbody > tr > td:nth-child(1) > a > img").attr("alt");
            String murl = parser.getMangaSource().getBaseURL()+item.select("tbody > tr > td:nth-child(1) > a").attr("href");
            String pic = "https:"+item.select("tbody > tr > td:nth-child(1) > a > img").attr("src");
            String last_chapter = item.select("tbody > tr > td:nth-child(2) > div.info.radius > div:nth-child(1)").text();
            String status = item.select("tbody > tr > td:nth-child(2) > div.info.radius > div.field.last").text();

            MangaInfo info = new MangaInfo(murl, title);
            info.setMangaSource(parser.getMangaSource());
            info.setThumpURL(pic);
            // List info keeps status at index 0 and the latest chapter at index 1; PagedListLoader
            // fills the same two slots with an empty status.
            info.setListInfo(new ArrayList<String>());
            info.getListInfo().add(status);
            info.getListInfo().add(last_chapter);
            results.add(info);
        }

        //load FilterGroup
        if (parser.getFilters().size()==0)
        {
            // Each option is a SparseArray keyed 0 = label shown, 1 = value taken from the span's
            // rel attribute, 2 = "1" for the group's leading entry and "0" for the rest; the
            // leading "All" entry carries an empty value.
            Elements genres = doc.select(".genres>li>span");
            FilterGroup genre_group = new FilterGroup("Genres", 2);
            SparseArray<String> option = new SparseArray<>();
            option.put(0,"All");
            option.put(1,"");
            option.put(2,"1");
            genre_group.getOptions().add(option);
            for (int i=0; i < genres.size(); i++)
            {
                option = new SparseArray<>();
                option.put(0,genres.get(i).text());
                option.put(1,genres.get(i).attr("rel"));
                option.put(2,"0");
                genre_group.getOptions().add(option);
            }
            parser.getFilters().add(genre_group);

            // Status and sort options are fixed in code rather than read from the page; only
            // genres and years depend on the HTML.
            FilterGroup status_group = new FilterGroup("Status", 1);
            option = new SparseArray<>();
            option.put(0,"ALL");
            option.put(1,"");
            option.put(2,"1");
            status_group.getOptions().add(option);

            option = new SparseArray<>();
            option.put(0,"Completed");
            option.put(1,"completed");
            option.put(2,"0");
            status_group.getOptions().add(option);
            option = new SparseArray<>();
            option.put(0,"Ongoing");
            option.put(1,"ongoing");
            option.put(2,"0");
            status_group.getOptions().add(option);
            parser.getFilters().add(status_group);


            // Sort By has no "All" entry, so its first fixed option, Views, carries the "1" flag.
            FilterGroup sort_group = new FilterGroup("Sort By", 3);
            option = new SparseArray<>();
            option.put(0,"Views");
            option.put(1,"views");
            option.put(2,"1");
            sort_group.getOptions().add(option);


            option = new SparseArray<>();
            option.put(0,"Latest");
            option.put(1,"latest");
            option.put(2,"0");
            sort_group.getOptions().add(option);

            option = new SparseArray<>();
            option.put(0,"New Add");
            option.put(1,"add");
            option.put(2,"0");
            sort_group.getOptions().add(option);

            option = new SparseArray<>();
            option.put(0,"Rating");
            option.put(1,"rating");
            option.put(2,"0");
            sort_group.getOptions().add(option);

            option = new SparseArray<>();
            option.put(0,"A-Z");
            option.put(1,"a-z");
            option.put(2,"0");
            sort_group.getOptions().add(option);
            parser.getFilters().add(sort_group);

            FilterGroup year_group = new FilterGroup("Release Yesrs", 5);
            option = new SparseArray<>();
            option.put(0,"All");
            option.put(1,"");
            option.put(2,"1");
            year_group.getOptions().add(option);

            // Years are read the same way as genres, from the span text and its rel attribute.
            Elements year_elements = doc.select(".years>li>span");
            for (int i=0; i < year_elements.size(); i++)
            {
                option = new SparseArray<>();
                option.put(0,year_elements.get(i).text());
                option.put(1,year_elements.get(i).attr("rel"));
                option.put(2,"0");
                year_group.getOptions().add(option);
            }
            parser.addFilter(year_group);

            // Progress 1 is published only on the pass that built the filters.
            publishProgress(1);
        }

        return results;
    }
}
