/*
 * Parses a catalog listing page into MangaInfo summaries and also updates the shared parser: its
 * total page count and, once, its filter groups. doLoad reads param[0] as HTML and creates one
 * MangaInfo per .list-truyen-item-wrap block. On page index 0 it then reads the last pagination
 * link to get the page total. When the parser has no filters yet, it adds Genres, Sort By and
 * State groups and then calls publishProgress(1). Later calls on the same parser see the filters
 * and page total set here.
 */
package com.telroza.manga_fans.source.detail;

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

/**
 * A MangaCatalogLoader is a type of PopularListTask
 * It provides a list of manga and the filters of a MangaSource
 *
 * @see PopularListTask
 */
public class MangaCatalogLoader extends PopularListTask {
    public MangaCatalogLoader(BaseScraper parser) {
        super(parser);
    }

    @Override
    protected ArrayList<MangaInfo> doLoad(String... param) {

        if (param[0] == null || param[0].length() == 0) return null;
        String html = param[0];
        ArrayList<MangaInfo> infos = new ArrayList<>();
        Document document = Jsoup.parse(html);

        Elements pagination;
        Elements elements = document.select(".list-truyen-item-wrap");
        for (int i = 0; i < elements.size(); i++) {
            // Each item's first anchor gives the URL (href), the name (title) and the thumbnail.
            // listInfo holds two strings in order: the .aye_icon text, then the paragraph text.
            Element link = elements.get(i).select("a").first();
            String mangaURL = link.attr("href");
            String name = link.attr("title");
            // Every "http:" in the src becomes "https:". An empty src stays empty.
            String thumpURL = link.select("img").attr("src").replace("http:", "https:");
            String aye = elements.get(i).select("div>.aye_icon").text();
            String desc = elements.get(i).select("p").text();
            MangaInfo info = new MangaInfo(mangaURL, name);
            info.setMangaSource(parser.getMangaSource());
            info.setThumpURL(thumpURL);
            info.setListInfo(new ArrayList<String>());
            info.getListInfo().add(aye);

            info.getListInfo().add(desc);
            infos.add(info);
        }
        // The page total is read only from the first page, so later pages don't overwrite it.
        if (parser.getPageIndex() == 0) {
            // The last pagination link carries the number of the last page
            pagination = document.select("div.group-page > a");
            if (pagination != null && pagination.size() != 0) {
                Element lastPage = pagination.get(pagination.size() - 1);
                String href = lastPage.attr("href");
                // The greedy pattern removes everything up to the last "page=", so "...?page=42"
                // leaves "42". Text that isn't a number falls into the caught exception and keeps
                // 1, and a page with no pagination links also gives 1.
                String pageNumberStr = href.replaceAll(".*page=", "");
                int pageNumber = 1;
                try {
                    pageNumber = Integer.parseInt(pageNumberStr);
                } catch (Exception e) {
                }

                parser.setTotalPages(pageNumber);

            } else parser.setTotalPages(1);
        }
        //Build genre filter
        if (parser.getFilters().size() == 0) {
            // This block runs only while the parser has no filters, so repeated loads don't add
            // duplicate groups. Each option is a SparseArray with key 0 as the label and key 1 as
            // the value. Key 2 is "1" for the first option and "0" for the rest.
            Elements genres = document.select(".tag-name > li > a");
            FilterGroup g = new FilterGroup("Genres", 2);
            g.setSingle(true);
            for (int i = 0; i < genres.size(); i++) {
                SparseArray<String> info = new SparseArray<>();
                // Cuts the href down to the category value: "...&category=7&state=all" becomes
                // "7". An href without these markers is kept whole.
                info.put(1, genres.get(i).attr("href").replaceAll("https.*&category=", "").replaceAll("&state.*", ""));
                info.put(0, genres.get(i).text());
                if (i == 0) {
                    info.put(2, "1");
                } else info.put(2, "0");
                g.getOptions().add(info);
            }
            parser.addFilter(g);

            // The Sort By and State options are fixed rather than read from the page, and the
            // first option in each group gets "1" in key 2.
            g = new FilterGroup("Sort By", 1);
            g.setSingle(true);
            //Top Read
            SparseArray<String> info = new SparseArray<>();
            info.put(0, "Top Read");
            info.put(1, "topview");
            info.put(2, "1");
            g.getOptions().add(info);
            //Newest
            info = new SparseArray<>();
            info.put(0, "Newest");
            info.put(1, "newest");
            info.put(2, "0");
            g.getOptions().add(info);
            //Latest
            info = new SparseArray<>();
            info.put(0, "Latest");
            info.put(1, "latest");
            info.put(2, "0");
            g.getOptions().add(info);

            parser.addFilter(g);

            g = new FilterGroup("State", 1);
            g.setSingle(true);

            info = new SparseArray<>();
            info.put(0, "All");
            info.put(1, "all");
            info.put(2, "1");
            g.getOptions().add(info);
            info = new SparseArray<>();
            info.put(0, "Completed");
            info.put(1, "completed");
            info.put(2, "0");
            g.getOptions().add(info);
            info = new SparseArray<>();
            info.put(0, "Ongoing");
            info.put(1, "ongoing");
            info.put(2, "0");
            g.getOptions().add(info);
            info = new SparseArray<>();
            info.put(0, "Dropped");
            info.put(1, "dropped");
            info.put(2, "0");
            g.getOptions().add(info);
            info = new SparseArray<>();
            info.put(0, "Unknown");
            info.put(1, "unknown");
            info.put(2, "0");
            g.getOptions().add(info);

            parser.addFilter(g);


            // Called only on the load that built the filters, after all three groups are added.
            publishProgress(1);
        }
        return infos;
    }

}
