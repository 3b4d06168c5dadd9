/*
 * Parses a search or browse result page into MangaInfo items the same way the list parser does,
 * but with narrower selectors for cover and title. On page index 0 it stores the total page count.
 * Whenever the scraper has no filters yet, it builds three filter groups: genres scraped from the
 * page, plus fixed sort-order and status choices. Each option is a SparseArray whose key 0 is the
 * shown label, key 1 the URL fragment, and key 2 the text "1" or "0".
 */
package com.telroza.manga_fans.parser;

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

public class MangaSearchParser extends PopularListTask {
    private boolean filtersLoaded = false;

    public MangaSearchParser(BaseScraper sourceParser) {
        super(sourceParser);
    }

    @Override
    protected ArrayList<MangaInfo> doLoad(String... params) {
        if (params[0] == null || params[0].length() == 0) return null;

        ArrayList<MangaInfo> tempList = new ArrayList<MangaInfo>();

        Document doc = Jsoup.parse(params[0]);
        // The page count is read only on page index 0, from the text of the second-to-last pager
        // link, and is 1 when there is no such numbered link.
        if (parser.getPageIndex() == 0) {
            Elements eles = doc.select("body > div.pager-list > div.pager-list-left > a");
            if (eles.size() > 1 && eles.get(eles.size() - 2).text().matches("\\d+")) {
                String numText = eles.get(eles.size() - 2).select("a").text();
                parser.setTotalPages(Integer.parseInt(numText));
            } else {
                parser.setTotalPages(1);
            }
        }
        Elements eles = doc.select(".container > div > div > ul > li");
        for (int i = 0; i < eles.size(); i++) {
            Element ele = eles.get(i);
            String url = parser.getMangaSource().getBaseURL() +
                    ele.select("a").attr("href");
            // The cover must be an img with class manga-list-1-cover and the title comes from the
            // title paragraph's link, so other images and links in the item are ignored.
            String thumpUrl = ele.select(" a > img.manga-list-1-cover").attr("src");
            String title = ele.select("p.manga-list-1-item-title > a").text();
            String star = ele.select(".manga-list-1-item-star > span").text();
            MangaInfo item = new MangaInfo(url, title);
            item.setThumpURL(thumpUrl);
            item.setMangaSource(parser.getMangaSource());
            ArrayList<String> infos = new ArrayList<>();
            int ivStar = 0;
            try {
                // Uses the same scaling as the list parser: "4.5" becomes 450, and text that fails
                // to parse leaves 0.
                ivStar = (int) (Float.parseFloat(star) * 100);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            item.setScore(ivStar);
            infos.add("score:" + star);
            infos.add("");
            item.setListInfo(infos);
            if (!item.getName().equals("Ippai Asobo!")) {
                tempList.add(item);
            }

        }

        // Filters are built only while the scraper holds none, so later result pages add no
        // duplicate groups once any group is registered.
        if (parser.getFilters().size() == 0) {
            FilterGroup filterCate = new FilterGroup("Genres", 2);
            eles = doc.select("body > div.browse-bar-filter-list > div > ul > li");
            for (int i = 0; i < eles.size(); i++) {
                SparseArray<String> op = new SparseArray<>();
                // The first genre entry is labelled "No Filter" instead of its own text, and it is
                // the only one with "1" at key 2.
                if (i == 0)
                    op.put(0, "No Filter");
                else {
                    op.put(0, eles.get(i).text());
                }
                // Key 1 is the entry's href with "/directory/" cut out, so "/directory/action/"
                // gives "action/".
                op.put(1, eles.get(i).select("a").attr("href").replace("/directory/", ""));
                if (i == 0)
                    op.put(2, "1");
                else
                    op.put(2, "0");
                filterCate.getOptions().add(op);
            }
            parser.addFilter(filterCate);
            FilterGroup filterSort = new FilterGroup("Sort By", 2);
            // Sort keys are query suffixes; Popularity's empty suffix leaves the URL unchanged and
            // is the option marked "1".
            SparseArray<String> op1 = new SparseArray<>();
            op1.put(0, "Popularity");
            op1.put(1, "");
            op1.put(2, "1");
            filterSort.getOptions().add(op1);
            SparseArray<String> op2 = new SparseArray<>();
            op2.put(0, "Rating");
            op2.put(1, "?rating");
            op2.put(2, "0");
            filterSort.getOptions().add(op2);
            SparseArray<String> op3 = new SparseArray<>();
            op3.put(0, "Latest");
            op3.put(1, "?latest");
            op3.put(2, "0");
            filterSort.getOptions().add(op3);
            SparseArray<String> op4 = new SparseArray<>();
            op4.put(0, "Alphabetical");
            op4.put(1, "?az");
            op4.put(2, "0");
            filterSort.getOptions().add(op4);

            parser.addFilter(filterSort);
            FilterGroup filterStatus = new FilterGroup("status", 3);
            // Status keys are path segments ending in "/", with Both as the empty choice marked
            // "1".
            SparseArray<String> stop1 = new SparseArray<>();
            stop1.put(0, "Both");
            stop1.put(1, "");
            stop1.put(2, "1");
            filterStatus.getOptions().add(stop1);
            SparseArray<String> stop2 = new SparseArray<>();
            stop2.put(0, "Completed");
            stop2.put(1, "completed/");
            stop2.put(2, "0");
            filterStatus.getOptions().add(stop2);
            SparseArray<String> stop3 = new SparseArray<>();
            stop3.put(0, "Ongoing");
            stop3.put(1, "ongoing/");
            stop3.put(2, "0");
            filterStatus.getOptions().add(stop3);

            parser.addFilter(filterStatus);
            // publishProgress(1) is sent only on the run that builds the filters, after all three
            // groups have been added.
            publishProgress(1);
        }


        return tempList;
    }


}
