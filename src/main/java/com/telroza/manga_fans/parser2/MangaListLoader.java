/*
 * Turns a listing page into MangaInfo entries and fills the scraper's filter menu when it is
 * empty. It first tries the table layout of .mlnew rows and falls back to the .media list layout
 * only when that yields nothing. On page index 0, each layout reads its own pager to set the
 * scraper's total page count. The filter groups are built from the same document, but only while
 * the scraper holds none. doInBackground forwards to doLoad.
 */
package com.telroza.manga_fans.parser2;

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

public class MangaListLoader extends PopularListTask {
    @Override
    protected ArrayList<MangaInfo> doInBackground(String... params) {
        return doLoad(params);
    }

    public MangaListLoader(BaseScraper parser) {
        super(parser);
    }
    @Override
    protected ArrayList<MangaInfo> doLoad(String... params) {
        // Returns null only for missing or empty HTML; otherwise it returns a list, which may be
        // empty.
        if (params[0] == null  || params[0].length() == 0) return null;
        ArrayList<MangaInfo> resultsCurrent = new ArrayList<>();
        Document document =Jsoup.parse(params[0]);

        // Only page index 0 reads the pager, so the total set here carries over to later pages.
        if(parser.getPageIndex()==0){
            Elements pager = document.select("body > div.main-content > div.content-latest > div > div > div.col-sm-8.col-xs-4 > div:nth-child(4) > nav > ul > li > a");

            // At least two links are required. With one or none, the page count is left as it was.
            if (pager != null &
                    pager.size() > 1) {
                // the last pager link holds the highest page number
                int lastPage = Integer.parseInt(
                        pager.get(pager.size() - 1).attr("data-ci-pagination-page"));

                parser.setTotalPages(lastPage);
            }

        }

        // In the table layout, each .mlnew row gives the link, the thumbnail from data-src, the
        // title, the genres and the views. listInfo holds the views first, then the genres.
        Elements mangas = document.select(
                "body > div.main-content > div.content-latest > div > div > div.col-sm-8.col-xs-4 > div:nth-child(3) > div.letter-movies-lits > table > tbody > .mlnew");

        for (int i = 0;i<mangas.size();i++){
                Element manga = mangas.get(i);
                String infoURL = manga.select(".mlnh-thumb>a")
                        .attr("href");
                String thumpImg = manga.select(".mlnh-thumb>a>img")
                        .attr("data-src");
                String name = manga.select(".mlnh-2>h2>a")
                        .text();
                String genres= "Genres:"+manga.select(".mlnh-5")
                        .text();
                String views= "Views:"+manga.select(".mlnh-6")
                        .text();


                ArrayList<String> listInfo = new ArrayList<>();
                listInfo.add(views);
                listInfo.add(genres);
                MangaInfo mangaInfo = new MangaInfo(infoURL,name);
                mangaInfo.setThumpURL(thumpImg);
                mangaInfo.setMangaSource(parser.getMangaSource());
                mangaInfo.setListInfo(listInfo);
                resultsCurrent.add(mangaInfo);

            }
        // fall back to the media-list layout
        if(resultsCurrent.size() == 0){
        // The list layout reads the same fields minus genres and views. "HOT" is removed from the
        // title, so "Name HOT" becomes "Name " with a trailing space. listInfo gets four
        // single-space placeholders.
        Elements mangas2 = document.select(".media");
        for (int i = 0; i<mangas2.size(); i++){
            Element manga = mangas2.get(i);
            String infoURL = manga.select(".media-left>a")
                    .attr("href");
            String thumpImg = manga.select("a>img")
                    .attr("data-src");
            String name = manga.select(".media-body>h4")
                    .text().replace("HOT","");

            MangaInfo mangaInfo = new MangaInfo(infoURL,name);
            mangaInfo.setThumpURL(thumpImg);
            ArrayList<String> listInfo = new ArrayList<>();
            listInfo.add(" ");
            listInfo.add(" ");
            listInfo.add(" ");
            listInfo.add(" ");

            mangaInfo.setListInfo(listInfo);
            mangaInfo.setMangaSource(parser.getMangaSource());
            resultsCurrent.add(mangaInfo);

        }

            // This pager lookup runs only in the fallback branch, so on index 0 it replaces any
            // count the table-layout pager set earlier.
            Document doc = Jsoup.parse(params[0]);
            if(parser.getPageIndex()==0){
                Elements pager = doc.select(".pagination>li>a[data-ci-pagination-page]");

                // No pager links with a page number means a single page, so the page count is 1.
                if (pager.size()==0) parser.setTotalPages(1);
                    else {
                    int lastPage = Integer.parseInt(
                            pager.get(pager.size() - 1).select("a").attr("data-ci-pagination-page"));

                    parser.setTotalPages(lastPage);
                }

            }

        }

        // Filters are built only while the scraper's filter list is empty, so later pages skip
        // this block.
        if(parser.getFilters().size()==0){


            // Each option is a SparseArray with a label under key 0 and a value under key 1. Key 2
            // is "1" for a group's first option and "0" for the rest.
            FilterGroup filterGroup =new FilterGroup("Sort by",1);
            filterGroup.setSingle(true);
            SparseArray<String> item = new SparseArray<>();
                    item.put(0,"Views");
                    item.put(1,"views");
                    item.put(2,"1");
                    filterGroup.addOption(item);
            item = new SparseArray<>();
                    item.put(0,"Latest");
                    item.put(1,"latest");
                item.put(2,"0");
                    filterGroup.addOption(item);
            item = new SparseArray<>();
                    item.put(0,"A-Z");
                    item.put(1,"a-z");
                item.put(2,"0");
                    filterGroup.addOption(item);
                    parser.addFilter(filterGroup);

            // The genre options are "All", then one option per #genre-manga link with that link's
            // href as the value, then three fixed entries for hot, completed and latest.
            filterGroup =new FilterGroup("Genres",2);
            filterGroup.setSingle(true);
            item = new SparseArray<>();
                    item.put(0,"All");
                    item.put(1,"all");
                item.put(2,"1");
                    filterGroup.getOptions().add(item);

            Elements items = document.select("#genre-manga > div > ul > li> a");
            for (int i =0; i<items.size();i++){
                item = new SparseArray<>();
                Element e = items.get(i);
                item.put(0,e.text());
                item.put(1,e.attr("href"));
                item.put(2,"0");
                filterGroup.getOptions().add(item);
            }
            item = new SparseArray<>();
            item.put(0,"[Hot ALL]");
            item.put(1,"hot");
            item.put(2,"0");
            filterGroup.getOptions().add(item);

            item = new SparseArray<>();
            item.put(0,"[Completed ALL]");
            item.put(1,"completed");
            item.put(2,"0");
            filterGroup.getOptions().add(item);

            item = new SparseArray<>();
            item.put(0,"[Latest ALL]");
            item.put(1,"latest");
            item.put(2,"0");
            filterGroup.getOptions().add(item);
            parser.addFilter(filterGroup);
            // Reports progress once, with the value 1, after both filter groups are added.
            publishProgress(1);

        }


        // Holds the table-layout entries, or the list-layout entries when the table gave none; it
        // is empty if neither layout matched.
        return resultsCurrent;
    }

}
