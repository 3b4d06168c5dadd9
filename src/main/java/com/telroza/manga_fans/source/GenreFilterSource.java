/*
 * Builds list and search URLs for a manga site that pages by item offset, and sends each
 * downloaded page to a parser task chosen by its state code. applyFilters takes a list path from
 * the first filter group and reloads the first list page. setSearchState turns the search screen's
 * genre, sort and status choices into site codes, which newSearchRequest puts into the search URL.
 * Some of the parser tasks are kept in tasks as they start.
 */
package com.telroza.manga_fans.source;

import android.net.Uri;
import android.util.SparseArray;

import com.telroza.manga_fans.parse.ChapterPageListTask;
import com.telroza.manga_fans.parse.MangaDetailTask;
import com.telroza.manga_fans.parse.PageListTask;
import com.telroza.manga_fans.parse.PagedSearchTask;
import com.telroza.manga_fans.parse.SearchPageTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import org.xutils.common.Callback;

public class GenreFilterSource extends BaseScraper {
    /**
     * Path appended to the base URL for the list; empty means the popular list.
     */
    private String listPath = "";
    private String genreFilter = "";
    /**
     * Query values for the filtered search URL; setSearchState maps the screen's choices onto
     * these codes.
     */
    private String sortOrder = "2", statusFilter = "0", ratingFilter = "0";

    public GenreFilterSource() {
        hasMore = false;
        pageSelector = "#imgholder>a>img";
    }

    @Override
    public PageLoader newPageRequest(int type, int pageIndex) {
        this.pageIndex = pageIndex;
        PageLoader newPage = new PageLoader();
        switch (type) {
            // Type 0 hands the popular list URL straight to SearchPageTask and returns the empty
            // PageLoader.
            case 0:
                tasks.add(new SearchPageTask(this).execute(mangaSource.getBaseURL() + "/popular"));
                break;
            case 3:
                String listUrl = mangaSource.getBaseURL();
                if(listPath != "") {
                    listUrl += listPath;
                }
                else
                {
                    listUrl += "/popular";
                }
                String pageUrl = listUrl;
                // The first page has no suffix. Later pages add an item offset, pageIndex times
                // pageSize, rather than a page number.
                if(pageIndex != 0) {
                    pageUrl = listUrl + "/" + this.pageIndex * pageSize;
                }
                // Tag 856 routes the HTML to SearchPageTask in onUrlsLoaded.
                newPage = newRequest(pageUrl, 7200000, 856);
                break;
        }
        return newPage;
    }

    @Override
    public void onUrlsLoaded(String html, String url, int state) {
        switch (state) {
            case 799: //images in  chapter
                new PageListTask(this, true).execute(html, url);
                break;
            case 893: //page listed in chapter
                new PageListTask(this, false).execute(html, url);
                break;
            case 856: //page listed
                new SearchPageTask(this).execute(html);
                break;
            case 720: //detail
                new MangaDetailTask(this).execute(html, url);
                break;
            case 834: //search
            {
                tasks.add(new PagedSearchTask(this).execute(html));
                break;
            }
        }
    }


    @Override
    public PageLoader newSearchRequest(String name, int page) {
        // Encoded, so spaces, "&" and "#" in the search text stay part of it.
        name = Uri.encode(name);
        // p is an item offset like on the list pages: page times pageSize.
        String pageUrl = mangaSource.getBaseURL() + "/search/" +
                "?w=" + name + "&p=" + page * pageSize;

        // The filtered URL is used whenever these fields hold values. Their initial values already
        // pass, so status, order and an empty genre are sent even before setSearchState runs.
        if(genreFilter != null && !"".equals(statusFilter) && sortOrder != null) {
            pageUrl = mangaSource.getBaseURL() + "/search/" +
                    "?w=" + name + "&rd=0" + "&status=" + statusFilter + "&order=" + sortOrder +
                    "&genre=" + genreFilter + "&p=" + (page * pageSize);
        }
        return newRequest(pageUrl, 7200000, 834);
    }

    @Override
    public void applyFilters() {
        //Lấy ra cụm filter đầu tiên
        FilterGroup filterGroup = getFilters().get(0);
        //trong mỗi cụm duyệt từng Option
        for (int i = 0; i < filterGroup.getOptions().size(); i++) {
            SparseArray<String> filterOption = filterGroup.getOptions().get(i);
            // Only the first selected option of the first group counts. Its value (index 1)
            // becomes listPath and the loop stops; if none is selected, listPath keeps its earlier
            // value.
            if (filterOption.get(2).equals("1")) {
                listPath = filterGroup.getOptions().get(i).get(1);
                // Selecting the title option still sets listPath from its value; it only shows no
                // label.
                if (i != 0) //j = 0 là thẻ title
                    setFilterParams(filterGroup.getOptions().get(i).get(0));

                break;
            }
        }
        // Reloads the first page with the new path.
        newPageRequest(3, 0);
    }

    @Override
    public void onLoadError(Throwable ex, boolean isOnCallback) {

    }

    @Override
    public void onLoadCancelled(Callback.CancelledException cex) {

    }
    @Override
    public void onPagesLoaded(String html, String url, int state, MangaInfo manga, Chapter chapter) {
        // Chapter page HTML is parsed by ChapterPageListTask together with its manga and chapter.
        tasks.add(new ChapterPageListTask(this, manga, chapter).execute(html));
    }


    @Override
    public void setSearchState(ArrayList<SparseArray<String>> mSearchGenresState, String sort, String status) {
        super.setSearchState(mSearchGenresState, sort, status);

        // Fixed list of the site's genre names. A genre's position here is its position in the
        // 37-character genreFilter mask.
        Document docGenreGroup = Jsoup.parse("<div>Action</div>\n" +
                "        <div>Adventure</div>\n" +
                "        <div>Comedy</div>\n" +
                "        <div>Demons</div>\n" +
                "        <div>Drama</div>\n" +
                "        <div>Ecchi</div>\n" +
                "        <div>Fantasy</div>\n" +
                "        <div>Gender Bender</div>\n" +
                "        <div>Harem</div>\n" +
                "        <div>Historical</div>\n" +
                "        <div>Horror</div>\n" +
                "        <div>Josei</div>\n" +
                "        <div>Magic</div>\n" +
                "        <div>Martial Arts</div>\n" +
                "        <div>Mature</div>\n" +
                "        <div>Mecha</div>\n" +
                "        <div>Military</div>\n" +
                "        <div>Mystery</div>\n" +
                "        <div>One Shot</div>\n" +
                "        <div>Psychological</div>\n" +
                "        <div>Romance</div>\n" +
                "        <div>School Life</div>\n" +
                "        <div>Sci-Fi</div>\n" +
                "        <div>Seinen</div>\n" +
                "        <div>Shoujo</div>\n" +
                "        <div>Shoujoai</div>\n" +
                "        <div>Shounen</div>\n" +
                "        <div>Shounenai</div>\n" +
                "        <div>Slice of Life</div>\n" +
                "        <div>Smut</div>\n" +
                "        <div>Sports</div>\n" +
                "        <div>Super Power</div>\n" +
                "        <div>Supernatural</div>\n" +
                "        <div>Tragedy</div>\n" +
                "        <div>Vampire</div>\n" +
                "        <div>Yaoi</div>\n" +
                "        <div>Yuri</div>");

        Elements elements = docGenreGroup.select("div");
        String[] isSearchGenres = new String[elements.size()];

        // Every genre starts unselected ("0").
        for (int i = 0; i < elements.size(); i++) {
            isSearchGenres[i] = "0";
        }

        genreFilter = "";
        Boolean isAll = true;
        // When the first state entry is selected, the mask is all "0", one digit per genre.
        if(mSearchGenresState.size() > 0 && mSearchGenresState.get(0).get(2).equals("1")) {
            for (int i = 0; i < isSearchGenres.length; i++) {
                genreFilter += isSearchGenres[i];
            }
        }
        else
        {
            // Entry 0 is skipped here. The label (index 0) of each later selected entry is matched
            // against the fixed list.
            for (int i = 1; i < mSearchGenresState.size(); i++) {
                if (mSearchGenresState.get(i).get(2).equals("0"))
                    continue;

                String genre = mSearchGenresState.get(i).get(0);
                // Renames labels whose spelling differs from the site list in more than letter
                // case, such as "Sci fi" to "Sci-Fi"; without this they would match no genre and
                // stay unselected.
                switch (genre) {
                    case "Gender bender":
                        genre = "Gender Bender";
                        break;
                    case "Martial arts":
                        genre = "Martial Arts";
                        break;
                    case "One shot":
                        genre = "One Shot";
                        break;
                    case "School life":
                        genre = "School Life";
                        break;
                    case "Shoujo ai":
                        genre = "Shoujoai";
                        break;
                    case "Shounen ai":
                        genre = "Shounenai";
                        break;
                    case "Sci fi":
                        genre = "Sci-Fi";
                        break;
                    case "Slice of life":
                        genre = "Slice of Life";
                        break;
                    case "Super power":
                        genre = "Super Power";
                        break;
                }

                for (int j = 0; j < elements.size(); j++) {
                    // Compared case-insensitively. A label that matches no genre leaves the mask
                    // unchanged and isAll true.
                    if (elements.get(j).text().toLowerCase().equals(genre.toLowerCase())) {
                        isSearchGenres[j] = "1";
                        isAll = false;
                    }
                }
            }
            // If no selected label matched a genre, every position is "2". Otherwise the mask
            // marks the matches, so selecting only Comedy gives "001" followed by 34 zeros.
            if (isAll) {
                for (int i = 0; i < isSearchGenres.length; i++) {
                    genreFilter += "2";
                }
            }
            else
            {
                for (int i = 0; i < isSearchGenres.length; i++) {
                    genreFilter += isSearchGenres[i];
                }
            }
        }

        // Only "popular" maps to order 2; every other sort value, empty included, sends an empty
        // order.
        switch (sort){
            case "popular":
                sortOrder = "2";
                break;
            case "":
                sortOrder = "";
                break;
            default:
                sortOrder = "";

        }

        // "completed" maps to 2 and "ongoing" to 1; anything else, empty included, maps to 0.
        switch (status){
            case "completed":
                statusFilter = "2";
                break;
            case "ongoing":
                statusFilter = "1";
                break;
            case "":
                statusFilter = "0";
                break;
            default:
                statusFilter = "0";

        }

    }


}
