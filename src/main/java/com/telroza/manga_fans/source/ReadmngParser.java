/*
 * Scraper for a site whose directory is paged under a category URL and whose search is a form
 * POST. applyFilters stores the chosen category path from the first filter group in directoryUrl,
 * and newPageRequest pages through it, or through the default category index if none is chosen.
 * Search skips newRequest and posts straight through xUtils, then parses the reply in
 * MangaSearchParser. Other loaded bodies reach onUrlsLoaded and are sent, by type code, to tasks
 * from the parser5 package.
 */
package com.telroza.manga_fans.source;

import android.net.Uri;
import android.util.SparseArray;

import com.telroza.manga_fans.parser2.SearchListLoader;
import com.telroza.manga_fans.parser5.MangaListParser;
import com.telroza.manga_fans.parser5.MangaSearchParser;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ReadmngParser extends BaseScraper {
    /**
     * Null until applyFilters finds a selected option in the first filter group. After that,
     * newPageRequest uses it as the listing base in place of the default index.
     */
    private String directoryUrl;

    public ReadmngParser(){
        hasMore = true;
        pageSelector = "#viewer>a>img";
    }

    @Override
    public PageLoader newPageRequest(int type, int pageIndex) {
        this.pageIndex = pageIndex;
        PageLoader loader = new PageLoader();
        if(type == 3){
            String baseUrl = "https://www.readmng.com/category/index";
            int nextPage = pageIndex + 1;
            String fullUrl = (directoryUrl != null) ? directoryUrl : baseUrl;
            // The page number is appended as a path segment. With a category chosen and pageIndex
            // 3 this requests "<category>/4".
            loader = newRequest((nextPage >= 1) ? fullUrl + "/" + nextPage : fullUrl, 2 * 60 * 60 * 1000, 856);
            if(directoryUrl==null && nextPage == 1){
                // without a chosen category the listing also requests its second page
                loader = newRequest(baseUrl + "/" + 2, 2 * 60 * 60 * 1000, 856);
                // The unfiltered index gets a fixed total of 776 pages. The stored page index is
                // moved forward by one so that it agrees with page 2 being the one loaded.
                setTotalPages(776);
                setPageIndex(getPageIndex() + 1);
            }
        }
        return loader;
    }

    @Override
    public void onUrlsLoaded(String body, String url, int type) {
        switch(type){
            case 720: new com.telroza.manga_fans.parser5.MangaDetailParser(this).execute(new String[]{body, url}); break;
            case 856: new MangaListParser(this).execute(new String[]{body}); break;
            case 834: tasks.add(new SearchListLoader(this).execute(new String[]{body})); break;
            case 799: new com.telroza.manga_fans.parser5.PageListParser(this, true).execute(new String[]{body, url}); break;
            case 893: new com.telroza.manga_fans.parser5.PageListParser(this, false).execute(new String[]{body, url}); break;
        }
    }

    @Override
    public void onLoadError(Throwable ex, boolean isOnCallback) {

    }

    @Override
    public void onPagesLoaded(String body, String url, int type, MangaInfo manga, Chapter chapter) {
        // Unlike the other routes here, the chapter-page task is kept in tasks.
        tasks.add(new com.telroza.manga_fans.parser5.ChapterPageParser(this, manga, chapter).execute(new String[]{body}));
    }

    @Override
    public PageLoader newSearchRequest(String query, int pageIndex) {
        // Encoded, so spaces, "&" and "#" in the search text stay part of it.
        query = Uri.encode(query);
        // Search results are treated as a single page, so pageIndex plays no part in the request.
        setTotalPages(1);
        String fullUrl = "https://www.readmng.com/service/advanced_search";
        RequestParams params = new RequestParams(fullUrl);
        // The whole form is one pre-encoded body string under an empty name. The query is inserted
        // encoded.
        params.addBodyParameter("",
                "type=" + "all" +
                "&manga-name=" + query +
                "&author-name=" +
                "&artist-name=" +
                "&status=" + "both",
                "application/x-www-form-urlencoded");
        String header = "authority:www.readmng.com\n" +
                "scheme:https\n" +
                "accept:*/*\n" +
                "x-requested-with:XMLHttpRequest";
        String[] headers = header.split("\n");
        for(int i=0; i<headers.length; i++){
            String[] pair = headers[i].split(":", 2);
            params.addHeader(pair[0], pair[1]);
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
            parseResults(result);
            }

            // Parsing runs in a new MangaSearchParser task, which takes this scraper as its owner.
            public void parseResults(String result) { new MangaSearchParser(ReadmngParser.this).execute(new String[]{result}); }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Search failures are printed and reported to the list listener.
                System.out.println(ex.getMessage());
                if (getMangaListListener() != null) getMangaListListener().onRequestError(ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
        // The POST has already been sent above, so the caller gets an empty loader. Results arrive
        // through the callback.
        return new PageLoader();
    }

    @Override
    public void applyFilters() {
        // Only the first filter group is read. If none of its options is selected, directoryUrl
        // keeps its earlier value.
        FilterGroup group = getFilters().get(0);
        int i = 0;
        for(i = 0; i<group.getOptions().size();i++){
            SparseArray<String> option = group.getOptions().get(i);
            if(!option.get(2).equals("1")){
                continue;
            }
            // Option 0 is not given a description, so setFilterParams is called only for the
            // options after it.
            if (i != 0) setFilterParams(option.get(0));
            directoryUrl = option.get(1);
            break;
        }
        // Builds the first listing page (index 0) from the updated directoryUrl.
        newPageRequest(3, 0);
    }

    @Override
    public void setSearchState(ArrayList<SparseArray<String>> states, String sort, String status) {

    }

    @Override
    public void onLoadCancelled(Callback.CancelledException cex) {

    }

}
