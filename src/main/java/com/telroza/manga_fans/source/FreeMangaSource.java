/*
 * Builds listing and search URLs for one manga site, sends them through newRequest with a numeric
 * type, and routes each loaded body by that type to a parser task in onUrlsLoaded. applyFilters
 * reads the selected filter options into genreKey and sortValue, which newPageRequest then turns
 * into the listing URL. setSearchState turns a selected genre name into categoryQuery, which
 * newSearchRequest appends. Filters must therefore be applied before a listing request, and search
 * state set before a search request, for either to take effect.
 */
package com.telroza.manga_fans.source;

import android.net.Uri;
import android.util.SparseArray;

import com.telroza.manga_fans.parser2.ChapterPageLoader;
import com.telroza.manga_fans.parser2.ImagePageLoader;
import com.telroza.manga_fans.parser2.MangaInfoLoader;
import com.telroza.manga_fans.parser2.MangaListLoader;
import com.telroza.manga_fans.parser2.SearchListLoader;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import org.xutils.common.Callback;

public class FreeMangaSource extends BaseScraper {
    private String genreKey;
    private String sortValue;
    private String categoryQuery;
    /**
     * Maps genre names to the site's numeric category ids; setSearchState looks names up here
     * case-insensitively and reads the value attribute.
     */
    private String genreHtml = "<a value=\"21\">Ecchi</a><a value=\"22\">Gender Bender</a>" +
            "<a value=\"23\">Historical</a><a value=\"24\">Martial Arts</a><a value=\"25\">Mecha</a>" +
            "<a value=\"26\">Mystery</a><a value=\"27\">Psychological</a><a value=\"28\">Romance</a>" +
            "<a value=\"29\">Sci-Fi</a><a value=\"30\">Sports</a><a value=\"31\">Suspense</a>" +
            "<a value=\"32\">Vampire</a><a value=\"33\">Youkai</a><a value=\"34\">4 Koma</a>" +
            "<a value=\"35\">Adventure</a><a value=\"36\">Cooking</a><a value=\"37\">Drama</a>" +
            "<a value=\"38\">Fantasy</a><a value=\"39\">Harem</a><a value=\"40\">Horror</a>" +
            "<a value=\"41\">Mature</a><a value=\"42\">Music</a><a value=\"43\">One Shot</a>" +
            "<a value=\"44\">Reverse Harem</a><a value=\"45\"checked=\"\">School Life</a><a value=\"46\">Slice Of Life</a>" +
            "<a value=\"47\">Supernatural</a><a value=\"48\">Tragedy</a><a value=\"49\">Webtoons</a>" +
            "<a value=\"50\">Adult</a><a value=\"51\">Seinen</a><a value=\"52\">Comedy</a>" +
            "<a value=\"54\">Shoujo</a><a value=\"55\">Shoujo Ai</a><a value=\"56\">Shounen</a>" +
            "<a value=\"57\">Josei</a><a value=\"58\">Action</a><a value=\"59\">Shounen Ai</a><a value=\"60\">Yaoi</a><a value=\"61\">Smut</a><a value=\"62\">Space</a><a value=\"63\">Yuri</a><a value=\"64\">Doujinshi</a><a value=\"65\">Medical</a><a value=\"66\">Manhua</a><a value=\"67\">Manhwa</a>";

    public FreeMangaSource() {
        this.hasMore = true;
        categoryQuery = "";
        pageSelector = "#viewer>a>img";
    }

    @Override
    public PageLoader newPageRequest(int requestType, int start) {
        pageIndex = start;
        int pageNumber = pageIndex + 1;
        PageLoader pageLoader = new PageLoader();

        // Only type 3 sends a request; type 0 and any other type return an empty PageLoader.
        switch (requestType) {
            case 0: {
                break;
            }

            case 3: {
                String url;

                // With no genre applied the plain directory is paged with "/directory/?p=N", so
                // start 2 gives "/directory/?p=3".
                if (genreKey == null) {
                    if (pageNumber < 2)
                        url = mangaSource.getBaseURL() + "/directory";
                    else
                        url = mangaSource.getBaseURL() + "/directory/?p=" + pageNumber;
                } else {
                    switch(genreKey) {
                        case "all": {
                            url = mangaSource.getBaseURL() + "/directory";
                            break;
                        }
                        case "hot": {
                            url = mangaSource.getBaseURL() + "/hot";
                            break;
                        }

                        case "completed": {
                            url = mangaSource.getBaseURL() + "/" + genreKey;
                            break;
                        }
                        case "latest": {
                            url = mangaSource.getBaseURL() + "/" + genreKey;
                            break;
                        }
                        // Any other genre value is taken as a complete URL.
                        default: {
                            url = genreKey;
                        }
                    }
                    // Every genre URL gets the sort value, then "&p=N" from page 2 on; genreKey
                    // "hot" with start 1 gives base + "/hot?sort=" + sortValue + "&p=2".
                    url = url + "?sort=" + sortValue;
                    if(pageNumber >= 2) {
                        url = url + "&p=" + pageNumber;
                    }
                }
                // Type 856 sends the body to MangaListLoader in onUrlsLoaded.
                pageLoader = newRequest(url, 7200000, 856);
                break;
            }
        }

        return pageLoader;
    }

    @Override
    public void onUrlsLoaded(String body, String url, int requestType) {
        switch (requestType) {
            case 856: {
                (new MangaListLoader(this)).execute(body);
                break;
            }

            case 720: {
                (new MangaInfoLoader(this)).execute(body, url);
                break;
            }

            case 834: {
                // Only the search task is kept in tasks; the other loaders run without being
                // tracked.
                tasks.add((new SearchListLoader(this)).execute(body));
                break;
            }

            case 893:
                (new ImagePageLoader(this, false)).execute(body, url);
                break;


            case 799:
                (new ImagePageLoader(this, true)).execute(body, url);
                break;
        }
    }

    @Override
    public void onLoadCancelled(Callback.CancelledException ex) {

    }

    @Override
    public void onLoadError(Throwable ex, boolean isOnCallback) {
        // Errors reach the list listener only when one is registered.
        if(getMangaListListener() != null)
            getMangaListListener().onRequestError(ex);
    }

    @Override
    public void onPagesLoaded(String body, String url, int type, MangaInfo info, Chapter chapter) {
        (new ChapterPageLoader(this, info, chapter)).execute(body);
    }

    @Override
    public PageLoader newSearchRequest(String key, int start) {
        // Encoded, so spaces, "&" and "#" in the search text stay part of it.
        key = Uri.encode(key);
        int pageNumber = start + 1;
        // key is appended encoded, followed by any category filter from setSearchState. For
        // example, start 1 adds "&p=2".
        String url = "https://freemanga.to/search?q=" + key + categoryQuery;
        if(pageNumber > 1) url = url + "&p=" + pageNumber;
        // The host is fixed here rather than taken from mangaSource, and type 834 hands the page
        // to SearchListLoader.
        return newRequest(url, 86400000, 834);
    }

    @Override
    public void applyFilters() {
        String extraTitle = "";
        // For each group only the first selected option counts, because of the break below.
        for(int groupIdx = 0; groupIdx < getFilters().size(); groupIdx++) {
            FilterGroup filterGroup = getFilters().get(groupIdx);
            for(int optionIdx = 0; optionIdx < filterGroup.getOptions().size(); optionIdx++) {
                SparseArray<String> option = filterGroup.getOptions().get(optionIdx);
                if(option.get(2).equals("1")) {
                    // Option 0 adds nothing to the title, so Action under Genres with option 0
                    // under Sort by yields "Action ".
                    if(optionIdx != 0) extraTitle += option.get(0) + " ";

                    // Groups with any other title only add to the title text.
                    switch (filterGroup.getTitle()) {
                        case "Genres": {
                            genreKey = option.get(1);
                            break;
                        }
                        case "Sort by": {
                            sortValue = option.get(1);
                            break;
                        }
                    }
                    break;
                }
            }
        }
        this.setFilterParams(extraTitle);
        // The PageLoader returned here is not kept.
        this.newPageRequest(3, 0);
    }

    @Override
    public void setSearchState(ArrayList<SparseArray<String>> data, String sort, String status) {
        // Reset first, so a search with no matching genre drops the previous category; sort and
        // status are not read.
        categoryQuery = "";
        String category = "";
        // Index 0 is skipped, and with no break the last selected option wins.
        for(int idx = 1; idx < data.size(); idx++) {
            if(data.get(idx).get(2).equals("1")) {
                category = data.get(idx).get(0);
                // Renamed so the case-insensitive match below finds "Sci-Fi".
                if(category.equals("Sci fi")) category = "Sci-fi";
            }
        }
        Document parser = Jsoup.parse(genreHtml);
        Elements genreElements = parser.select("a");
        for (int idx = 0; idx < genreElements.size(); idx++) {
            // A matching name such as "Romance" sets categoryQuery to
            // "&category%5B%5D=28&author=&artist=&release="; with no match it stays empty and the
            // search is unfiltered.
            if (genreElements.get(idx).text().toLowerCase().equals(category.toLowerCase()))
                categoryQuery = "&category%5B%5D=" + genreElements.get(idx).attr("value") + "&author=&artist=&release=";
        }
    }
}
