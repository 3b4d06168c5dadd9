/*
 * Builds search-based list URLs and text-search URLs for a fixed manga search endpoint, and sends
 * downloaded pages to the parser3 loaders by state code. applyFilters stores the selected filter
 * options as query parameters and reloads the first page, and newPageRequest joins those
 * parameters onto the list URL. setSearchState stores genre, order and status parameters that
 * newSearchRequest appends to the text search.
 */
package com.telroza.manga_fans.source;

import android.net.Uri;
import android.util.SparseArray;

import com.telroza.manga_fans.parser3.ChapterPageLoader;
import com.telroza.manga_fans.parser3.CatalogLoader;
import com.telroza.manga_fans.parser3.MangaInfoLoader;
import com.telroza.manga_fans.parser3.PageListLoader;
import com.telroza.manga_fans.parser3.PagedListLoader;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.xutils.common.Callback;

public class MangaParkSource extends BaseScraper {

    /**
     * List parameters are kept as key=value without a leading "&". The Query fields below carry
     * their own "&" and are used only by newSearchRequest.
     */
    private String yearsParam = "", statusParam = "", sortParam = "orderby=views", genresParam = "";
    private String genresQuery="", statusQuery="", orderQuery="";

    public MangaParkSource() {
        hasMore = true;
        pageSelector = "#viewer>a>img";
        pageIndex = 0;
        totalPages = 335;
    }

    @Override
    public PageLoader newPageRequest(int type, int pageIndex) {
        this.pageIndex = pageIndex;
        PageLoader newPage = new PageLoader();
        switch (type) {
            case 3:
                String pageUrl;
                // With no filter groups the list is ordered by views. The page parameter appears
                // only from the second page on, so pageIndex 1 gives page=2.
                if(filters.size() == 0) {
                    if((pageIndex + 1) == 1) {
                        pageUrl = "https://mangapark.me/search?orderby=views";
                    }
                    else {
                        pageUrl = "https://mangapark.me/search?orderby=views" +
                                "&page=" + (pageIndex + 1);
                    }
                }
                else {

                    // Sort always comes first, then each non-empty parameter is joined with "&".
                    // With only a status chosen, for example, the URL is
                    // search?orderby=views&status=<value>.
                    pageUrl = "https://mangapark.me/search?" + sortParam;

                    if(genresParam != "")
                         pageUrl += "&" + genresParam;
                    if(statusParam != "")
                        pageUrl += "&" + statusParam;
                    if(yearsParam != "")
                        pageUrl += "&" + yearsParam;
                    if((pageIndex + 1) >= 2) {
                        pageUrl += "&page=" + (pageIndex + 1);
                    }
                }
                // Tag 856 routes the HTML to CatalogLoader.
                newPage = newRequest(pageUrl, 7200000, 856);
                break;
        }
        return newPage;
    }

    @Override
    public void onUrlsLoaded(String html, String url, int state) {
        switch (state) {
            case 799: //pages in chapter
                new PageListLoader(this, true).execute(html, url);
                break;
            case 893: //page list in chapter
                new PageListLoader(this, false).execute(html, url);
                break;
            case 856: //page list
                new CatalogLoader(this).execute(html);
                break;
            case 720: //detail
                new MangaInfoLoader(this).execute(html, url);
                break;
            case 834: //search
            {
                tasks.add(new PagedListLoader(this).execute(html));
                break;
            }
        }
    }

    @Override
    public PageLoader newSearchRequest(String name, int page) {
        // Encoded, so spaces, "&" and "#" in the search text stay part of it.
        name = Uri.encode(name);
        String pageUrl = "https://mangapark.me/search?q=" + name;
        // Each stored query already starts with "&", so it is appended as it is after q.
        if(!genresQuery.equals(""))
        {
            pageUrl += genresQuery;
        }
        if(!statusQuery.equals(""))
        {
            pageUrl += statusQuery;
        }
        if(!orderQuery.equals(""))
        {
            pageUrl += orderQuery;
        }
        // Page 0 sends no page parameter, and page 1 becomes page=2.
        if(page >= 1) {
            pageUrl += "&page=" + (page + 1);
        }
        return newRequest(pageUrl, 7200000, 834);
    }

    @Override
    public void applyFilters() {
        String filterParams = "";
        //Duyệt các cụm filter
        for (int i = 0; i < getFilters().size(); i++) {
            FilterGroup filterGroup = getFilters().get(i);
            //trong mỗi cụm duyệt từng Option
            for (int j = 0; j < filterGroup.getOptions().size(); j++) {
                SparseArray<String> filterOption = filterGroup.getOptions().get(j);
                // Group titles map to query keys and must match exactly, "Release Yesrs" included;
                // an option in any other group only adds its label.
                if (filterOption.get(2).equals("1")) { //là giá trị được chọn

                    switch (filterGroup.getTitle())
                    {
                        case "Sort By":
                            sortParam = "orderby=" + filterGroup.getOptions().get(j).get(1);
                            break;
                        case "Status":
                            statusParam = "status=" + filterGroup.getOptions().get(j).get(1);
                            break;
                        case "Genres":
                            genresParam = "genres=" + filterGroup.getOptions().get(j).get(1);
                            break;
                        case "Release Yesrs":
                            yearsParam = "years=" + filterGroup.getOptions().get(j).get(1);
                            break;

                    }

                    // Labels of the selected non-title options are joined with "; " for
                    // setFilterParams.
                    if(j != 0) //j = 0 là thẻ title
                        filterParams += filterGroup.getOptions().get(j).get(0) + "; ";
                }
            }
        }
        setFilterParams(filterParams);
        // Reloads the first page with the new parameters.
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
       tasks.add(new ChapterPageLoader(this, manga, chapter).execute(html));
    }

    @Override
    public void setSearchState(ArrayList<SparseArray<String>> mSearchGenresState, String sort, String status) {
        super.setSearchState(mSearchGenresState, sort, status);

        // Entry 0 clears the genre query. Among the later entries the last selected one wins,
        // because only one genres value is kept.
        if(mSearchGenresState.get(0).get(2).equals("1"))
            genresQuery = "";

        for(int i = 1; i < mSearchGenresState.size(); i++) {
            if(mSearchGenresState.get(i).get(2).equals("1")) {
                genresQuery = "&genres=" + mSearchGenresState.get(i).get(1);
            }
        }

        // An empty sort removes the order parameter.
        if(!sort.equals("")) {
            orderQuery = "&orderby=" + sort;
        }
        else {
            orderQuery = "";
        }

        if(!status.equals(""))
        {
            statusQuery = "&status=" + status;
        }
    }
}
