/*
 * Parses search result HTML into MangaInfo entries and, only when the page index is 0, stores the
 * total page count on the scraper. While the scraper has no filters, it also builds four filter
 * groups (genres, type, status and sort by), adds them to the scraper and publishes progress 1.
 * Each option is a SparseArray: key 0 holds the label, key 1 the value, and key 2 holds "1" for
 * the first option added to each group and "0" for every other option. A null or empty source
 * gives null, and no filters are built in that case.
 */
package com.telroza.manga_fans.task;

import android.util.SparseArray;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.source.FilterGroup;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MangaSearchTask extends com.telroza.manga_fans.source.base.PopularListTask {


    /**
     * @param parser scraper that holds the search state and the filters
     */
    public MangaSearchTask(BaseScraper parser) {
        super(parser);
    }

    @Override
    protected ArrayList<MangaInfo> doInBackground(String... urls) {
        return doLoad(urls);
    }


    /**
     * Parses the search results from the source and, if none are set yet, fills the filters
     **/
    @Override
    protected ArrayList<MangaInfo> doLoad(String... urls) {
        if (urls[0] == null || urls[0].length() == 0) {
            return null;
        }

        Document document = Jsoup.parse(urls[0]);
        if (parser.getPageIndex() == 0) {
            // Pagination links are read only for the first page, so later pages keep the total
            // found here.
            Elements pages = document.select("#sp>a");
            if (pages.size() <= 1) {
                parser.setTotalPages(1);
            } else {
                pages.get(pages.size() - 1).text();
                if (pages.size() <= 3) {
                    // The text after "p=" is the last page's item offset, so the page count is that
                    // offset divided by the page size, plus one: "...&p=60" with page size 30 gives
                    // 3. A tail that is not a number throws NumberFormatException. With three
                    // links or fewer, the offset is read from the second-to-last link.
                    String allPagesRef = pages.get(pages.size() - 1 - 1).attr("href").replaceAll("/search.*p=", "");
                    parser.setTotalPages((new Integer(allPagesRef)) / parser.getPageSize() + 1);
                } else {
                    // With more than three links, the offset is read from the last link.
                    String allPagesRef = pages.get(pages.size() - 1).attr("href").replaceAll("/search.*p=", "");
                    parser.setTotalPages((new Integer(allPagesRef)) / parser.getPageSize() + 1);

                }
            }
        }

        Elements mangaElements = document.select(".mangaresultinner");
        ArrayList<MangaInfo> results = new ArrayList<MangaInfo>();

        for (int i = 0; i < mangaElements.size(); i++) {
            // The thumbnail URL is taken from the inline style by stripping the background-image
            // wrapper.
            String thumb = mangaElements.get(i).select(".imgsearchresults").attr("style").replace("background-image:url('", "").replace("')", "");
            String mangaName = mangaElements.get(i).select(".result_info>.manga_name>div>h3>a").text();
            String mangaRef = mangaElements.get(i).select(".result_info>.manga_name>div>h3>a").attr("href");
            String chapCount = mangaElements.get(i).select(".result_info>.chapter_count").text();
            String type = mangaElements.get(i).select(".result_info>.manga_type").text();
            String genres = mangaElements.get(i).select(".result_info>.manga_genre").text();

            // The result link is relative, so the base URL is prefixed.
            MangaInfo info = new MangaInfo(parser.getMangaSource().getBaseURL() + mangaRef, mangaName);
            info.setMangaSource(parser.getMangaSource());

            // The first "-r", digit, any character, "jpg" match is rewritten with "-l". For
            // example, "x-r0.jpg" becomes "x-l0.jpg". Without a match, the thumbnail stays
            // unchanged.
            Pattern pattern = Pattern.compile("-r\\d.jpg");
            Matcher matcher = pattern.matcher(thumb);

            String replace = "";
            if (matcher.find()) {
                replace = matcher.group().replaceAll("-r", "-l");
            }
            thumb = thumb.replaceAll("-r\\d.jpg", replace);
            info.setThumpURL(thumb);
            // The info list order is chapter count, type, then genres.
            info.setListInfo(new ArrayList<String>());
            info.getListInfo().add(chapCount);
            info.getListInfo().add(type);
            info.getListInfo().add(genres);
            results.add(info);
        }
        // Filters are built only when the scraper has none, so later searches keep the groups and
        // options already added.
        if(parser.getFilters().size() == 0){
            FilterGroup genres = new FilterGroup("Genres",3);
            // Of the four groups, only the genre group is enabled here.
            genres.setEnabled(true);

            // The genre names are a fixed list written inline as HTML; each div's text becomes one
            // option, in the order shown.
            Elements genresList = Jsoup.parse("<div>Action</div><div>Adventure</div><div>Comedy</div><div>Demons</div><div>Drama</div><div>Ecchi</div><div>Fantasy</div><div>Gender Bender</div><div>Harem</div><div>Historical</div><div>Horror</div><div>Josei</div><div>Magic</div><div>Martial Arts</div><div>Mature</div><div>Mecha</div><div>Military</div><div>Mystery</div><div>One Shot</div><div>Psychological</div><div>Romance</div><div>School Life</div><div>Sci-Fi</div><div>Seinen</div><div>Shoujo</div><div>Shoujoai</div><div>Shounen</div><div>Shounenai</div><div>Slice of Life</div><div>Smut</div><div>Sports</div><div>Super Power</div><div>Supernatural</div><div>Tragedy</div><div>Vampire</div><div>Yaoi</div><div>Yuri</div>").select("div");
            SparseArray<String> all = new SparseArray<>();
            // The first genre option is "No Filter", with an empty value and key 2 set to "1".
            all.put(0,"No Filter");
            all.put(1,"");
            all.put(2,"1");
            genres.addOption(all);
            for(int i = 0; i < genresList.size();i++){
                Element element =  genresList.get(i);
                SparseArray<String> array = new SparseArray<>();
                array.put(0,element.text());
                array.put(1,"");
                // Every named genre has an empty value and key 2 set to "0".
                array.put(2,"0");
                genres.addOption(array);
                System.out.println(element.text());
            }

            // The type options have the values "" for ALL, "1" for Manhwa and "2" for Manga.
            FilterGroup type = new FilterGroup("Type",1);

            SparseArray<String> option = new SparseArray<>();
            option.put(0,"ALL");
            option.put(1,"");
            option.put(2,"1");
            type.addOption(option);

             option = new SparseArray<>();
            option.put(0,"Manhwa (Reading Left to Right)");
            option.put(1,"1");
            option.put(2,"0");
            type.addOption(option);

            option = new SparseArray<>();
            option.put(0,"Manga (Reading Right to Left)");
            option.put(1,"2");
            option.put(2,"0");
            type.addOption(option);

            // The status options have the values "" for ALL, "2" for Completed and "1" for
            // Ongoing.
            FilterGroup status = new FilterGroup("Status",2);

            option = new SparseArray<>();
            option.put(0,"ALL");
            option.put(1,"");
            option.put(2,"1");
            status.addOption(option);

            option = new SparseArray<>();
            option.put(0,"Completed");
            option.put(1,"2");
            option.put(2,"0");
            status.addOption(option);

            option = new SparseArray<>();
            option.put(0,"Ongoing");
            option.put(1,"1");
            option.put(2,"0");
            status.addOption(option);

            FilterGroup sortBy = new FilterGroup("Sort By",2);

            // The sort options have the values "2" for Popularity, "0" for Similarity and "1" for
            // Alphabetical. Popularity is added first, so it is the one with key 2 set to "1".
            SparseArray<String> popularity = new SparseArray<>();
            option = new SparseArray<>();

            popularity.put(0,"Popularity");
            popularity.put(1,"2");
            popularity.put(2,"1");
            sortBy.addOption(popularity);
            option.put(0,"Similarity");
            option.put(1,"0");
            option.put(2,"0");
            sortBy.addOption(option);

            option = new SparseArray<>();
            option.put(0,"Alphabetical");
            option.put(1,"1");
            option.put(2,"0");
            sortBy.addOption(option);

            // The groups are added in the order genres, type, status, sort by.
            parser.addFilter(genres);
            parser.addFilter(type);
            parser.addFilter(status);
            parser.addFilter(sortBy);
            // Publishing progress runs the task's progress handler on the UI thread once the
            // filters exist.
            publishProgress(1);

        }
        return results;
    }


}
